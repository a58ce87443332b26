package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;

/**
 * The ZK tab box of a tab control: a row of tabs over the area the controls of its pages lie
 * on, placed in pixels of its window.
 */
public class PicobolTab extends Tabbox implements PicobolWidget, ZKConstants {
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

	public PicobolTab() {
		appendChild(new Tabs());
		appendChild(new Tabpanels());
	}

	/** Adds a tab of that title; ZK tells the tab box of the tab the user chooses (onSelect). */
	public void addTab(String t) {
		Tab tab = new Tab(t);
		tab.setParent(getTabs());
	}

	public void removeTabs() {
		getTabs().getChildren().clear();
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
