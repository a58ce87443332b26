package com.veltera.gui.client;

import java.util.EventListener;

/**
 * Listener for tab close requests.
 */
public interface TabClosableListener extends EventListener {

	/**
	 * Sent when a tab is closed
	 */
	public void sendClosableTab(TabClosableEvent e);

}
