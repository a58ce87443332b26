package com.veltera.gui.client;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * The cells of a character screen: for each line and column the character, its colors and its
 * attributes, with a cursor that writing moves on. Columns and lines count from 0. A sub window
 * clips moving, writing and clearing to its rectangle until it is reset.
 */
public class TerminalModel {

	/** Attribute bit: the cell is underlined. */
	public static final int ATTR_UNDERLINE = 0x2000000;

	/** Attribute bit: the cell blinks. */
	public static final int ATTR_BLINK = 0x4000000;

	/** Attribute bit: the character is one of the line drawing codes below. */
	public static final int ATTR_GRAPHICS = 0x20000000;

	/** Line drawing codes, as the character of a cell with ATTR_GRAPHICS. */
	public static final char HLINE = 3;
	public static final char URCORNER = 5;
	public static final char ULCORNER = 6;
	public static final char TTEE = 7;
	public static final char LRCORNER = 9;
	public static final char LLCORNER = 10;
	public static final char BTEE = 11;
	public static final char VLINE = 12;
	public static final char RTEE = 13;
	public static final char LTEE = 14;
	public static final char PLUS = 15;

	/**
	 * A copy of a rectangle of cells, to put back later.
	 */
	public static class Area {
		final int width;
		final int height;
		final char[][] chars;
		final Color[][] fore;
		final Color[][] back;
		final int[][] attrs;

		Area(int width, int height) {
			this.width = width;
			this.height = height;
			chars = new char[height][width];
			fore = new Color[height][width];
			back = new Color[height][width];
			attrs = new int[height][width];
		}
	}

	/**
	 * The cells the mouse has selected, from x1,y1 to x2,y2; x1 is -1 when nothing is.
	 */
	public static class Selection {
		public int x1 = -1;
		public int y1 = -1;
		public int x2 = -1;
		public int y2 = -1;
	}

	private final int cols;
	private final int lines;
	private final char[][] chars;
	private final Color[][] fore;
	private final Color[][] back;
	private final int[][] attrs;
	private Color foreColor = Color.black;
	private Color backColor = Color.white;
	private int curX;
	private int curY;
	private int swX1;
	private int swY1;
	private int swX2;
	private int swY2;
	private final Selection selection = new Selection();
	private boolean dragEnabled = true;

	public TerminalModel(int cols, int lines) {
		this.cols = cols;
		this.lines = lines;
		chars = new char[lines][cols];
		fore = new Color[lines][cols];
		back = new Color[lines][cols];
		attrs = new int[lines][cols];
		resetSubwindow();
		erase();
	}

	public int getCols() {
		return cols;
	}

	public int getLines() {
		return lines;
	}

	public char getChar(int x, int y) {
		return chars[y][x];
	}

	public Color getFore(int x, int y) {
		return fore[y][x];
	}

	public Color getBack(int x, int y) {
		return back[y][x];
	}

	public int getAttr(int x, int y) {
		return attrs[y][x];
	}

	public int getCursorX() {
		return curX;
	}

	public int getCursorY() {
		return curY;
	}

	public Color getForeColor() {
		return foreColor;
	}

	/** Color the next characters are written in. */
	public void setForeColor(Color c) {
		if (c != null) {
			foreColor = c;
		}
	}

	public Color getBackColor() {
		return backColor;
	}

	/** Background the next characters and clearings get. */
	public void setBackColor(Color c) {
		if (c != null) {
			backColor = c;
		}
	}

	/** The background of the whole screen, for the next erase. */
	public void setBackground(Color c) {
		setBackColor(c);
	}

	/** Clips the screen to columns x1 to x2 and lines y1 to y2, ends excluded. */
	public void setSubwindow(int x1, int y1, int x2, int y2) {
		swX1 = Math.max(0, x1);
		swY1 = Math.max(0, y1);
		swX2 = Math.min(cols, x2);
		swY2 = Math.min(lines, y2);
		curX = swX1;
		curY = swY1;
	}

	public void resetSubwindow() {
		swX1 = 0;
		swY1 = 0;
		swX2 = cols;
		swY2 = lines;
	}

	/** Moves the cursor to column x and line y of the sub window. */
	public void move(int x, int y) {
		curX = Math.min(Math.max(swX1 + x, swX1), swX2 - 1);
		curY = Math.min(Math.max(swY1 + y, swY1), swY2 - 1);
	}

	private boolean inside(int x, int y) {
		return x >= 0 && y >= 0 && x < cols && y < lines;
	}

	private void put(int x, int y, char c, Color f, int a, Color b) {
		if (inside(x, y)) {
			chars[y][x] = c;
			fore[y][x] = f;
			back[y][x] = b;
			attrs[y][x] = a;
		}
	}

