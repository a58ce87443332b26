package com.veltera.gui.client.swing;

import java.util.EventListener;

/**
 * Told of each action the web page sends (see WebClientUtility).
 */
public interface WebClientListener extends EventListener {

	public void messageReceived(WebClientEvent event);
}
