package com.veltera.gui.server;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.Monitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens of one run unit: its windows, the active one and the state of ACCEPT.
 */
public class CobolGUIEnvironment {

	/** The active window of the run unit, whatever thread made it active. */
	private DisplayWindow globActiveWindow;

	/** The windows and controls of the run unit by handle. */
	private final Map<Integer, BaseGUIControl> handles = new HashMap<Integer, BaseGUIControl>();
	private int lastHandle;

	public DisplayWindow getGlobActiveWindow() {
		return globActiveWindow;
	}

	/** The current window: the one displayed last, or made current. */
	public DisplayWindow getCurrentWindow() {
		return globActiveWindow;
	}

	/** ACCEPT h FROM WINDOW HANDLE: the handle of the current window, zero when there is none. */
	public void acceptFromWindowHandle(ICobolVar h) {
		h.set(handleOf(getCurrentWindow()));
	}

	/**
	 * ACCEPT h FROM CONTROL HANDLE: the handle of the control of the current window that had the
	 * focus when its last ACCEPT ended (the one it started on when the window ended it).
	 */
	public void acceptFromControlHandle(ICobolVar h) {
		DisplayWindow w = getCurrentWindow();
		h.set(handleOf(w == null ? null : w.getLastSource() != null ? w.getLastSource() : w.getActiveControl()));
	}

	/** The handle the HANDLE item of c got (a new one when it had none); zero for no control. */
	private static int handleOf(BaseGUIControl c) {
		return c == null || c.isDestroyed() ? 0 : com.veltera.rts.UserHandles.getUniqueId(c);
	}

	/** The window DISPLAY writes to when there is no current one: none in this client. */
	public DisplayWindow getOutputWindow() {
		return globActiveWindow;
	}

	/** The client draws the window's changes as they come: nothing is held back to refresh. */
	public void refreshWin(DisplayWindow w) {
	}

	/** The window whose thread runs the program now: the active one. */
	public DisplayWindow getThreadActiveWindow() {
		return globActiveWindow;
	}

	/**
	 * ACCEPT h FROM WINDOW OF THREAD t: the handle of the window the thread of handle t displayed
	 * or made current last (setActiveWindow); zero when it has none.
	 */
	public int getActiveWindowHandleOfThread(ICobolVar t) {
		Monitor m = Factory.getMonitorById(t.toint());
		synchronized (threadWindows) {
			return handleOf(m != null ? threadWindows.get(m.getThread()) : null);
		}
	}

	/** The window each thread displayed or made current last. */
	private final Map<Thread, DisplayWindow> threadWindows = new java.util.WeakHashMap<Thread, DisplayWindow>();

	/** The main window of the run unit: the first one opened that is still there. */
	public DisplayWindow searchMainWindow() {
		DisplayWindow main = null;
		synchronized (handles) {
			int first = Integer.MAX_VALUE;
			for (Map.Entry<Integer, BaseGUIControl> e : handles.entrySet())
				if (e.getValue() instanceof DisplayWindow && !e.getValue().isDestroyed()
						&& e.getKey().intValue() < first) {
					first = e.getKey().intValue();
					main = (DisplayWindow) e.getValue();
				}
		}
		return main;
	}

	/** W$FLUSH: every window is up to date, as refreshWin says of one. */
	public void refreshAll() {
	}

	/** INQUIRE on the controls of win answers from the program's own values (true) or asks. */
	public void setInquireBuffered(DisplayWindow win, boolean b) {
		win.setInquireBuffered(b);
	}

	/** W$FLUSH 512: the windows of the run unit take no input until enableUI. */
	public void disableUI() {
		enableWindows(false);
	}

	public void enableUI() {
		enableWindows(true);
	}

