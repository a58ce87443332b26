/*
 * Describes a copybook by its name, together with the file and line it was included from and
 * optional index numbers. Identity is a lowercase key built from the name, the parent name and the
 * line.
 */
package com.veltera.compiler;

public class CopyBookDesc {
	private String name;
	private String parentName;
	private int parentLineNumber;
	private int index;
	private int parentIndex;
	private String hashString;
	
	public CopyBookDesc(String name, String parentName, int parentLineNumber) {
		// Both indexes default to -1 here; the four-argument form sets only parentIndex to -1.
		this(name, parentName, parentLineNumber, -1, -1);
	}
	
	public CopyBookDesc(String name, String parentName, int parentLineNumber, int index) {
		this(name, parentName, parentLineNumber, -1, index);		
	}
	
	public CopyBookDesc(String name, String parentName, int parentLineNumber, int parentIndex,
						int index) {
		this.parentName = parentName;
		this.parentLineNumber = parentLineNumber;
		this.parentIndex = parentIndex;
		this.index = index;
		setName(name);
	}
	
	public int getParentIndex() {
		return parentIndex;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
		this.hashString = (parentName + "." + parentLineNumber + "." + name).toLowerCase();
	}

	public String getParentName() {
		return parentName;
	}

	public int getParentLineNumber() {
		return parentLineNumber;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CopyBookDesc)) {
			return false;
		}
		return hashString.equals(((CopyBookDesc) obj).hashString);
	}
	
	public int hashCode() {
		return hashString.hashCode();
	}
	
	public String toString() {
		return hashString;
	}
}
