/*
 * File abstraction for writing strings or bytes, reading into a buffer, streaming input and
 * reporting the file name; SyvovexFileImpl backs it with a JZOS ZFile.
 */
package com.veltera.interfaces.runtime;

import java.io.IOException;
import java.io.InputStream;

public interface SyvovexFile {

	public void write(String s) throws IOException;
	public void write(byte[] ba) throws IOException;
	public void close() throws IOException;
	public void flush() throws IOException;
	public int read(byte[] b) throws IOException;
	public InputStream getInputStream();
	public String getFileName();
}
