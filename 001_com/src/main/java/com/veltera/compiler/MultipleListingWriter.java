/*
 * Duplicates every write, flush and close to two ListingWriters, always w1 first; an exception
 * from w1 propagates before w2 is called.
 */
package com.veltera.compiler;

import java.io.IOException;

class MultipleListingWriter implements ListingWriter {
	final ListingWriter w1;
	final ListingWriter w2;

	MultipleListingWriter(ListingWriter w1, ListingWriter w2) {
		this.w1 = w1;
		this.w2 = w2;
	}

	@Override
	public void write(String s) throws IOException {
		w1.write(s);
		w2.write(s);
	}

	@Override
	public void close() throws IOException {
		w1.close();
		w2.close();
	}

	@Override
	public void flush() throws IOException {
		w1.flush();
		w2.flush();
	}
}
