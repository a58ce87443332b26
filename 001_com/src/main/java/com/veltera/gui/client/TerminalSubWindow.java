package com.veltera.gui.client;

/**
 * A sub-window of a character screen (DISPLAY WINDOW) as the clients draw it on the cells of
 * their window's TerminalModel: width by height cells from line, column (from 0), a box one cell
 * outside them (style 0x17) that shows the title, a shadow right of and below it (style 0xdb).
 * The cells it covers are kept when it is drawn and put back by restore.
 */
public class TerminalSubWindow {
	private int line, column, width, height;
	private String title;
	private int titlePosition = 2;
	private boolean boxed, shadow;
	/** The cells under the sub-window and its box, null while it is not drawn. */
	private TerminalModel.Area saved;
	private int savedX, savedY, savedW, savedH;

	public void setSize(float cols, float lines) {
		width = (int) cols;
		height = (int) lines;
	}

	/** A style code of the window: 0x17 BOXED, 0xdb SHADOW; the others are not drawn. */
	public void setStyle(int v) {
		if (v == 0x17)
			boxed = true;
		else if (v == 0xdb)
			shadow = true;
	}

	public void setTitlePosition(int t) {
		titlePosition = t;
	}

	public void setLocation(int line, int column) {
		this.line = Math.max(0, line);
		this.column = Math.max(0, column);
	}

	public boolean isDrawn() {
		return saved != null;
	}

	/** A box needs a line and a column before the sub-window for its frame. */
	private boolean box() {
		return boxed && line > 0 && column > 0;
	}

	/** Keeps the cells under the sub-window, blanks its own and draws its box and shadow. */
	public void draw(TerminalModel tm) {
		boolean box = box();
		savedX = box ? column - 1 : column;
		savedY = box ? line - 1 : line;
		savedW = (box ? width + 2 : width) + (shadow ? 1 : 0);
		savedH = (box ? height + 2 : height) + (shadow ? 1 : 0);
		saved = tm.getArea(savedX, savedY, savedW, savedH);
		tm.clrarea(column, line, width, height);
		drawBox(tm);
		if (shadow)
			tm.shadow(savedX, savedY, savedW - 1, savedH - 1, box);
	}

	/** The title; the box of a drawn sub-window shows it at once. */
	public void setTitle(String t, TerminalModel tm) {
		title = t == null ? null : t.trim();
		if (saved != null)
			drawBox(tm);
	}

	private void drawBox(TerminalModel tm) {
		if (box())
			tm.box(column - 1, line - 1, width + 2, height + 2, tm.getForeColor(), 0,
					tm.getBackColor(), new String[] { title, null }, new int[] { titlePosition, 2 },
					false);
	}

	/** SCROLL while the sub-window is current: its lines move, from its column x on (from 0). */
	public void scroll(TerminalModel tm, boolean down, int x, int n) {
		tm.setSubwindow(column, line, column + width, line + height);
		tm.scroll(down, x, n);
		tm.resetSubwindow();
	}

	/** The cells the sub-window covered are not put back: the screen stays as it is. */
	public void forget() {
		saved = null;
	}

	/** Puts back the cells the sub-window covered. */
	public void restore(TerminalModel tm) {
		if (saved == null)
			return;
		tm.restoreArea(saved, savedX, savedY, savedW, savedH);
		saved = null;
	}
}
