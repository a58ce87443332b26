package com.veltera.gui.client.swing;

import javax.swing.JComponent;

/**
 * A date entry, drawn by PicobolDateEntry: its value is the date as yyyyMMdd (zeros for none).
 * A value that is no date of the calendar (20261345) is refused: the entry keeps the date it
 * had.
 */
public class RemoteDateEntry extends RemoteBaseGUIControl {

	private final PicobolDateEntry entry = new PicobolDateEntry(0, "yyyyMMdd");

	public RemoteDateEntry(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return entry;
	}

	protected void show() {
		if (!entry.setText(valueStr))
			valueStr = read();
	}

	protected String read() {
		String s = entry.getText();
		return s.length() > 0 ? s : "00000000";
	}

	/** The date as the entry shows it. */
	public String getTextFormatted() {
		return entry.getText();
	}
}
