package com.cymevel.vision4j.file.internals;

/** Stand-in for the vision4j library's physical sizing of a new file; the stand-in needs none of it. */
public class PhysicalAttributes {
	public PhysicalAttributes(int nKeys, int nRecords, int increment) {
	}
}
