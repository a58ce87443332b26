/*
 * Listener whose stateChanged method receives a DateEntryEvent when a date entry changes.
 */
package com.veltera.gui.client.swing;

import java.util.EventListener;

public interface DateEntryChangeListener extends EventListener {
	public void stateChanged( DateEntryEvent event);
}
