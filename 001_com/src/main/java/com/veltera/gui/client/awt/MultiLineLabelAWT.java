package com.veltera.gui.client.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;

/**
 * A label of several lines drawn by AWT: the text is cut at its line breaks, each line placed
 * by the alignment (Label.LEFT, CENTER, RIGHT); right: the lines are right-aligned whatever the
 * alignment.
 */
public class MultiLineLabelAWT extends Component {
	private static final long serialVersionUID = 1L;

	protected final GuiFactoryImpl gf;
	private String text;
	private int alignment;
	private boolean right;

	public MultiLineLabelAWT(GuiFactoryImpl gf, String s, int alignment, boolean right) {
		this.gf = gf;
		this.alignment = alignment;
		this.right = right;
		setText(s);
	}

	public MultiLineLabelAWT(GuiFactoryImpl gf, String s, int alignment) {
		this(gf, s, alignment, false);
	}

	public void setText(String s) {
		text = s == null ? "" : s;
		repaint();
	}

	public String getText() {
		return text;
	}

	public void setAlignment(int a) {
		alignment = a;
		repaint();
	}

	public int getAlignment() {
		return alignment;
	}

	private String[] lines() {
		return text.split("\r\n|\r|\n", -1);
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int w = 0;
		String[] ls = lines();
		for (String l : ls)
			w = Math.max(w, fm.stringWidth(l));
		return new Dimension(w, fm.getHeight() * ls.length);
	}

	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		// a background given to the label is painted under its text
		if (isBackgroundSet()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.setColor(getForeground());
		int y = fm.getAscent();
		for (String l : lines()) {
			int w = fm.stringWidth(l);
			int x = 0;
			if (right || alignment == Label.RIGHT)
				x = getWidth() - w;
			else if (alignment == Label.CENTER)
				x = (getWidth() - w) / 2;
			g.drawString(l, x, y);
			y += fm.getHeight();
		}
	}
}
