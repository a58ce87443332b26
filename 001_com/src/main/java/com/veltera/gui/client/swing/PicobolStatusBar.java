/*
 * A BorderedPanel owned by a RemoteStatusBar that stores activation flags, remembers the last
 * positive size it was given and can force a preferred height. setBounds records the size and asks
 * the owning RemoteStatusBar to repaint at that size, and getBounds reports the remembered size
 * instead of the current one.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PicobolStatusBar extends BorderedPanel implements PicobolWidget{

	private boolean activated;
	private boolean selfAct;
	RemoteStatusBar parent;
	private int    preferredHeight;

	public PicobolStatusBar(RemoteStatusBar parent) {
		super(false);
		this.parent = parent;
	}

	public void setActiveAccept(boolean yn) {
		activated = yn;
	}

	public void asyncProcessEvent(AWTEvent e) {
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean yn) {
		selfAct = yn;
	}

	public boolean getSelfAct() {
		return selfAct;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}

	/**
	 * Gives same-package code the owning RemoteStatusBar passed at construction.
	 */
	RemoteStatusBar getParentStatusbar() {
		return parent;
	}

	/**
	 * Last positive width and height passed to setBounds; they stay -1 until the first such call,
	 * and getBounds treats -1 as unset.
	 */
	int width = -1;
	int height = -1;

	/**
	 * Example: after setBounds(0, 0, 300, 20) and then setBounds(0, 0, 0, 0), the superclass
	 * bounds are 0 by 0, but this method returns width 300 and height 20.
	 */
	public Rectangle getBounds()
	{
		Rectangle rect = super.getBounds();
		if (width > 0)
			rect.width = width;
		if (height > 0)
			rect.height = height;
		return rect;
	}
	
	public void setBounds(int x, int y, int w, int h) 
	{
		super.setBounds(x, y, w, h);
		// A zero or negative size updates the component but changes neither the remembered size
		// nor the parent; parent must be non-null when this branch runs.
		if (w > 0 && h > 0)
		{
			width = w;
			height = h;
			parent.paintComponent(w, h);
		}
	}

	/**
	 * A preferredHeight of 0 or less keeps the height computed by the superclass; the width always
	 * comes from the superclass.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if (preferredHeight > 0)
		{
			dim.height = preferredHeight;
		}
		return dim;
	}

	protected void setPreferredHeight(int height) {
		preferredHeight = height;
	}

}
