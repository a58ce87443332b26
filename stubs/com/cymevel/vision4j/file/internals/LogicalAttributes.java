package com.cymevel.vision4j.file.internals;

/** Stand-in for the vision4j library's record layout of a new file (see VisionFactory). */
public class LogicalAttributes {
	final int maxRecordSize, minRecordSize, options;
	final KeyInfo[] keys;

	public LogicalAttributes(int maxRecordSize, int minRecordSize, KeyInfo[] keys, int options) {
		this.maxRecordSize = maxRecordSize;
		this.minRecordSize = minRecordSize;
		this.keys = keys;
		this.options = options;
	}

	public int getRecordSize() {
		return Math.max(maxRecordSize, minRecordSize);
	}

	public KeyInfo[] getKeys() {
		return keys;
	}
}
