package com.veltera.gui.client.charva;

import charva.awt.Component;
import charva.awt.Dimension;
import charva.awt.Toolkit;
import charva.awt.event.AWTEvent;

/**
 * The component of a text control on the terminal: its text on one line of the window, in
 * the control's width, in an attribute (underlined for an entry field, reverse for a button
 * with the focus).
 */
class TextCell extends Component implements PicobolWidget {
	private final RemoteBaseGUIControl control;
	private boolean activated;
	private boolean selfAct;

	TextCell(RemoteBaseGUIControl control) {
		this.control = control;
	}

	public void draw() {
		control.parentWindow.moveTo(getLocation().y, getLocation().x);
		String s = control.text();
		int w = control.width > 0 ? control.width : s.length();
		StringBuilder sb = new StringBuilder(s.length() > w ? s.substring(0, w) : s);
		while (sb.length() < w)
			sb.append(' ');
		int cp = control.colorPair();
		if (cp < 0)
			Toolkit.getDefaultToolkit().addString(sb.toString(), control.attribute());
		else
			Toolkit.getDefaultToolkit().addString(sb.toString(), control.attribute(), cp);
	}

	public Dimension minimumSize() {
		return new Dimension(control.width, 1);
	}

	public int getWidth() {
		return control.width;
	}

	public int getHeight() {
		return 1;
	}

	public void debug(int level) {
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

	public void asyncProcessEvent(AWTEvent ev) {
	}
}
