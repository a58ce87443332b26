package com.veltera.gui.client.swing.treetable;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A mouse event of the tree column of a tree table, handed on by the table to its tree so the
 * tree expands and collapses its nodes; listeners tell it from the mouse events of the tree
 * itself by its class.
 */
public class TreeTableMouseEvent extends MouseEvent {
	private static final long serialVersionUID = 1L;

	public TreeTableMouseEvent(Component tree, MouseEvent e, int x, int y) {
		super(tree, e.getID(), e.getWhen(), e.getModifiersEx(), x, y, e.getClickCount(),
				e.isPopupTrigger(), e.getButton());
	}
}
