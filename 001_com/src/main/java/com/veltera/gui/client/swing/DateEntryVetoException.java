package com.veltera.gui.client.swing;

/**
 * A date entry's change or calendar refused by its listener.
 */
public class DateEntryVetoException extends Exception {
	private static final long serialVersionUID = 1L;

	public DateEntryVetoException(String msg) {
		super(msg);
	}
}
