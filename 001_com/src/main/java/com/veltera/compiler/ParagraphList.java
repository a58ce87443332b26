package com.veltera.compiler;

/**
 * Typed view of PList holding Paragraph objects; navigation shares PList's cursor.
 */
public class ParagraphList extends PList {

	public void addItem(Paragraph o) {
		addItemObject(o);
	}

	public Paragraph getFirst() {
		return (Paragraph) getFirstObject();
	}

	public Paragraph getLast() {
		return (Paragraph) getLastObject();
	}

	public Paragraph getNext() {
		return (Paragraph) getNextObject();
	}

	public Paragraph getPrevious() {
		return (Paragraph) getPreviousObject();
	}

	public Paragraph getCurrent() {
		return (Paragraph) getCurrentObject();
	}

	public Paragraph getAt(int i) {
		return (Paragraph) getAtObject(i);
	}

	public Paragraph elementAt(int i) {
		return (Paragraph) elementAtObject(i);
	}

	public Paragraph deleteCurrent() {
		return (Paragraph) deleteCurrentObject();
	}

	public int getCurrentIndex() {
		return super.getCurrentIndex();
	}

	/** The paragraph named name (case-insensitive), or null. */
	public Paragraph getByName(String name) {
		for (int i = 0; i < getItemNum(); i++) {
			Paragraph p = elementAt(i);
			if (p.getName().equalsIgnoreCase(name))
				return p;
		}
		return null;
	}
}
