package com.veltera.io;

import java.io.File;
import java.util.StringTokenizer;

/**
 * The directories of a list setting (such as a prefix of directories to look in), separated by the
 * path separator or blanks.
 */
public class PathTokenizer extends StringTokenizer {

	public PathTokenizer(String path) {
		super(path, File.pathSeparator + " ");
	}
}
