package com.pelleria;

/**
 * Picks the file API that this phone has: JSR 75 first, then the Siemens one, else none (null).
 */
public class StubGetter {
	public static StubFileWriter getFileWriter() {
		if( System.getProperty("microedition.io.file.FileConnection.version") != null ) {
			return new Jsr75FileWriter();
		} else if( hasSiemens() ) {
			return new SieJsr75FileWriter();
		}
		return null;
	}
	
	public static StubFileReader getFileReader() {
		if( System.getProperty("microedition.io.file.FileConnection.version") != null ) {
			return new Jsr75FileReader();
		} else if( hasSiemens() ) {
			return new SieJsr75FileReader();
		}
		return null;
	}
	
	static boolean hasSiemens() {
		try {
			Class.forName("com.siemens.mp.io.file.FileConnection");
			return true;
		} catch( ClassNotFoundException e ) {
			return false;
		}
	}
}
