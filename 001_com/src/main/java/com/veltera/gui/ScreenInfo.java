package com.veltera.gui;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.Serializable;

/**
 * The monitors of the client, taken when the object is made and sent as they are to the server
 * (C$MONITOR). Monitors are counted from 1; the main one is the default screen device.
 */
public class ScreenInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private Rectangle[] bounds;
	private Insets[] insets;
	private int mainMonitor;

	public ScreenInfo() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.isHeadlessInstance() ? new GraphicsDevice[0] : ge.getScreenDevices();
		bounds = new Rectangle[gs.length];
		insets = new Insets[gs.length];
		for (int i = 0; i < gs.length; i++) {
			GraphicsConfiguration gc = gs[i].getDefaultConfiguration();
			bounds[i] = gc.getBounds();
			insets[i] = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			if (gs[i] == ge.getDefaultScreenDevice()) {
				mainMonitor = i + 1;
			}
		}
	}

	public int getNumberOfMonitors() {
		return bounds.length;
	}

	public int getIndexOfMainMonitor() {
		return mainMonitor;
	}

	/** Bounds of monitor n (from 1), null when there is no such monitor. */
	public Rectangle getPhysicalMonitorBounds(int n) {
		return n >= 1 && n <= bounds.length ? new Rectangle(bounds[n - 1]) : null;
	}

	public Insets getInsetsMonitor(int n) {
		return n >= 1 && n <= insets.length ? (Insets) insets[n - 1].clone() : null;
	}
}
