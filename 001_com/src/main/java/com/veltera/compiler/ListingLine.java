/*
 * Immutable line of listing text tagged with its source line number and file index; the text-only
 * constructor marks the line as unnumbered by using file index -1.
 */
package com.veltera.compiler;

class ListingLine {
	final String text;
	final int lineNumber;
	final int fileIndex;

	ListingLine(String text, int lineNumber, int fileIndex) {
		this.text = text;
		this.lineNumber = lineNumber;
		this.fileIndex = fileIndex;
	}

	ListingLine(String text) {
		this.text = text;
		this.lineNumber = 0;
		this.fileIndex = -1;
	}

	@Override
	public String toString() {
		return "[" + lineNumber + "," + fileIndex + "] " + text;
	}
}
