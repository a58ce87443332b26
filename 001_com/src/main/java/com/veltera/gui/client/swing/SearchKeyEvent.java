package com.veltera.gui.client.swing;

import java.util.EventObject;

/**
 * A key pressed in a web browser control, asked about before the browser takes it: its key code
 * and the modifiers down (PicobolWebBrowser's CTRL_DOWN_MASK, ALT_DOWN_MASK, SHIFT_DOWN_MASK).
 */
public class SearchKeyEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int code;
	private final int modifiers;

	public SearchKeyEvent(Object source, int code, int modifiers) {
		super(source);
		this.code = code;
		this.modifiers = modifiers;
	}

	public int getCode() {
		return code;
	}

	public boolean isShiftDown() {
		return (modifiers & PicobolWebBrowser.SHIFT_DOWN_MASK) != 0;
	}

	public boolean isControlDown() {
		return (modifiers & PicobolWebBrowser.CTRL_DOWN_MASK) != 0;
	}

	public boolean isAltDown() {
		return (modifiers & PicobolWebBrowser.ALT_DOWN_MASK) != 0;
	}
}
