package com.veltera.gui.client;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.PicobolTextEvent;
import com.veltera.gui.PicobolTextListener;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * An input field on the character screen: it holds the text typed, never longer than the item
 * it is accepted into, and draws it on the Terminal at its line and column. The cursor may stand
 * just past the last place, where a key has nowhere to go. Typing overwrites
 * (Insert switches to inserting); a key that would go past the end of the field is refused, or
 * ends the input when the field terminates by itself. Enter ends the input; the other keys that
 * end an ACCEPT are left to the key listeners of the field.
 */
public class TerminalAccept extends Component {
	private static final long serialVersionUID = 1L;

	protected GuiFactory gf;
	private Terminal terminal;
	private int col;
	private int line;
	private int length;
	private StringBuilder value = new StringBuilder();
	private int cursor;
	private boolean insert;
	private boolean focused;
	private boolean numeric;
	private boolean noEcho;
	private boolean underline;
	private boolean bold;
	private boolean blink;
	private boolean auto;
	private boolean update;
	private boolean prompt;
	private char promptChar = '_';
	private boolean upper;
	private boolean lower;
	private boolean full;
	private boolean required;
	private boolean zeroFill;
	private Justification just = Justification.None;
	private Color fore;
	private Color back;
	private Color savedFore;
	private Color savedBack;
	private final List<PicobolTextListener> listeners = new ArrayList<PicobolTextListener>();

	public TerminalAccept(GuiFactory gf) {
		this.gf = gf;
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		setFocusable(true);
		setFocusTraversalKeysEnabled(false); // Tab reaches the field (the next one in their order)
	}

	/**
	 * Places the field at column col, line line (from 0) of the terminal, length characters long,
	 * holding value at first. The field takes the colors the terminal writes with now.
	 */
	public void initialize(Terminal terminal, int col, int line, String value, int length,
			String editPict, boolean national) {
		this.terminal = terminal;
		this.col = col;
		this.line = line;
		this.length = length;
		TerminalModel tm = terminal.getTerminalModel();
		fore = tm.getForeColor();
		back = tm.getBackColor();
		setValue(value);
	}

	/**
	 * The text of the field, cut to its length. An item of no VALUE holds NULs: they show as
	 * blanks, those at the end as free places (the item then takes the text typed and spaces).
	 */
	public void setValue(String v) {
		value.setLength(0);
		if (v != null) {
			v = v.replace('\0', ' ').stripTrailing();
			value.append(v.length() > length ? v.substring(0, length) : v);
		}
		cursor = Math.min(cursor, value.length());
	}

	/** The text typed, without the blanks after it. */
	public String getValue() {
		int n = value.length();
		while (n > 0 && value.charAt(n - 1) == ' ') {
			n--;
		}
		return value.substring(0, n);
	}

	public void clear() {
		value.setLength(0);
		cursor = 0;
	}

	/** Position of the cursor in the field, from 1. */
	public int getCursorPos() {
		return cursor + 1;
	}

	/** Puts the cursor at position pos of the field, from 1. */
	public void setCursorPos(int pos) {
		cursor = Math.max(0, Math.min(pos - 1, Math.min(value.length(), length - 1)));
	}

	public void setNumeric(boolean b) { numeric = b; }
	public void setNoEcho(boolean b) { noEcho = b; }
	public void setUnderline(boolean b) { underline = b; }
	public void setBold(boolean b) { bold = b; }
	public void setBlink(boolean b) { blink = b; }
	public void setAuto(boolean b) { auto = b; }
	public void setUpdate(boolean b) { update = b; }
	public void setPrompt(boolean b) { prompt = b; }
	public void setPromptChar(char c) { promptChar = c; }
	public void setUpper(boolean b) { upper = b; }
	public void setLower(boolean b) { lower = b; }
	public void setFull(boolean b) { full = b; }
	public void setRequired(boolean b) { required = b; }
	public void setZeroFill(boolean b) { zeroFill = b; }

	/** The field takes the attributes of the style bits of an ACCEPT the server sends. */
	public void setStyle(long style) {
		setNumeric((style & 0x100L) != 0);
		setNoEcho((style & 0x80L) != 0);
		setUnderline((style & 0x1000L) != 0);
		setBlink((style & 0x8L) != 0);
		setAuto((style & 0x1L) != 0);
		setUpdate((style & 0x2000L) != 0);
		setPrompt((style & 0x200L) != 0);
		setUpper((style & 0x4000L) != 0);
		setLower((style & 0x40L) != 0);
		setFull((style & 0x10000L) != 0);
		setRequired((style & 0x120000L) != 0);
		setZeroFill((style & 0x40000L) != 0);
	}

	public void setJustification(Justification j) {
		just = j != null ? j : Justification.None;
	}

	public void addTextListener(PicobolTextListener l) {
		listeners.add(l);
	}

