package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalModel;

import javax.swing.JComponent;

/**
 * A frame, drawn by PicobolFrame: a box with its title, behind the controls displayed over it.
 * On the window's character screen (DISPLAY BOX, DISPLAY LINE) it is drawn there: STYLE BOX
 * (0x400) a box of SIZE columns by LINES lines with its TITLE on the top line, HORIZONTAL (0x200)
 * a line of SIZE cells, VERTICAL (0x100) a line of LINES cells, from its line and column.
 */
public class RemoteFrame extends RemoteBaseGUIControl {

	protected long style;

	public RemoteFrame(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return new PicobolFrame();
	}

	protected void show() {
		((PicobolFrame) guiComponent).setTitle(title);
	}

	/** Draws the frame on the window's character screen, or as its widget. */
	public void initialize() {
		if ((style & 0x700L) == 0) {
			super.initialize();
			return;
		}
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				Terminal t = parentWindow.getCharTerminal();
				TerminalModel tm = t.getTerminalModel();
				int x = Math.round(column) - 1, y = Math.round(line) - 1;
				int w = Math.round(sizes), h = Math.round(lines);
				if ((style & 0x400L) != 0) {
					tm.box(x, y, w, h, tm.getForeColor(), 0, tm.getBackColor(),
							new String[] { title, null }, new int[] { 2, 2 }, false);
				} else if ((style & 0x200L) != 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < w; i++)
						sb.append(TerminalModel.HLINE);
					tm.display(x, y, sb.toString(), w, null, TerminalModel.ATTR_GRAPHICS, null, null);
				} else {
					tm.box(x, y, 1, h, tm.getForeColor(), 0, tm.getBackColor(), null, null, true);
				}
				t.repaint();
			}
		});
	}

	protected String propSet(int id, String value) {
		if ("STYLE".equals(ParamsValues.getParamName(id))) {
			style = (long) toFloat(value);
			return "1";
		}
		return null;
	}
}
