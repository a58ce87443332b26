/*
 * Serializable tree node that holds a variable name and value plus its child nodes and their
 * count.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface ITreeNode extends Serializable {

	public int getChildCount();

	public String getVarName();

	public String getVarValue();

	public ITreeNode[] getChildren();
	
}
