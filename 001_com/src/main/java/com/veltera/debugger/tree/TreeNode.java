package com.veltera.debugger.tree;

import com.veltera.interfaces.debugger.ITreeNodeExtension;

import java.util.ArrayList;
import java.util.List;

/** A data item of a tree (display -tree): its name, value, place in its record and its children. */
public class TreeNode implements ITreeNodeExtension {
	private static final long serialVersionUID = 1000007L;

	private final String varName;
	private final String varValue;
	private final int varOffset;
	private final int varLength;
	private final List<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(String varName, String varValue, int varOffset, int varLength) {
		this.varName = varName;
		this.varValue = varValue;
		this.varOffset = varOffset;
		this.varLength = varLength;
	}

	public void addChild(TreeNode child) {
		children.add(child);
	}

	public int getChildCount() {
		return children.size();
	}

	public String getVarName() {
		return varName;
	}

	public String getVarValue() {
		return varValue;
	}

	public TreeNode[] getChildren() {
		return children.toArray(new TreeNode[children.size()]);
	}

	public int getVarLength() {
		return varLength;
	}

	public int getVarOffset() {
		return varOffset;
	}
}
