/*
 * Listener interface with one callback that takes a Swing TreeSelectionEvent.
 */
package com.veltera.gui.client.swing;

import javax.swing.event.TreeSelectionEvent;

public interface TreeWillSelectListener {
	
	final String rcsid = "$Id: TreeWillSelectListener.java 13950 2012-05-30 09:11:00Z dev_user $";
	
	void valueWillChange(TreeSelectionEvent e);
}
