/*
 * Listener through which NotifyMouseEvent objects are delivered, one call to sendNotifyMouseData
 * per event.
 */
package com.veltera.gui.client.swing;

import java.util.EventListener;

public interface NotifyMouseListener extends EventListener {
	public void sendNotifyMouseData(NotifyMouseEvent event);
}
