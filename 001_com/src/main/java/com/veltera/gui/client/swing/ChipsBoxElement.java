package com.veltera.gui.client.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One chip of a chips box: its text (and bitmap) and the close mark (Etichetta) drawn in a
 * rounded box; a press on it tells the chips box, a press on the close mark asks the program to
 * close the chip.
 */
class ChipsBoxElement extends JPanel {
	private static final long serialVersionUID = 1L;

	private final ChipsBoxContainer container;
	private final JLabel label = new JLabel();
	private final Etichetta close;
	Object hiddenData;
	int bitmapId = -1;
	int bitmapNumber = -1;
	int bitmapWidth = -1;
	Image bitmap;
	/** Colors by state: [enabled][not selected] for the chip, and for the mouse over it. */
	final int[][] colors = { { -1, -1 }, { -1, -1 } };
	final int[][] rolloverColors = { { -1, -1 }, { -1, -1 } };
	final boolean[][] colorsRgb = new boolean[2][2];
	final boolean[][] rolloverColorsRgb = new boolean[2][2];
	Color borderColor, rolloverBorderColor;
	int borderColorValue, rolloverBorderColorValue;
	private boolean mouseentered;

	ChipsBoxElement(ChipsBoxContainer container, String text, Image mouseentered, Image mouseexited) {
		super(new FlowLayout(FlowLayout.LEFT, 3, 1));
		this.container = container;
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 4));
		label.setText(text);
		add(label);
		close = new Etichetta(this, this, mouseentered, mouseexited);
		add(close);
	}

	String getText() {
		return label.getText();
	}

	void setText(String t) {
		label.setText(t);
		revalidate();
	}

	void setBitmap(Image img) {
		bitmap = img;
		showBitmap();
	}

	/** The bitmap-number-th picture of the strip, bitmapWidth wide (as high as the strip). */
	void showBitmap() {
		if (bitmap == null) {
			label.setIcon(null);
			return;
		}
		int h = bitmap.getHeight(null);
		int w = bitmapWidth > 0 ? bitmapWidth : h;
		int n = bitmapNumber > 0 ? bitmapNumber : 1;
		java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(Math.max(1, w), Math.max(1, h),
				java.awt.image.BufferedImage.TYPE_INT_ARGB);
		bi.getGraphics().drawImage(bitmap, 0, 0, w, h, (n - 1) * w, 0, n * w, h, null);
		label.setIcon(new ImageIcon(bi));
	}

	void setMouseentered(boolean b) {
		mouseentered = b;
		repaint();
	}

	void sendmousePressed(MouseEvent e) {
		container.chipPressed(this);
	}

	void sendClose() {
		container.closeRequested(this);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int e = isEnabled() ? 1 : 0;
		boolean r = mouseentered && rolloverColors[e][1] != -1;
		int c = r ? rolloverColors[e][1] : colors[e][1];
		Color back = c != -1 ? container.color(c, r ? rolloverColorsRgb[e][1] : colorsRgb[e][1]) : null;
		int arc = container.getChipsRadius() >= 0 ? getHeight() * container.getChipsRadius() / 100
				: getHeight();
		g2.setColor(back != null ? back : new Color(0xe0e0e0));
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
		Color bc = mouseentered && rolloverBorderColor != null ? rolloverBorderColor : borderColor;
		int bw = mouseentered && container.getRolloverBorderWidth() > 0 ? container.getRolloverBorderWidth()
				: Math.max(1, container.getBorderWidth());
		g2.setColor(bc != null ? bc : Color.gray);
		g2.setStroke(new BasicStroke(bw));
		g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
		g2.dispose();
	}
}
