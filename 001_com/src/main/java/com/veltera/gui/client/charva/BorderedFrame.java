package com.veltera.gui.client.charva;

import java.awt.Color;

import com.veltera.gui.client.TerminalModel;

import charva.awt.Component;
import charva.awt.Dimension;
import charva.awt.Point;
import charva.awt.Toolkit;

/**
 * The frame of a window on the terminal: a line-drawn box around the window's cells with the
 * title in its top line; box draws another box inside the window (a frame control).
 */
public class BorderedFrame extends Component {
	private final RemoteBaseGUIWindow window;

	public BorderedFrame(RemoteBaseGUIWindow window) {
		this.window = window;
	}

	public void draw() {
		Point o = window.getOrigin();
		Toolkit t = Toolkit.getDefaultToolkit();
		t.clear();
		drawBox(t, o.y - 1, o.x - 1, window.cols + 2, window.lines + 2);
		String title = window.getTitle();
		if (title != null && title.trim().length() > 0) {
			t.setCursor(new Point(o.x + 1, o.y - 1));
			t.addString(" " + title.trim() + " ", Toolkit.A_BOLD);
		}
	}

	/**
	 * A box at line y, column x of the window (0-based), w columns by h lines, drawn on the
	 * window's character screen with the first title on its top line at the position given (1
	 * left, 2 center, 3 right); a vertical box is a vertical line, one of one line a horizontal
	 * line.
	 */
	public void box(int y, int x, int w, int h, Color fg, int attrib, Color bg, String[] titles,
			int[] positions, boolean vertical) {
		TerminalModel tm = window.getCharTerminal().getTerminalModel();
		if (h <= 1 && !vertical) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < w; i++)
				sb.append(TerminalModel.HLINE);
			tm.display(x, y, sb.toString(), w, fg, attrib | TerminalModel.ATTR_GRAPHICS, bg, null);
		} else
			tm.box(x, y, w, h, fg, attrib, bg, titles, positions, vertical);
	}

	private static void drawBox(Toolkit t, int y, int x, int w, int h) {
		for (int i = 0; i < h; i++) {
			t.setCursor(new Point(x, y + i));
			char l = i == 0 ? '\u250c' : i == h - 1 ? '\u2514' : '\u2502';
			char r = i == 0 ? '\u2510' : i == h - 1 ? '\u2518' : '\u2502';
			char m = i == 0 || i == h - 1 ? '\u2500' : ' ';
			t.addChar(l, Toolkit.A_NORMAL);
			for (int j = 1; j < w - 1; j++)
				t.addChar(m, Toolkit.A_NORMAL);
			t.addChar(r, Toolkit.A_NORMAL);
		}
	}

	public Dimension minimumSize() {
		return new Dimension(window.cols + 2, window.lines + 2);
	}

	public int getWidth() {
		return window.cols + 2;
	}

	public int getHeight() {
		return window.lines + 2;
	}

	public void debug(int level) {
	}
}
