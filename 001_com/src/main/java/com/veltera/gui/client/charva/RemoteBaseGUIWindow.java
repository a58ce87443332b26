package com.veltera.gui.client.charva;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.Events;
import com.veltera.gui.ParamElementInt;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalModel;
import com.veltera.gui.client.TerminalSubWindow;

import charva.awt.Component;
import charva.awt.Point;
import charva.awt.Toolkit;

/**
 * A window of the program drawn by the terminal client: a box of character cells on the
 * terminal, its controls placed by line and column inside it. The program's batches
 * (sendParams) create controls, set their properties and start and end an ACCEPT; during an
 * ACCEPT the keys typed go to the control with the focus (Tab moves it), and the events go
 * back to the program through the window's Events.
 */
public abstract class RemoteBaseGUIWindow {

	protected final GuiFactoryImpl gf;
	protected final Events events;
	protected int clientId;
	/** The controls by the program's handle, in the order they were displayed. */
	protected final Map<Integer, RemoteBaseGUIControl> controls = new LinkedHashMap<Integer, RemoteBaseGUIControl>();
	protected int cols = 80;
	protected int lines = 24;
	protected String title = "";
	protected boolean visible;
	private boolean accepting;
	private RemoteBaseGUIControl focus;

	protected RemoteBaseGUIWindow(GuiFactoryImpl gf, Events events) {
		this.gf = gf;
		this.events = events;
	}

	public int getId() {
		return clientId;
	}

	public void setId(int id) {
		clientId = id;
	}

	/** A cell of the window is a character of the terminal. */
	public int getCellWidth() {
		return 1;
	}

	public int getCellHeight() {
		return 1;
	}

	/**
	 * The screen cell of the window's first line and column: centered, at the first cell of a
	 * terminal too small for the window's frame (a 24x80 window fills an 80x24 terminal).
	 */
	public Point getOrigin() {
		Toolkit t = Toolkit.getDefaultToolkit();
		return new Point(Math.max(0, (t.getScreenColumns() - cols) / 2),
				Math.max(0, (t.getScreenRows() - lines) / 2));
	}

	/** Puts the toolkit's cursor at a cell of the window (0-based line and column). */
	public void moveTo(int y, int x) {
		Point o = getOrigin();
		Toolkit.getDefaultToolkit().setCursor(new Point(o.x + x, o.y + y));
	}

