package com.veltera.compiler;

import com.veltera.interfaces.compiler.IVariableDeclarationList;

/**
 * Typed view of PList holding VariableDeclaration objects; navigation shares PList's cursor.
 */
public class VariableDeclarationList extends PList implements IVariableDeclarationList {

	public void addItem(VariableDeclaration o) {
		addItemObject(o);
	}

	public VariableDeclaration getFirst() {
		return (VariableDeclaration) getFirstObject();
	}

	public VariableDeclaration getLast() {
		return (VariableDeclaration) getLastObject();
	}

	public VariableDeclaration getNext() {
		return (VariableDeclaration) getNextObject();
	}

	public VariableDeclaration getPrevious() {
		return (VariableDeclaration) getPreviousObject();
	}

	public VariableDeclaration getCurrent() {
		return (VariableDeclaration) getCurrentObject();
	}

	public VariableDeclaration getAt(int i) {
		return (VariableDeclaration) getAtObject(i);
	}

	public VariableDeclaration elementAt(int i) {
		return (VariableDeclaration) elementAtObject(i);
	}

	public VariableDeclaration deleteCurrent() {
		return (VariableDeclaration) deleteCurrentObject();
	}

	public int getCurrentIndex() {
		return super.getCurrentIndex();
	}

	public boolean deleteObject(VariableDeclaration vd) {
		return super.deleteObject(vd);
	}

	public boolean exists(VariableDeclaration vd) {
		for (int i = 0; i < getItemNum(); i++)
			if (elementAt(i) == vd)
				return true;
		return false;
	}

	public void addListObject(PList l) {
		super.addListObject(l);
	}
}
