/*
 * Opens a file through the JSR 75 FileConnection API and wraps its stream in a buffered reader;
 * close shuts that reader and then the connection, so it needs a successful open first.
 */
package com.pelleria;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class Jsr75FileReader implements StubFileReader {
	FileConnection fc;
	BufDataInputStream bdis;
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
