package com.veltera.gui;

import java.util.Vector;

/**
 * The parameters of one batch of commands sent to a client window, in the order they apply.
 */
public class ParamVector extends Vector<ParamVElement> {
	private static final long serialVersionUID = 3254376457632L;

	/**
	 * True when the batch travels to a thin client rather than staying in this JVM.
	 */
	private boolean remote;

	public ParamVector() {
	}

	public ParamVector(boolean remote) {
		this.remote = remote;
	}

	public void addFirst(ParamVElement pe) {
		insertElementAt(pe, 0);
	}

	public ParamVElement[] toArray() {
		return toArray(new ParamVElement[size()]);
	}
}
