package com.veltera.compiler;

/**
 * Typed view of PList holding Key objects; navigation shares PList's cursor.
 */
public class KeyList extends PList {

	public void addItem(Key o) {
		addItemObject(o);
	}

	public Key getFirst() {
		return (Key) getFirstObject();
	}

	public Key getLast() {
		return (Key) getLastObject();
	}

	public Key getNext() {
		return (Key) getNextObject();
	}

	public Key getPrevious() {
		return (Key) getPreviousObject();
	}

	public Key getCurrent() {
		return (Key) getCurrentObject();
	}

	public Key getAt(int i) {
		return (Key) getAtObject(i);
	}

	public Key elementAt(int i) {
		return (Key) elementAtObject(i);
	}

	public Key deleteCurrent() {
		return (Key) deleteCurrentObject();
	}

	public int getCurrentIndex() {
		return super.getCurrentIndex();
	}
}
