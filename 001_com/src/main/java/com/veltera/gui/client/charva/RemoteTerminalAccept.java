package com.veltera.gui.client.charva;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.PicobolTextEvent;
import com.veltera.gui.PicobolTextListener;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.client.Justification;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalAccept;
import com.veltera.gui.client.TerminalModel;

import java.awt.event.KeyEvent;

import charva.awt.Toolkit;

/**
 * An input field of a character screen (ACCEPT at a line and column) on the terminal: a
 * TerminalAccept on the window's character screen, given the keys typed. Enter ends the ACCEPT
 * (13) once the field passes its checks (REQUIRED, FULL, a number in a numeric field); F1 to
 * F12 and Escape end it as exceptions (1 to 12, 27); a field that fills up ends it when AUTO.
 */
public class RemoteTerminalAccept extends RemoteTerminalDisplay {

	/** The field, taking the keys as KeyEvents. */
	static class Field extends TerminalAccept {
		private static final long serialVersionUID = 1L;

		Field(GuiFactoryImpl gf) {
			super(gf);
		}

		void key(KeyEvent e) {
			processKeyEvent(e);
		}
	}

	private Field ta;

	public RemoteTerminalAccept(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (ta != null)
			return;
		Terminal t = parentWindow.getCharTerminal();
		TerminalModel tm = t.getTerminalModel();
		java.awt.Color f = tm.getForeColor(), b = tm.getBackColor(), back = getBack(t);
		// the field takes the colors the screen writes with when it is made (REVERSE-VIDEO:
		// the back color read before the fore color is changed)
		tm.setForeColor(getFore(t));
		tm.setBackColor(back);
		ta = new Field(gf);
		ta.initialize(t, Math.round(column) - 1, Math.round(line) - 1, valueStr,
				sizes > 0 ? Math.round(sizes) : Math.max(1, valueStr.length()), null, false);
		tm.setForeColor(f);
		tm.setBackColor(b);
		ta.setStyle(style);
		if (promptChar != 0)
			ta.setPromptChar(promptChar);
		Justification j = justification();
		if (j != null)
			ta.setJustification(j);
		ta.addTextListener(new PicobolTextListener() {
			public void textChanged(PicobolTextEvent e) {
			}

			public void valueIncrementing(PicobolTextEvent e) {
			}

			public void valueDecrementing(PicobolTextEvent e) {
			}

			public void inputTerminated(PicobolTextEvent e) {
				// a full AUTO field: the next field of the ACCEPT takes the keys; the last one
				// ends it
				if (ta.check() != null || !parentWindow.autoNext(RemoteTerminalAccept.this))
					end();
			}

			public void inputTerminated(KeyEvent e) {
				end();
			}

			public void iconClicked(PicobolTextEvent e) {
			}

			public void iconDoubleClicked(PicobolTextEvent e) {
			}
		});
		ta.display(false);
		bell();
	}

	/** Enter, or a full AUTO field: refused, with a beep, while the field fails its checks. */
	private void end() {
		if (ta.check() != null) {
			System.out.print('\007');
			System.out.flush();
			return;
		}
		fire(new RemoteRecordAccept(3, 13, 0, true, false, false));
	}

	public boolean isInputField() {
		return true;
	}

	public void setActiveAccept(boolean b) {
		super.setActiveAccept(b);
		if (ta == null)
			return;
		if (b) {
			// without UPDATE the field starts empty
			if ((style & 0x2000L) == 0)
				ta.clear();
			// CURSOR of the ACCEPT: the place of the field it starts at
			if (cursor > 0)
				ta.setCursorPos(cursor);
			cursor = 0;
			ta.focusGained(new CobolFocusEvent(ta, null, 1, false));
		} else {
			ta.focusLost(new CobolFocusEvent(ta, null, 2, false));
			// accepted once, it keeps what it shows in the ACCEPTs after (a screen's field)
			style |= 0x2000L;
		}
	}

	/** The terminal's cursor goes where the next character typed will be. */
	protected void placeCursor() {
		parentWindow.moveTo(Math.round(line - 1), Math.round(column - 1) + ta.getCursorPos() - 1);
	}

	/** A key of the terminal: the field's editing keys, or a key that ends the ACCEPT. */
	protected boolean keyTyped(int key) {
		if (ta == null)
			return false;
		if (key >= Toolkit.KEY_F1 && key <= Toolkit.KEY_F12) {
			fire(new RemoteRecordAccept(4, key - Toolkit.KEY_F1 + 1, 0, false, true, false));
			return true;
		}
		int code;
		switch (key) {
		case Toolkit.KEY_ESCAPE:
			fire(new RemoteRecordAccept(4, 27, 0, false, true, false));
			return true;
		// Up, Down (past the first or last field of the ACCEPT), PageUp, PageDown: exceptions
		// 52, 53, 67, 68
		case Toolkit.KEY_UP:
		case Toolkit.KEY_DOWN:
		case Toolkit.KEY_PPAGE:
		case Toolkit.KEY_NPAGE:
			fire(new RemoteRecordAccept(4, key == Toolkit.KEY_UP ? 52 : key == Toolkit.KEY_DOWN ? 53
					: key == Toolkit.KEY_PPAGE ? 67 : 68, 0, false, true, false));
			return true;
		case Toolkit.KEY_ENTER:
		case '\n':
			code = KeyEvent.VK_ENTER;
			break;
		case Toolkit.KEY_BACKSPACE:
		case '\b':
			code = KeyEvent.VK_BACK_SPACE;
			break;
		case Toolkit.KEY_LEFT:
			code = KeyEvent.VK_LEFT;
			break;
		case Toolkit.KEY_RIGHT:
			code = KeyEvent.VK_RIGHT;
			break;
		case Toolkit.KEY_HOME:
			code = KeyEvent.VK_HOME;
			break;
		case Toolkit.KEY_END:
			code = KeyEvent.VK_END;
			break;
		case Toolkit.KEY_DC:
			code = KeyEvent.VK_DELETE;
			break;
		case Toolkit.KEY_IC:
			code = KeyEvent.VK_INSERT;
			break;
		default:
			if (key < ' ' || key > 0xff || key == 0x7f)
				return false;
			ta.key(new KeyEvent(ta, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, (char) key));
			return true;
		}
		ta.key(new KeyEvent(ta, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
				KeyEvent.CHAR_UNDEFINED));
		return true;
	}

	public String getValue() {
		return ta != null ? ta.getValue() : valueStr;
	}

	/** The place of the cursor the ACCEPT starts at in the field (from 1), 0 for its first. */
	private int cursor;

	public String setProp(Integer id, String value, int max) {
		if (id != null && "CURSOR".equals(com.veltera.gui.ParamsValues.getParamName(id.intValue()))) {
			cursor = (int) toFloat(value);
			return "1";
		}
		return super.setProp(id, value, max);
	}

	/** CURSOR: the place of the cursor in the field that had the keys last (from 1), "" in another. */
	public String getProp(int id) {
		if ("CURSOR".equals(com.veltera.gui.ParamsValues.getParamName(id)))
			return ta != null && parentWindow.isLastFocus(this) ? String.valueOf(ta.getCursorPos()) : "";
		return super.getProp(id);
	}

	/** The field can be left (Tab) once it passes its checks (REQUIRED, FULL, a number). */
	protected boolean canLeave() {
		if (ta == null || ta.check() == null)
			return true;
		System.out.print('\007');
		System.out.flush();
		return false;
	}
}
