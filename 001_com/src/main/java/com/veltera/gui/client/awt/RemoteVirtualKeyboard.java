package com.veltera.gui.client.awt;

import com.veltera.gui.VirtualKeyboard;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * The keyboard of the AWT client: a key becomes the COBOL function it stands for (a code of
 * VirtualKeyboard): Enter terminates with 13, Escape is exception 27, F1-F12 exceptions 1-12,
 * Tab moves to the next field, Shift+Tab to the one before; keys with Ctrl or Alt are left to
 * the menu shortcuts (0x300000); other keys map to 0.
 */
public class RemoteVirtualKeyboard {

	/** A key with Ctrl or Alt held: for the menu shortcuts, not for the program. */
	static final int MENU_SHORTCUT = 0x300000;

	/** Shift+Tab: the move to the field before. */
	static final int PREVIOUS = 0x100000;

	public int mapKey(KeyEvent e) {
		return mapKey(e, e.getKeyCode());
	}

	/** keyCode: the code of the key (a KEY_TYPED event carries none: the last pressed one). */
	public int mapKey(KeyEvent e, int keyCode) {
		if ((e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) != 0)
			return MENU_SHORTCUT;
		switch (keyCode) {
		case KeyEvent.VK_ENTER:
			return VirtualKeyboard.TERMINATION | 13;
		case KeyEvent.VK_ESCAPE:
			return VirtualKeyboard.EXCEPTION | 27;
		case KeyEvent.VK_TAB:
			return e.isShiftDown() ? PREVIOUS : VirtualKeyboard.getStandardNext();
		default:
			if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12)
				return VirtualKeyboard.EXCEPTION | (keyCode - KeyEvent.VK_F1 + 1);
			return 0;
		}
	}

	/** A mouse action as an exception with its code (10001 moved ... 10010 right double click). */
	public int mapMouseEvent(MouseEvent e, int code) {
		return VirtualKeyboard.EXCEPTION | code;
	}

	/** What a field that fills up (AUTO) does: as Enter. */
	public int getAutoTerminated() {
		return VirtualKeyboard.TERMINATION | 13;
	}

	/** The program a hot key runs; this keyboard maps no hot keys. */
	public String getHotKey(int cobFun, boolean shift, boolean ctrl, boolean alt) {
		return null;
	}
}
