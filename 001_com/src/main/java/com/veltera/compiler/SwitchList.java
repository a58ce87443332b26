package com.veltera.compiler;

/**
 * Typed view of PList holding Switch objects; navigation shares PList's cursor.
 */
public class SwitchList extends PList {

	public void addItem(Switch o) {
		addItemObject(o);
	}

	public Switch getFirst() {
		return (Switch) getFirstObject();
	}

	public Switch getLast() {
		return (Switch) getLastObject();
	}

	public Switch getNext() {
		return (Switch) getNextObject();
	}

	public Switch getPrevious() {
		return (Switch) getPreviousObject();
	}

	public Switch getCurrent() {
		return (Switch) getCurrentObject();
	}

	public Switch getAt(int i) {
		return (Switch) getAtObject(i);
	}

	public Switch elementAt(int i) {
		return (Switch) elementAtObject(i);
	}

	public Switch deleteCurrent() {
		return (Switch) deleteCurrentObject();
	}

	public int getCurrentIndex() {
		return super.getCurrentIndex();
	}
}
