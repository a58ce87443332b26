package com.cymevel.vision4j.file;

import com.cymevel.vision4j.file.internals.KeyInfo;

/** Stand-in for what the vision4j library tells of an open file. */
public class FileInfoHelper {
	private final int maxRecSize, minRecSize;
	private final KeyInfo[] keys;
	private final long totalRecords;

	FileInfoHelper(int maxRecSize, int minRecSize, KeyInfo[] keys, long totalRecords) {
		this.maxRecSize = maxRecSize;
		this.minRecSize = minRecSize;
		this.keys = keys;
		this.totalRecords = totalRecords;
	}

	public int getNumKeys() {
		return keys.length;
	}

	public int getMaxRecSize() {
		return maxRecSize;
	}

	public int getMinRecSize() {
		return minRecSize;
	}

	public KeyInfo getKey(int i) {
		return keys[i];
	}

	public long getTotalRecords() {
		return totalRecords;
	}
}
