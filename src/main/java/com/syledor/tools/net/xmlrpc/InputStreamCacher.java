/*
 * Reads a whole InputStream into memory once so it can be replayed. Each getInputStream call
 * returns a fresh stream over a copy of the bytes, starting at the beginning. A null input or a
 * read error leaves nothing cached, and getInputStream then returns null.
 */
package com.syledor.tools.net.xmlrpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamCacher {

	private ByteArrayOutputStream buffer = null;
	
	public InputStreamCacher(InputStream is) {
		if(is == null) // nothing to cache
			return;
		
		buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[1024];

		try {
			while ((nRead = is.read(data)) > -1) {
				buffer.write(data, 0, nRead);
			}
			buffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			buffer = null;
		}
	}
	
	public void close() {
		try {
			buffer.close();
			buffer = null;
		} catch (Exception e) {
			buffer = null;
		}
		
	}
	
	public InputStream getInputStream() {
		if(buffer == null)
			return null;
		
		return new ByteArrayInputStream(buffer.toByteArray());
	}

}
