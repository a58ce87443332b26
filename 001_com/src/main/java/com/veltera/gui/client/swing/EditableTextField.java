package com.veltera.gui.client.swing;

/**
 * A text component the edit popup (PopupListener) works on: undo and redo, cut, copy, paste,
 * delete and select all.
 */
public interface EditableTextField {
	public void undo();

	public void redo();

	public boolean canUndo();

	public boolean canRedo();

	public void cut();

	public void copy();

	public void paste();

	public void replaceSelection(String s);

	public void selectAll();

	public String getText();

	public boolean hasSelection();

	public boolean isEditable();
}
