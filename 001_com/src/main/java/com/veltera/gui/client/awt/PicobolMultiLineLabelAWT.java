/*
 * A multi-line label that carries the activation and self-act flags of a PicobolWidget. It ignores
 * events passed through asyncProcessEvent and does no event redirection of its own.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

public class PicobolMultiLineLabelAWT extends MultiLineLabelAWT implements
		PicobolWidget {
	private boolean activated;
	private boolean selfAct;

	public PicobolMultiLineLabelAWT(GuiFactoryImpl gf, String s, int i, boolean right) {
		super(gf,s, i, right);
	}

	public PicobolMultiLineLabelAWT(GuiFactoryImpl gf, String string, int i) {
		this(gf, string, i, false);
	}

	public PicobolMultiLineLabelAWT(GuiFactoryImpl gf, String string) {
		super(gf, string, 0);
	}

	public PicobolMultiLineLabelAWT(GuiFactoryImpl gf) {
		super(gf, "", 0);
	}

	/**
	 * Left empty, so events sent this way never reach the label. Its normal AWT event processing
	 * is not affected.
	 */
	public void asyncProcessEvent(AWTEvent e) {
	}
	
	public void setActiveAccept(boolean b) {
		activated = b;
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean b) {
		selfAct = b;
	}

	public boolean getSelfAct() {
		return selfAct;
	}
	
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

}
