/*
 * Implements SyvovexFile by delegating each call to a JZOS ZFile opened in the constructor with
 * the given name and option string. Open failures therefore surface from the constructor, and
 * every later call acts on that one open file.
 */
package com.veltera.io;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.veltera.interfaces.runtime.SyvovexFile;

import java.io.IOException;
import java.io.InputStream;

public class SyvovexFileImpl implements SyvovexFile {
	private final ZFile theFile;

	public SyvovexFileImpl(final String name, final String options) throws IOException {
		theFile = new ZFile(name, options);
	}

	@Override
	public void write(final String s) throws IOException {
		// getBytes uses the platform default charset, so the bytes written depend on the JVM's
		// encoding.
		theFile.write(s.getBytes());
	}

	@Override
	public void write(final byte[] b) throws IOException {
		theFile.write(b);
	}

	@Override
	public void close() throws IOException {
		theFile.close();
	}

	@Override
	public void flush() throws IOException {
		theFile.flush();

	}

	@Override
	public int read(final byte[] b) throws IOException {
		return theFile.read(b);
	}

	@Override
	public InputStream getInputStream() {
		return theFile.getInputStream();
	}

	/**
	 * Get actual file name.
	 */
	@Override
	public String getFileName() {
		// On ZFileException this returns a text containing the exception message rather than
		// throwing.
		try {
			return theFile.getActualFilename();
		} catch (ZFileException e) {
			return "File name NOT FOUND!!!" + e.getMessage();
		}
	}

}
