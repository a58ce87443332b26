package com.veltera.interfaces.compiler;
import java.io.File;

/**
 * Finds a source or copy file by name; null when it is not found.
 */
public interface FileFinder {
	File findFile(String name);
}
