/*
 * Sink for listing text lines, with flush and close.
 */
package com.veltera.compiler;

import java.io.IOException;

interface ListingWriter {
	void write(String line) throws IOException;

	void close() throws IOException;

	void flush() throws IOException;
}
