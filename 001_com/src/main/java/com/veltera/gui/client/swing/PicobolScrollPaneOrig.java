/*
 * A ScrollPaneOrig that keeps activation and self-activation flags and discards every AWT event
 * while not activated. Both flags start false, so a new pane processes no events until
 * setActiveAccept(true) is called.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

public class PicobolScrollPaneOrig extends ScrollPaneOrig implements PicobolWidget {
	
	private static final long serialVersionUID = 0L;
	private boolean activated;
	private boolean selfAct;
	
	public PicobolScrollPaneOrig(boolean flag, String s, String s1, RemoteScrollPaneOrig o) {
		super(flag, s, s1, o);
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
	 * While activated is false, every event type is dropped here, not only key events.
	 */
	protected void processEvent(AWTEvent evt) {
		if (activated) {
			super.processEvent(evt);
		}
	}

}
