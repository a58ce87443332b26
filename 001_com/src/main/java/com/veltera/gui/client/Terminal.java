package com.veltera.gui.client;

import com.veltera.gui.GuiFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The character screen of a window: it draws the cells of its TerminalModel, one font cell each,
 * and the caret of the field being accepted. Lines and columns given to the screen reads and
 * writes (acceptFromScreen, attrFromScreen, writeToScreen) count from 1, as the program gives
 * them; a read or write longer than the rest of the line goes on at the next one.
 */
public class Terminal extends Component {
	private static final long serialVersionUID = 1L;

	protected GuiFactory gf;
	private TerminalModel model;
	private Dimension charDim = new Dimension(8, 16);
	private boolean empty = true;
	private int caretX = -1;
	private int caretY = -1;

	public Terminal(GuiFactory gf) {
		this.gf = gf;
	}

	/**
	 * Makes the screen cols by lines cells; a cell is the font's cell, or w / cols by h / lines
	 * pixels without a font.
	 */
	public void init(float cols, float lines, LocalFontCmp font, int w, int h) {
		int c = Math.max(1, (int) Math.ceil(cols));
		int l = Math.max(1, (int) Math.ceil(lines));
		model = new TerminalModel(c, l);
		if (font != null && font.getFont() != null) {
			setFont(font.getFont());
			charDim = new Dimension(font.getWidth(), font.getHeight());
		} else if (w > 0 && h > 0) {
			charDim = new Dimension(Math.max(1, w / c), Math.max(1, h / l));
		}
		empty = true;
	}

	public TerminalModel getTerminalModel() {
		return model;
	}

	public Dimension getCharDim() {
		return charDim;
	}

	/** True while nothing has been written on the screen. */
	public boolean isEmpty() {
		return empty;
	}

	/** Makes the screen cols columns wide, keeping what fits. */
	public void changeWidth(int cols) {
		if (model == null || cols == model.getCols()) {
			return;
		}
		TerminalModel m = new TerminalModel(cols, model.getLines());
		m.setForeColor(model.getForeColor());
		m.setBackColor(model.getBackColor());
		m.erase();
		m.restoreArea(model.getArea(0, 0, model.getCols(), model.getLines()), 0, 0,
				Math.min(cols, model.getCols()), model.getLines());
		model = m;
	}

	public Dimension getPreferredSize() {
		if (model == null) {
			return new Dimension(0, 0);
		}
		return new Dimension(model.getCols() * charDim.width, model.getLines() * charDim.height);
	}

	public void setForeColor(Color c) {
		if (model != null) {
			model.setForeColor(c);
		}
	}

	public void setBackColor(Color c) {
		if (model != null) {
			model.setBackColor(c);
		}
	}

	public void setBackground(Color c) {
		super.setBackground(c);
		setBackColor(c);
	}

	/**
	 * Writes s in len cells from column x, line y (from 0) and returns the pixels to repaint.
	 */
	public Rectangle display(int x, int y, String s, int len, Color fore, int attrs, Color back,
			Justification just) {
		if (model == null) {
			return new Rectangle();
		}
		Rectangle r = model.display(x, y, s, len, fore, attrs, back, just);
		empty = false;
		return new Rectangle(r.x * charDim.width, r.y * charDim.height, r.width * charDim.width,
				r.height * charDim.height);
	}

	/** Shows the caret at column x, line y (from 0); -1 hides it. */
	public void setCaret(int x, int y) {
		caretX = x;
		caretY = y;
		repaint();
	}

	/** The size characters from line, column of the screen. */
	public String acceptFromScreen(int line, int col, int size) {
		StringBuilder sb = new StringBuilder(size);
		int x = col - 1;
		int y = line - 1;
		for (int i = 0; i < size; i++, x++) {
			if (x >= model.getCols()) {
				x = 0;
				y++;
			}
			sb.append(y < model.getLines() && x >= 0 && y >= 0 ? model.getChar(x, y) : ' ');
		}
		return sb.toString();
	}

