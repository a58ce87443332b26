package com.veltera.gui.client.charva;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.client.Justification;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalModel;

import java.awt.Color;

/**
 * Text of a character screen (DISPLAY at a line and column) on the terminal: it is written in
 * the cells of its window's character screen when it is made, and has no component of its own.
 * STYLE holds the style bits, COLOR the COLOR value (see ColorCmp), FOREGROUND-COLOR and
 * BACKGROUND-COLOR the COBOL colors.
 */
public class RemoteTerminalDisplay extends RemoteBaseGUIControl {

	protected long style;
	protected int colorValue;
	protected int foreColor = -1;
	protected int backColor = -1;
	/** The character of an input field's empty places (PROMPT char), 0 for the field's own. */
	protected char promptChar;

	public RemoteTerminalDisplay(GuiFactoryImpl gf) {
		super(gf);
	}

	/** Writes the text on the window's character screen. */
	public void initialize() {
		Terminal t = parentWindow.getCharTerminal();
		String v = (style & 0x80L) != 0 ? "" : valueStr;
		int len = sizes > 0 ? Math.round(sizes) : v.length();
		if ((style & 0x80000L) != 0 && v.length() > 0) {
			// ALL: the text repeated over the field
			StringBuilder sb = new StringBuilder();
			while (sb.length() < len)
				sb.append(v);
			sb.setLength(len);
			v = sb.toString();
		}
		t.display(Math.round(column) - 1, Math.round(line) - 1, v, len, getFore(t), attr(),
				getBack(t), justification());
		bell();
	}

	/** BELL, BEEP: the terminal's bell rings. */
	protected void bell() {
		if ((style & 2L) != 0)
			charva.awt.Toolkit.getDefaultToolkit().beep();
	}

	/** UNDERLINE, BLINK. */
	protected int attr() {
		return ((style & 0x1000L) != 0 ? TerminalModel.ATTR_UNDERLINE : 0)
				| ((style & 8L) != 0 ? TerminalModel.ATTR_BLINK : 0);
	}

	protected Justification justification() {
		if ((style & 0x10L) != 0)
			return Justification.Center;
		if ((style & 0x400L) != 0)
			return Justification.Right;
		return null;
	}

	/** The colors of COLOR, FOREGROUND-COLOR and BACKGROUND-COLOR together. */
	protected ColorCmp colors() {
		int v = colorValue;
		if (foreColor >= 0 && (v & 0x1f) == 0)
			v |= (foreColor & 7) + 1;
		if (backColor >= 0 && (v & 0x3e0) == 0)
			v |= ((backColor & 7) + 1) << 5;
		return new ColorCmp(v);
	}

	/** The foreground of the text; the screen's own when none is given; HIGHLIGHT: bright. */
	protected Color getFore(Terminal t) {
		ColorCmp c = colors();
		boolean high = (style & 0x8000L) != 0;
		if (c.isForegroundSet())
			return gf.getRemotePalette().getColor(
					ColorCmp.getRealColor(c.getForeground(), c.getForeHighIntensity() || high));
		TerminalModel tm = t.getTerminalModel();
		Color f = (style & 0x400000L) != 0 ? tm.getBackColor() : tm.getForeColor();
		for (int i = 0; high && i < 8; i++)
			if (gf.getRemotePalette().getColor(i).equals(f))
				return gf.getRemotePalette().getColor(i + 8);
		return f;
	}

	protected Color getBack(Terminal t) {
		ColorCmp c = colors();
		if (c.isBackgroundSet())
			return gf.getRemotePalette().getColor(
					ColorCmp.getRealColor(c.getBackground(), c.getBackHighIntensity()));
		TerminalModel tm = t.getTerminalModel();
		return (style & 0x400000L) != 0 ? tm.getForeColor() : tm.getBackColor();
	}

	public String setProp(Integer id, String value, int max) {
		String name = id == null ? "" : ParamsValues.getParamName(id.intValue());
		float v = toFloat(value == null ? "" : value);
		switch (name) {
		case "STYLE":
			style = (long) v;
			return "1";
		case "COLOR":
			colorValue = (int) v;
			return "1";
		case "FOREGROUND-COLOR":
			foreColor = (int) v;
			return "1";
		case "BACKGROUND-COLOR":
			backColor = (int) v;
			return "1";
		case "PROMPT-CHAR":
			promptChar = value != null && value.length() > 0 ? value.charAt(0) : ' ';
			return "1";
		default:
			return super.setProp(id, value, max);
		}
	}
}
