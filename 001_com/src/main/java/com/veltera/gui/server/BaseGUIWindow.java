package com.veltera.gui.server;

import com.veltera.gui.Events;
import com.veltera.gui.ParamElementInt;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A window of a COBOL screen: a control that holds other controls. The client window (the peer)
 * sends the events of the window and of its controls here; an ACCEPT waits for the one that ends
 * it (a termination key, or an exception: a push button, a menu item, an exception key, a
 * close request).
 */
public abstract class BaseGUIWindow extends BaseGUIControl implements Events {

	/** Record types of the client's events (see RemoteRecordAccept). */
	static final int RT_TERMINATION = 3;
	static final int RT_EXCEPTION = 4;
	static final int RT_WINDOW = 21;

	protected RemoteContainer peer;
	protected final List<BaseGUIControl> controls = new ArrayList<BaseGUIControl>();
	private final LinkedList<RemoteRecordAccept> eventQueue = new LinkedList<RemoteRecordAccept>();
	/** The control each queued event came from (null: the window itself), in the same order. */
	private final LinkedList<BaseGUIControl> eventSources = new LinkedList<BaseGUIControl>();
	/** Where the client sends the window's events: the window itself. */
	protected Events events = this;
	/** The last event that ended an ACCEPT on this window, and the control it came from. */
	private RemoteRecordAccept lastEvent;
	private BaseGUIControl lastSource;

	protected BaseGUIWindow() {
	}

	public BaseGUIWindow(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
	}

	public RemoteContainer getPeer() {
		return peer;
	}

	public CobolGUIEnvironment getEnv() {
		return statusEnv;
	}

	/** INQUIRE on the window's controls answers from what the program set (W$FLUSH 256). */
	private boolean inquireBuffered;

	public boolean isInquireBuffered() {
		return inquireBuffered;
	}

	void setInquireBuffered(boolean b) {
		inquireBuffered = b;
	}

	/** The width of a cell of the window in pixels, 0 when it is not open. */
	public float getCellWidth() {
		try {
			return peer != null ? peer.getCellWidth() : 0;
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
			return 0;
		}
	}

	/** The height of a cell (a line) of the window in pixels, 0 when it is not open. */
	public float getCellHeight() {
		try {
			return peer != null ? peer.getCellHeight() : 0;
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
			return 0;
		}
	}

	void addControl(BaseGUIControl c) {
		if (!controls.contains(c))
			controls.add(c);
	}

	void removeControl(BaseGUIControl c) {
		controls.remove(c);
	}

	public List<BaseGUIControl> getControls() {
		return controls;
	}

