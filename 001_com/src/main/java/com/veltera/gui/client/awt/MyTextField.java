package com.veltera.gui.client.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * A one-line text field drawn by the client itself: it shows its text, the caret and the
 * selection; what the user types is put in by the entry field listening to its keys (its GUI
 * key listener), the caret keys (left, right, home, end) it takes itself.
 * Alignment: 0 centered, 1 left, 2 right.
 */
public class MyTextField extends Component {
	private static final long serialVersionUID = 1L;

	private String text = "";
	private int caret;
	/** The selection runs from selStart to caret; -1 none. */
	private int selStart = -1;
	private boolean editable = true;
	private int alignment = 1;
	private int columns;
	private float rows = 1;
	private boolean focused;

	public MyTextField() {
		setFocusable(true);
		setFocusTraversalKeysEnabled(false); // Tab reaches the field's control (focusNext)
		setBackground(Color.white);
		setForeground(Color.black);
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.FOCUS_EVENT_MASK);
	}

	/** The listener that edits the field: the control of the window. */
	public void addGUIKeyListener(KeyListener l) {
		addKeyListener(l);
	}

	public String getText() {
		return text;
	}

	public void setText(String t) {
		text = t == null ? "" : t;
		if (caret > text.length())
			caret = text.length();
		selStart = -1;
		repaint();
	}

	public void setEditable(boolean b) {
		editable = b;
		repaint();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setAlignment(int a) {
		alignment = a;
		repaint();
	}

	public void setColumns(int c) {
		columns = c;
	}

	public void setRows(float r) {
		rows = r;
	}

	public int getCaretPosition() {
		return caret;
	}

	public void setCaretPosition(int p) {
		if (p < 0 || p > text.length())
			throw new IllegalArgumentException("caret " + p);
		caret = p;
		selStart = -1;
		repaint();
	}

	public boolean hasSelection() {
		return selStart != -1 && selStart != caret;
	}

	public int getSelectionStart() {
		return hasSelection() ? Math.min(selStart, caret) : caret;
	}

	public int getSelectionEnd() {
		return hasSelection() ? Math.max(selStart, caret) : caret;
	}

	public String getSelectedText() {
		return text.substring(getSelectionStart(), getSelectionEnd());
	}

	public void selectAll() {
		selStart = 0;
		caret = text.length();
		repaint();
	}

	public void unselect() {
		selStart = -1;
		repaint();
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		return new Dimension(fm.charWidth('0') * Math.max(columns, 1) + 8,
				Math.round(fm.getHeight() * Math.max(rows, 1)) + 4);
	}

	/** Where the text starts, by the alignment. */
	private int textX(FontMetrics fm) {
		int w = fm.stringWidth(text);
		switch (alignment) {
		case 0:
			return Math.max(3, (getWidth() - w) / 2);
		case 2:
			return Math.max(3, getWidth() - w - 4);
		default:
			return 3;
		}
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(isEnabled() && editable ? getBackground() : new Color(238, 238, 238));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.gray);
		g.drawRect(0, 0, w - 1, h - 1);
		FontMetrics fm = g.getFontMetrics(getFont());
		int tx = textX(fm);
		int base = (h - fm.getHeight()) / 2 + fm.getAscent();
		if (hasSelection()) {
			int x1 = tx + fm.stringWidth(text.substring(0, getSelectionStart()));
			int x2 = tx + fm.stringWidth(text.substring(0, getSelectionEnd()));
			g.setColor(new Color(184, 207, 229));
			g.fillRect(x1, 2, x2 - x1, h - 4);
		}
		g.setColor(getForeground());
		g.setFont(getFont());
		g.drawString(text, tx, base);
		if (focused && editable) {
			int cx = tx + fm.stringWidth(text.substring(0, Math.min(caret, text.length())));
			g.drawLine(cx, 3, cx, h - 4);
		}
	}

	protected void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
		if (e.isConsumed() || e.getID() != KeyEvent.KEY_PRESSED)
			return;
		boolean shift = e.isShiftDown();
		int to;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			to = Math.max(0, caret - 1);
			break;
		case KeyEvent.VK_RIGHT:
			to = Math.min(text.length(), caret + 1);
			break;
		case KeyEvent.VK_HOME:
			to = 0;
			break;
		case KeyEvent.VK_END:
			to = text.length();
			break;
		default:
			return;
		}
		if (shift && selStart == -1)
			selStart = caret;
		else if (!shift)
			selStart = -1;
		caret = to;
		repaint();
	}

	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			requestFocus();
			FontMetrics fm = getFontMetrics(getFont());
			int x = e.getX() - textX(fm);
			int p = 0;
			while (p < text.length() && fm.stringWidth(text.substring(0, p + 1)) <= x)
				p++;
			caret = p;
			selStart = -1;
			repaint();
		}
	}

	protected void processFocusEvent(FocusEvent e) {
		focused = e.getID() == FocusEvent.FOCUS_GAINED;
		super.processFocusEvent(e);
		repaint();
	}
}
