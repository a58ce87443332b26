package com.veltera.gui.client.charva;

import com.veltera.gui.RemoteRecordAccept;

import charva.awt.Toolkit;

/**
 * A push button on the terminal: its title between brackets, reverse while it has the focus;
 * Enter or the space bar on it in an ACCEPT ends the ACCEPT with its exception value (record
 * type 4, event CMD-CLICKED).
 */
public class RemotePushButton extends RemoteBaseGUIControl {

	public RemotePushButton(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(new TextCell(this));
		intInitialize();
	}

	public float getDefaultWidth() {
		return text().length();
	}

	protected boolean takesFocus() {
		return true;
	}

	protected String text() {
		String t = title.length() > 0 ? title : valueStr;
		return "[" + centered(t.trim(), Math.max(width - 2, t.trim().length())) + "]";
	}

	protected int attribute() {
		return parentWindow.isFocus(this) ? Toolkit.A_REVERSE : Toolkit.A_BOLD;
	}

	protected void placeCursor() {
		parentWindow.moveTo(Math.round(line - 1), Math.round(column - 1) + 1);
	}

	protected boolean keyTyped(int key) {
		if (key == Toolkit.KEY_ENTER || key == '\n' || key == ' ') {
			fire(new RemoteRecordAccept(4, exceptionValue, 1, false, true, false));
			return true;
		}
		return false;
	}

	private static String centered(String s, int w) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < (w - s.length()) / 2; i++)
			sb.append(' ');
		sb.append(s);
		while (sb.length() < w)
			sb.append(' ');
		return sb.toString();
	}
}
