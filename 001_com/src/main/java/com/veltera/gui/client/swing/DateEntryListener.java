package com.veltera.gui.client.swing;

import java.util.EventListener;

/**
 * Asked before a date entry takes a new date or opens its calendar; throwing
 * DateEntryVetoException refuses it.
 */
public interface DateEntryListener extends EventListener {
	public void stateWillChange(DateEntryEvent event) throws DateEntryVetoException;

	public void popupWillBecameVisible(DateEntryEvent event) throws DateEntryVetoException;
}
