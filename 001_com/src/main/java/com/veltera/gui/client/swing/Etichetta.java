/*
 * Small close-button label for a ChipsBoxElement. At rest it shows the exited image with its white
 * pixels made transparent, on hover it swaps to the entered image, and on a press it forwards the
 * press to the parent and then asks it to close. While the label is disabled, all three mouse
 * handlers return early, so neither the icon nor the parent's hover state changes.
 */
package com.veltera.gui.client.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class Etichetta extends JLabel implements MouseListener {
	ImageIcon x1;
	ImageIcon x2;
	JPanel p;
	Image transparentImg;
	ChipsBoxElement parent;
	Image mouseentered;
	Image mouseexited;

	Etichetta(ChipsBoxElement parent, JPanel p, Image mouseentered,
			Image mouseexited) {
		super();
		this.p = p;
		this.parent = parent;
		this.mouseentered = mouseentered;
		this.mouseexited = mouseexited;
		if (mouseentered != null) {
			x1 = new ImageIcon(mouseentered);
		} else {
			// When no images are supplied, default images are loaded from resources resolved
			// relative to this class's package.
			x1 = new ImageIcon(getClass().getResource("x1up.png"), "x");
		}
		if (mouseexited != null) {
			x2 = new ImageIcon(mouseexited);
		} else {
			x2 = new ImageIcon(getClass().getResource("x1down.png"), "x");
		}
		// All size hints are fixed to the larger width and the larger height of the two icons, so
		// swapping icons does not resize the label.
		int wd = x2.getIconWidth();
		int ht = x2.getIconHeight();
		if (x1.getIconWidth() > wd) {
			wd = x1.getIconWidth();
		}
		if (x1.getIconHeight() > ht) {
			ht = x1.getIconHeight();
		}
		Dimension dim = new Dimension(wd, ht);
		RGBImageFilter tf = new RGBImageFilter() {
			// the color we are looking for... Alpha bits are set to opaque
			int markerRGB = Color.white.getRGB() | 0xFF000000;

			@Override
			public final int filterRGB(int x, int y, int rgb) {
				// Alpha is ignored in the comparison, and any white pixel becomes fully
				// transparent. Example: 0x80FFFFFF OR 0xFF000000 gives 0xFFFFFFFF, which equals
				// the marker, so 0x00FFFFFF is returned.
				if ((rgb | 0xFF000000) == markerRGB) {
					// Mark the alpha bits as zero - transparent
					return 0x00FFFFFF & rgb;
				} else {
					// nothing to do
					return rgb;
				}
			}
		};
		FilteredImageSource ip1 = new FilteredImageSource(x2.getImage().getSource(),
				tf);
		transparentImg = Toolkit.getDefaultToolkit().createImage(ip1);
		this.setIcon(new ImageIcon(transparentImg));
		setPreferredSize(dim);
		setMinimumSize(dim);
		setMaximumSize(dim);
		setSize(dim);
		setLayout(null);
		addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		// The press is forwarded to the parent before the close request.
		parent.sendmousePressed(e);
		parent.sendClose();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		parent.setMouseentered(true);
		this.setIcon(x1);
	}

	public void mouseExited(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		parent.setMouseentered(false);
		// Restores the filtered image rather than x2 itself, so the resting look matches the one
		// set in the constructor.
		this.setIcon(new ImageIcon(transparentImg));
	}

	public ImageIcon createImageIcon(String path) {
		// Returns null when the resource cannot be found.
		URL imgURL = getClass().getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			return null;
		}
	}

}
