package com.veltera.compiler;

/**
 * Typed view of PList holding FileDescriptor objects; navigation shares PList's cursor.
 */
public class FileDescriptorList extends PList {

	public void addItem(FileDescriptor o) {
		addItemObject(o);
	}

	public FileDescriptor getFirst() {
		return (FileDescriptor) getFirstObject();
	}

	public FileDescriptor getLast() {
		return (FileDescriptor) getLastObject();
	}

	public FileDescriptor getNext() {
		return (FileDescriptor) getNextObject();
	}

	public FileDescriptor getPrevious() {
		return (FileDescriptor) getPreviousObject();
	}

	public FileDescriptor getCurrent() {
		return (FileDescriptor) getCurrentObject();
	}

	public FileDescriptor getAt(int i) {
		return (FileDescriptor) getAtObject(i);
	}

	public FileDescriptor elementAt(int i) {
		return (FileDescriptor) elementAtObject(i);
	}

	public FileDescriptor deleteCurrent() {
		return (FileDescriptor) deleteCurrentObject();
	}

	public int getCurrentIndex() {
		return super.getCurrentIndex();
	}
}
