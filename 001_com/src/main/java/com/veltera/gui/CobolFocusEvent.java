package com.veltera.gui;

import java.awt.AWTEvent;

/**
 * Focus moving between the controls of a window, as the runtime moves it: isGoto is set when the
 * program itself sent the focus to the control rather than the user. The opposite control (where
 * the focus comes from or goes to) is not kept.
 */
public class CobolFocusEvent extends AWTEvent {
	private static final long serialVersionUID = 1L;

	private final boolean isGoto;

	public CobolFocusEvent(Object source, Object opposite, int id, boolean isGoto) {
		super(source, id);
		this.isGoto = isGoto;
	}

	public boolean isGoto() {
		return isGoto;
	}
}
