/*
 * Stand-in for the Siemens phones' own file API (com.siemens.mp.io.file), which no registry
 * serves. It holds only what SieJsr75FileReader and SieJsr75FileWriter call, and serves the
 * compile alone: it is kept out of the MIDlet jar and off the emulator's class path.
 */
package com.siemens.mp.io.file;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {
	public boolean exists();
	
	public void create() throws IOException;
	
	public void truncate( long byteOffset ) throws IOException;
}
