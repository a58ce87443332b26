package com.veltera.debugger.tree;

import com.veltera.interfaces.debugger.ITree;

/** A data item with the items it holds, as display -tree answers it. */
public class Tree implements ITree {
	private static final long serialVersionUID = 1000007L;

	private final TreeNode root;
	private final boolean hex;

	public Tree(TreeNode root, boolean hex) {
		this.root = root;
		this.hex = hex;
	}

	public TreeNode getRoot() {
		return root;
	}

	public boolean isHex() {
		return hex;
	}
}
