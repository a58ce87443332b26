package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

import javax.swing.BorderFactory;

/**
 * The Swing drawing of a FRAME control: a box around an area of the window with its title in the
 * top line; it takes no input.
 */
public class PicobolFrame extends BorderedPanel implements PicobolWidget {
	private static final long serialVersionUID = 1L;
	private boolean activated;

	public PicobolFrame() {
		super(false);
		setOpaque(false);
		setTitle("");
	}

	public void setTitle(String title) {
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
	}

	public void setActiveAccept(boolean b) {
		activated = b;
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean b) {
	}

	public boolean getSelfAct() {
		return false;
	}

	public void asyncProcessEvent(AWTEvent evt) {
	}
}
