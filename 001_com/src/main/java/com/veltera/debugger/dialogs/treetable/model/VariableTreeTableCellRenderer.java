package com.veltera.debugger.dialogs.treetable.model;

import com.veltera.gui.client.swing.treetable.TreeTableCellRenderer;

/** The tree column of the quick watch: the names of the data items, as a tree. */
public class VariableTreeTableCellRenderer extends TreeTableCellRenderer {
	private static final long serialVersionUID = 123L;

	public VariableTreeTableCellRenderer(VariableModel model) {
		super(model, null);
	}
}
