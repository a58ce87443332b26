package com.veltera.compiler;

/**
 * Typed view of PList holding VariableName objects; navigation shares PList's cursor.
 */
public class VariableNameList extends PList {

	public void addItem(VariableName o) {
		addItemObject(o);
	}

	public VariableName getFirst() {
		return (VariableName) getFirstObject();
	}

	public VariableName getLast() {
		return (VariableName) getLastObject();
	}

	public VariableName getNext() {
		return (VariableName) getNextObject();
	}

	public VariableName getPrevious() {
		return (VariableName) getPreviousObject();
	}

	public VariableName getCurrent() {
		return (VariableName) getCurrentObject();
	}

	public VariableName getAt(int i) {
		return (VariableName) getAtObject(i);
	}

	public VariableName elementAt(int i) {
		return (VariableName) elementAtObject(i);
	}

	public VariableName deleteCurrent() {
		return (VariableName) deleteCurrentObject();
	}

	public int getCurrentIndex() {
		return super.getCurrentIndex();
	}
}
