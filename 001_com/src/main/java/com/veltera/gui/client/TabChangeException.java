package com.veltera.gui.client;

/**
 * Thrown by a TabWillChangeListener to refuse a change of tab.
 */
public class TabChangeException extends Exception {
	private static final long serialVersionUID = 1L;
}
