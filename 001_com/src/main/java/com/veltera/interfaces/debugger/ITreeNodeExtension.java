/*
 * Adds the variable's length and offset to a tree node.
 */
package com.veltera.interfaces.debugger;

public interface ITreeNodeExtension extends ITreeNode {
	
	public int getVarLength();

	public int getVarOffset();

}
