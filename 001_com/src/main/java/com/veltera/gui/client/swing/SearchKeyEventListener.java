package com.veltera.gui.client.swing;

import java.util.EventListener;

/**
 * Says whether a key pressed in a web browser control is the search key, which the control then
 * keeps from the browser.
 */
public interface SearchKeyEventListener extends EventListener {

	public boolean isSearchKeyEvent(SearchKeyEvent evt);
}
