/*
 * JavaBean wrapper that keeps its own active-accept flag and treats self-act as fixed at false.
 * Construction passes on any IOException from the superclass.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.io.IOException;

public class PicobolJavaBean extends JavaBean implements PicobolWidget {
	
	/**
	 * Written only by setActiveAccept; starts false.
	 */
	private boolean activated;

	public PicobolJavaBean(String name, String jarFile,
						   Object[] args, boolean styleable, boolean positionable,
						   boolean colorable, boolean sizable) throws IOException{
		super(name, jarFile, args, styleable, positionable, colorable, sizable);
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public boolean getSelfAct() {
		return false;
	}

	public void setActiveAccept(boolean bool) {
		activated = bool;		
	}

	public void asyncProcessEvent(AWTEvent se) {
	}

	public void setSelfAct(boolean _selfAct) {
	}

}