	private void enableWindows(boolean b) {
		java.util.List<DisplayWindow> ws = new java.util.ArrayList<DisplayWindow>();
		synchronized (handles) {
			for (BaseGUIControl c : handles.values())
				if (c instanceof DisplayWindow && !c.isDestroyed())
					ws.add((DisplayWindow) c);
		}
		for (DisplayWindow w : ws)
			try {
				if (w.getPeer() != null)
					w.getPeer().setEnabled(b);
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
	}

	/** The mouse as the last event that ended an ACCEPT told it, null when none did. */
	private com.veltera.gui.MouseInfo lastMouseStatus;

	public com.veltera.gui.MouseInfo getLastMouseStatus() {
		return lastMouseStatus;
	}

	void setLastMouseStatus(com.veltera.gui.MouseInfo mi) {
		lastMouseStatus = mi;
	}

	// ACCEPT of a compiled program on the current window (ACCEPT OMITTED, ACCEPT of a control):
	// the program loops on manageAccept(accept(...)) until isAcceptTerminated. The first
	// arguments of each call are the SPECIAL-NAMES items CRT STATUS, SCREEN CONTROL and EVENT
	// STATUS (null when not named) and the program.

	/** BEFORE TIME of the next ACCEPT, in hundredths of a second; 0 for none. */
	private long acceptTimeout;

	public void setAcceptTimeout(ICobolVar t) {
		acceptTimeout = t != null ? t.tolong() : 0;
	}

	/**
	 * Waits on the window of ctl (the current window when ctl is null) for the event that ends
	 * the ACCEPT; a timeout ends it with key status 99. With no window there is nothing to wait
	 * for: it ends at once, as Enter would.
	 */
	public CobolRecordAccept accept(ICobolVar crtStatus, ICobolVar screenControl,
			ICobolVar eventStatus, Object program, ICobolVar cursor, BaseGUIControl ctl,
			boolean onException, ICobolVar keyDest, CobolRecordAccept previous, boolean handle) {
		if (ctl instanceof NullControl)
			ctl = null;
		if (ctl instanceof TerminalEmulation && ctl.getParentWindow() == null)
			displayTerminal(ctl);
		boolean screen = ctl instanceof CobolGUITerminalAcceptScreen;
		java.util.List<BaseGUIControl> fields = new java.util.ArrayList<BaseGUIControl>();
		if (screen) {
			// ACCEPT of a screen: its input fields (drawn now if they are not), the first
			// taking the keys
			inputFields((CobolGUITerminalAcceptScreen) ctl, fields);
			if (fields.isEmpty() || fields.get(0).getTheObjectId() <= 0 || fields.get(0).isDestroyed()) {
				displayScreen((CobolGUITerminalAcceptScreen) ctl, getTerminalWindow());
				fields.clear();
				inputFields((CobolGUITerminalAcceptScreen) ctl, fields);
			}
			ctl = fields.isEmpty() ? null : fields.get(0);
		}
		DisplayWindow w = ctl != null && ctl.getParentWindow() != null ? ctl.getParentWindow()
				: globActiveWindow;
		if (w == null || w.isDestroyed()) {
			acceptThread.remove();
			return new CobolRecordAccept(3, 13, 0, null, (short) 0, 0, true, false);
		}
		// the fields of the character screen that take input: the screen's, or the one accepted
		if (screen || ctl instanceof TerminalEmulation)
			w.acceptFields = screen ? fields : java.util.Collections.singletonList(ctl);
		// CURSOR LLCC: the field at that line and column takes the keys there first
		int cursorBase = cursor != null && cursor.getLength() > 4 ? 1000 : 100;
		if (cursor != null && screen)
			for (BaseGUIControl f : fields) {
				int l = Math.round(f.getAtLine()), c = Math.round(f.getAtColumn());
				int cl = cursor.toint() / cursorBase, cc = cursor.toint() % cursorBase;
				if (l == cl && cc >= c && cc < c + Math.max(1, Math.round(f.getSizes()))) {
					ctl = f;
					f.setProp("CURSOR", String.valueOf(cc - c + 1));
				}
			}
		MessageStack ms = allowMessages(w);
		int ks;
		try {
			ks = w.accept(ctl, acceptTimeout);
		} finally {
			if (ms != null)
				ms.end();
		}
		// CURSOR: the line and column the cursor was at when the ACCEPT ended
		if (cursor != null)
			for (BaseGUIControl f : screen ? fields : java.util.Collections.singletonList(ctl)) {
				String p = f != null ? f.getProp("CURSOR").trim() : "";
				if (p.length() > 0)
					cursor.set(Math.round(f.getAtLine()) * cursorBase + Math.round(f.getAtColumn())
							+ Integer.parseInt(p) - 1);
			}
		// a field of the character screen is used by this ACCEPT only: its text stays drawn
		if (ctl instanceof TerminalEmulation && !screen)
			ctl.destroy();
		RemoteRecordAccept e = w.getLastEvent();
		if (e == null)
			return new CobolRecordAccept(3, ks, 0, w, (short) 0, 0, true, false);
		return new CobolRecordAccept(e.getRecordType(), ks, e.getEventType(), w,
				w.getLastSource(), e.getEventData1(), e.getEventData2(),
				e.getTerminationGenerates() || e.getRecordType() == 3,
				e.getExceptionGenerates() || e.getRecordType() == 4, false);
	}

	/** ACCEPT of a control or of a handle: as above, with no CURSOR item. */
	public CobolRecordAccept accept(ICobolVar crtStatus, ICobolVar screenControl,
			ICobolVar eventStatus, Object program, BaseGUIControl ctl, boolean onException,
			ICobolVar keyDest, CobolRecordAccept previous, boolean handle) {
		return accept(crtStatus, screenControl, eventStatus, program, null, ctl, onException,
				keyDest, previous, handle);
	}

	/**
	 * ACCEPT of an item with no screen: a line typed on the client's console (the program's
	 * standard input when it has no client) goes into the item; CRT STATUS reads 13 (Enter), 0
	 * at the end of the input.
	 */
	public void accept(ICobolVar crtStatus, ICobolVar screenControl, ICobolVar eventStatus,
			Object program, ICobolVar cursor, ICobolVar into) {
		String line = null;
		GuiFactory gf = ScreenUtility.getGuiFactory();
		MessageStack ms = allowMessages(null);
		try {
			// a message before a line of this process's input comes ends it
			while (ms != null && com.veltera.rts.VelteraSystem.get(com.veltera.gui.AppFactory.class) == null
					&& System.in.available() == 0) {
				CobolRecordAccept r = ms.pop(50);
				if (r != null) {
					if (crtStatus != null)
						crtStatus.set(r.getKeyStatus());
					return;
				}
			}
			if (gf != null) {
				line = gf.acceptFromSysIn();
			} else {
				StringBuilder sb = new StringBuilder();
				int c;
				while ((c = System.in.read()) >= 0 && c != '\n')
					if (c != '\r')
						sb.append((char) c);
				line = c < 0 && sb.length() == 0 ? null : sb.toString();
			}
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		} catch (InterruptedException e) {
			throw new com.veltera.rts.StoppedThreadException();
		} finally {
			if (ms != null)
				ms.end();
		}
		if (line != null)
			into.set(line);
		if (crtStatus != null)
			crtStatus.set(line != null ? 13 : 0);
	}

	/** ALLOWING MESSAGES of the next ACCEPT of each thread: the thread item and LAST (setThread). */
	private final ThreadLocal<Object[]> acceptThread = new ThreadLocal<Object[]>();

	/**
	 * ACCEPT ... ALLOWING MESSAGES FROM THREAD thread, FROM LAST THREAD (last) or FROM ANY THREAD
	 * (neither): a message SENT to this thread from that one ends the ACCEPT with exception value
	 * 95 (one sent before the ACCEPT and not received yet too).
	 */
	public CobolGUIEnvironment setThread(ICobolVar thread, boolean last) {
		acceptThread.set(new Object[] { thread, Boolean.valueOf(last) });
		return this;
	}

	/** The messages for the ACCEPT of setThread, null when it was not called; w gets them as events. */
	private MessageStack allowMessages(DisplayWindow w) {
		Object[] t = acceptThread.get();
		acceptThread.remove();
		return t == null ? null : new MessageStack((ICobolVar) t[0], ((Boolean) t[1]).booleanValue(), w);
	}

	/** The threads named send on it too (setCas) until end: only what they send to this thread. */
	private static class MessageStack extends CobolAcceptStack {
		private final Monitor me = Factory.getCurrentMonitor();
		private final List<Monitor> from = new ArrayList<Monitor>();
		private final DisplayWindow w;

		MessageStack(ICobolVar thread, boolean last, DisplayWindow w) {
			this.w = w;
			// what was sent before, by a thread that has ended since too, comes first
			if (thread != null) {
				me.replaySends(this, thread.toint());
				from.add(Factory.getMonitorById(thread.toint()));
			} else if (last)
				from.add(me.getLastMonitor());
			else {
				me.replaySends(this, -1);
				from.addAll(Factory.getOtherMonitors(me));
			}
			from.removeAll(Collections.singleton(null));
			for (Monitor m : from)
				m.setCas(this, me);
		}

		public void push(CobolRecordAccept r) {
			if (r.getEventData2() != me.getId())
				return;
			if (w != null)
				w.fireevent(new RemoteRecordAccept(4, r.getKeyStatus(), 0));
			else
				super.push(r);
		}

		void end() {
			for (Monitor m : from)
				m.setCas(null, me);
		}
	}

	/** CRT STATUS takes the key status the event ended the ACCEPT with, EVENT STATUS the event. */
	public static CobolRecordAccept manageAccept(ICobolVar crtStatus, ICobolVar screenControl,
			ICobolVar eventStatus, Object program, CobolGUIEnvironment env, CobolRecordAccept r,
			boolean onException, boolean handle) {
		if (r != null && crtStatus != null)
			crtStatus.set(r.getKeyStatus());
		if (r != null)
			r.setEventStatus(eventStatus);
		if (r != null && env != null)
			env.lastKeyStatus = r.getKeyStatus();
		return r;
	}

	/** The key status the last ACCEPT ended with. */
	private int lastKeyStatus;

	/** ACCEPT item FROM ESCAPE KEY: the key that ended the last ACCEPT. */
	public void getEscapeKey(ICobolVar into) {
		into.set(lastKeyStatus);
	}

	/**
	 * The EVENT-ACTION the program left in its EVENT STATUS for the event (2 lets the program
	 * skip it); 0 when it names no EVENT STATUS.
	 */
	public int getEventActionOfEventStatus(ICobolVar eventStatus, CobolRecordAccept r) {
		return 0;
	}

	/** The client waits for no answer of the program to the events of this build's windows. */
	public void responseAccept(ICobolVar crtStatus, ICobolVar screenControl, ICobolVar eventStatus,
			Object program, CobolRecordAccept r) {
	}

	/**
	 * An ACCEPT with ON EXCEPTION that an exception ended (Escape, a function key): the
	 * program takes ON EXCEPTION (the AcceptException the ACCEPT's code catches); CRT STATUS
	 * holds the key.
	 */
	public void manageAcceptException(ICobolVar crtStatus, ICobolVar screenControl,
			ICobolVar eventStatus, Object program, CobolRecordAccept r, boolean onException) {
		if (onException && r != null && r.getExceptionGenerates())
			throw new com.veltera.rts.AcceptException(String.valueOf(r.getKeyStatus()));
	}

	/** True once a termination or an exception came (or a timeout, or no window). */
	public boolean isAcceptTerminated(ICobolVar crtStatus, ICobolVar screenControl,
			ICobolVar eventStatus, Object program, CobolRecordAccept r, boolean onException) {
		return r == null || r.getTerminationGenerates() || r.getExceptionGenerates();
	}

	/** Tray menus shown by the run unit. */
	private int trayMenus;

	public void addTrayMenu() {
		trayMenus++;
	}

	public void removeTrayMenu() {
		if (trayMenus > 0)
			trayMenus--;
	}

	/** The window displayed last, or made current, is where later controls go. */
	public void setActiveWindow(DisplayWindow w) {
		globActiveWindow = w;
		synchronized (threadWindows) {
			threadWindows.put(Thread.currentThread(), w);
		}
	}

	/** A closed window is active no more: the one opened before it is, if any is left. */
	void windowDestroyed(BaseGUIWindow w) {
		delServerId(w.getControlPeerServerId());
		if (currentSubWindow == w)
			currentSubWindow = null;
		if (globActiveWindow == w) {
			globActiveWindow = null;
			synchronized (handles) {
				for (BaseGUIControl c : handles.values())
					if (c instanceof DisplayWindow && !c.isDestroyed())
						globActiveWindow = (DisplayWindow) c;
			}
		}
	}

	/** A new id for a window or control of the run unit. */
	public int setServerId(BaseGUIControl c) {
		synchronized (handles) {
			handles.put(Integer.valueOf(++lastHandle), c);
			return lastHandle;
		}
	}

	public void delServerId(int h) {
		synchronized (handles) {
			handles.remove(Integer.valueOf(h));
		}
	}

	/** The window or control of a handle, null when none has it. */
	public BaseGUIControl getControl(int handle) {
		synchronized (handles) {
			return handles.get(Integer.valueOf(handle));
		}
	}

	/** The control itself: ACCEPT screen UPDATE (and -vu) gives getControl(screen).setUpdate(true). */
	public BaseGUIControl getControl(BaseGUIControl c) {
		return c;
	}

	/** DISPLAY c UPON s (both entries of the SCREEN SECTION): c is shown in the window of s. */
	public BaseGUIControl getControl(BaseGUIControl c, BaseGUIControl upon) {
		if (upon != null && upon.getParentWindow() != null)
			c.parentWindow = upon.getParentWindow();
		return c;
	}

	/** DISPLAY c UPON h, h a handle: c is shown in the window of h (of a window's handle, that window). */
	public BaseGUIControl getControl(BaseGUIControl c, ICobolVar upon) {
		BaseGUIControl u = getHandleControl(upon);
		if (u instanceof DisplayWindow)
			c.parentWindow = (DisplayWindow) u;
		return getControl(c, u);
	}

	/**
	 * Brings the client's view of the current window up to date before a dialog of its own (a
	 * color chooser, say) takes the screen; no window of this build keeps changes back.
	 */
	public void refreshCurrent() {
	}

	/**
	 * DISPLAY of items with no screen: the text goes to the client's console, then to a new
	 * line. outdd, outddSize and outddLeft are the OUTDD compile setting (a name or null, the
	 * record size, left justified).
	 */
	public void display(String outdd, int outddSize, boolean outddLeft, String text) {
		display(outdd, outddSize, outddLeft, text, true);
	}

	/**
	 * As display(outdd, outddSize, outddLeft, text), with no new line when advancing is false
	 * (WITH NO ADVANCING, or an item that another one follows).
	 */
	public void display(String outdd, int outddSize, boolean outddLeft, String text,
			boolean advancing) {
		GuiFactory gf = ScreenUtility.getGuiFactory();
		if (gf == null) {
			System.out.print(advancing ? text + System.lineSeparator() : text);
			System.out.flush();
			return;
		}
		try {
			gf.displayUponSysOut(true, text, outdd, outddSize, outddLeft, advancing);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	/**
	 * DISPLAY of items under -cnlz: a numeric item is shown through its picture (9(n), n its
	 * digits) as all its digits, leading zeros kept, without sign or decimal point; an item of no
	 * picture (null) as it is.
	 */
	public void display(String outdd, int outddSize, boolean outddLeft, boolean advancing,
			ICobolVar[] items, ICobolVar[] pictures) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (pictures[i] != null && items[i] instanceof com.veltera.rts.INumericVar) {
				String digits = ((com.veltera.rts.INumericVar) items[i]).toString(false, true);
				pictures[i].set(digits.replaceAll("[.,]", ""));
				sb.append(pictures[i]);
			} else
				sb.append(items[i]);
		}
		display(outdd, outddSize, outddLeft, sb.toString(), advancing);
	}

	/**
	 * DISPLAY control UPON h: its endDisplay shows it in the window (or tool bar) of the handle,
	 * the active window when h holds none.
	 */
	public BaseGUIControl display(ICobolVar upon, BaseGUIControl c) {
		BaseGUIControl w = getHandleControl(upon);
		if (w instanceof DisplayWindow)
			c.parentWindow = (DisplayWindow) w;
		return c;
	}

	/**
	 * DISPLAY c UPON s, both entries of the SCREEN SECTION (w is null): see getControl(c, s); a
	 * screen (group) c is drawn at once, its controls in the window of s.
	 */
	public BaseGUIControl display(BaseGUIWindow w, BaseGUIControl c, BaseGUIControl upon) {
		getControl(c, upon);
		if (c instanceof CobolGUITerminalAcceptScreen)
			displayScreen((CobolGUITerminalAcceptScreen) c,
					c.parentWindow != null ? c.parentWindow : getTerminalWindow());
		return c;
	}

	/** DISPLAY c UPON h, h a handle (w is null): as above, in the window of h. */
	public BaseGUIControl display(BaseGUIWindow w, BaseGUIControl c, ICobolVar upon) {
		return display(w, getControl(c, upon), (BaseGUIControl) null);
	}

	/**
	 * DISPLAY control UPON s (s an entry of the SCREEN SECTION): the control is shown in the
	 * window of s by its endDisplay; of a screen (group), it becomes an entry of it, shown at
	 * once (as DISPLAY c), and the screen is given back (its endDisplay does nothing), else the
	 * control is.
	 */
	public BaseGUIControl addToScreen(BaseGUIControl s, BaseGUIControl c) {
		getControl(c, s);
		if (!(s instanceof CobolGUITerminalAcceptScreen))
			return display(c);
		((CobolGUITerminalAcceptScreen) s).addScreenChild(c);
		display(c).endDisplay();
		return s;
	}

	/** DISPLAY c UPON s, s a screen (group): as above. */
	public CobolGUITerminalAcceptScreen addToScreen(CobolGUITerminalAcceptScreen s, BaseGUIControl c) {
		addToScreen((BaseGUIControl) s, c);
		return s;
	}

	/**
	 * DISPLAY of a control: its endDisplay shows it in the active window. A control of the
	 * character screen (DISPLAY ... LINE COL) is drawn at once; as a display only, it leaves
	 * its text on the screen and its peer goes.
	 */
	public BaseGUIControl display(BaseGUIControl c) {
		if (c instanceof CobolGUITerminalAcceptScreen) {
			displayScreen((CobolGUITerminalAcceptScreen) c, getTerminalWindow());
		} else if (c instanceof TerminalEmulation) {
			displayTerminal(c);
			if (!c.isInputField())
				c.destroy();
		} else if (c instanceof CobolGUIFrame && c.parentWindow == null) {
			// DISPLAY BOX, DISPLAY LINE with no window shown: on the initial window
			c.parentWindow = getTerminalWindow();
		} else if (currentSubWindow != null && !placed.containsKey(c) && currentSubWindow
				.getParentWindow() == (c.parentWindow != null ? c.parentWindow : globActiveWindow)) {
			// a control displayed in the window of the current sub-window lies in the sub-window
			placed.put(c, currentSubWindow);
			c.setAtLine(c.getAtLine() + currentSubWindow.getAtLine() - 1);
			c.setAtColumn(c.getAtColumn() + currentSubWindow.getAtColumn() - 1);
		}
		return c;
	}

	/**
	 * DISPLAY of a screen of the SCREEN SECTION: its entries are drawn anew, the input fields
	 * showing their items and staying for the ACCEPT of the screen.
	 */
	private void displayScreen(CobolGUITerminalAcceptScreen s, DisplayWindow w) {
		if (s.eraseScreen)
			eraseScreen(w);
		// the LINE (COL) of a group: its entries of none take it
		if (s.getAtLine() > 0) {
			lastLine = Math.round(s.getAtLine());
			lastColumn = 0;
		}
		if (s.getAtColumn() > 0)
			lastColumn = Math.round(s.getAtColumn()) - 1;
		for (BaseGUIControl c : s.getScreenChildren()) {
			if (c instanceof CobolGUITerminalAcceptScreen) {
				displayScreen((CobolGUITerminalAcceptScreen) c, w);
				continue;
			}
			// a control (PUSH-BUTTON ...) stays in its window: drawn again, it shows its item anew
			boolean control = !(c instanceof TerminalEmulation);
			if (control && c.getTheObjectId() > 0 && !c.isDestroyed() && c.getParentWindow() == w) {
				c.setValue(c.valueVar);
				continue;
			}
			if (c.getTheObjectId() > 0) {
				// drawn before: a new peer
				c.destroy();
				c.setTheObjectId(-1);
				c.controlPeerServerId = -1;
				c.reclone();
			}
			if (control) {
				c.display(w);
				continue;
			}
			displayTerminal(c, true);
			if (!c.isInputField())
				c.destroy();
		}
	}

	/** The input fields of a screen and of the screens in it, in their order. */
	private static void inputFields(CobolGUITerminalAcceptScreen s, java.util.List<BaseGUIControl> l) {
		for (BaseGUIControl c : s.getScreenChildren())
			if (c instanceof CobolGUITerminalAcceptScreen)
				inputFields((CobolGUITerminalAcceptScreen) c, l);
			else if (c.isInputField())
				l.add(c);
	}

	/** BLANK SCREEN, ERASE SCREEN: every cell of the window's character screen is blank. */
	private static void eraseScreen(DisplayWindow w) {
		erase(w, 1, 1, Math.round(w.getLines()));
	}

	/**
	 * The character screen is blank from line, col (from 1) to the end of that line and of the
	 * lines after it up to line last.
	 */
	private static void erase(DisplayWindow w, int line, int col, int last) {
		if (w.getPeer() == null)
			return;
		int cols = Math.round(w.getSizes());
		StringBuilder sb = new StringBuilder(cols);
		for (int i = 0; i < cols; i++)
			sb.append(' ');
		// blank cells with no attributes
		String attrs = sb.toString().replace(' ', '\0');
		try {
			for (int l = line; l <= last; l++, col = 1)
				if (col <= cols)
					w.getPeer().writeToScreen(l, col, cols - col + 1, sb.toString(), attrs);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	/**
	 * The sub-window opened last (DISPLAY WINDOW) and not destroyed: the line and column of a
	 * DISPLAY or ACCEPT on the character screen are counted from its first cell.
	 */
	private SubWindow currentSubWindow;
	/** The controls placed in a sub-window already (a screen's entries are drawn again). */
	private final Map<BaseGUIControl, SubWindow> placed = new java.util.WeakHashMap<BaseGUIControl, SubWindow>();

	void setCurrentSubWindow(SubWindow w) {
		currentSubWindow = w;
	}

	/** The current sub-window; one that does nothing when there is none. */
	public SubWindow getCurrentSubWindow() {
		return currentSubWindow != null ? currentSubWindow : NullSubWindow.getInstance();
	}

	/** The control takes the window of the character screen and its peer is made there. */
	private void displayTerminal(BaseGUIControl c) {
		displayTerminal(c, false);
	}

	/**
	 * As displayTerminal(c); an entry of a screen (inScreen) of no LINE stands on the line of the
	 * entry before (of its group), of no COL after it.
	 */
	private void displayTerminal(BaseGUIControl c, boolean inScreen) {
		DisplayWindow w = getTerminalWindow();
		SubWindow sw = currentSubWindow;
		// LINE, COL of an item: read as it is now
		if (c.lineVar != null || c.columnVar != null) {
			if (c.lineVar != null)
				c.setLine(c.lineVar.tofloat());
			if (c.columnVar != null)
				c.setColumn(c.columnVar.tofloat());
			placed.remove(c);
		}
		boolean noLine = c.getAtLine() <= 0, noColumn = c.getAtColumn() <= 0;
		if (sw != null && !placed.containsKey(c)) {
			placed.put(c, sw);
			c.setAtLine(c.getAtLine() + sw.getAtLine() - 1);
			c.setAtColumn(c.getAtColumn() + sw.getAtColumn() - 1);
		}
		// LINE PLUS n, COL PLUS n: from the line and the last column of the item before; an item
		// of no LINE (COL) goes where the item before left the cursor
		if (c.plusLine != null)
			c.setAtLine(lastLine + c.plusLine);
		else if (noLine)
			c.setAtLine(inScreen ? lastLine : cursorLine);
		if (c.plusColumn != null)
			c.setAtColumn(lastColumn + c.plusColumn);
		else if (noColumn)
			c.setAtColumn(inScreen ? lastColumn + 1 : cursorColumn);
		c.plusLine = c.plusColumn = null;
		// the field shows its item as it is now
		if (c.valueVar != null && !c.toOnly)
			c.setValue(c.valueVar);
		int len = c.getSizes() > 0 ? Math.round(c.getSizes())
				: c.valueVar != null ? c.valueVar.toString().length() : 0;
		cursorLine = Math.round(c.getAtLine()) + (c.noadvancing ? 0 : 1);
		cursorColumn = c.noadvancing ? Math.round(c.getAtColumn()) + len : 1;
		lastLine = Math.round(c.getAtLine());
		lastColumn = Math.round(c.getAtColumn()) + len - 1;
		if (c.eraseScreen)
			eraseScreen(w);
		int line = Math.max(1, Math.round(c.getAtLine())), col = Math.max(1, Math.round(c.getAtColumn()));
		if (c.eraseEos)
			erase(w, line, col, Math.round(w.getLines()));
		else if (c.eraseEol)
			erase(w, line, col, line);
		c.initialize(w);
		c.getClone(w);
		try {
			c.displaysetStyle();
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		c.display(w);
	}

	/** Where the next item of the character screen given no LINE or COL goes. */
	private int cursorLine = 1, cursorColumn = 1;
	/** The line and the last column of the item of the character screen drawn last. */
	private int lastLine = 1, lastColumn;

	/**
	 * The window of the character screen: the active window, or, when the program has none, a
	 * screen of 24 lines of 80 columns opened for it.
	 */
	public DisplayWindow getTerminalWindow() {
		DisplayWindow w = globActiveWindow;
		if (w == null || w.isDestroyed())
			w = ScrFactory.getGUIDisplayWindow("INITIAL").endDisplay();
		return w;
	}

	/**
	 * ACCEPT record FROM TERMINAL: the record's first three elementary items get the lines and
	 * the columns of the character screen (getTerminalWindow) and the number of colours of the
	 * client.
	 */
	public void acceptFromTerminalInfo(ICobolVar record) {
		DisplayWindow w = getTerminalWindow();
		int[] info = { Math.round(w.getLines()), Math.round(w.getSizes()), ServerPalette.getNumColors() };
		java.util.Enumeration<?> items = record.getChildren();
		for (int i = 0; i < info.length && items.hasMoreElements(); i++)
			((ICobolVar) items.nextElement()).set(info[i]);
	}

	// The run unit's side of the control API

	/** The lock a window's queue is changed under. */
	private final Object windowWait = new Object();

	public Object getWindowWait() {
		return windowWait;
	}

	/** -xxm28914: MODIFY of a control runs under the lock a window is displayed under (this). */
	public Object getObjSynch() {
		return this;
	}

	/** The font of controls that name none. */
	public FontCmp getDefaultFont() {
		return FontCmp.getDefaultFont();
	}

	/** The commands are queued on the window (a copy: the caller empties its vector). */
	public void enqueueParams(BaseGUIWindow w, com.veltera.gui.ParamVector pv) {
		if (w != null && pv != null)
			w.enqueueParams(pv);
	}

	/** The commands queued on the window go to its client window. */
	public void enqueueParams(BaseGUIWindow w) {
		if (w == null)
			return;
		sendParams(w, w.getQueued(), true);
	}

	/** The commands go to the window's client window now; pv is emptied. */
	public void sendParams(BaseGUIWindow w, com.veltera.gui.ParamVector pv, boolean nearEvent) {
		if (w == null || pv == null)
			return;
		com.veltera.gui.ParamVector copy = new com.veltera.gui.ParamVector();
		synchronized (pv) {
			copy.addAll(pv);
			pv.removeAllElements();
		}
		if (copy.size() > 0)
			w.sendParams(copy);
	}

	/** An event of the run unit's own making goes to its window, as the client's would. */
	public int fireCobolRecordAccept(CobolRecordAccept r) {
		DisplayWindow w = r.getWindow() != null ? r.getWindow() : globActiveWindow;
		if (w == null)
			return 0;
		return w.fireevent(new RemoteRecordAccept(r.getRecordType(), r.getKeyStatus(),
				r.getEventType(), r.getEventData1(), r.getEventData2(),
				r.getTerminationGenerates(), r.getExceptionGenerates(), r.getResponse()));
	}

	/** The tab-changed event of tab controls that say nothing of it is passed on. */
	public boolean isExcludeEventCMD_TABCHANGED() {
		return false;
	}

	/** MODIFY of a control: its properties follow, endModify ends it. */
	public BaseGUIControl modifyControl(BaseGUIControl c) {
		// h(i) of a table of control handles holding no control: nothing changes
		if (c == null || c.isDestroyed())
			c = NullWindow.getInstance();
		c.setOperationTime("MODIFY");
		return c;
	}

	/**
	 * ACCEPT s FROM INPUT STATUS: 1 when a key was typed that no ACCEPT has read yet, else 0; the
	 * client answers for the current window (with no client, the standard input).
	 */
	public void acceptFromInputStatus(ICobolVar s) {
		GuiFactory gf = ScreenUtility.getGuiFactory();
		DisplayWindow w = getCurrentWindow();
		boolean typed = false;
		try {
			typed = gf != null ? gf.getInputStatus(w != null && !w.isDestroyed() ? w.getTheObjectId() : 0)
					: System.in.available() > 0;
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		s.set(typed ? 1 : 0);
	}

	/**
	 * W$GETC: the next key the user presses (its code) goes into the item; with no client, the
	 * next character of the standard input (-1 at its end).
	 */
	public void getChar(ICobolVar into) {
		GuiFactory gf = ScreenUtility.getGuiFactory();
		int key = -1;
		try {
			if (gf != null) {
				String s = gf.getChar(0);
				if (s != null && s.trim().length() > 0)
					key = Integer.parseInt(s.trim());
			} else
				key = System.in.read();
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		} catch (NumberFormatException e) {
			key = -1;
		}
		into.set(key);
	}

	/**
	 * The window or control whose handle the item holds; a null window, which does nothing,
	 * when it holds none (zero, a destroyed control, another kind of handle).
	 */
	public BaseGUIControl getHandleControl(ICobolVar h) {
		Object o = h == null ? null : com.veltera.rts.UserHandles.getId(h.toint());
		if (o instanceof BaseGUIControl && !((BaseGUIControl) o).isDestroyed())
			return (BaseGUIControl) o;
		return NullWindow.getInstance();
	}

	/** MODIFY h ...: the control of the handle (see getHandleControl). */
	public BaseGUIControl modifyControl(ICobolVar h) {
		return modifyControl(getHandleControl(h));
	}

	/** INQUIRE h(y, x) ...: the control given, pointed at its cell. */
	public BaseGUIControl inquireControl(BaseGUIControl c) {
		return c == null || c.isDestroyed() ? NullWindow.getInstance() : c;
	}

	/** INQUIRE h ...: the control of the handle (see getHandleControl). */
	public BaseGUIControl inquireControl(ICobolVar h) {
		return getHandleControl(h);
	}

	/** INQUIRE h STATUS IN item: 0 when h holds a control, 1 when it holds none. */
	public BaseGUIControl inquireControl(ICobolVar h, ICobolVar status) {
		BaseGUIControl c = inquireControl(h);
		status.set(c instanceof NullWindow ? 1 : 0);
		return c;
	}

	/** MODIFY WINDOW h ...: the window of the handle; one that does nothing when it holds none. */
	public BaseGUIWindow modifyWindow(ICobolVar h) {
		return modifyWindow(h, false);
	}

	/** MODIFY WINDOW h ... ON EXCEPTION (exception): a handle that holds no window throws. */
	public BaseGUIWindow modifyWindow(ICobolVar h, boolean exception) {
		BaseGUIWindow w = inquireWindow(h);
		if (exception && w instanceof NullWindow)
			throw new com.veltera.rts.ModifyException();
		return (BaseGUIWindow) modifyControl(w);
	}

	/** MODIFY WINDOW ...: the current window. */
	public BaseGUIWindow modifyWindow() {
		return (BaseGUIWindow) modifyControl(inquireWindow());
	}

	/** INQUIRE WINDOW h ...: the window of the handle (see getHandleControl). */
	public BaseGUIWindow inquireWindow(ICobolVar h) {
		BaseGUIControl c = getHandleControl(h);
		return c instanceof BaseGUIWindow ? (BaseGUIWindow) c : NullWindow.getInstance();
	}

	/** INQUIRE WINDOW ...: the current window. */
	public BaseGUIWindow inquireWindow() {
		DisplayWindow w = getCurrentWindow();
		return w != null && !w.isDestroyed() ? w : NullWindow.getInstance();
	}

	/**
	 * INQUIRE WINDOW h ... STATUS st, INQUIRE WINDOW ... STATUS st: st is 0 when there is a window
	 * (as MODIFY WINDOW's ON EXCEPTION decides), 1 when there is none.
	 */
	public BaseGUIWindow inquireWindow(ICobolVar h, ICobolVar status) {
		return inquireWindowStatus(inquireWindow(h), status);
	}

	public BaseGUIWindow inquireWindowStatus(ICobolVar status) {
		return inquireWindowStatus(inquireWindow(), status);
	}

	private BaseGUIWindow inquireWindowStatus(BaseGUIWindow w, ICobolVar status) {
		status.set(w instanceof NullWindow ? 1 : 0);
		return w;
	}

	/**
	 * DISPLAY title UPON GLOBAL TITLE: the title of the main window; UPON FLOATING WINDOW [h]
	 * TITLE: of the window of h (of the current window), as MODIFY WINDOW's TITLE.
	 */
	public void displayTitle(String upon, ICobolVar title) {
		BaseGUIWindow w = "GLOBAL".equals(upon) ? searchMainWindow() : inquireWindow();
		if (w != null)
			w.modifyTitle(title);
	}

	public void displayTitle(String upon, ICobolVar title, ICobolVar h) {
		inquireWindow(h).modifyTitle(title);
	}

	/** DESTROY h: the window, control, menu or font goes away; the item is set to zero. */
	public void destroy(ICobolVar h) {
		Object o = com.veltera.rts.UserHandles.getId(h.toint());
		BaseGUIControl c = getHandleControl(h);
		if (!(c instanceof NullWindow))
			c.destroy();
		else if (o instanceof FontCmp)
			((FontCmp) o).destroy();
		if (o != null)
			com.veltera.rts.UserHandles.free(o);
		h.set(0);
	}

	/**
	 * CLOSE WINDOW h: the window of the handle goes, as DESTROY h; a sub-window gives back what
	 * was under it on the character screen, unless noDisplay (WITH NO DISPLAY).
	 */
	public void close(ICobolVar h, boolean noDisplay) {
		BaseGUIControl c = getHandleControl(h);
		if (c instanceof SubWindow)
			((SubWindow) c).close(noDisplay);
		destroy(h);
	}

	public void close(ICobolVar h) {
		close(h, false);
	}

	/**
	 * CLOSE WINDOW with no handle: the current sub-window (the one opened last) closes as CLOSE
	 * WINDOW h of its handle; with none open, nothing does.
	 */
	public void close() {
		SubWindow w = currentSubWindow;
		if (w != null) {
			w.close(false);
			w.destroy();
			com.veltera.rts.UserHandles.free(w);
		}
	}

	/**
	 * CLOSE POP-UP wcb, DISPLAY wcb CONTROL "WINDOW-REMOVE": the sub-window whose handle the
	 * window control block's first item holds (SubWindow.setWCB) closes as CLOSE WINDOW h.
	 */
	public void closePopup(ICobolVar wcb) {
		close((ICobolVar) wcb.getChildren().nextElement());
	}

	/** DESTROY ALL CONTROLS: the controls of the current window go away. */
	public void destroyAllControls() {
		DisplayWindow w = getCurrentWindow();
		if (w != null)
			for (BaseGUIControl c : new java.util.ArrayList<BaseGUIControl>(w.getControls()))
				c.destroy();
	}
}
