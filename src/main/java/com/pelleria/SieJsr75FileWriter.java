package com.pelleria;

import com.siemens.mp.io.file.FileConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

/**
 * Same as the JSR 75 writer, but uses the Siemens FileConnection API.
 */
public class SieJsr75FileWriter implements StubFileWriter {
	FileConnection fc;
	BufDataOutputStream bdos;
	/**
	 * This value is read at open, so it must be changed before opening.
	 */
	public int bufferSize = 0x800;
	
	public BufDataOutputStream open( String path ) throws IOException {
		fc = (FileConnection) Connector.open("file:///" + path );
		try {
			if( !fc.exists() ) { //New file
				fc.create();
			} else { //Truncate to 0
				fc.truncate(0); //Needed because of overwrite
			}
			bdos = new BufDataOutputStream( bufferSize, fc.openOutputStream() );
		} catch( IOException e ) { //No writer for the caller to close, so close here
			fc.close();
			throw e;
		}
		return bdos;
	}	
	
	public void close() throws IOException {
		bdos.close();
		fc.close();
	}
}
