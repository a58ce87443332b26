package com.veltera.gui.client.swing;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.PicobolTextEvent;
import com.veltera.gui.PicobolTextListener;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.client.Justification;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalAccept;
import com.veltera.gui.client.TerminalModel;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * An input field of a character screen (ACCEPT at a line and column): a TerminalAccept on the
 * window's character screen. Enter ends the ACCEPT (13) once the field passes its checks
 * (REQUIRED, FULL, a number in a numeric field); F1 to F12 and Escape end it as exceptions
 * (1 to 12, 27); an AUTO field that fills up goes on to the next field, the last one ends it.
 */
public class RemoteTerminalAccept extends RemoteTerminalDisplay {

	/** The field, taking the keys its window's character screen passes on. */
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

	public RemoteTerminalAccept(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	public void initialize() {
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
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
						// AUTO: filled, the field goes on to the next; the last one ends the ACCEPT
						if (!parentWindow.autoNextTerminalField())
							end(new RemoteRecordAccept(3, 13, 0, true, false, false));
					}

					public void inputTerminated(KeyEvent e) {
						end(new RemoteRecordAccept(3, 13, 0, true, false, false));
					}

					public void iconClicked(PicobolTextEvent e) {
					}

					public void iconDoubleClicked(PicobolTextEvent e) {
					}
				});
				ta.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						int k = e.getKeyCode();
						if (k >= KeyEvent.VK_F1 && k <= KeyEvent.VK_F12)
							fire(new RemoteRecordAccept(4, k - KeyEvent.VK_F1 + 1, 0, false, true, false));
						else if (k == KeyEvent.VK_ESCAPE)
							fire(new RemoteRecordAccept(4, 27, 0, false, true, false));
						else if (k == KeyEvent.VK_TAB && ta.check() != null)
							Toolkit.getDefaultToolkit().beep(); // kept as Enter is, as on the terminal
						else if (k == KeyEvent.VK_TAB)
							parentWindow.nextTerminalField(e.isShiftDown());
					}
				});
				ta.display(false);
			}
		});
	}

	/** A termination: refused, with a beep, while the field fails its checks. */
	private void end(RemoteRecordAccept r) {
		if (ta.check() != null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		fire(r);
	}

	/** The keys typed on the character screen while the field takes input. */
	void key(KeyEvent e) {
		if (ta != null && activeAccept)
			ta.key(e);
	}

	public void setActiveAccept(boolean b) {
		super.setActiveAccept(b);
		if (ta == null)
			return;
		if (b) {
			// without UPDATE the field starts empty
			if ((style & 0x2000L) == 0)
				ta.clear();
			ta.display(false);
			parentWindow.addTerminalField(this);
		} else {
			parentWindow.setTerminalField(null);
			// accepted once, it keeps what it shows in the ACCEPTs after (a screen's field)
			style |= 0x2000L;
		}
	}

	/** The field takes the keys of the screen (b true) or lets them go. */
	void setFocus(boolean b) {
		// CURSOR of the ACCEPT: the place of the field it starts at
		if (b && cursor > 0)
			ta.setCursorPos(cursor);
		cursor = 0;
		if (b)
			ta.focusGained(new CobolFocusEvent(ta, null, 1, false));
		else
			ta.focusLost(new CobolFocusEvent(ta, null, 2, false));
	}

	/** The field has no component of its own: it is ready, and sends its events, once made. */
	public boolean isInitialized() {
		return ta != null;
	}

	/** The place of the cursor the ACCEPT starts at in the field (from 1), 0 for its first. */
	private int cursor;

	protected String propSet(int id, String value) {
		if ("CURSOR".equals(com.veltera.gui.ParamsValues.getParamName(id))) {
			cursor = (int) toFloat(value);
			return "1";
		}
		return super.propSet(id, value);
	}

	/** CURSOR: the place of the cursor in the field that had the keys last (from 1), "" in another. */
	protected String propGet(int id) {
		if ("CURSOR".equals(com.veltera.gui.ParamsValues.getParamName(id)))
			return ta != null && parentWindow.lastTerminalField == this ? String.valueOf(ta.getCursorPos()) : "";
		return super.propGet(id);
	}

	protected String read() {
		return ta != null ? ta.getValue() : valueStr;
	}

	public String getValue() {
		return RemoteBaseGUIWindow.onEdt(new java.util.concurrent.Callable<String>() {
			public String call() {
				return read();
			}
		});
	}
}