	/** A batch of commands for the client window. */
	void sendParams(ParamVector pv) {
		if (peer == null || destroyed)
			return;
		try {
			peer.sendParams(pv);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	// Events from the client

	public int fireevent(RemoteRecordAccept r) {
		return fireevent(r, null);
	}

	/** An event of the control source (null: of the window) for the ACCEPT on the window. */
	protected int fireevent(RemoteRecordAccept r, BaseGUIControl source) {
		synchronized (eventQueue) {
			eventQueue.add(r);
			eventSources.add(source);
			eventQueue.notifyAll();
		}
		return 0;
	}

	public int fireJavaBeanEvent(int eventID, RemoteRecordAccept r) {
		return fireevent(r);
	}

	/**
	 * An event of the control whose server id is screenHandle. A new value the user chose (record
	 * type 16, the value in event data 1: a tab) goes to the control, which raises its own event
	 * (a tab control's ends the ACCEPT with 96) and shows the value; other events go to the
	 * window.
	 */
	public int controlfireevent(int screenHandle, RemoteRecordAccept r) {
		BaseGUIControl c = r.getRecordType() == 16 && statusEnv != null
				? statusEnv.getControl(screenHandle) : null;
		if (c != null && c.getParentWindow() == this && c.controlClicked(new CobolRecordAccept(16,
				0, r.getKeyStatus(), c, (short) screenHandle, r.getEventData1(), false, false,
				false)) != null) {
			try {
				c.controlPeersetValue(String.valueOf(r.getEventData1()));
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
			RemoteRecordAccept e = raised;
			raised = null;
			if (e != null)
				fireevent(e, c);
			return 0;
		}
		return fireevent(r, screenHandle > 0 && statusEnv != null ? statusEnv.getControl(screenHandle) : null);
	}

	public void finalize() {
	}

	public void unexport() {
	}

	/**
	 * ACCEPT on the window: its controls take input (the focus goes to the first input field,
	 * or to the control given), and the call returns the key status of the event that ends it:
	 * the termination key (13 for Enter) or the exception value (a push button's). The input
	 * fields' items then hold what the user typed. A timeout (hundredths of a second, 0 for
	 * none) ends it with key status 99.
	 */
	public int accept(BaseGUIControl focus, long timeout) {
		if (focus == null)
			for (BaseGUIControl c : controls)
				if (c.isInputField() && (acceptFields == null || acceptFields.contains(c))) {
					focus = c;
					break;
				}
		// a field of the character screen takes input in the ACCEPT of its own only: the others
		// stay shown, and keep their items
		List<BaseGUIControl> fields = acceptFields;
		acceptFields = null;
		if (fields != null)
			for (BaseGUIControl c : controls)
				if (c instanceof TerminalEmulation && c.isInputField())
					c.setProp("ENABLED", fields.contains(c) ? "1" : "0");
		ParamVector pv = new ParamVector();
		pv.add(new ParamElementInt(ParamsValues.ACCEPT, focus != null ? focus.getTheObjectId() : 0));
		sendParams(pv);
		activeControl = focus;
		setActiveAccept(true);
		String keys;
		synchronized (typeAhead) {
			keys = typeAhead.toString();
			typeAhead.setLength(0);
		}
		if (keys.length() > 0)
			sendKeys(keys);
		RemoteRecordAccept r = null;
		BaseGUIControl source = null;
		long end = timeout > 0 ? System.currentTimeMillis() + timeout * 10 : 0;
		try {
			while (r == null) {
				RemoteRecordAccept e;
				synchronized (eventQueue) {
					while (eventQueue.isEmpty()) {
						long wait = end == 0 ? 0 : end - System.currentTimeMillis();
						if (end != 0 && wait <= 0)
							break;
						eventQueue.wait(wait);
					}
					if (eventQueue.isEmpty())
						break;
					e = eventQueue.removeFirst();
					source = eventSources.removeFirst();
				}
				// a close request (record 21 with WINDOW_CLOSING, as each client sends it): the
				// event CMD-CLOSE (1) ends the ACCEPT with W-EVENT (96); the AWT window's other
				// records 21 (activated, iconified) are no events of the program
				boolean window = e.getRecordType() == RT_WINDOW;
				if (window && e.getKeyStatus() == 201)
					e = new RemoteRecordAccept(RT_WINDOW, 96, 1, false, true, false);
				// an event (not a key) runs the EVENT PROCEDURE of its control (of the window
				// for its own events) with EVENT STATUS set, then goes on as without one
				ProcedureObject p = (source != null ? source : this).eventProc;
				if (p != null && e.getEventType() != 0 && (!window || e.getKeyStatus() == 96)) {
					new CobolRecordAccept(e.getRecordType(), e.getKeyStatus(), e.getEventType(),
							this instanceof DisplayWindow ? (DisplayWindow) this : null, source,
							e.getEventData1(), e.getEventData2(), false, false, false)
							.setEventStatus(p.getEventStatus());
					// EVENT OBJECT and EVENT SOURCE: a java bean's event and control, none of another
					if (p.getProgram() instanceof BeanContainer) {
						((BeanContainer) p.getProgram()).setEventObject(e.getEventObject());
						((BeanContainer) p.getProgram()).setEventSource(
								source instanceof CobolGUIJavaBean ? (CobolGUIJavaBean) source : null);
					}
					p.perform();
				}
				if (e.getTerminationGenerates() || e.getExceptionGenerates()
						|| e.getRecordType() == RT_TERMINATION
						|| e.getRecordType() == RT_EXCEPTION)
					r = e;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		setActiveAccept(false);
		pv = new ParamVector();
		pv.add(new ParamElementInt(ParamsValues.END_ACCEPT, 0));
		sendParams(pv);
		for (BaseGUIControl c : new ArrayList<BaseGUIControl>(controls))
			if (fields == null || !(c instanceof TerminalEmulation) || fields.contains(c))
				c.acceptEnded();
		lastEvent = r;
		lastSource = r != null ? source : null;
		if (r != null && r.getMouseInfo() != null && statusEnv != null)
			statusEnv.setLastMouseStatus(r.getMouseInfo());
		return r != null ? r.getKeyStatus() : 99;
	}

	/** The fields of the character screen the next ACCEPT takes input in; null: all. */
	List<BaseGUIControl> acceptFields;

	/** The event that ended the last ACCEPT, null after a timeout. */
	public RemoteRecordAccept getLastEvent() {
		return lastEvent;
	}

	/** The control the last event came from, null for the window itself. */
	BaseGUIControl getLastSource() {
		return lastSource;
	}

	public void destroy() {
		if (destroyed)
			return;
		for (BaseGUIControl c : new ArrayList<BaseGUIControl>(controls))
			c.destroy();
		destroyed = true;
		try {
			if (peer != null)
				peer.destroy();
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		if (statusEnv != null)
			statusEnv.windowDestroyed(this);
	}

	// The window side of the control API

	/** The client window of a window that has no peer of its own (a tool bar's). */
	protected RemoteContainer controlPeer;
	/** The commands gathered for the client window, sent together; null when none are. */
	protected ParamVector paramCSWindow;
	/** The commands queued for the window until the next send. */
	private final ParamVector queued = new ParamVector();
	protected final Object queueParamCSWindow = queued;
	/** Server ids of the controls destroyed since the last send. */
	protected java.util.Vector delserveridvect = new java.util.Vector();
	/** The controls (and tool bars) shown in the window. */
	protected com.veltera.gui.LocLinkedList childGraphics = new com.veltera.gui.LocLinkedList();
	/** True while an ACCEPT on the window runs. */
	private boolean activeAccept;
	private BaseGUIControl activeControl;
	private CobolRecordAccept event;
	private CobolRecordAccept threadWaiting;
	/** CONTROL KEY: the item of the window's control key, and its value. */
	private ICobolVar controlKey;
	private int controlKeyValue;

	public ParamVector getParamCSWindow() {
		if (paramCSWindow == null)
			paramCSWindow = new ParamVector();
		return paramCSWindow;
	}

	public ParamVector getQueued() {
		return queued;
	}

	/** The commands are queued for the next send to the client window. */
	public void enqueueParams(ParamVector command) {
		if (command == null)
			return;
		synchronized (queued) {
			queued.addAll(command);
		}
	}

	/** A window is buffered when its commands wait for the next ACCEPT: none in this build. */
	protected boolean isBufferedWindowType() {
		return false;
	}

	public int setServerId(BaseGUIControl c) {
		return statusEnv.setServerId(c);
	}

	public void delServerId(int id) {
		statusEnv.delServerId(id);
	}

	/** Closes the window; the commands that remove it go into command_table. */
	public void destroy(ParamVector command_table, int parentId) {
		destroy();
	}

	public void setActiveAccept(boolean b) {
		activeAccept = b;
	}

	public boolean getActiveAccept() {
		return activeAccept;
	}

	/** The control the last ACCEPT gave the focus to, null for none. */
	public BaseGUIControl getActiveControl() {
		return activeControl;
	}

	void setEvent(CobolRecordAccept e) {
		event = e;
	}

	CobolRecordAccept getEvent() {
		return event;
	}

	public boolean isThreadWaiting() {
		return threadWaiting != null;
	}

	public void setThreadWaiting(CobolRecordAccept r) {
		threadWaiting = r;
	}

	public ICobolVar getControlKey() {
		return controlKey;
	}

	public int getControlKeyValue() {
		return controlKeyValue;
	}

	protected int setControlKeyValue(int v) {
		controlKeyValue = v;
		if (controlKey != null)
			controlKey.set(v);
		return v;
	}

	public java.util.Vector getDelserveridvect() {
		return delserveridvect;
	}

	// The attributes of a compiled DISPLAY ... WINDOW that follow MODAL in its chain; a kind of
	// window that has none of them keeps them as given.

	/** MODAL: windows of this kind are not modal. */
	public BaseGUIWindow setModal(boolean b) {
		return this;
	}

	public BaseGUIWindow setTitleBar(boolean b) {
		return this;
	}

	public BaseGUIWindow setResizable(boolean b) {
		return this;
	}

	public BaseGUIWindow setWindowProperty(String name, ICobolVar value) {
		super.setWindowProperty(name, value);
		return this;
	}

	public BaseGUIWindow setStyle(String styleName) {
		super.setStyle(styleName);
		return this;
	}

	/** POP-UP MENU: windows of this kind have none. */
	public BaseGUIWindow setPopupMenu(ICobolVar menu) {
		return this;
	}

	// The attributes that come before MODAL in the chain (LINES, SIZE, TITLE, COLOR, BOXED,
	// SHADOW) keep it a window.

	public BaseGUIWindow setSize(float lines, float size) {
		super.setSize(lines, size);
		return this;
	}

	public BaseGUIWindow setTitle(ICobolVar title) {
		super.setTitle(title);
		return this;
	}

	public BaseGUIWindow setTitlePosition(int position) {
		super.setTitlePosition(position);
		return this;
	}

	public BaseGUIWindow setColor(int c) {
		super.setColor(c);
		return this;
	}

	public BaseGUIWindow setBoxed(boolean b) {
		super.setBoxed(b);
		return this;
	}

	public BaseGUIWindow setShadow(boolean b) {
		super.setShadow(b);
		return this;
	}

	// AUTO-RESIZE, AUTO-MINIMIZE, USER-COLORS, USER-GRAY, USER-WHITE and CELL SIZE, HEIGHT,
	// WIDTH: kept on the window; the window opened gives its client what it acts on.
	protected boolean autoResize, autoMinimize, userColors, userGray, userWhite;
	/** CELL WIDTH, HEIGHT in pixels (0: the font's cells). */
	protected float cellWidthSet, cellHeightSet;
	/** CELL ... = control (ENTRY-FIELD, LABEL) [font] [SEPARATE, OVERLAPPED]. */
	protected String cellControl, cellMode;
	protected ICobolVar cellFont;

	public BaseGUIWindow setAutoResize(boolean b) {
		autoResize = b;
		return this;
	}

	public BaseGUIWindow setAutoMinimize(boolean b) {
		autoMinimize = b;
		return this;
	}

	public BaseGUIWindow setUserColors(boolean b) {
		userColors = b;
		return this;
	}

	public BaseGUIWindow setUserGray(boolean b) {
		userGray = b;
		return this;
	}

	public BaseGUIWindow setUserWhite(boolean b) {
		userWhite = b;
		return this;
	}

	public BaseGUIWindow setCellSize(ICobolVar n) {
		return setCellWidth(n).setCellHeight(n);
	}

	public BaseGUIWindow setCellHeight(ICobolVar n) {
		cellHeightSet = n.tofloat();
		return this;
	}

	public BaseGUIWindow setCellWidth(ICobolVar n) {
		cellWidthSet = n.tofloat();
		return this;
	}

	public BaseGUIWindow setCellSize(String control, ICobolVar font, String mode) {
		cellControl = control;
		cellFont = font;
		cellMode = mode;
		return this;
	}

	public BaseGUIWindow setCellSize(String control, ICobolVar font) {
		return setCellSize(control, font, null);
	}

	public BaseGUIWindow setCellHeight(String control, ICobolVar font, String mode) {
		return setCellSize(control, font, mode);
	}

	public BaseGUIWindow setCellHeight(String control, ICobolVar font) {
		return setCellSize(control, font, null);
	}

	public BaseGUIWindow setCellWidth(String control, ICobolVar font, String mode) {
		return setCellSize(control, font, mode);
	}

	public BaseGUIWindow setCellWidth(String control, ICobolVar font) {
		return setCellSize(control, font, null);
	}

	public BaseGUIWindow setEventProc(com.veltera.rts.VelteraModule prog, int start, int end,
			ICobolVar eventStatus) {
		super.setEventProc(prog, start, end, eventStatus);
		return this;
	}

	// MODIFY WINDOW h ... and INQUIRE WINDOW h ... of a compiled program (env.modifyWindow(h),
	// env.inquireWindow(h)): each phrase does what it does in MODIFY h (INQUIRE h), or as the
	// clause of the DISPLAY, and keeps it a window.

	public BaseGUIWindow modifyTitle(ICobolVar title) {
		super.modifyTitle(title);
		return this;
	}

	public BaseGUIWindow modifyAtLine(float line) {
		super.modifyAtLine(line);
		return this;
	}

	public BaseGUIWindow modifyAtColumn(float col) {
		super.modifyAtColumn(col);
		return this;
	}

	/** AT LLCC, LLLCCC (an item's digits, or a literal's): LINE, then COL. */
	public BaseGUIWindow modifyAt(ICobolVar at) {
		return modifyAt(at.ieval().toString());
	}

	private BaseGUIWindow modifyAt(String at) {
		return modifyLocationAt(at, false, true);
	}

	/** MODIFY h AT of the window's handle: the window goes there, as MODIFY WINDOW h AT. */
	public BaseGUIWindow modifyLocationAt(String at, boolean inPixel, boolean inCell) {
		setLocationAt(at, inPixel, inCell);
		return modifyAtLine(getAtLine()).modifyAtColumn(getAtColumn());
	}

	/** SCREEN LINE, SCREEN COLUMN: the window's place on the screen, in its own cells from 1. */
	public BaseGUIWindow modifyScreenLineColumn(float line, float column) {
		com.veltera.gui.ParamElementWindowLocation pwl = new com.veltera.gui.ParamElementWindowLocation();
		pwl.changescreenlc = true;
		if (line != -99999)
			pwl.screenline = (line - 1) * getCellHeight();
		if (column != -99999)
			pwl.screencolumn = (column - 1) * getCellWidth();
		ParamVector pv = new ParamVector();
		pv.add(pwl);
		sendParams(pv);
		return this;
	}

	public BaseGUIWindow modifyScreenLine(float line) {
		return modifyScreenLineColumn(line, -99999);
	}

	public BaseGUIWindow modifyScreenColumn(float column) {
		return modifyScreenLineColumn(-99999, column);
	}

	/** SCREEN LINE, SCREEN COLUMN of the DISPLAY (-99999: none): as MODIFY's, as the window opens. */
	protected float screenLine = -99999, screenColumn = -99999;

	public BaseGUIWindow setScreenLineColumn(float line, float column) {
		screenLine = line;
		screenColumn = column;
		return this;
	}

	public BaseGUIWindow setScreenLine(float line) {
		return setScreenLineColumn(line, screenColumn);
	}

	public BaseGUIWindow setScreenColumn(float column) {
		return setScreenLineColumn(screenLine, column);
	}

	/** LINES and SIZE, LINES, SIZE: as MODIFY h's, in cells. */
	public BaseGUIWindow modifySize(float lines, float size) {
		return modifyLines(lines).modifySizes(size);
	}

	public BaseGUIWindow modifyLines(float lines) {
		modifyLines(lines, true, false);
		return this;
	}

	public BaseGUIWindow modifySizes(float size) {
		modifySizes(size, true, false);
		return this;
	}

	/** MIN-LINES, MAX-LINES, MIN-SIZE, MAX-SIZE: how far the user can size the window, in cells. */
	public BaseGUIWindow modifyMinLines(float n) {
		minLines = Math.round(n);
		try {
			if (peer != null)
				peer.setMinLines(Math.round(n));
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	public BaseGUIWindow modifyMaxLines(float n) {
		maxLines = Math.round(n);
		try {
			if (peer != null)
				peer.setMaxLines(Math.round(n));
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	public BaseGUIWindow modifyMinSize(float n) {
		minSize = Math.round(n);
		try {
			if (peer != null)
				peer.setMinSize(Math.round(n));
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	public BaseGUIWindow modifyMaxSize(float n) {
		maxSize = Math.round(n);
		try {
			if (peer != null)
				peer.setMaxSize(Math.round(n));
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	/** The DISPLAY's MIN-LINES, MAX-LINES, MIN-SIZE, MAX-SIZE (0: none), as MODIFY's as the window opens. */
	protected int minLines, maxLines, minSize, maxSize;

	public BaseGUIWindow setMinLines(ICobolVar n) {
		minLines = n.toint();
		return this;
	}

	public BaseGUIWindow setMaxLines(ICobolVar n) {
		maxLines = n.toint();
		return this;
	}

	public BaseGUIWindow setMinSize(ICobolVar n) {
		minSize = n.toint();
		return this;
	}

	public BaseGUIWindow setMaxSize(ICobolVar n) {
		maxSize = n.toint();
		return this;
	}

	/** ACTION: the client window acts (ACTION-MINIMIZE, ACTION-CLOSE ...). */
	public BaseGUIWindow modifyAction(float action) {
		this.action = action;
		try {
			if (peer != null)
				peer.setAction(action);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	public BaseGUIWindow modifyAction(ICobolVar action) {
		return modifyAction(action.tofloat());
	}

	/** The DISPLAY's ACTION (0: none): as MODIFY's as the window opens. */
	protected float action;

	public BaseGUIWindow setAction(ICobolVar action) {
		this.action = action.tofloat();
		return this;
	}

	/**
	 * LABEL-OFFSET, WITH SYSTEM MENU of the DISPLAY: the client window gets them as it opens; WITH
	 * NO WRAP, WITH NO SCROLL, BUFFERIZABLE, CONTROLS UNCROPPED: kept on the window (the windows of
	 * this build send their commands as they come, see isBufferedWindowType).
	 */
	protected int labelOffset, bufferizable;
	protected boolean withSystemMenu, withNoWrap, withNoScroll, controlsUncropped;

	public BaseGUIWindow setLabelOffset(ICobolVar offset) {
		labelOffset = offset.toint();
		return this;
	}

	/** MODIFY h MIN-LINES, MAX-LINES, MIN-SIZE, MAX-SIZE, LABEL-OFFSET of the window's handle: as MODIFY WINDOW h's. */
	public BaseGUIControl modifyProp(String name, ICobolVar value) {
		switch (name == null ? "" : name.trim().toUpperCase()) {
		case "MIN-LINES":
			return modifyMinLines(value.tofloat());
		case "MAX-LINES":
			return modifyMaxLines(value.tofloat());
		case "MIN-SIZE":
			return modifyMinSize(value.tofloat());
		case "MAX-SIZE":
			return modifyMaxSize(value.tofloat());
		case "LABEL-OFFSET":
			labelOffset = value.toint();
			try {
				if (peer != null)
					peer.setLabelOffset(labelOffset);
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
			return this;
		default:
			return super.modifyProp(name, value);
		}
	}

	/** INQUIRE ... MIN-LINES, MAX-LINES, MIN-SIZE, MAX-SIZE, ACTION, LABEL-OFFSET: as kept. */
	public String getProp(String name) {
		switch (name == null ? "" : name.trim().toUpperCase()) {
		case "MIN-LINES":
			return String.valueOf(minLines);
		case "MAX-LINES":
			return String.valueOf(maxLines);
		case "MIN-SIZE":
			return String.valueOf(minSize);
		case "MAX-SIZE":
			return String.valueOf(maxSize);
		case "ACTION":
			return String.valueOf(Math.round(action));
		case "LABEL-OFFSET":
			return String.valueOf(labelOffset);
		default:
			return super.getProp(name);
		}
	}

	public BaseGUIWindow setWithSystemMenu(boolean b) {
		withSystemMenu = b;
		return this;
	}

	public BaseGUIWindow setWithNoWrap(boolean b) {
		withNoWrap = b;
		return this;
	}

	public BaseGUIWindow setWithNoScroll(boolean b) {
		withNoScroll = b;
		return this;
	}

	public BaseGUIWindow setBufferizable(ICobolVar v) {
		bufferizable = v.toint();
		return this;
	}

	public BaseGUIWindow setControlsUncropped(boolean b) {
		controlsUncropped = b;
		return this;
	}

	/** CONTROL VALUE: the window's control key value (setControlKeyValue); one not a number, none. */
	public BaseGUIWindow setControlValue(String v) {
		try {
			setControlKeyValue(new java.math.BigDecimal(v.trim()).intValue());
		} catch (NumberFormatException e) {
		}
		return this;
	}

	/** LINK TO THREAD, BIND TO THREAD: the window is the thread's; it goes when the thread ends. */
	public BaseGUIWindow setLinkToThread() {
		com.veltera.rts.Factory.getCurrentMonitor().addObjToFinalize(this::destroy);
		return this;
	}

	public BaseGUIWindow setBindToThread() {
		return setLinkToThread();
	}

	/** HANDLE, AT, LINE, COL (and LINES, SIZE by an item) of the DISPLAY keep it a window. */
	public BaseGUIWindow setHandle(ICobolVar handle) {
		super.setHandle(handle);
		return this;
	}

	/** POP-UP AREA IS item of a sub-window: its handle goes to the item (CLOSE WINDOW item gives back what was under it). */
	public BaseGUIWindow setPopupArea(ICobolVar area) {
		vmanager = area;
		return this;
	}

	public BaseGUIWindow setLocationAt(String at, boolean inPixel, boolean inCell) {
		super.setLocationAt(at, inPixel, inCell);
		return this;
	}

	public BaseGUIWindow setLocationAt(com.veltera.rts.CobValue at) {
		super.setLocationAt(at);
		return this;
	}

	public BaseGUIWindow setAtLine(float line) {
		super.setAtLine(line);
		return this;
	}

	public BaseGUIWindow setAtColumn(float col) {
		super.setAtColumn(col);
		return this;
	}

	public BaseGUIWindow setAtLine(com.veltera.rts.CobValue line) {
		super.setAtLine(line);
		return this;
	}

	public BaseGUIWindow setAtColumn(com.veltera.rts.CobValue col) {
		super.setAtColumn(col);
		return this;
	}

	public BaseGUIWindow setLines(ICobolVar lines) {
		super.setLines(lines);
		return this;
	}

	public BaseGUIWindow setSizes(ICobolVar size) {
		super.setSizes(size);
		return this;
	}

	/** MASS-UPDATE: kept for INQUIRE; the client draws the changes as they come. */
	private int massUpdate;

	public BaseGUIWindow modifyMassUpdate(ICobolVar v) {
		massUpdate = v.toint();
		return this;
	}

	public BaseGUIWindow getMassUpdate(ICobolVar into) {
		into.set(massUpdate);
		return this;
	}

	/** A property of the window by name (GRADIENT-COLOR-1 ...): as the DISPLAY's, and to the client. */
	public BaseGUIWindow modifyWindowProperty(String name, ICobolVar value) {
		setWindowProperty(name, value);
		try {
			if (peer != null)
				peer.setWindowProperty(name, ScreenUtility.rightTrim(value.toString()));
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	public BaseGUIWindow getWindowProperty(String name, ICobolVar into) {
		try {
			String v = peer != null ? peer.getWindowProperty(name) : null;
			into.set(v != null ? v : "");
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	public BaseGUIWindow modifyVisible(boolean b) {
		super.modifyVisible(b);
		return this;
	}

	public BaseGUIWindow modifyVisible(ICobolVar v) {
		return modifyVisible(v.toint() != 0);
	}

	public BaseGUIWindow modifyEnabled(boolean b) {
		super.modifyEnabled(b);
		return this;
	}

	public BaseGUIWindow modifyEnabled(ICobolVar v) {
		return modifyEnabled(v.toint() != 0);
	}

	public BaseGUIWindow modifyToolTipText(ICobolVar text) {
		super.modifyToolTipText(text);
		return this;
	}

	public BaseGUIWindow modifyEventProc(com.veltera.rts.VelteraModule prog, int start, int end,
			ICobolVar eventStatus) {
		super.modifyEventProc(prog, start, end, eventStatus);
		return this;
	}

	public BaseGUIWindow modifyEventProc(com.veltera.rts.VelteraModule prog, int start, int end) {
		super.modifyEventProc(prog, start, end);
		return this;
	}

	public BaseGUIWindow unsetStyle(String styleName) {
		super.unsetStyle(styleName);
		return this;
	}

	public BaseGUIWindow getTitle(ICobolVar into) {
		super.getTitle(into);
		return this;
	}

	public BaseGUIWindow getVisible(ICobolVar into) {
		super.getVisible(into);
		return this;
	}

	public BaseGUIWindow getAtLine(ICobolVar into) {
		super.getAtLine(into);
		return this;
	}

	public BaseGUIWindow getAtColumn(ICobolVar into) {
		super.getAtColumn(into);
		return this;
	}

	/** INQUIRE WINDOW ... SIZE IN, LINES IN: as INQUIRE h's, in cells. */
	public BaseGUIWindow getColumns(ICobolVar into) {
		getSizes(into, true, false);
		return this;
	}

	public BaseGUIWindow getLines(ICobolVar into) {
		getLines(into, true, false);
		return this;
	}

	/** SCREEN LINE IN, SCREEN COLUMN IN: where the window is on the screen, in its cells from 1. */
	public BaseGUIWindow getScreenLine(ICobolVar into) {
		try {
			if (peer != null && getCellHeight() > 0)
				into.set(Math.round(peer.getMainBounds().y / getCellHeight()) + 1);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	public BaseGUIWindow getScreenColumn(ICobolVar into) {
		try {
			if (peer != null && getCellWidth() > 0)
				into.set(Math.round(peer.getMainBounds().x / getCellWidth()) + 1);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	public BaseGUIWindow getToolTipText(ICobolVar into) {
		into.set(getProp("HINT"));
		return this;
	}

	/** The event a control raised in controlClicked, fired once the control holds its value. */
	private RemoteRecordAccept raised;

	/**
	 * An event a control of the window raised (a tab chosen, say) goes to the window as the one
	 * that ends the ACCEPT (controlfireevent fires it after the control has taken the value);
	 * the record is returned.
	 */
	public CobolRecordAccept tubo(int what, BaseGUIControl focus, boolean exception,
			CobolRecordAccept r, int keyStatus, boolean b1, boolean b2) {
		setEvent(r);
		raised = new RemoteRecordAccept(r.getRecordType(), keyStatus, r.getEventType(),
				r.getEventData1(), r.getEventData2(), false, exception, false);
		return r;
	}

	/** Keys W$KEYBUF typed while no ACCEPT ran on the window: the next ACCEPT takes them. */
	private final StringBuilder typeAhead = new StringBuilder();

	/**
	 * W$KEYBUF TYPE: the keys go to the control that has the focus in the ACCEPT running on the
	 * window, or in the next one; 1 when they are (or will be) typed, 0 when the client can't.
	 */
	public int typeKeys(String keys) {
		if (!getActiveAccept()) {
			synchronized (typeAhead) {
				typeAhead.append(keys);
			}
			return 1;
		}
		return sendKeys(keys);
	}

	private int sendKeys(String keys) {
		try {
			com.veltera.gui.GuiFactory gf = ScreenUtility.getGuiFactory();
			return gf == null ? 0
					: Integer.parseInt(gf.keybuf(1, new String[] { String.valueOf(getTheObjectId()), keys }));
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
			return 0;
		}
	}
}
