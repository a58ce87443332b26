package com.veltera.gui.client.swing;

import java.util.EventListener;

/**
 * The listener of a TreeView's selections, edits and expansions.
 */
public interface TreeViewListener extends EventListener {
	public void valueWillChange(TreeViewEvent event);

	public void multipleSelectionChanged(TreeViewEvent event);

	public void startEditing(TreeViewEvent event);

	public void stopEditing(TreeViewEvent event);

	public void cancelEditing(TreeViewEvent event);

	public void rightArrowPressedOnLeaf(TreeViewEvent event);

	public void tableSorted(TreeViewEvent event);

	public void expandAll(TreeViewEvent event);
}