	void fireEvent(int srvid, RemoteRecordAccept r) {
		try {
			events.controlfireevent(srvid, r);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	public boolean isAccepting() {
		return accepting;
	}

	public RemoteBaseGUIControl getBGC(int srvid) {
		synchronized (controls) {
			return controls.get(Integer.valueOf(srvid));
		}
	}

	/** The control of the given type, made for this window; null for a type not drawn here. */
	protected RemoteBaseGUIControl newControl(int type) {
		switch (type) {
		case ControlTypeNumbers.LABEL:
			return new RemoteLabel(gf);
		case ControlTypeNumbers.ENTRY_FIELD:
			return new RemoteEntryField(gf);
		case ControlTypeNumbers.PUSH_BUTTON:
			return new RemotePushButton(gf);
		case ControlTypeNumbers.FRAME:
			return new RemoteFrame(gf);
		case ControlTypeNumbers.TERMINAL_ACCEPT:
			return new RemoteTerminalAccept(gf);
		case ControlTypeNumbers.TERMINAL_DISPLAY:
			return new RemoteTerminalDisplay(gf);
		default:
			return null;
		}
	}

	/** A batch of commands of the program (see gui.server.BaseGUIControl.display). */
	public synchronized ParamVector sendParams(ParamVector pv) {
		RemoteBaseGUIControl cur = null;
		for (ParamVElement pe : pv) {
			switch (pe.getType()) {
			case ParamsValues.CONTROL: {
				ParamElementIntInt p = (ParamElementIntInt) pe;
				cur = newControl(p.getValuePar1());
				if (cur != null) {
					cur.setServerId(p.getValueInt());
					cur.setParentWindow(this);
				}
				break;
			}
			case ParamsValues.END_CONTROL:
				if (cur != null) {
					cur.initialize();
					if (cur.getComponent() != null)
						cur.getComponent().setVisible(cur.visible);
					add(cur.getServerId(), cur);
				}
				cur = null;
				break;
			case ParamsValues.ACCEPT:
				startAccept(((ParamElementInt) pe).getValueInt());
				break;
			case ParamsValues.END_ACCEPT:
				endAccept();
				break;
			case ParamsValues.DESTROY_CONTROL:
				remove(((ParamElementIntInt) pe).getValueInt());
				break;
			default:
				if (cur != null && pe instanceof ParamElementString)
					cur.setProp(Integer.valueOf(pe.getType()), ((ParamElementString) pe).getValueString(), -1);
			}
		}
		repaint();
		return null;
	}

	public void add(int srvid, RemoteBaseGUIControl rc) {
		if (rc == null)
			rc = getBGC(srvid);
		if (rc == null)
			return;
		synchronized (controls) {
			controls.put(Integer.valueOf(srvid), rc);
		}
	}

	public void remove(int srvid) {
		RemoteBaseGUIControl rc;
		synchronized (controls) {
			rc = controls.remove(Integer.valueOf(srvid));
		}
		if (rc != null) {
			if (rc == focus)
				focus = null;
			rc.destroy();
		}
	}

	private void startAccept(int focusId) {
		accepting = true;
		for (RemoteBaseGUIControl c : controls.values())
			// a field of the character screen not in this ACCEPT (not enabled) stays as shown
			if (c.enabled || !(c instanceof RemoteTerminalAccept))
				c.setActiveAccept(true);
		focus = getBGC(focusId);
		if (focus == null || !focus.takesFocus())
			nextFocus(false);
		gf.setAcceptingWindow(this);
	}

	private void endAccept() {
		accepting = false;
		for (RemoteBaseGUIControl c : controls.values())
			c.setActiveAccept(false);
		gf.setAcceptingWindow(null);
	}

	/** The focus goes to the next field (back: the one before), the first after the last. */
	private void nextFocus(boolean back) {
		List<RemoteBaseGUIControl> l = new ArrayList<RemoteBaseGUIControl>();
		for (RemoteBaseGUIControl c : controls.values())
			if (c.takesFocus() && c.visible && c.enabled)
				l.add(c);
		if (l.isEmpty()) {
			focus = null;
			return;
		}
		int i = l.indexOf(focus);
		focus = l.get(back ? (Math.max(i, 0) + l.size() - 1) % l.size() : (i + 1) % l.size());
	}

	/** The focus goes d fields on; false when there is none there (the key goes to the field). */
	private boolean moveFocus(int d) {
		List<RemoteBaseGUIControl> l = new ArrayList<RemoteBaseGUIControl>();
		for (RemoteBaseGUIControl c : controls.values())
			if (c.takesFocus() && c.visible && c.enabled)
				l.add(c);
		int i = l.indexOf(focus) + d;
		if (focus == null || l.indexOf(focus) < 0 || i < 0 || i >= l.size())
			return false;
		if (focus.canLeave())
			focus = l.get(i);
		return true;
	}

	boolean isFocus(RemoteBaseGUIControl c) {
		return accepting && focus == c;
	}

	/** The control had the focus when the last ACCEPT ended (or has it now). */
	boolean isLastFocus(RemoteBaseGUIControl c) {
		return focus == c;
	}

	/**
	 * A full AUTO field c: the next field takes the focus, true; false when c is the last field
	 * of the ACCEPT (the field then ends it).
	 */
	boolean autoNext(RemoteBaseGUIControl c) {
		List<RemoteBaseGUIControl> l = new ArrayList<RemoteBaseGUIControl>();
		for (RemoteBaseGUIControl f : controls.values())
			if (f.takesFocus() && f.visible && f.enabled)
				l.add(f);
		if (l.indexOf(c) < 0 || l.indexOf(c) == l.size() - 1)
			return false;
		nextFocus(false);
		return true;
	}

	/**
	 * A key typed in the ACCEPT of this window: Tab (Shift+Tab, back) moves the focus, the others
	 * go to it.
	 */
	synchronized void keyTyped(int key) {
		if (!accepting)
			return;
		if (key == Toolkit.KEY_TAB || key == Toolkit.KEY_BTAB) {
			if (focus == null || focus.canLeave())
				nextFocus(key == Toolkit.KEY_BTAB);
		} else if ((key == Toolkit.KEY_DOWN || key == Toolkit.KEY_UP)
				&& moveFocus(key == Toolkit.KEY_DOWN ? 1 : -1)) {
			// Down, Up: the next (the previous) field of the ACCEPT takes the keys
		}
		else if (focus != null)
			focus.keyTyped(key);
		// no field takes the keys (ACCEPT OMITTED): Enter and Escape end the ACCEPT
		else if (key == Toolkit.KEY_ENTER || key == '\n')
			fireEvent(0, new RemoteRecordAccept(3, 13, 0, true, false, false));
		else if (key == Toolkit.KEY_ESCAPE)
			fireEvent(0, new RemoteRecordAccept(4, 27, 0, false, true, false));
		repaint();
	}

	/** The frame of the window (its border and title), drawn before the controls. */
	protected abstract void drawFrame();

	/** Draws the window and its controls on the terminal, the cursor in the focused control. */
	public synchronized void repaint() {
		if (!visible)
			return;
		drawFrame();
		if (charTerminal != null)
			drawCharTerminal();
		for (RemoteBaseGUIControl c : controls.values()) {
			Component comp = c.getComponent();
			if (comp != null && c.visible)
				comp.draw();
		}
		if (accepting && focus != null)
			focus.placeCursor();
		Toolkit.getDefaultToolkit().sync();
	}

	public void setSize(float cols, float lines) {
		this.cols = Math.round(cols);
		this.lines = Math.round(lines);
		repaint();
	}

	public void setTitle(String t) {
		title = t;
		repaint();
	}

	public String getTitle() {
		return title;
	}

	public void setVisible(boolean b) {
		visible = b;
		if (b)
			repaint();
	}

	public void destroy() {
		synchronized (controls) {
			for (RemoteBaseGUIControl c : controls.values())
				c.destroy();
			controls.clear();
		}
		visible = false;
		Toolkit.getDefaultToolkit().clear();
		Toolkit.getDefaultToolkit().sync();
	}

	public String controlsetValue(int srvid, String val) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.setValue(val) : null;
	}

	public synchronized String controlgetValue(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getValue() : "";
	}

	public String controlgetProp(int srvid, int key) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getProp(key) : "";
	}

