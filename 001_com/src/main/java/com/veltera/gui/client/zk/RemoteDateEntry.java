package com.veltera.gui.client.zk;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A date entry, drawn by PicobolDateEntry: its value is the date as yyyyMMdd (zeros for none).
 * A value that is no date of the calendar (20261345) is refused: the entry keeps the date it
 * had.
 */
public class RemoteDateEntry extends RemoteBaseGUIControl {

	public RemoteDateEntry(GuiFactoryImpl gf) {
		super(gf);
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		return f;
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(new PicobolDateEntry(false));
		intInitialize();
	}

	public boolean isInputField() {
		return true;
	}

	public float getDefaultWidth() {
		return 14;
	}

	protected void show() {
		PicobolDateEntry de = (PicobolDateEntry) guiComponent;
		String v = valueStr.trim();
		if (v.length() == 0 || toFloat(v) == 0) {
			de.setValue(null);
			return;
		}
		try {
			de.setValue(format().parse(v));
		} catch (ParseException e) {
			valueStr = read();
		}
	}

	protected String read() {
		java.util.Date d = ((PicobolDateEntry) guiComponent).getValue();
		return d != null ? format().format(d) : "00000000";
	}
}
