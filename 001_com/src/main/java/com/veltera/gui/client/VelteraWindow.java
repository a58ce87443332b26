package com.veltera.gui.client;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

/**
 * Declares the operations shared by the program's windows: packing and showing through myPack and
 * mySetVisible, title, decoration and resize settings, listener registration, focus, disposal and
 * an id.
 */
public interface VelteraWindow {

	public void myPack();
	public void mySetVisible(boolean v);
	public void setUndecorated(boolean undecorated);
	public void setResizable(boolean resizable);
	public void setTitle(String title);
	public String getTitle();	
	public boolean isResizable();
	public boolean isDestroyed();
	public void addWindowListener(WindowListener wl);
	public void addWindowFocusListener(WindowFocusListener wl);
	public void addWindowStateListener(WindowStateListener wl);
	public void removeWindowListener(WindowListener wl);
	public void removeWindowFocusListener(WindowFocusListener wl);
	public Component getFocusOwner();
	public void dispose();
	public void toFront();
	public boolean hasMenuBar();
	/**
	 * A new empty array by default, so implementers without owned windows need not override it.
	 */
	public default Window[] getOwnedMyWindows() {
		return new Window[0];
	}
	public long getId();
}
