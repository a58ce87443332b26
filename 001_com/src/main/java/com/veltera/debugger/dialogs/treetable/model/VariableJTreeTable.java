package com.veltera.debugger.dialogs.treetable.model;

import com.veltera.gui.client.swing.treetable.JTreeTable;

/** The data items of the quick watch: a tree of items with their offset, length and value. */
public class VariableJTreeTable extends JTreeTable {
	private static final long serialVersionUID = 123L;

	public VariableJTreeTable(VariableTreeTableCellRenderer renderer, VariableModel model) {
		super(renderer, model);
	}
}
