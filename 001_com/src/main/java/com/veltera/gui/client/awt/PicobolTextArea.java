/*
 * A text area for a RemoteEntryField that applies the field's length, line and case rules to typed
 * keys and forwards accepted events to the nearest enclosing BorderedFrame.MyWindow. processEvent
 * first runs intProcessEvent, which uses check to refuse keys, converts case, records key codes
 * and maps typed keys through the virtual keyboard. Only events it approves go on to the window,
 * or to TextArea when no window encloses the area. asyncProcessEvent handles events sent back and
 * diverts tab and return to the owner when the field does not use them.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class PicobolTextArea extends TextArea implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;
	/**
	 * The nearest enclosing BorderedFrame.MyWindow, filled in lazily by getGrandParent.
	 */
	BorderedFrame.MyWindow grandParent;
	/**
	 * Key code of the latest KEY_PRESSED. It is needed when the following KEY_TYPED is mapped,
	 * because a typed event's own key code is VK_UNDEFINED.
	 */
	private int lastKeyCode;
	private RemoteEntryField owner;
	
	public PicobolTextArea(RemoteEntryField ref, String text, int rows, int columns, int scrollbars) {
		super(text, rows, columns, scrollbars);
		owner = ref;
	}

	private BorderedFrame.MyWindow getGrandParent() {
		if (grandParent == null) {
			Container p = getParent();
			while (!(p instanceof BorderedFrame.MyWindow) && p != null) {
				p = p.getParent();
			}
			grandParent = (BorderedFrame.MyWindow)p;
		}
		return grandParent;
	}

	/**
	 * Key events are dropped while the area is not active. Other events continue below even when
	 * it is inactive.
	 */
	public void asyncProcessEvent(AWTEvent e) {
		if (!getActiveAccept() &&
		    (e.getID() == KeyEvent.KEY_PRESSED ||
			 	 e.getID() == KeyEvent.KEY_RELEASED ||
			 	 e.getID() == KeyEvent.KEY_TYPED)) {
			return;
		}
		char c = 0;
		if (e instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent)e;
			c = ke.getKeyChar();
			// Tab without shift is diverted only when the field does not use tab, and return only
			// when it does not use return. The owner receives the event and the text area never
			// sees it.
			if ((c == '\t' && !ke.isShiftDown() && !owner.useTab) ||
			    (c == '\n' && !owner.useReturn)) {
				if (owner != null) {
					owner.keyPressed((KeyEvent)e);
				}
				return;
			}
		}
		super.processEvent(e);
	}
	
	private boolean hasSelection() {
		return getSelectionStart() != getSelectionEnd();
	}
	
	/**
	 * Counts newline characters and adds one. For example, empty text counts as one line and
	 * "a\nb\n" counts as three.
	 */
	private int getLineCount() {
		String s = getText();
		int lineCount = 0;
		int offset = 0;
		int len = s.length();
		int end = 0;
		while (offset <= len) {
			end = s.indexOf('\n', offset);
			if (end < 0) {
				break;
			}
			lineCount += 1;
			offset = end + 1;
		}
		return lineCount +1;
	}

	/**
	 * Tells whether a key may be taken, given the current text s.
	 */
	public boolean check(String s, KeyEvent e) {
		char c = e.getKeyChar();

		// Delete, backspace and keys with no character are always allowed, whatever the limits.
		if (e.getKeyCode() == KeyEvent.VK_DELETE ||
			e.getKeyCode() == KeyEvent.VK_BACK_SPACE ||
		    c == KeyEvent.CHAR_UNDEFINED) {
			return true;
		}

		// A tab or return that the field does not use is consumed here but still reported as
		// allowed.
		if ((c == '\t' && !owner.useTab) ||
		    (c == '\n' && !owner.useReturn)) {
			e.consume();
			return true;
		}

		// While text is selected any key is allowed, and the length and line limits are not
		// checked.
		if (hasSelection()) {
			return true;
		}

		int len = s.length();

		// A maxText of 0 or less means no length limit. With maxText 10 and 10 characters already
		// present, further keys are refused.
		if (owner.maxText > 0 && len >= owner.maxText) {
			return false;
		}

		if (owner.maxLines == 0) {
			return true;
		}

		int nLines = getLineCount();
		// Refuses every key once the line count is above maxLines, and only return when it equals
		// maxLines. For example, with maxLines 3 and two newlines, letters pass but a third
		// newline does not.
		if (nLines >= owner.maxLines &&
		    (nLines != owner.maxLines || c == '\n')) {
			return false;
		}
		return true;
	}

	/**
	 * Events refused by intProcessEvent go no further, neither to the window nor to TextArea.
	 */
	protected void processEvent(AWTEvent e) {
		if (intProcessEvent(e)) {
			if (getGrandParent() == null) {
				super.processEvent(e);
			} else {
				grandParent.processEvent(e);
			}
		}	
	}

	/**
	 * A refused key is consumed and returns false. Pressed and typed keys, clicks, mouse presses
	 * and focus changes pass. Key releases and all other events pass only while activated.
	 */
	private boolean intProcessEvent(AWTEvent e) {
		// for key events, check if the character should be allowed
		if (e instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent)e;
			if (!check(getText(), ke)) {
				ke.consume();
				return false;
			} else if (owner.upper) {
				ke.setKeyChar(Character.toUpperCase(ke.getKeyChar()));
			} else if (owner.lower) {
				ke.setKeyChar(Character.toLowerCase(ke.getKeyChar()));
			}
		}
		switch (e.getID()) {
		case KeyEvent.KEY_PRESSED:
			lastKeyCode = ((KeyEvent)e).getKeyCode();
			return true;
		// Hands the typed key, together with the code recorded at the preceding press, to the
		// factory's virtual keyboard.
		case KeyEvent.KEY_TYPED:
			GuiFactoryImpl guiFactory = owner.getGuiFactory();
			RemoteVirtualKeyboard vk = guiFactory.getRemoteVirtualKeyboard();
			vk.mapKey((KeyEvent)e, lastKeyCode);
			return true;
		case MouseEvent.MOUSE_CLICKED:
		case MouseEvent.MOUSE_PRESSED:
		case FocusEvent.FOCUS_GAINED:
		case FocusEvent.FOCUS_LOST:
			return true;
		}
		return activated;
	}
	
	public void setActiveAccept(boolean b) {
		activated = b;
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean b) {
		selfAct = b;
	}

	public boolean getSelfAct() {
		return selfAct;
	}
	
}
