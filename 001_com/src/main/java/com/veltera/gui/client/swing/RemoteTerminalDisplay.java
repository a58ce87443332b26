package com.veltera.gui.client.swing;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.client.Justification;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalModel;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Text of a character screen (DISPLAY at a line and column): it is drawn in the cells of its
 * window's character screen when it is made, and has no component of its own. STYLE holds the
 * style bits, COLOR the COLOR value (see ColorCmp).
 */
public class RemoteTerminalDisplay extends RemoteBaseGUIControl {

	protected long style;
	protected int colorValue;
	/** FOREGROUND-COLOR and BACKGROUND-COLOR (COBOL colors 0-7), -1 when not given. */
	protected int foreColor = -1;
	protected int backColor = -1;

	public RemoteTerminalDisplay(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return null;
	}

	protected void show() {
	}

	/** Draws the text on the window's character screen. */
	public void initialize() {
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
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
				t.display(Math.round(column) - 1, Math.round(line) - 1, v, len, getFore(t),
						attr(), getBack(t), justification());
				t.repaint();
			}
		});
	}

	protected int attr() {
		return (style & 0x1000L) != 0 ? TerminalModel.ATTR_UNDERLINE : 0;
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

	/** The foreground of the text; the screen's own when the COLOR value has none. */
	protected Color getFore(Terminal t) {
		ColorCmp c = colors();
		if (c.isForegroundSet())
			return gf.getRemotePalette().getColor(ColorCmp.getRealColor(c.getForeground(), c.getForeHighIntensity()));
		TerminalModel tm = t.getTerminalModel();
		return (style & 0x400000L) != 0 ? tm.getBackColor() : tm.getForeColor();
	}

	protected Color getBack(Terminal t) {
		ColorCmp c = colors();
		if (c.isBackgroundSet())
			return gf.getRemotePalette().getColor(ColorCmp.getRealColor(c.getBackground(), c.getBackHighIntensity()));
		TerminalModel tm = t.getTerminalModel();
		return (style & 0x400000L) != 0 ? tm.getForeColor() : tm.getBackColor();
	}

	/** The text keeps its trailing spaces: a literal's are drawn in its colors too. */
	public String setProp(Integer id, String value, int max) {
		String r = super.setProp(id, value, max);
		if (id != null && value != null && "VALUE".equals(ParamsValues.getParamName(id.intValue())))
			valueStr = value;
		return r;
	}

	/** The character of an input field's empty places (PROMPT char), 0 for the field's own. */
	protected char promptChar;

	protected String propSet(int id, String value) {
		String name = ParamsValues.getParamName(id);
		if ("STYLE".equals(name)) {
			style = (long) toFloat(value);
			return "1";
		}
		if ("COLOR".equals(name)) {
			colorValue = (int) toFloat(value);
			return "1";
		}
		if ("FOREGROUND-COLOR".equals(name)) {
			foreColor = (int) toFloat(value);
			return "1";
		}
		if ("BACKGROUND-COLOR".equals(name)) {
			backColor = (int) toFloat(value);
			return "1";
		}
		if ("PROMPT-CHAR".equals(name)) {
			promptChar = value.length() > 0 ? value.charAt(0) : ' ';
			return "1";
		}
		return null;
	}
}