	/**
	 * The attributes of size cells from line, column of the screen, one character a cell holding
	 * the high byte of the cell's attributes.
	 */
	public String attrFromScreen(int line, int col, int size) {
		StringBuilder sb = new StringBuilder(size);
		int x = col - 1;
		int y = line - 1;
		for (int i = 0; i < size; i++, x++) {
			if (x >= model.getCols()) {
				x = 0;
				y++;
			}
			int a = y < model.getLines() && x >= 0 && y >= 0 ? model.getAttr(x, y) : 0;
			sb.append((char) (a >>> 24));
		}
		return sb.toString();
	}

	/**
	 * Writes size characters of chr at line, column of the screen, with the attributes of attr
	 * (as attrFromScreen gives them) when it is not null.
	 */
	public void writeToScreen(int line, int col, int size, String chr, String attr) {
		int x = col - 1;
		int y = line - 1;
		for (int i = 0; i < size; i++, x++) {
			if (x >= model.getCols()) {
				x = 0;
				y++;
			}
			if (y >= model.getLines()) {
				break;
			}
			char c = chr != null && i < chr.length() ? chr.charAt(i) : ' ';
			int a = attr != null && i < attr.length() ? attr.charAt(i) << 24 : model.getAttr(x, y);
			model.display(x, y, String.valueOf(c), 1, null, a, null, null);
		}
		empty = false;
		repaint();
	}

	/** Lets go of the screen when its window goes away. */
	public void end() {
		model = null;
		gf = null;
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		TerminalModel m = model;
		if (m == null) {
			return;
		}
		Font f = getFont();
		if (f != null) {
			g.setFont(f);
		}
		FontMetrics fm = g.getFontMetrics();
		int cw = charDim.width;
		int ch = charDim.height;
		int ascent = fm.getAscent();
		for (int y = 0; y < m.getLines(); y++) {
			for (int x = 0; x < m.getCols(); x++) {
				Color fore = m.getFore(x, y);
				Color back = m.getBack(x, y);
				if (m.isSelected(x, y)) {
					Color t = fore;
					fore = back;
					back = t;
				}
				int px = x * cw;
				int py = y * ch;
				g.setColor(back);
				g.fillRect(px, py, cw, ch);
				g.setColor(fore);
				char c = m.getChar(x, y);
				int a = m.getAttr(x, y);
				if ((a & TerminalModel.ATTR_GRAPHICS) != 0) {
					drawGraphics(g, c, px, py, cw, ch);
				} else if (c != ' ') {
					g.drawChars(new char[] {c}, 0, 1, px, py + ascent);
				}
				if ((a & TerminalModel.ATTR_UNDERLINE) != 0) {
					g.drawLine(px, py + ch - 1, px + cw - 1, py + ch - 1);
				}
			}
		}
		if (caretX >= 0 && caretY >= 0 && caretX < m.getCols() && caretY < m.getLines()) {
			g.setColor(m.getFore(caretX, caretY));
			g.fillRect(caretX * cw, caretY * ch + ch - 2, cw, 2);
		}
	}

	/**
	 * Draws a line drawing code through the middle of its cell.
	 */
	private static void drawGraphics(Graphics g, char c, int px, int py, int cw, int ch) {
		int mx = px + cw / 2;
		int my = py + ch / 2;
		boolean left = false, right = false, up = false, down = false;
		switch (c) {
		case TerminalModel.HLINE: left = right = true; break;
		case TerminalModel.VLINE: up = down = true; break;
		case TerminalModel.ULCORNER: right = down = true; break;
		case TerminalModel.URCORNER: left = down = true; break;
		case TerminalModel.LLCORNER: right = up = true; break;
		case TerminalModel.LRCORNER: left = up = true; break;
		case TerminalModel.TTEE: left = right = down = true; break;
		case TerminalModel.BTEE: left = right = up = true; break;
		case TerminalModel.LTEE: up = down = right = true; break;
		case TerminalModel.RTEE: up = down = left = true; break;
		case TerminalModel.PLUS: left = right = up = down = true; break;
		default: break;
		}
		if (left) g.drawLine(px, my, mx, my);
		if (right) g.drawLine(mx, my, px + cw - 1, my);
		if (up) g.drawLine(mx, py, mx, my);
		if (down) g.drawLine(mx, my, mx, py + ch - 1);
	}
}
