package com.pelleria;

import java.io.IOException;

/**
 * A file writer of one phone's file API: open gives the stream, close ends both.
 */
public interface StubFileWriter {
	public BufDataOutputStream open( String path ) throws IOException;
	
	public void close() throws IOException;
}
