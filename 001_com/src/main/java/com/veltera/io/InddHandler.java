package com.veltera.io;

import java.io.IOException;

/**
 * Implement this interface to handle the INDD clause
 *
 */
public interface InddHandler {

	/**
	 * Open the device with the specified parameter
	 */
	void open(String insp) throws IOException;
	/**
	 * Close the device.
	 */
	void close() throws IOException;
	/**
	 * Read the next character from the device.
	 */
	int read() throws IOException;
	/**
	 * Read the next line from the device.
	 */
	String readLine() throws IOException;
}
