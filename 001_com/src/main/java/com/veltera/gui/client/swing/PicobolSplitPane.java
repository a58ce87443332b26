/*
 * A SplitPane built with a GradientManager that stores activation and self-activation flags and
 * passes AWT events to SplitPane only while activated is true, which it is not until
 * setActiveAccept(true) is called.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

public class PicobolSplitPane extends SplitPane implements PicobolWidget {

	private static final long serialVersionUID = 0L;
	private boolean activated;
	private boolean selfAct;
	
	public PicobolSplitPane(GradientManager gradientManager) {
		super(gradientManager);
	}
	
	public void setActiveAccept(boolean yn) {
		activated = yn;
	}

	public void asyncProcessEvent(AWTEvent e) {
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean yn) {
		selfAct = yn;
	}

	public boolean getSelfAct() {
		return selfAct;
	}
	
	/**
	 * Unlike the slider, this drops every event type while inactive, not only keystrokes.
	 */
	protected void processEvent(AWTEvent evt) {
		if (activated) {
			super.processEvent(evt);
		}
	}	

}
