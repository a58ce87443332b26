package com.veltera.debugger;

import com.veltera.interfaces.debugger.IFilename;

import java.io.File;

/**
 * A source file name as the program's debugging information gives it, and its base name (the
 * name without folders), by which files are compared.
 */
public class Filename implements IFilename {
	private final String origName;

	public Filename(String origName) {
		this.origName = origName;
	}

	public String getOrigName() {
		return origName;
	}

	public String getBaseName() {
		return new File(origName.replace('\\', '/')).getName();
	}

	public boolean equals(Object o) {
		return o instanceof Filename && getBaseName().equalsIgnoreCase(((Filename) o).getBaseName());
	}

	public int hashCode() {
		return getBaseName().toLowerCase().hashCode();
	}

	public String toString() {
		return origName;
	}
}
