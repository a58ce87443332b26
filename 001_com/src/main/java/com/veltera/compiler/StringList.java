package com.veltera.compiler;

/**
 * Typed view of PList holding String objects; navigation shares PList's cursor.
 */
public class StringList extends PList {

	public void addItem(String o) {
		addItemObject(o);
	}

	public String getFirst() {
		return (String) getFirstObject();
	}

	public String getLast() {
		return (String) getLastObject();
	}

	public String getNext() {
		return (String) getNextObject();
	}

	public String getPrevious() {
		return (String) getPreviousObject();
	}

	public String getCurrent() {
		return (String) getCurrentObject();
	}

	public String getAt(int i) {
		return (String) getAtObject(i);
	}

	public String elementAt(int i) {
		return (String) elementAtObject(i);
	}

	public String deleteCurrent() {
		return (String) deleteCurrentObject();
	}

	public int getCurrentIndex() {
		return super.getCurrentIndex();
	}
}
