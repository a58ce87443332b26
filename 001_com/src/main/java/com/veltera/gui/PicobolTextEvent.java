package com.veltera.gui;

import java.util.EventObject;

/**
 * Something that happened to the text of an input field.
 */
public class PicobolTextEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public PicobolTextEvent(Object source) {
		super(source);
	}
}
