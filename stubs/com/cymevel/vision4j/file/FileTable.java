package com.cymevel.vision4j.file;

import IT.gallaza.isam.Isam;

/** Stand-in for the vision4j library's table of open files: file id n is slot n - 1. */
public class FileTable {
	final Isam[] files;
	final String[] paths;

	public FileTable(int maxFiles) {
		files = new Isam[maxFiles];
		paths = new String[maxFiles];
	}
}
