/*
 * Maps a COBOL name to a Java name, tagged as a class ("C") or a property ("P"), and offers static
 * lookups that search an array of such entries.
 */
package com.veltera.debugger;

public class RepositoryEntry {
	public static final String CLASS="C";
	public static final String PROPERTY="P";

	private String type;
	private String cobolName;
	private String javaName;

	public RepositoryEntry(String type, String cobolName, String javaName) {
		this.type=type;
		this.cobolName=cobolName;
		this.javaName=javaName;
	}

	public String getType() {
		return type;
	}
	public String getCobolName() {
		return cobolName;
	}
	public String getJavaName() {
		return javaName;
	}
	public void setType(String type) {
		this.type=type;
	}
	public void setCobolName(String cobolName) {
		this.cobolName=cobolName;
	}
	public void setJavaName(String javaName) {
		this.javaName=javaName;
	}
	public boolean isProperty() {
		return PROPERTY.equals(type);
	}
	public boolean isClass() {
		return CLASS.equals(type);
	}

	/**
	 * Linear scan in which the first property entry whose COBOL name matches ignoring case wins,
	 * and null means none. Example: an entry P, MY-PROP, myProp is found for my-prop, while
	 * findClassName skips it.
	 */
	public static String findPropertyName(String cobolName, RepositoryEntry[] entries) {
		for (RepositoryEntry entry:entries) {
			if (entry.isProperty() && entry.getCobolName().equalsIgnoreCase(cobolName)) {
				return entry.getJavaName();
			}
		}
		return null;
	}

	/**
	 * Same scan restricted to class entries; returns null when no class entry matches.
	 */
	public static String findClassName(String cobolName, RepositoryEntry[] entries) {
		for (RepositoryEntry entry:entries) {
			if (entry.isClass() && entry.getCobolName().equalsIgnoreCase(cobolName)) {
				return entry.getJavaName();
			}
		}
		return null;
	}
}
