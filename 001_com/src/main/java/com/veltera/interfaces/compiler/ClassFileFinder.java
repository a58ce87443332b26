package com.veltera.interfaces.compiler;
import java.io.File;

/**
 * Finds the class file of a referenced program or class; null when it is not found.
 */
public interface ClassFileFinder {
	File findClassFile(String name);
}
