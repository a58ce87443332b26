package com.veltera.gui.client.swing;

import com.veltera.gui.ScreenUtility;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;

/**
 * The Swing label of a BITMAP control: it shows one picture of a bitmap strip (bitmapNumber,
 * from 1) and cuts it again from the whole strip whenever its size changes.
 */
public class BmpLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	private Image image;
	private Image imageorig;
	private int bitmapNumber;
	private final Dimension size = new Dimension();

	public void setImage(Image img, Image imageorig, int bitmapNumber) {
		intsetImage(img, imageorig, bitmapNumber);
		setSize(size);
		repaint();
	}

	private void intsetImage(Image img, Image imageorig, int bitmapNumber) {
		this.image = img;
		this.imageorig = imageorig;
		this.bitmapNumber = bitmapNumber;
		size.setSize(img.getWidth(this), img.getHeight(this));
	}

	/** Takes the picture's size once it is known. */
	public boolean imageUpdate(Image img, int infoFlags, int x, int y, int width, int height) {
		if (img == image && (infoFlags & (FRAMEBITS | HEIGHT | WIDTH)) != 0) {
			size.setSize(width, height);
			revalidate();
		}
		return super.imageUpdate(img, infoFlags, x, y, width, height);
	}

	public Dimension getPreferredSize() {
		return new Dimension(size);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			g.drawImage(image, 0, 0, size.width, size.height, this);
		}
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		if (imageorig != null) {
			Image currImage = ScreenUtility.getImage(w, h, imageorig, bitmapNumber);
			if (currImage != null) {
				intsetImage(currImage, imageorig, bitmapNumber);
				repaint();
			}
		}
	}
}
