package com.veltera.gui.client.swing;

import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * What a TreeView tells its TreeViewListeners: the paths a selection goes to, the text of an
 * edit, the key pressed, or the expanded paths (one enumeration of paths each).
 */
public class TreeViewEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private TreePath[] paths;
	private String editText;
	private KeyEvent keyEvent;
	private List expandedPaths;

	public TreeViewEvent(Object source, TreePath[] paths) {
		super(source);
		this.paths = paths;
	}

	public TreeViewEvent(Object source, String editText) {
		super(source);
		this.editText = editText;
	}

	public TreeViewEvent(Object source, TreePath path, KeyEvent keyEvent) {
		super(source);
		this.paths = new TreePath[] {path};
		this.keyEvent = keyEvent;
	}

	public TreeViewEvent(Object source, List expandedPaths) {
		super(source);
		this.expandedPaths = expandedPaths;
	}

	public TreePath[] getPaths() {
		return paths;
	}

	public String getEditText() {
		return editText;
	}

	public KeyEvent getKeyEvent() {
		return keyEvent;
	}

	public List getExpandedPaths() {
		return expandedPaths;
	}
}
