package com.veltera.gui.client.awt;

/**
 * A tree view listener refuses the change (expand, collapse, selection) it is told of.
 */
public class TreeViewVetoException extends Exception {
	private static final long serialVersionUID = 1L;

	public TreeViewVetoException() {
	}

	public TreeViewVetoException(String s) {
		super(s);
	}
}
