package com.veltera.gui.client.charva;

import com.veltera.gui.Events;

import java.awt.Rectangle;

import charva.awt.Toolkit;

/**
 * A window opened by DISPLAY ... WINDOW, drawn on the terminal in its frame (mainWindow).
 */
public class RemoteDisplayWindow extends RemoteBaseGUIWindow {

	public final BorderedFrame mainWindow = new BorderedFrame(this);

	public RemoteDisplayWindow(GuiFactoryImpl gf, Events events) {
		super(gf, events);
	}

	protected void drawFrame() {
		mainWindow.draw();
	}

	/** A part of the window was drawn on: the screen is shown again. */
	public void setDoRepaint(Rectangle r) {
		Toolkit.getDefaultToolkit().sync();
	}
}
