package com.veltera.gui.client.swing;

import java.util.EventObject;

/**
 * An event a control's component raises for the program: its record type and its event type
 * (what the program sees as EVENT-TYPE).
 */
public class CobolEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int type;
	private final int id;

	public CobolEvent(Object source, int type, int id) {
		super(source);
		this.type = type;
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}
}
