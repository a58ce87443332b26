/*
 * Listener interface with three callbacks, for editing starting, stopping and being cancelled,
 * each taking a TreeEditEvent.
 */
package com.veltera.gui.client.swing;

public interface TreeEditListener extends java.util.EventListener  {
      void startEditing(TreeEditEvent e);
	  void stopEditing(TreeEditEvent e);
	  void cancelEditing(TreeEditEvent e);
	final String rcsid = "$Id: TreeEditListener.java 13950 2012-05-30 09:11:00Z dev_user $";
} // end interface