	/**
	 * Why the field can't be left as it is (REQUIRED empty, FULL not filled, not a number), or
	 * null when it can.
	 */
	public String check() {
		String v = getValue();
		if (required && v.trim().length() == 0) {
			return "required";
		}
		if (full && v.length() > 0 && v.length() < length) {
			return "full";
		}
		if (numeric && v.trim().length() > 0) {
			try {
				Double.parseDouble(v.trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				return "numeric";
			}
		}
		return null;
	}

	public void saveBGandAttr() {
		TerminalModel tm = terminal.getTerminalModel();
		savedFore = tm.getForeColor();
		savedBack = tm.getBackColor();
	}

	public void restoreBGandAttr() {
		TerminalModel tm = terminal.getTerminalModel();
		tm.setForeColor(savedFore);
		tm.setBackColor(savedBack);
	}

	public void focusGained(CobolFocusEvent e) {
		focused = true;
		display(true);
	}

	public void focusLost(CobolFocusEvent e) {
		focused = false;
		display(false);
	}

	/**
	 * Draws the field on the terminal: while it has the focus the text as typed (the prompt
	 * character in the free places) and the caret, otherwise justified and, for a numeric field
	 * with zero fill, padded with zeros. A no-echo field shows no text.
	 */
	public void display(boolean hasFocus) {
		if (terminal == null || terminal.getTerminalModel() == null) {
			return;
		}
		String text = noEcho ? "" : value.toString();
		if (!hasFocus) {
			text = just.get(text, length);
			if (numeric && zeroFill && !noEcho) {
				StringBuilder sb = new StringBuilder(text.trim());
				while (sb.length() < length) {
					sb.insert(0, '0');
				}
				text = sb.toString();
			}
		}
		StringBuilder shown = new StringBuilder(text);
		char pad = hasFocus && prompt ? promptChar : ' ';
		while (shown.length() < length) {
			shown.append(pad);
		}
		if (shown.length() > length) {
			shown.setLength(length);
		}
		int attr = (underline ? TerminalModel.ATTR_UNDERLINE : 0) | (blink ? TerminalModel.ATTR_BLINK : 0);
		Color f = bold && fore != null ? fore.brighter() : fore;
		terminal.display(col, line, shown.toString(), length, f, attr, back, null);
		if (hasFocus) {
			terminal.setCaret(col + Math.min(cursor, length - 1), line);
		} else {
			terminal.setCaret(-1, -1);
		}
		terminal.repaint();
	}

	protected void processKeyEvent(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_TYPED) {
			typed(e.getKeyChar());
			e.consume();
		} else if (e.getID() == KeyEvent.KEY_PRESSED) {
			if (pressed(e)) {
				e.consume();
				return;
			}
		}
		super.processKeyEvent(e);
	}

	/**
	 * The editing keys; true when the key was one.
	 */
	private boolean pressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			if (cursor > 0) cursor--;
			break;
		case KeyEvent.VK_RIGHT:
			if (cursor < Math.min(value.length(), length)) cursor++;
			break;
		case KeyEvent.VK_HOME:
			cursor = 0;
			break;
		case KeyEvent.VK_END:
			cursor = value.length();
			break;
		case KeyEvent.VK_INSERT:
			insert = !insert;
			break;
		case KeyEvent.VK_BACK_SPACE:
			if (cursor > 0) {
				cursor--;
				value.deleteCharAt(cursor);
				changed();
			}
			break;
		case KeyEvent.VK_DELETE:
			if (cursor < value.length()) {
				value.deleteCharAt(cursor);
				changed();
			}
			break;
		case KeyEvent.VK_ENTER:
			for (PicobolTextListener l : new ArrayList<PicobolTextListener>(listeners)) {
				l.inputTerminated(e);
			}
			return true;
		default:
			return false;
		}
		display(focused);
		return true;
	}

	private void typed(char c) {
		if (c < ' ' || c == KeyEvent.CHAR_UNDEFINED || c == 127) {
			return;
		}
		if (upper) {
			c = Character.toUpperCase(c);
		} else if (lower) {
			c = Character.toLowerCase(c);
		}
		if (numeric && !Character.isDigit(c) && "+-.,".indexOf(c) < 0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		if (cursor >= length || (insert && value.length() >= length)) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		if (insert || cursor >= value.length()) {
			value.insert(cursor, c);
		} else {
			value.setCharAt(cursor, c);
		}
		cursor++;
		changed();
		display(focused);
		if (cursor >= length && auto) {
			for (PicobolTextListener l : new ArrayList<PicobolTextListener>(listeners)) {
				l.inputTerminated(new PicobolTextEvent(this));
			}
		}
	}

	private void changed() {
		for (PicobolTextListener l : new ArrayList<PicobolTextListener>(listeners)) {
			l.textChanged(new PicobolTextEvent(this));
		}
	}
}
