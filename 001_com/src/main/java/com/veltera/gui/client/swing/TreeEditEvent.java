/*
 * Event carrying edit text, with the edited JTree as its source.
 */
package com.veltera.gui.client.swing;

import javax.swing.JTree;

public class TreeEditEvent extends java.util.EventObject  {
    private String text;
	
	public static final String rcsid = "$Id: TreeEditEvent.java 13950 2012-05-30 09:11:00Z dev_user $";
	
	public TreeEditEvent(JTree src, String text) {
		// Passes the tree to EventObject, so getSource() returns it.
		super(src);
       this.text = text;
    }
	
   public String getText() {
      return this.text;
   }
   
}
