/*
 * Defines extra media size names at run time. Each instance takes the next free index in two
 * shared static lists, builds a MediaSize for itself, and appends its name and itself to those
 * lists. The overridden table getters therefore return every instance made so far.
 */
package com.veltera.rts.print;

import java.util.ArrayList;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public class CustomMediaSizeName extends MediaSizeName {

	private static final long serialVersionUID = 8375948374375849384L;
	private static final ArrayList stringTable = new ArrayList();
	private static final ArrayList enumTable = new ArrayList();
	
	public CustomMediaSizeName(String name, float width, float height, int units) {
		// The value is the current list size, which is the position where the name and instance
		// are appended below, so value, string entry and enum entry stay aligned.
		super(stringTable.size());
		// the MediaSize constructor registers the size for this media name
		new MediaSize(width, height, units, this);
		stringTable.add(name);
		enumTable.add(this);
	}
	
	public CustomMediaSizeName(String name, int width, int height, int units) {
		super(stringTable.size());
		// the MediaSize constructor registers the size for this media name
		new MediaSize(width, height, units, this);
		stringTable.add(name);
		enumTable.add(this);
	}

	protected String[] getStringTable() {
		String[] res = new String[stringTable.size()];
		return (String[])stringTable.toArray(res);
	}
	
	protected EnumSyntax[] getEnumValueTable() {
		EnumSyntax[] res = new EnumSyntax[enumTable.size()];
		return (EnumSyntax[])enumTable.toArray(res);
	}	
}
