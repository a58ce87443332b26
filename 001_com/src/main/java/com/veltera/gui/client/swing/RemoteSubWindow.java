package com.veltera.gui.client.swing;

import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalModel;

import java.awt.Window;

/**
 * A sub-window of a character screen (DISPLAY WINDOW): drawn on the cells of its owner's screen
 * from line, column (from 0, setLocation), width by height cells (setSize), with a box around it
 * (style 0x17) that shows its title, and a shadow (style 0xdb). The cells it covers are saved
 * when it is drawn and come back when it is destroyed. It has no component of its own.
 */
public class RemoteSubWindow extends RemoteBaseGUIWindow {
	private static final long serialVersionUID = 1L;

	private final RemoteBaseGUIWindow owner;
	private int line, column, width, height;
	private String subTitle;
	private int titlePosition = 2;
	private boolean boxed, shadow;
	/** The cells under the sub-window and its box, null before it is drawn. */
	private TerminalModel.Area saved;
	private int savedX, savedY, savedW, savedH;

	public RemoteSubWindow(GuiFactoryImpl gf, RemoteBaseGUIWindow owner) {
		super(gf, owner.getEvents());
		this.owner = owner;
	}

	public Window getWindow() {
		return owner.getWindow();
	}

	public void setSize(float cols, float lines) {
		width = (int) cols;
		height = (int) lines;
	}

	/** The title; a boxed sub-window drawn already shows it at once. */
	public void setTitle(String t) {
		subTitle = t == null ? null : t.trim();
		if (saved != null && boxed && line > 0 && column > 0)
			onEdt(new Runnable() {
				public void run() {
					Terminal term = owner.getCharTerminal();
					TerminalModel tm = term.getTerminalModel();
					tm.box(column - 1, line - 1, width + 2, height + 2, tm.getForeColor(), 0,
							tm.getBackColor(), new String[] { subTitle, null },
							new int[] { titlePosition, 2 }, false);
					term.repaint();
				}
			});
	}

	public void setTitlePosition(int t) {
		titlePosition = t;
	}

	/** x is the line and y the column of the first cell: the sub-window is drawn there. */
	public void setLocation(int x, int y) {
		line = Math.max(0, x);
		column = Math.max(0, y);
		onEdt(new Runnable() {
			public void run() {
				draw();
			}
		});
	}

	private void draw() {
		Terminal t = owner.getCharTerminal();
		TerminalModel tm = t.getTerminalModel();
		boolean box = boxed && line > 0 && column > 0;
		savedX = box ? column - 1 : column;
		savedY = box ? line - 1 : line;
		savedW = (box ? width + 2 : width) + (shadow ? 1 : 0);
		savedH = (box ? height + 2 : height) + (shadow ? 1 : 0);
		saved = tm.getArea(savedX, savedY, savedW, savedH);
		tm.clrarea(column, line, width, height);
		if (box)
			tm.box(column - 1, line - 1, width + 2, height + 2, tm.getForeColor(), 0,
					tm.getBackColor(), new String[] { subTitle, null },
					new int[] { titlePosition, 2 }, false);
		if (shadow)
			tm.shadow(savedX, savedY, savedW - 1, savedH - 1, box);
		t.repaint();
	}

	/** The styles of the sub-window (STYLE elements), before it is drawn. */
	public ParamVector sendParams(ParamVector pv) {
		for (ParamVElement pe : pv)
			if (pe instanceof ParamElementString
					&& "STYLE".equals(ParamsValues.getParamName(pe.getType()))) {
				int v = (int) toFloat(((ParamElementString) pe).getValueString());
				if (v == 0x17)
					boxed = true;
				else if (v == 0xdb)
					shadow = true;
			}
		return null;
	}

	private static float toFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setVisible(boolean b) {
	}

	public void setActiveWindow(boolean b) {
	}

	public void toFront() {
	}

	/** The cells under the sub-window come back. */
	public void destroy() {
		onEdt(new Runnable() {
			public void run() {
				if (saved == null)
					return;
				Terminal t = owner.getCharTerminal();
				t.getTerminalModel().restoreArea(saved, savedX, savedY, savedW, savedH);
				saved = null;
				t.repaint();
			}
		});
		gf.getClient().delId(getId());
	}
}
