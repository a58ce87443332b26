package com.veltera.gui.client;

import java.util.EventListener;

/**
 * Told before a tab control changes its selected tab; throwing TabChangeException keeps the
 * current tab.
 */
public interface TabWillChangeListener extends EventListener {

	public void stateWillChange(TabWillChangeEvent evt) throws TabChangeException;
}
