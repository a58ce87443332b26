package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.zul.Tree;
import org.zkoss.zul.Treechildren;
import org.zkoss.zul.Treeitem;

/**
 * The ZK tree of a tree view control: its nodes, each a tree item whose value is its handle,
 * placed in pixels of its window.
 */
public class PicobolTreeView extends Tree implements PicobolWidget, ZKConstants {
	private static final long serialVersionUID = 1L;
	protected final ZKComponent zc = new ZKComponent(this);

	public void setBounds(int x, int y, int w, int h) {
		zc.setBounds(x, y, w, h);
	}

	public Rectangle getBounds() {
		return zc.getBounds();
	}

	public void setLocation(int x, int y) {
		zc.setLocation(x, y);
	}

	public void setSize(int w, int h) {
		zc.setSize(w, h);
	}

	public void setSize(Dimension d) {
		zc.setSize(d.width, d.height);
	}

	public Dimension getSize() {
		return zc.getSize();
	}

	public Color getBackground() {
		return zc.bg;
	}

	public Color getForeground() {
		return zc.fg;
	}

	public void setBackground(Color color) {
		zc.setBackground(color);
	}

	public void setForeground(Color color) {
		zc.setForeground(color);
	}

	public void setFont(Font f) {
		zc.setFont(f);
	}

	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public void requestFocus() {
	}

	public org.zkoss.zk.ui.Component getImageComponent() {
		return null;
	}

	public PicobolTreeView() {
		appendChild(new Treechildren());
	}

	/** Adds a node of that title and handle under the node p (null: at the top). */
	public Treeitem addNode(Treeitem p, int id, String t) {
		if (p != null && p.getTreechildren() == null)
			p.appendChild(new Treechildren());
		Treeitem n = new Treeitem(t, Integer.valueOf(id));
		n.setParent(p != null ? p.getTreechildren() : getTreechildren());
		return n;
	}

	public void setActiveAccept(boolean b) {
		zc.activated = b;
	}

	public boolean getActiveAccept() {
		return zc.activated;
	}

	public void setSelfAct(boolean b) {
		zc.selfAct = b;
	}

	public boolean getSelfAct() {
		return zc.selfAct;
	}

	public void setFontCmp(LocalFontCmp lfc) {
	}

	public void destroy() {
	}
}
