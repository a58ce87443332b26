package com.veltera.gui.client.awt;

import com.veltera.gui.Events;

import java.awt.Component;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * A tool bar of a window (DISPLAY TOOL-BAR): a panel across the top of the window its controls
 * lie on, as high as the lines it was given.
 */
public class RemoteDisplayToolBar extends RemoteBaseGUIWindow {

	private final RemoteDisplayWindow parent;
	private final BorderedPanel mainPanel = new BorderedPanel(false);
	private float lines = 1;

	public RemoteDisplayToolBar(Events evs, GuiFactoryImpl gf, int parentWindowId) {
		super(gf);
		events = evs;
		parent = (RemoteDisplayWindow) gf.getClient().getId(parentWindowId);
		mainPanel.setLayout(null);
	}

	public Panel getMainPanel() {
		return mainPanel;
	}

	/** The height of the bar in pixels. */
	public int getToolBarHeight() {
		return Math.round(lines * getCellHeight());
	}

	public int getCellWidth() {
		return parent != null ? parent.getCellWidth() : 1;
	}

	public int getCellHeight() {
		return parent != null ? parent.getCellHeight() : 1;
	}

	public void setSize(float cols, float lines) {
		this.lines = lines;
	}

	public Rectangle getBounds() {
		return mainPanel.getBounds();
	}

	public void add(int controlID) {
		Object o = gf.getClient().getId(controlID);
		if (o instanceof RemoteBaseGUIControl) {
			RemoteBaseGUIControl c = (RemoteBaseGUIControl) o;
			c.setParentToolbar(this);
			Component k = c.getComponent();
			if (k != null && k.getParent() != mainPanel) {
				mainPanel.add(k);
				childGraphics.put(k, c);
			}
		}
	}

	public void remove(int controlID) {
		Object o = gf.getClient().getId(controlID);
		if (o instanceof RemoteBaseGUIControl) {
			Component k = ((RemoteBaseGUIControl) o).getComponent();
			if (k != null) {
				mainPanel.remove(k);
				childGraphics.remove(k);
			}
		}
	}

	public void destroy() {
		if (parent != null && parent.getMainWindow() != null)
			parent.getMainWindow().removeToolBar(mainPanel);
		childGraphics.clear();
	}
}
