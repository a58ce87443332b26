package com.veltera.gui.client.swing;

import java.util.Date;
import java.util.EventObject;

/**
 * A date entry about to change its date (the new date), or to open its calendar (no date).
 */
public class DateEntryEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final Date date;

	public DateEntryEvent(Object source) {
		this(source, null);
	}

	public DateEntryEvent(Object source, Date date) {
		super(source);
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