	/**
	 * Writes at the cursor and moves it on; at the end of a line it goes on at the start of the
	 * next one, past the last line the sub window scrolls up.
	 */
	public void addstr(char[] s) {
		for (int i = 0; i < s.length; i++) {
			if (s[i] == '\n') {
				crlf();
				continue;
			}
			put(curX, curY, s[i], foreColor, 0, backColor);
			if (++curX >= swX2) {
				crlf();
			}
		}
	}

	/** Moves the cursor to the start of the next line, scrolling at the bottom. */
	public void crlf() {
		curX = swX1;
		if (++curY >= swY2) {
			curY = swY2 - 1;
			scroll(false, 0, 1);
		}
	}

	/**
	 * Moves the lines of the sub window, from its column x on, up (down) by n lines; the lines
	 * that come in are blank.
	 */
	public void scroll(boolean down, int x, int n) {
		int x1 = Math.max(swX1, swX1 + x), d = down ? -1 : 1;
		for (; n > 0; n--) {
			for (int y = down ? swY2 - 1 : swY1; y != (down ? swY1 : swY2 - 1); y += d) {
				for (int i = x1; i < swX2; i++) {
					chars[y][i] = chars[y + d][i];
					fore[y][i] = fore[y + d][i];
					back[y][i] = back[y + d][i];
					attrs[y][i] = attrs[y + d][i];
				}
			}
			int y = down ? swY1 : swY2 - 1;
			clear(x1, y, swX2, y + 1);
		}
	}

	private void clear(int x1, int y1, int x2, int y2) {
		for (int y = y1; y < y2; y++) {
			for (int x = x1; x < x2; x++) {
				put(x, y, ' ', foreColor, 0, backColor);
			}
		}
	}

	/** Clears from the cursor to the end of its line. */
	public void clrtoeol() {
		clear(curX, curY, swX2, curY + 1);
	}

	/** Clears from the cursor to the end of the sub window. */
	public void clrtobot() {
		clrtoeol();
		clear(swX1, curY + 1, swX2, swY2);
	}

	/** Clears the whole sub window and homes the cursor. */
	public void erase() {
		clear(swX1, swY1, swX2, swY2);
		curX = swX1;
		curY = swY1;
	}

	/** Clears w columns by h lines from column x, line y of the screen. */
	public void clrarea(int x, int y, int w, int h) {
		clear(Math.max(x, 0), Math.max(y, 0), Math.min(x + w, cols), Math.min(y + h, lines));
	}

	/**
	 * Writes s justified in len cells from column x, line y of the screen, padded with blanks;
	 * the cursor is left after it. Returns the cells written.
	 */
	public Rectangle display(int x, int y, String s, int len, Color f, int attr, Color b,
			Justification just) {
		if (s == null) {
			s = "";
		}
		if (len <= 0) {
			len = s.length();
		}
		if (just != null) {
			s = just.get(s, len);
		}
		if (f == null) {
			f = foreColor;
		}
		if (b == null) {
			b = backColor;
		}
		for (int i = 0; i < len; i++) {
			put(x + i, y, i < s.length() ? s.charAt(i) : ' ', f, attr, b);
		}
		curX = Math.min(x + len, cols - 1);
		curY = Math.min(Math.max(y, 0), lines - 1);
		return new Rectangle(x, y, len, 1);
	}

	/**
	 * Draws a frame w columns by h lines from column x, line y, with titles[0] on the top line
	 * and titles[1] on the bottom one, placed as tPoss says (1 left, 2 centered, 3 right). With
	 * vert set only the left line is drawn, with one line a horizontal line; null colors are the
	 * screen's.
	 */
	public void box(int x, int y, int w, int h, Color f, int attr, Color b, String[] titles,
			int[] tPoss, boolean vert) {
		box(x, y, w, h, f, attr, b, titles, tPoss, false, vert);
	}

	/**
	 * As above; with clear set the inside of the frame is blanked too.
	 */
	public void box(int x, int y, int w, int h, Color f, int attr, Color b, String[] titles,
			int[] tPoss, boolean clear, boolean vert) {
		f = f != null ? f : foreColor;
		b = b != null ? b : backColor;
		int a = attr | ATTR_GRAPHICS;
		if (vert) {
			for (int i = 0; i < h; i++) {
				put(x, y + i, VLINE, f, a, b);
			}
			return;
		}
		if (w < 2 || h < 2) {
			// one line: a horizontal line
			for (int i = 0; h == 1 && i < w; i++)
				put(x + i, y, HLINE, f, a, b);
			return;
		}
		put(x, y, ULCORNER, f, a, b);
		put(x + w - 1, y, URCORNER, f, a, b);
		put(x, y + h - 1, LLCORNER, f, a, b);
		put(x + w - 1, y + h - 1, LRCORNER, f, a, b);
		for (int i = 1; i < w - 1; i++) {
			put(x + i, y, HLINE, f, a, b);
			put(x + i, y + h - 1, HLINE, f, a, b);
		}
		for (int i = 1; i < h - 1; i++) {
			put(x, y + i, VLINE, f, a, b);
			put(x + w - 1, y + i, VLINE, f, a, b);
		}
		if (clear) {
			for (int j = 1; j < h - 1; j++) {
				for (int i = 1; i < w - 1; i++) {
					put(x + i, y + j, ' ', f, attr, b);
				}
			}
		}
		for (int t = 0; titles != null && t < titles.length && t < 2; t++) {
			String title = titles[t];
			if (title == null || title.length() == 0) {
				continue;
			}
			if (title.length() > w - 2) {
				title = title.substring(0, w - 2);
			}
			int pos = tPoss != null && t < tPoss.length ? tPoss[t] : 2;
			int tx = pos == 1 ? x + 1 : pos == 3 ? x + w - 1 - title.length()
					: x + (w - title.length()) / 2;
			int ty = t == 0 ? y : y + h - 1;
			for (int i = 0; i < title.length(); i++) {
				put(tx + i, ty, title.charAt(i), f, attr, b);
			}
		}
	}

