package com.pelleria;

import java.io.IOException;

/**
 * A file reader of one phone's file API: open gives the stream, close ends both.
 */
public interface StubFileReader {
	public BufDataInputStream open( String path ) throws IOException;
	
	public void close() throws IOException;
}