	public String controlsetProp(int srvid, String key, String value, int len) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.setProp(ParamsValues.getParamValue(key), value, len) : "";
	}

	/** The character screen of the window (DISPLAY and ACCEPT at a line and column). */
	private Terminal charTerminal;

	/** The character screen, made on first use as large as the window. */
	public synchronized Terminal getCharTerminal() {
		if (charTerminal == null) {
			charTerminal = new Terminal(null);
			charTerminal.init(cols, lines, null, cols, lines);
		}
		return charTerminal;
	}

	/** The COBOL colors 0-7 (black, blue, green, cyan, red, magenta, brown, white) on the terminal. */
	static final charva.awt.Color[] COLORS = { charva.awt.Color.black,
			charva.awt.Color.blue, charva.awt.Color.green, charva.awt.Color.cyan,
			charva.awt.Color.red, charva.awt.Color.magenta, charva.awt.Color.yellow,
			charva.awt.Color.white };

	/** The index of a color of the character screen among the COBOL colors, -1 for none. */
	private int colorIndex(java.awt.Color c) {
		if (c == null)
			return -1;
		for (int i = 0; i < 16; i++)
			if (c.equals(gf.getRemotePalette().getColor(i)))
				return i;
		return -1;
	}

	/**
	 * The line characters of the character screen's graphics cells by their codes (HLINE 3,
	 * URCORNER 5, ULCORNER 6, TTEE 7, LRCORNER 9, LLCORNER 10, BTEE 11, VLINE 12, RTEE 13,
	 * LTEE 14, PLUS 15 of TerminalModel).
	 */
	private static final String GRAPHICS = "   \u2500 \u2510\u250c\u252c \u2518\u2514\u2534\u2502\u2524\u251c\u253c";

	/** Draws the cells of the character screen in the window, with their colors. */
	private void drawCharTerminal() {
		TerminalModel m = charTerminal.getTerminalModel();
		Toolkit t = Toolkit.getDefaultToolkit();
		for (int y = 0; y < m.getLines() && y < lines; y++) {
			moveTo(y, 0);
			for (int x = 0; x < m.getCols() && x < cols; x++) {
				int f = colorIndex(m.getFore(x, y));
				int b = colorIndex(m.getBack(x, y));
				// a bright color (HIGHLIGHT) is drawn bold
				int a = ((m.getAttr(x, y) & TerminalModel.ATTR_UNDERLINE) != 0 ? Toolkit.A_UNDERLINE : 0)
						| ((m.getAttr(x, y) & TerminalModel.ATTR_BLINK) != 0 ? Toolkit.A_BLINK : 0)
						| (f >= 8 ? Toolkit.A_BOLD : 0);
				char ch = m.getChar(x, y);
				if ((m.getAttr(x, y) & TerminalModel.ATTR_GRAPHICS) != 0 && ch < GRAPHICS.length())
					ch = GRAPHICS.charAt(ch);
				if (f < 0 && b < 0)
					t.addString(String.valueOf(ch), a);
				else
					t.addString(String.valueOf(ch), a, Toolkit.getColorPairIndex(new charva.awt.ColorPair(
							COLORS[f < 0 ? 7 : f & 7], COLORS[b < 0 ? 0 : b & 7])));
			}
		}
	}

	/** The character screen: what it shows from line, col (from 1). */
	public String acceptFromScreen(int line, int col, int size) {
		return getCharTerminal().acceptFromScreen(line, col, size);
	}

	public String attrFromScreen(int line, int col, int size) {
		return getCharTerminal().attrFromScreen(line, col, size);
	}

	public void writeToScreen(int line, int col, int size, String chr, String attr) {
		getCharTerminal().writeToScreen(line, col, size, chr, attr);
		repaint();
	}

	/** The sub-window drawn last and not closed (DISPLAY WINDOW), null for none. */
	TerminalSubWindow currentSubWindow;

	/**
	 * SCROLL: the lines of the character screen move up (flg 0) or down (flg 1) by line lines;
	 * those of the current sub-window only, when there is one.
	 */
	public void componentsetScroll(int flg, int col, int line) {
		if (currentSubWindow != null)
			currentSubWindow.scroll(getCharTerminal().getTerminalModel(), flg == 1, col - 1, line);
		else
			getCharTerminal().getTerminalModel().scroll(flg == 1, col - 1, line);
		repaint();
	}
}
