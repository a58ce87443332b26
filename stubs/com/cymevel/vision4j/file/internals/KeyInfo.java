package com.cymevel.vision4j.file.internals;

/** Stand-in for the vision4j library's key description (see VisionFactory). */
public class KeyInfo {
	private final boolean duplicate;
	private final int[] offsets, sizes;

	public KeyInfo(boolean duplicate, int[] offsets, int[] sizes) {
		this.duplicate = duplicate;
		this.offsets = offsets;
		this.sizes = sizes;
	}

	public int getSegments() {
		return offsets.length;
	}

	public boolean isDuplicate() {
		return duplicate;
	}

	public int getOffset(int i) {
		return offsets[i];
	}

	public int getSize(int i) {
		return sizes[i];
	}
}