	/**
	 * Darkens the column right of and the line below the rectangle, as the shadow of a window;
	 * boxed tells whether the rectangle is the window's frame, the shadow falls the same way.
	 */
	public void shadow(int x, int y, int w, int h, boolean boxed) {
		int x2 = x + w;
		int y2 = y + h;
		for (int j = y + 1; j <= y2; j++) {
			if (inside(x2, j)) {
				back[j][x2] = Color.darkGray;
				fore[j][x2] = Color.lightGray;
			}
		}
		for (int i = x + 1; i < x2; i++) {
			if (inside(i, y2)) {
				back[y2][i] = Color.darkGray;
				fore[y2][i] = Color.lightGray;
			}
		}
	}

	/** A copy of w columns by h lines from column x, line y. */
	public Area getArea(int x, int y, int w, int h) {
		Area a = new Area(w, h);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				if (inside(x + i, y + j)) {
					a.chars[j][i] = chars[y + j][x + i];
					a.fore[j][i] = fore[y + j][x + i];
					a.back[j][i] = back[y + j][x + i];
					a.attrs[j][i] = attrs[y + j][x + i];
				}
			}
		}
		return a;
	}

	/** Puts back w columns by h lines of a copied area at column x, line y. */
	public void restoreArea(Area a, int x, int y, int w, int h) {
		for (int j = 0; j < h && j < a.height; j++) {
			for (int i = 0; i < w && i < a.width; i++) {
				if (inside(x + i, y + j) && a.fore[j][i] != null) {
					put(x + i, y + j, a.chars[j][i], a.fore[j][i], a.attrs[j][i], a.back[j][i]);
				}
			}
		}
	}

	public Selection getSelection() {
		return selection;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	/**
	 * The characters of the selected rectangle, a line break between its lines.
	 */
	public StringBuilder getSelectedText() {
		StringBuilder sb = new StringBuilder();
		if (selection.x1 < 0) {
			return sb;
		}
		int x1 = Math.max(0, Math.min(selection.x1, selection.x2));
		int x2 = Math.min(cols - 1, Math.max(selection.x1, selection.x2));
		int y1 = Math.max(0, Math.min(selection.y1, selection.y2));
		int y2 = Math.min(lines - 1, Math.max(selection.y1, selection.y2));
		for (int y = y1; y <= y2; y++) {
			if (y > y1) {
				sb.append('\n');
			}
			for (int x = x1; x <= x2; x++) {
				sb.append((attrs[y][x] & ATTR_GRAPHICS) != 0 ? ' ' : chars[y][x]);
			}
		}
		return sb;
	}

	public boolean isSelected(int x, int y) {
		return selection.x1 >= 0 && x >= Math.min(selection.x1, selection.x2)
				&& x <= Math.max(selection.x1, selection.x2)
				&& y >= Math.min(selection.y1, selection.y2)
				&& y <= Math.max(selection.y1, selection.y2);
	}

	/**
	 * Ruled lines (keisen) along the area of w columns by h lines from column x, line y: bit 1 of
	 * cmd the top line, 2 the bottom line, 4 the left line, 8 the right line.
	 */
	public void keisen(int cmd, int x, int y, int w, int h, int attr) {
		int a = attr | ATTR_GRAPHICS;
		for (int i = 0; i < w; i++) {
			if ((cmd & 1) != 0)
				put(x + i, y, HLINE, foreColor, a, backColor);
			if ((cmd & 2) != 0)
				put(x + i, y + h - 1, HLINE, foreColor, a, backColor);
		}
		for (int i = 0; i < h; i++) {
			if ((cmd & 4) != 0)
				put(x, y + i, VLINE, foreColor, a, backColor);
			if ((cmd & 8) != 0)
				put(x + w - 1, y + i, VLINE, foreColor, a, backColor);
		}
	}
}
