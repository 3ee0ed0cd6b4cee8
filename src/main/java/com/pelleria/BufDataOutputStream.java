/*
 * Collects bytes in a fixed buffer and passes them to the wrapped stream when the buffer fills, on
 * flush or on close; writeInt stores four bytes high first, which is the order
 * BufDataInputStream.readInt reads them in.
 */
package com.pelleria;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffered big-endian data writer, the counterpart of BufDataInputStream.
 */
public class BufDataOutputStream {
	OutputStream out;
	byte buf[];
	int count;
	
	public BufDataOutputStream( int bufferSize, OutputStream out ) {
		this.out = out;
		buf = new byte[bufferSize];
	}
	
	public void writeByte( int v ) throws IOException {
		if( count == buf.length ) {
			flush();
		}
		buf[count++] = (byte) v;
	}
	
	public void writeInt( int v ) throws IOException {
		// The cast in writeByte keeps only the low byte, so 0x01020304 goes out as 01 02 03 04.
		writeByte(v >> 24);
		writeByte(v >> 16);
		writeByte(v >> 8);
		writeByte(v);
	}
	
	public void write( byte b[] ) throws IOException {
		for( int i = 0; i < b.length; i++ ) {
			writeByte(b[i]);
		}
	}
	
	/**
	 * Writes the buffer out, then flushes the target.
	 */
	public void flush() throws IOException {
		out.write(buf, 0, count);
		count = 0;
		out.flush();
	}
	
	public void close() throws IOException {
		flush();
		out.close();
	}
}
