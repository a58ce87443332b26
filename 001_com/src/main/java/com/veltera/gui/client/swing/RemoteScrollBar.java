package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A scroll bar, drawn by PicobolScrollBar: MIN-VAL and MAX-VAL bound it, its value is where the user left it. It stands upright
 * when it is given more lines than columns.
 */
public class RemoteScrollBar extends RemoteBaseGUIControl {

	private final PicobolScrollBar bar = new PicobolScrollBar();

	public RemoteScrollBar(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
		bar.setMinimum(1);
		bar.setMaximum(100);
		bar.setVisibleAmount(0);
	}

	protected JComponent create() {
		bar.setOrientation(lines > sizes ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		return bar;
	}

	protected void show() {
		if (valueStr.trim().length() > 0)
			bar.setValue((int) toFloat(valueStr));
	}

	protected String read() {
		return String.valueOf(bar.getValue());
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "MIN-VAL":
			bar.setMinimum((int) toFloat(value));
			return "1";
		case "MAX-VAL":
			bar.setMaximum((int) toFloat(value));
			return "1";
		default:
			return null;
		}
	}
}
