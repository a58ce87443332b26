package com.veltera.gui.client.swing;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * The flat look of a tree: no lines, its expand and collapse handles drawn with the two images
 * named (found beside this class).
 */
public class FlatStyleUI extends BasicTreeUI {
	private final String expandedImage, collapsedImage;

	public FlatStyleUI(String expandedImage, String collapsedImage) {
		this.expandedImage = expandedImage;
		this.collapsedImage = collapsedImage;
	}

	protected void installDefaults() {
		super.installDefaults();
		URL u = FlatStyleUI.class.getResource(expandedImage);
		if (u != null) setExpandedIcon(new ImageIcon(u));
		u = FlatStyleUI.class.getResource(collapsedImage);
		if (u != null) setCollapsedIcon(new ImageIcon(u));
	}

	/* no lines between the nodes */
	protected void paintHorizontalLine(java.awt.Graphics g, javax.swing.JComponent c, int y,
			int left, int right) {
	}

	protected void paintVerticalLine(java.awt.Graphics g, javax.swing.JComponent c, int x,
			int top, int bottom) {
	}

	public boolean isLocationInExpandControl(TreePath path, int mouseX, int mouseY) {
		return super.isLocationInExpandControl(path, mouseX, mouseY);
	}
}
