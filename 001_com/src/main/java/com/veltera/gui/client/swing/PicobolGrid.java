/*
 * Grid view that leaves active-accept to its superclass, ignores self-act, and gives a longer
 * description when GUI tracing is on.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

public class PicobolGrid extends GridViewS implements PicobolWidget {
	public PicobolGrid(RemoteGrid g, boolean isEditable) {
		super(g, isEditable);
	}

	public boolean getActiveAccept() {
		return super.getActiveAccept();
	}

	public boolean getSelfAct() {
		return false;
	}

	public void setActiveAccept(boolean bool) {
		super.setActiveAccept(bool);
	}

	public void asyncProcessEvent(AWTEvent se) {
	}

	public void setSelfAct(boolean _selfAct) {
	}
	
	/**
	 * With tracing enabled, the text joins super.toString and toMyString, separated by two line
	 * ends. If the parent, its factory or tracing is missing, plain super.toString is returned.
	 */
	public String toString() {		 
		if(parent!=null && parent.getGuiFactory()!=null && parent.getGuiFactory().isGuiTraced()) {
			return "PicobolGrid:super ["+super.toString()+"]"+RemoteBaseGUIControl.eol+RemoteBaseGUIControl.eol+"] GridViewS ["+super.toMyString()+"]"; 
		}
		return super.toString();
	}	

}
