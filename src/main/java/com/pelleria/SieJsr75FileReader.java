package com.pelleria;

import com.siemens.mp.io.file.FileConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

/**
 * Same as the JSR 75 reader, but uses the Siemens FileConnection API.
 */
public class SieJsr75FileReader implements StubFileReader {
	FileConnection fc;
	BufDataInputStream bdis;
	/**
	 * This value is read at open, so it must be changed before opening.
	 */
	public int bufferSize = 0x800;
	
	public BufDataInputStream open( String path ) throws IOException {
		fc = (FileConnection) Connector.open("file:///" + path );
		try {
			bdis = new BufDataInputStream( bufferSize, fc.openInputStream() );
		} catch( IOException e ) { //No reader for the caller to close, so close here
			fc.close();
			throw e;
		}
		return bdis;
	}	
	
	public void close() throws IOException {
		bdis.close();
		fc.close();
	}
}
