package com.pelleria;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered big-endian data reader, since CLDC has no BufferedInputStream.
 */
public class BufDataInputStream {
	InputStream in;
	byte buf[];
	int pos;
	int count;
	
	public BufDataInputStream( int bufferSize, InputStream in ) {
		this.in = in;
		buf = new byte[bufferSize];
	}
	
	/**
	 * What is buffered plus what the source still has.
	 */
	public int available() throws IOException {
		return count - pos + in.available();
	}
	
	/**
	 * Refills an empty buffer; false at the end of the source.
	 */
	boolean fill() throws IOException {
		if( pos == count ) {
			pos = 0;
			count = Math.max( in.read(buf, 0, buf.length), 0 );
		}
		return pos < count;
	}
	
	public byte readByte() throws IOException {
		if( !fill() ) {
			throw new EOFException();
		}
		return buf[pos++];
	}
	
	public char readChar() throws IOException {
		return (char) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
	}
	
	public int readInt() throws IOException {
		return (readChar() << 16) | readChar();
	}
	
	/**
	 * Reads until b is full or the source ends; -1 when nothing was left.
	 */
	public int read( byte b[] ) throws IOException {
		int i = 0;
		while( i < b.length && fill() ) {
			b[i++] = buf[pos++];
		}
		return (i == 0 && b.length > 0) ? -1 : i;
	}
	
	public void close() throws IOException {
		in.close();
	}
}
