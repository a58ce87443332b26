package com.veltera.compiler;

/**
 * Typed view of PList holding Verb objects; navigation shares PList's cursor.
 */
public class VerbList extends PList {

	public void addItem(Verb o) {
		addItemObject(o);
	}

	public Verb getFirst() {
		return (Verb) getFirstObject();
	}

	public Verb getLast() {
		return (Verb) getLastObject();
	}

	public Verb getNext() {
		return (Verb) getNextObject();
	}

	public Verb getPrevious() {
		return (Verb) getPreviousObject();
	}

	public Verb getCurrent() {
		return (Verb) getCurrentObject();
	}

	public Verb getAt(int i) {
		return (Verb) getAtObject(i);
	}

	public Verb elementAt(int i) {
		return (Verb) elementAtObject(i);
	}

	public Verb deleteCurrent() {
		return (Verb) deleteCurrentObject();
	}

	public int getCurrentIndex() {
		return super.getCurrentIndex();
	}
}
