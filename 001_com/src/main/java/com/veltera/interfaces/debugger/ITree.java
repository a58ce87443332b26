/*
 * Serializable variable tree made of a root node plus a hex display flag.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface ITree extends Serializable {

	public ITreeNode getRoot();

	public boolean isHex();

}
