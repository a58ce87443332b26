package com.veltera.gui.server;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.CobValue;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.UserHandles;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A control of a COBOL screen as the program sees it. Its peer lives on the GUI client, in the
 * client window of the control's window, and is known there by the object id (the control's
 * handle). The attributes given before the control is displayed travel with its creation; later
 * ones (MODIFY) go to the peer at once.
 */
public abstract class BaseGUIControl implements Cloneable {

	private int theObjectId = -1;
	protected boolean destroyed;

	/** The name of the item the control was declared as, or the word of the control. */
	protected String svarname;
	/** The HANDLE item, set to the control's handle once it is displayed; may be null. */
	protected ICobolVar vmanager;
	protected CobolGUIEnvironment statusEnv;
	/** The window the control is displayed in. */
	protected DisplayWindow parentWindow;
	/** The control the control belongs to (a menu's parent menu), null for none. */
	protected BaseGUIControl parentControl;
	/** The control's id in the run unit (its peer's id on the client). */
	protected int controlPeerServerId = -1;
	/** The control type of the peer (1 label, 2 entry field, 3 push button, 7 list box ...). */
	protected int controlPeerType;
	/** True for controls whose value the ACCEPT reads back into their item. */
	protected boolean isInputField;
	/** True for controls that raise events (push buttons, list boxes ...). */
	protected boolean isEventGenerator;
	/** The item of VALUE or USING: shown by the control, set from it when an ACCEPT ends. */
	protected ICobolVar valueVar;
	protected String strValue;
	protected int exceptionValue;
	protected int terminationValue;
	/** The attributes, by property id, in the order given. */
	private Map<Integer, String> props = new LinkedHashMap<Integer, String>();

	protected BaseGUIControl() {
	}

	public BaseGUIControl(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		this.svarname = svarname;
		this.vmanager = vmanager;
		this.statusEnv = cobolEnv;
	}

	public int getTheObjectId() {
		return theObjectId;
	}

	protected void setTheObjectId(int id) {
		theObjectId = id;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public int getControlType() {
		return controlPeerType;
	}

	public int getControlPeerServerId() {
		return controlPeerServerId;
	}

	public DisplayWindow getParentWindow() {
		return parentWindow;
	}

	public boolean isInputField() {
		return isInputField;
	}

	protected int getExceptionValue() {
		return exceptionValue;
	}

	// Attributes of the declaration (DISPLAY control ... LINE COL SIZE TITLE VALUE ...)

	public BaseGUIControl setLine(float line) {
		if (atLineInPixel) {
			atLineInPixel = false;
			line = inCells(line, false) + 1;
		}
		return setProp("LINE", String.valueOf(line));
	}

	public BaseGUIControl setColumn(float col) {
		if (atColumnInPixel) {
			atColumnInPixel = false;
			col = inCells(col, true) + 1;
		}
		return setProp("COLUMN", String.valueOf(col));
	}

	/**
	 * A place or size given in PIXELS, in cells of the window (width: of a column); the caller
	 * takes its flag off, so that the next one given is in cells.
	 */
	private float inCells(float pixels, boolean width) {
		BaseGUIWindow w = parentWindow != null ? parentWindow : statusEnv.getGlobActiveWindow();
		float cell = w == null ? 0 : width ? w.getCellWidth() : w.getCellHeight();
		return cell > 0 ? pixels / cell : pixels;
	}

	public BaseGUIControl setSize(float size) {
		if (sizesInPixel) {
			sizesInPixel = false;
			size = inCells(size, true);
		}
		sizes = size;
		return setProp("SIZE", String.valueOf(size));
	}

	/** LINES ... SIZE ... of a compiled DISPLAY: the height, then the width. */
	public BaseGUIControl setSize(float lines, float size) {
		setSize(size);
		return setLines(lines);
	}

	/** SIZE or LINES given by an item, or in cells or pixels. */
	public BaseGUIControl setSizes(ICobolVar size) {
		return setSize(size.tofloat());
	}

	public BaseGUIControl setSizes(ICobolVar size, boolean inCell, boolean inPixel) {
		return setSizes(size.tofloat(), inCell, inPixel);
	}

	public BaseGUIControl setSizes(float size, boolean inCell, boolean inPixel) {
		sizesInPixel = inPixel;
		return setSize(size);
	}

	public BaseGUIControl setLines(ICobolVar lines) {
		return setLines(lines.tofloat());
	}

	public BaseGUIControl setLines(ICobolVar lines, boolean inCell, boolean inPixel) {
		return setLines(lines.tofloat(), inCell, inPixel);
	}

	public BaseGUIControl setLines(float lines, boolean inCell, boolean inPixel) {
		linesInPixel = inPixel;
		return setLines(lines);
	}

	/** SIZE of the control, in cells; 0 when none was given. */
	protected float sizes;

	public float getSizes() {
		return sizes;
	}

	public BaseGUIControl setLines(float lines) {
		if (linesInPixel) {
			linesInPixel = false;
			lines = inCells(lines, false);
		}
		return setProp("LINES", String.valueOf(lines));
	}

	public BaseGUIControl setTitle(String title) {
		return setProp("TITLE", ScreenUtility.rightTrim(title));
	}

	public BaseGUIControl setExceptionValue(int value) {
		exceptionValue = value;
		return setProp("EXCEPTION-VALUE", String.valueOf(value));
	}

	public BaseGUIControl setTerminationValue(int value) {
		terminationValue = value;
		return setProp("TERMINATION-VALUE", String.valueOf(value));
	}

	/** ID: the control's id, which EVENT-CONTROL-ID receives with its events. */
	protected int controlId;

	public BaseGUIControl setId(float id) {
		controlId = (int) id;
		return this;
	}

	public BaseGUIControl setId(ICobolVar id) {
		return setId(id.tofloat());
	}

	public BaseGUIControl getId(ICobolVar into) {
		into.set(controlId);
		return this;
	}

	/** EVENT PROCEDURE: the paragraphs run on an event of the control; null for none. */
	protected ProcedureObject eventProc;

	public BaseGUIControl setEventProc(com.veltera.rts.VelteraModule prog, int start, int end,
			ICobolVar eventStatus) {
		eventProc = prog == null ? null : new ProcedureObject(prog, start, end, eventStatus);
		return this;
	}

	/** EVENT PROCEDURE NULL. */
	public BaseGUIControl setEventProc(com.veltera.rts.VelteraModule prog, int start, int end) {
		return setEventProc(prog, start, end, null);
	}

	public BaseGUIControl modifyEventProc(com.veltera.rts.VelteraModule prog, int start, int end,
			ICobolVar eventStatus) {
		return setEventProc(prog, start, end, eventStatus);
	}

	public BaseGUIControl modifyEventProc(com.veltera.rts.VelteraModule prog, int start, int end) {
		return setEventProc(prog, start, end, null);
	}

	/** VALUE or USING: the item the control shows and, for an input field, fills. */
	public BaseGUIControl setValue(ICobolVar var) {
		valueVar = var;
		if (var != null) {
			strValue = pictureText(var);
			if (theObjectId > 0 && parentWindow != null && !destroyed)
				try {
					controlPeersetValue(valueText(strValue));
				} catch (IOException e) {
					ScreenUtility.handleIOException(e);
				}
			else {
				// the value given last is the one the peer is made with
				Integer id = ParamsValues.getParamValue("VALUE");
				propElements.removeIf(pe -> id.equals(pe.getRecord()));
				setProp("VALUE", valueText(strValue));
			}
		}
		return this;
	}

	/** The edited PICTURE of a screen entry (or its BLANK WHEN ZERO), null for none. */
	private String picture;
	private boolean blankWhenZero;

	/** PIC of a screen entry: the field shows a numeric item edited by the picture. */
	public BaseGUIControl setPicture(String pic, boolean blankWhenZero) {
		picture = pic;
		this.blankWhenZero = blankWhenZero;
		return valueVar != null ? setValue(valueVar) : this;
	}

	/** The text of the item, edited by the picture of the entry when it has one. */
	protected String pictureText(ICobolVar var) {
		if (picture == null || !(var.ieval() instanceof com.veltera.rts.INumericVar))
			return var.toString();
		int len = 0;
		for (int i = 0; i < picture.length(); i++) {
			char c = Character.toUpperCase(picture.charAt(i));
			if (c == '(') {
				int j = picture.indexOf(')', i);
				len += Integer.parseInt(picture.substring(i + 1, j).trim()) - 1;
				i = j;
			} else if (c != 'V' && c != 'S' && c != 'P')
				len++;
		}
		com.veltera.types.PicNumEdit e = new com.veltera.types.PicNumEdit(new byte[len], 0, len, null,
				null, "", picture, false, blankWhenZero, '$');
		e.set(var.todouble());
		return e.toString();
	}

	/** The text the peer shows for the item's value. */
	protected String valueText(String v) {
		return isInputField ? ScreenUtility.rightTrim(v) : v;
	}

	/**
	 * A property by name: kept for the creation of the peer and, once the peer exists, sent to
	 * it. Unknown names are ignored, as the client would.
	 */
	public BaseGUIControl setProp(String name, String value) {
		return setProp(name, (ICobolVar) com.veltera.rts.Factory.getStrLiteral(value));
	}

	/** DISPLAY ... name value, MODIFY ... name value: the value of an item or literal. */
	public BaseGUIControl setProp(String name, ICobolVar value) {
		Integer id = ParamsValues.getParamValue(name);
		ICobolVar giving = lastPropGiving;
		lastPropGiving = null;
		if (id == null || value == null)
			return this;
		if (theObjectId > 0 && parentWindow != null && !destroyed) {
			// MODIFY ... VALUE: the control shows the value
			if (id.equals(ParamsValues.getParamValue("VALUE")))
				try {
					controlPeersetValue(valueText(value.toString()));
				} catch (IOException e) {
					ScreenUtility.handleIOException(e);
				}
			else {
				String r = componentsetProp(id.intValue(), value, -1, false);
				if (giving != null && r != null)
					giving.set(r);
			}
		} else {
			if (getOperationTime() == 0 && !propmustbeload)
				propmustbeload = checkIfPropMustBeLoad(name);
			setPropLocal(id, value, false, null, null);
			props.put(id, ScreenUtility.rightTrim(value.toString()));
		}
		return this;
	}

	public BaseGUIControl setProp(String name, CobValue value) {
		return value instanceof ICobolVar ? setProp(name, (ICobolVar) value)
				: setProp(name, String.valueOf(value));
	}

	/** MODIFY ... name value: as setProp. */
	public BaseGUIControl modifyProp(String name, ICobolVar value) {
		return setProp(name, value);
	}

	/** MODIFY ... name value GIVING item: the item takes the answer (a new node's handle ...). */
	public BaseGUIControl modifyProp(String name, ICobolVar value, ICobolVar giving) {
		lastPropGiving = giving;
		return setProp(name, value);
	}

	/** h(y, x) of a grid (h(y) of a list ...): the row and column the properties that follow are of. */
	public BaseGUIControl atYX(int[] yx) {
		if (yx.length > 0)
			setProp("Y", String.valueOf(yx[0]));
		if (yx.length > 1)
			setProp("X", String.valueOf(yx[1]));
		return this;
	}

	/** name (v1, v2 ...): a property of several values, given one after the other. */
	public BaseGUIControl setProp(String name, String[] values) {
		Integer id = ParamsValues.getParamValue(name);
		if (id == null)
			return this;
		if (theObjectId > 0 && parentWindow != null && !destroyed)
			componentsetProp(id.intValue(), values, false);
		else
			setPropLocal(id, values, false, null, null);
		return this;
	}

	public BaseGUIControl modifyProp(String name, String[] values) {
		return setProp(name, values);
	}

	/** The end of a MODIFY. */
	public BaseGUIControl endModify() {
		operationTime = 1;
		return this;
	}

	/** INQUIRE: the value of the property as the peer has it ("" when unknown). */
	public String getProp(String name) {
		Integer id = ParamsValues.getParamValue(name);
		if (id == null)
			return "";
		try {
			String s = controlPeergetProp(id.intValue(), null, false);
			return s == null ? "" : s;
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
			return "";
		}
	}

	/** INQUIRE ... VALUE: the value the peer holds now. */
	public String getPeerValue() {
		if (theObjectId > 0 && parentWindow != null && !destroyed) {
			try {
				RemoteContainer rc = parentWindow.getPeer();
				String v = rc != null ? rc.controlgetValue(theObjectId) : null;
				if (v != null)
					return v;
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
		return strValue;
	}

	/** DISPLAY: the control appears in the window; its handle goes to the HANDLE item. */
	public BaseGUIControl display(DisplayWindow win) {
		if (win == null)
			win = parentWindow != null ? parentWindow : statusEnv.getGlobActiveWindow();
		if (win == null)
			throw new IllegalStateException("no window to display " + svarname + " in");
		parentWindow = win;
		ParamVector pv = new ParamVector();
		try {
			display(pv, true, false, true);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		win.sendParams(pv);
		setHandle(this);
		return this;
	}

	/**
	 * The commands that create the control (its properties, styles and value) go into pv: the
	 * batch of the window, or of the container it is added to.
	 */
	public void display(ParamVector pv, boolean create, boolean createOnly, boolean visible)
			throws IOException {
		if (parentWindow == null)
			parentWindow = statusEnv.getGlobActiveWindow();
		if (theObjectId <= 0)
			theObjectId = controlPeerServerId = statusEnv.setServerId(this);
		if (operationTime == 0)
			operationTime = 1;
		// what the control gathered for its peer before it was displayed goes with its creation
		ParamVector queued = paramCS;
		paramCS = pv;
		loadparams = true;
		try {
			initialize();
			pv.add(new ParamElementIntInt(ParamsValues.CONTROL, controlPeerType, theObjectId));
			if (queued != null && queued != pv) {
				pv.addAll(queued);
				queued.clear();
			}
			displaysetProp();
			sendColor();
			if (styleoneset != 0)
				pv.add(new ParamElementString(ParamsValues.getParamValue("STYLE").shortValue(),
						String.valueOf(styleoneset)));
			componentDisplayProp();
			pv.add(new ParamElementIntInt(ParamsValues.END_CONTROL, controlPeerType, theObjectId));
		} finally {
			paramCS = null;
			loadparams = false;
		}
		if (parentWindow != null)
			parentWindow.addControl(this);
	}

	/** COLOR of a graphical control (the character screen's goes by displaysetStyle). */
	private BaseGUIControl sendColor() {
		if (!(this instanceof TerminalEmulation) && color == null
				&& (colorValue != 0 || colorCV != null || theObjectId > 0 && paramCS == null))
			try {
				checkColorVars();
				setProp("COLOR", String.valueOf(colorSent));
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		return this;
	}

	/** The HANDLE item of the control or window, if one was given, gets the handle of c. */
	protected void setHandle(Object c) {
		if (vmanager instanceof com.veltera.types.ObjectVar)
			((com.veltera.types.ObjectVar) vmanager).setId(c);
		else if (vmanager != null)
			vmanager.set(UserHandles.ssetId(c));
	}

	/** INQUIRE ... HANDLE IN item: the item gets the control's handle (the one it was given). */
	public BaseGUIControl getHandle(ICobolVar into) {
		into.set(UserHandles.getUniqueId(this));
		return this;
	}

	/** INQUIRE ... CLASS IN item: the kind of the control. */
	public BaseGUIControl getClassType(ICobolVar into) {
		into.set(getControlType());
		return this;
	}

	/** The ACCEPT is over: an input field's item takes the value the user left in it. */
	void acceptEnded() {
		if (isInputField && valueVar != null) {
			String v = getPeerValue();
			if (v != null) {
				strValue = v;
				valueVar.set(v);
			}
		}
	}

	/** DESTROY: the peer goes away and the handle is freed. */
	public void destroy() {
		if (destroyed)
			return;
		destroyed = true;
		if (parentWindow != null && theObjectId > 0) {
			ParamVector pv = new ParamVector();
			pv.add(new ParamElementIntInt(ParamsValues.DESTROY_CONTROL, controlPeerType,
					theObjectId));
			parentWindow.sendParams(pv);
			parentWindow.removeControl(this);
		}
		if (statusEnv != null && controlPeerServerId > 0)
			statusEnv.delServerId(controlPeerServerId);
	}

	// The forms a compiled DISPLAY of a control calls

	/** DISPLAY or MODIFY: the properties that follow are given at that time. */
	public BaseGUIControl setOperationTime(String verb) {
		operationTime = (short) ("MODIFY".equalsIgnoreCase(verb) ? 2 : 1);
		return this;
	}

	/** 0 declaration, 1 DISPLAY, 2 run time (MODIFY, a control added by the runtime). */
	public BaseGUIControl setOperationTime(short t) {
		operationTime = t;
		return this;
	}

	public BaseGUIControl setAtLine(float line) {
		return setLine(line);
	}

	/** A DISPLAY item that another of the same DISPLAY follows: the next one goes after it. */
	boolean noadvancing;

	public BaseGUIControl setNoadvancing(boolean b) {
		noadvancing = b;
		return this;
	}

	public BaseGUIControl setAtColumn(float col) {
		return setColumn(col);
	}

	/**
	 * LINE and COL given by an item: read again each time the control is drawn on the character
	 * screen (CobolGUIEnvironment.displayTerminal).
	 */
	CobValue lineVar, columnVar;

	public BaseGUIControl setAtLine(CobValue line) {
		lineVar = line;
		return setLine(line.tofloat());
	}

	public BaseGUIControl setAtColumn(CobValue col) {
		columnVar = col;
		return setColumn(col.tofloat());
	}

	/**
	 * LINE PLUS n, COL PLUS n (MINUS: n below zero): lines after the line of the item before,
	 * columns after its last column; placed when the control is drawn on the character screen.
	 */
	Float plusLine, plusColumn;

	public BaseGUIControl addLine(float n) {
		plusLine = n;
		return this;
	}

	public BaseGUIControl subLine(float n) {
		return addLine(-n);
	}

	public BaseGUIControl addColumn(float n) {
		plusColumn = n;
		return this;
	}

	public BaseGUIControl subColumn(float n) {
		return addColumn(-n);
	}

	public BaseGUIControl addLine(CobValue n) {
		return addLine(n.tofloat());
	}

	public BaseGUIControl subLine(CobValue n) {
		return subLine(n.tofloat());
	}

	public BaseGUIControl addColumn(CobValue n) {
		return addColumn(n.tofloat());
	}

	public BaseGUIControl subColumn(CobValue n) {
		return subColumn(n.tofloat());
	}

	/** AT LLCC (LLLCCC when longer than four digits): the line, then the column. */
	public BaseGUIControl setLocationAt(String at, boolean inPixel, boolean inCell) {
		String s = at.trim();
		int n = Math.max(0, s.length() - (s.length() > 4 ? 3 : 2));
		setLine(n > 0 ? Float.parseFloat(s.substring(0, n)) : 0);
		return setColumn(Float.parseFloat(s.substring(n)));
	}

	/** AT item: its digits as AT LLCC. */
	public BaseGUIControl setLocationAt(CobValue at) {
		return setLocationAt(at.ieval().toString(), false, true);
	}

	public BaseGUIControl modifyLocationAt(String at, boolean inPixel, boolean inCell) {
		return setLocationAt(at, inPixel, inCell);
	}

	public BaseGUIControl modifyLocationAt(CobValue at) {
		return modifyLocationAt(at.ieval().toString(), false, true);
	}

	/** INQUIRE ... AT IN item: LLCC (LLLCCC past 99). */
	public BaseGUIControl getLocationAt(ICobolVar into) {
		int l = (int) getAtLine(), c = (int) getAtColumn();
		into.set(l > 99 || c > 99 ? l * 1000 + c : l * 100 + c);
		return this;
	}

	/** Where the TITLE goes: 1 left, 2 centered, 3 right; 4 to 6 the same at the bottom. */
	protected int titlePosition = 2;
	/** BOXED, SHADOW of a compiled DISPLAY WINDOW. */
	protected boolean boxed;
	protected boolean shadow;

	public BaseGUIControl setTitlePosition(int position) {
		titlePosition = position;
		return this;
	}

	public BaseGUIControl setBoxed(boolean b) {
		boxed = b;
		return this;
	}

	public BaseGUIControl setShadow(boolean b) {
		shadow = b;
		return this;
	}

	/** The attributes of a control the runtime declares are all given. */
	public BaseGUIControl endDeclaration() {
		return this;
	}

	public BaseGUIControl setSizes(float size) {
		return setSize(size);
	}

	public BaseGUIControl setUsing(ICobolVar var, String table) {
		return setValue(var);
	}

	/** VALUE item LENGTH n: the control shows and takes the item's first n characters. */
	public BaseGUIControl setUsing(CobValue v, String table, CobValue length) {
		setProp("MAX-TEXT", length);
		return setUsing((v instanceof ICobolVar ? (ICobolVar) v : v.ieval()).intISub(length.toint(), 1), table);
	}

	/** DEFAULT item: the control starts holding its value. */
	public BaseGUIControl setDefault(CobValue v) {
		return setFrom(v);
	}

	/**
	 * SCROLL UP or DOWN n of a DISPLAY: the lines of the character screen's window move before
	 * the text is drawn (one line when no n is given, null); a control the DISPLAY makes holds no
	 * rows yet to scroll.
	 */
	public BaseGUIControl setScroll(boolean down, CobValue n) {
		if (this instanceof TerminalEmulation) {
			RemoteContainer rc = statusEnv.getTerminalWindow().getPeer();
			try {
				if (rc != null)
					rc.componentsetScroll(down ? 1 : 0, 1, n == null ? 1 : n.toint());
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
		return this;
	}

	/** KEY: as MODIFY's, kept until the control is made. */
	public BaseGUIControl setKey(CobValue key) {
		return setProp("KEY", key);
	}

	/** The end of the DISPLAY: the control appears in the active window. */
	public BaseGUIControl endDisplay() {
		return display(null);
	}

	public BaseGUIControl setTitle(ICobolVar title) {
		return setTitle(title.toString());
	}

	// The control API of the controls: properties, styles and the value go to the peer through
	// controlPeer*, into paramCS while the commands that create the control are gathered, to the
	// client window at once afterwards; component* are the hooks each kind overrides.

	/** The styles set (bits of the kind, getStyleNumber). */
	protected long styleoneset;
	/** The commands being gathered for the peer (creation of the control), null when none. */
	protected ParamVector paramCS;
	/** True while the commands that create the control are gathered. */
	protected boolean loadparams;
	/** The properties given before the display hold what the peer must load. */
	protected boolean propmustbeload;
	/** LENGTH and GIVING items of the property being set, if any. */
	protected ICobolVar lastPropLength;
	protected ICobolVar lastPropGiving;
	/** EXCLUDE-EVENT-LIST (1) or EVENT-LIST (0) given, -1 for neither. */
	protected int excludeeventlist = -1;
	protected boolean haveeventlist;
	/** Tab controls: the number of tabs and the tab chosen. */
	protected int tabCount;
	protected int tabValue;
	/** Property names of the kind by its own ids (getPropName). */
	static final java.util.Hashtable propIdxs = new java.util.Hashtable();
	/** The control's font, null for the window's. */
	protected FontCmp controlFont;
	/** POP-UP: the handle of the pop-up menu of the control. */
	protected ICobolVar popupMenuCV;
	/** Its menu, null for none. */
	private CobolGUIMenu popupMenu;
	/** The control is on a tool bar. */
	boolean isInToolBar;
	/** The control's colors (COLOR, FOREGROUND-COLOR, BACKGROUND-COLOR) and their item. */
	protected com.veltera.gui.ColorCmp color;
	protected ICobolVar colorCV;
	private short operationTime;
	private java.util.Vector<PropElement> propElements = new java.util.Vector<PropElement>();

	/** 0 declaration, 1 DISPLAY, 2 run time. */
	protected int getOperationTime() {
		return operationTime;
	}

	/** Called before the control's creation commands are gathered. */
	protected void initialize() {
	}

	/** The style names of bits the base knows: none. */
	protected String[] getStyleName(long styleSet) {
		return new String[0];
	}

	/** The bit of a style name of the kind; 0 for a name it has not. */
	protected long getStyleNumber(String styleName) {
		return 0L;
	}

	/** The name of a property of the kind by its id; "" for none. */
	protected String getPropName(int propId) {
		String s = (String) propIdxs.get(Integer.valueOf(propId));
		return s == null ? "" : s;
	}

	protected int getTerminationValue() {
		return terminationValue;
	}

	/** True when the property given before the display makes the peer load its properties. */
	protected boolean checkIfPropMustBeLoad(Object key) {
		return false;
	}

	/** The id of a property given by its id, its name or an item holding its name. */
	protected Integer loadPropKeyName(Object key) {
		if (key instanceof Integer)
			return (Integer) key;
		if (key instanceof Number)
			return Integer.valueOf(((Number) key).intValue());
		if (key instanceof String)
			return ParamsValues.getParamValue((String) key);
		if (key instanceof CobValue)
			return ParamsValues.getParamValue(key.toString());
		return null;
	}

	/** A property given before the display: kept for displaysetProp. */
	protected void setPropLocal(Object record, Object value, boolean lookUpJumpTable,
			Object jumpTable, Object routineBase) {
		propElements.add(new PropElement(getOperationTime(), record, value, lookUpJumpTable,
				jumpTable, routineBase));
		lastPropLength = null;
		lastPropGiving = null;
	}

	protected void setPropLocal(ICobolVar propLength, ICobolVar propGiving, ICobolVar resultHandle,
			Object record, Object value, boolean lookUpJumpTable, Object jumpTable,
			Object routineBase) {
		propElements.add(new PropElement(propLength, propGiving, resultHandle,
				getOperationTime(), record, value, lookUpJumpTable, jumpTable, routineBase));
		lastPropLength = null;
		lastPropGiving = null;
	}

	/** The properties given before the display go to the peer, in the order given. */
	protected void displaysetProp() throws IOException {
		for (PropElement pe : propElements)
			displaysetProp(pe);
	}

	/** One property kept before the display goes to the peer (VALUE as the control's value). */
	protected void displaysetProp(PropElement pe) throws IOException {
		Integer id = loadPropKeyName(pe.getRecord());
		if (id == null)
			return;
		Object v = pe.getValue();
		if (id.intValue() == ParamsValues.getParamValue("VALUE").intValue())
			controlPeersetValue(valuateValue(v instanceof CobValue ? (CobValue) v : null));
		else if (v instanceof String[])
			componentsetProp(id.intValue(), (String[]) v, false);
		else if (v instanceof ICobolVar)
			componentsetProp(id.intValue(), (ICobolVar) v, -1, false);
		else if (v != null)
			componentsetProp(id.intValue(),
					(ICobolVar) com.veltera.rts.Factory.getStrLiteral(v.toString()), -1, false);
	}

	/** The text of a value for the peer (null for none). */
	String valuateValue(CobValue v) {
		return v == null ? null : valueText(v.toString());
	}

	/** Hooks of the kinds: a property, several values of one, a style, the end of the creation. */
	protected String componentsetProp(int propId, String[] values, boolean refresh) {
		try {
			return controlPeersetProp(propId, values, refresh);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
			return "0";
		}
	}

	protected String componentsetProp(int propId, ICobolVar var, int index, boolean refresh) {
		try {
			return controlPeersetProp(propId, var, index, refresh);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
			return "0";
		}
	}

	protected void componentsetStyle(String styleName) throws IOException {
		controlPeersetStyle(styleName);
	}

	protected void componentunsetStyle(String styleName) throws IOException {
		controlPeerunsetStyle(styleName);
	}

	protected void componentDisplayProp() throws IOException {
	}

	/** A style of the control (DISPLAY ... style, MODIFY ... style). */
	public BaseGUIControl setStyle(String styleName) {
		try {
			componentsetStyle(styleName);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	/** MODIFY ... style (AUTO-SKIP ...). */
	public BaseGUIControl modifyStyle(String styleName) {
		return setStyle(styleName);
	}

	/** STEP n: the style bits n (of the kind, as getStyleNumber gives its names' bits) are set. */
	public BaseGUIControl setStyleType(int n) {
		styleoneset |= n;
		return theObjectId > 0 ? setProp("STYLE", String.valueOf(styleoneset)) : this;
	}

	public BaseGUIControl setStyleType(ICobolVar n) {
		return setStyleType(n.toint());
	}

	public BaseGUIControl modifyStyleType(int n) {
		return setStyleType(n);
	}

	public BaseGUIControl modifyStyleType(ICobolVar n) {
		return setStyleType(n);
	}

	/** INQUIRE ... STEP IN item: the bits of the styles set. */
	public BaseGUIControl getStyleType(ICobolVar into) {
		into.set(styleoneset);
		return this;
	}

	public BaseGUIControl unsetStyle(String styleName) {
		try {
			componentunsetStyle(styleName);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	/** One command for the peer: gathered while the control is created, sent at once after. */
	private String sendToPeer(int propId, String value) throws IOException {
		props.put(Integer.valueOf(propId), value);
		if (paramCS != null) {
			paramCS.add(new ParamElementString((short) propId, value));
			return "1";
		}
		if (theObjectId > 0 && parentWindow != null && !destroyed) {
			RemoteContainer rc = parentWindow.getPeer();
			if (rc != null) {
				String s = rc.controlsetProp(theObjectId, String.valueOf(propId), value, -1);
				return s == null ? "0" : s;
			}
		}
		return "0";
	}

	String controlPeersetProp(int propId, String buffer, int precision, boolean refresh)
			throws IOException {
		return sendToPeer(propId, buffer);
	}

	String controlPeersetProp(int propId, int value) throws IOException {
		return sendToPeer(propId, String.valueOf(value));
	}

	/** Several values of one property (tabs to add ...), one after the other. */
	String controlPeersetProp(int propId, String[] values, boolean refresh) throws IOException {
		String r = "0";
		if (values != null)
			for (String v : values)
				r = controlPeersetProp(propId, v, -1, refresh);
		return r;
	}

	String controlPeersetProp(int propId, ICobolVar var, int index, boolean refresh)
			throws IOException {
		// FONT: the handle of a font (W$FONT) goes to the peer as the client's font
		if (propId == ParamsValues.getParamValue("FONT").intValue()
				&& UserHandles.getId(var.toint()) instanceof FontCmp) {
			controlFont = (FontCmp) UserHandles.getId(var.toint());
			String r = sendToPeer(propId, String.valueOf(controlFont.getFontId(false)));
			props.put(Integer.valueOf(propId), String.valueOf(var.toint()));
			return r;
		}
		// BITMAP-HANDLE: the handle of an image (W$BITMAP) goes to the peer as the client's image
		if (propId == ParamsValues.getParamValue("BITMAP-HANDLE").intValue()
				&& UserHandles.getId(var.toint()) instanceof com.veltera.rts.FileImage) {
			String r = sendToPeer(propId, String.valueOf(
					((com.veltera.rts.FileImage) UserHandles.getId(var.toint())).getImageId()));
			props.put(Integer.valueOf(propId), String.valueOf(var.toint()));
			return r;
		}
		// ITEM: the number of a node or item (-1 a tree table's heading row), not its display form
		if (propId == ParamsValues.getParamValue("ITEM").intValue())
			return controlPeersetProp(propId, String.valueOf(var.toint()), index, refresh);
		return controlPeersetProp(propId, ScreenUtility.rightTrim(var.toString()), index, refresh);
	}

	/**
	 * INQUIRE of a property: the peer's answer, or what the program gave when the peer has
	 * none; val, when given, takes it.
	 */
	String controlPeergetProp(int propId, ICobolVar val, boolean display) throws IOException {
		String s = null;
		if (theObjectId > 0 && parentWindow != null && !destroyed
				&& !parentWindow.isInquireBuffered()) {
			RemoteContainer rc = parentWindow.getPeer();
			if (rc != null)
				s = rc.controlgetProp(theObjectId, propId);
		}
		// a cell's data is the client's answer (blank past the last row), not the last one set
		String name = ParamsValues.getParamName(propId);
		if (s == null || s.length() == 0 && !"CELL-DATA".equals(name) && !"RECORD-DATA".equals(name))
			s = props.get(Integer.valueOf(propId));
		if (s == null)
			s = "";
		if (val != null)
			val.set(s);
		return s;
	}

	/** The value the control shows. */
	void controlPeersetValue(String value) throws IOException {
		if (value == null)
			return;
		strValue = value;
		if (paramCS != null) {
			paramCS.add(new ParamElementString(ParamsValues.getParamValue("VALUE").shortValue(),
					value));
			return;
		}
		if (theObjectId > 0 && parentWindow != null && !destroyed) {
			RemoteContainer rc = parentWindow.getPeer();
			if (rc != null)
				rc.controlsetValue(theObjectId, value);
		}
	}

	public void setStrValue(String value) {
		strValue = value;
	}

	void controlPeersetStyle(String styleName) throws IOException {
		long bit = getStyleNumber(styleName);
		if (bit == 0)
			return;
		styleoneset |= bit;
		if (paramCS == null && theObjectId > 0)
			sendToPeer(ParamsValues.getParamValue("STYLE").intValue(), String.valueOf(styleoneset));
	}

	void controlPeerunsetStyle(String styleName) throws IOException {
		long bit = getStyleNumber(styleName);
		if (bit == 0)
			return;
		styleoneset &= ~bit;
		if (paramCS == null && theObjectId > 0)
			sendToPeer(ParamsValues.getParamValue("STYLE").intValue(), String.valueOf(styleoneset));
	}

	/** The image (a FileImage's id, -1 for none) the control shows in the given place. */
	void controlPeersetImage(int imageId, int kind) throws IOException {
		sendToPeer(ParamsValues.getParamValue("BITMAP-HANDLE").intValue(), String.valueOf(imageId));
	}

	/** The peer loads the properties sent: nothing is held back in this build. */
	void controlPeerdisplayProp() throws IOException {
	}

	/** A control added to a container (tab, scroll pane): true when it can be displayed. */
	public boolean initializeparams() {
		return !destroyed;
	}

	/** The control is shown or hidden with its creation commands. */
	public void displaysetVisible(ParamVector pv) {
	}

	/** A control added while an ACCEPT runs takes input with the others. */
	public void setActiveAccept(BaseGUIControl focus, boolean b, ParamVector pv) {
	}

	/**
	 * The user chose a new value in the control (the record's event data 2); the event it raises,
	 * null for none.
	 */
	public CobolRecordAccept controlClicked(CobolRecordAccept r) {
		return null;
	}

	/** A tab of a tab control was closed: its controls stay, the tab count goes down. */
	void removeTabChild(short tab) {
		if (tabCount > 0)
			tabCount--;
	}

	public BaseGUIControl setColorBackground(int c) {
		return setProp("BACKGROUND-COLOR", String.valueOf(c));
	}

	public BaseGUIControl setColorForeground(int c) {
		return setProp("FOREGROUND-COLOR", String.valueOf(c));
	}

	/** Where the control is on the screen (a tool bar's place in its window), in cells. */
	protected float screenLine;
	protected float screenColumn;
	/** The control a clone was made of (a control shown on a tool bar), null for none. */
	private BaseGUIControl cloneSource;
	/** The tool bar the control is on, null for none. */
	private DisplayToolBar parentToolBar;
	/** The flags of the search panel of a tree view, grid or list box, by bit. */
	private boolean[] searchPanelSettings;

	/** The control lets go of what it refers to (it is destroyed, or a modify is over). */
	protected void clear() {
		paramCS = null;
	}

	public BaseGUIControl getCloneSource() {
		return cloneSource;
	}

	void setCloneSource(BaseGUIControl c) {
		cloneSource = c;
	}

	public boolean isClone() {
		return cloneSource != null;
	}

	/** True for a control that holds other controls (a tab, a frame, a scroll pane). */
	public boolean getContainsChildCTRL() {
		return false;
	}

	void setParentToolBar(DisplayToolBar tb) {
		parentToolBar = tb;
	}

	public boolean[] getSearchPanelSettings() {
		return searchPanelSettings;
	}

	public void setSearchPanelSetting(short bit, boolean b) {
		if (searchPanelSettings == null || searchPanelSettings.length <= bit)
			searchPanelSettings = java.util.Arrays.copyOf(
					searchPanelSettings != null ? searchPanelSettings : new boolean[0], bit + 1);
		searchPanelSettings[bit] = b;
	}

	/** FONT handle (W$FONT) of a compiled DISPLAY or MODIFY. */
	public BaseGUIControl setFont(ICobolVar font) {
		return setProp("FONT", font);
	}

	public BaseGUIControl modifyFont(ICobolVar font) {
		return setProp("FONT", font);
	}

	/** POP-UP MENU h: the right button opens the menu of the handle on the control. */
	public BaseGUIControl setMenu(ICobolVar menu) {
		return modifyMenu(menu);
	}

	public BaseGUIControl modifyMenu(ICobolVar menu) {
		popupMenuCV = menu;
		Object m = UserHandles.getId(menu.toint());
		return modifyMenu(m instanceof CobolGUIMenu ? (CobolGUIMenu) m : null);
	}

	/** The menu goes to the client (with its items) before the control is told its id; null: none. */
	public BaseGUIControl modifyMenu(CobolGUIMenu menu) {
		popupMenu = menu;
		if (menu != null)
			menu.setParentWindow(parentWindow != null ? parentWindow : statusEnv.getGlobActiveWindow());
		ServerMenuManager.getDefault().sendParams(ServerMenuManager.getDefault().getParamCSWindow());
		return setProp("POP-UP", String.valueOf(menu != null ? menu.getControlPeerServerId() : -1));
	}

	/** INQUIRE ... POP-UP MENU IN item: the handle of the menu, 0 for none. */
	public BaseGUIControl getMenu(ICobolVar into) {
		if (popupMenu != null)
			popupMenu.getHandle(into);
		else
			into.set(0);
		return this;
	}

	/** FONT: the control's font. */
	public BaseGUIControl setControlFont(FontCmp font) {
		componentsetControlFont(font);
		return this;
	}

	void componentsetControlFont(FontCmp font) {
		controlFont = font;
	}

	/** The peer takes the client font of the id. */
	void controlPeersetFont(int fontId) throws IOException {
		sendToPeer(ParamsValues.getParamValue("FONT").intValue(), String.valueOf(fontId));
	}

	void controlPeersetSize(float lines, float columns) throws IOException {
		sendToPeer(ParamsValues.getParamValue("LINES").intValue(), String.valueOf(lines));
		sendToPeer(ParamsValues.getParamValue("SIZE").intValue(), String.valueOf(columns));
	}

	/** The commands of a batch were sent: the control gathers no more of them. */
	void clearandinitializeControl(ParamVector pv, boolean b) {
		paramCS = null;
	}

	/** The colors of the control are those given. */
	void copyColor(com.veltera.gui.ColorCmp c) {
		color = c;
	}

	// Character-screen attributes (DISPLAY and ACCEPT at a line and column): the attributes
	// become style bits (STYLE) and a COLOR value when the control is shown.

	/** A COLOR value of the COLOR phrase given as a number, 0 for none. */
	private int colorValue;
	protected String title;
	/** A title changed after the declaration, null when none was. */
	protected String titleupdated;
	/** The control info last sent to the peer. */
	protected int clsentINFO;
	protected boolean underline, underlinecolor, blink, blinkcolor, reverse, highlight, lowlight,
			backhigh, backlow, noecho, beep, all, auto;
	/** The -cr compile option: carriage return ends the field. */
	protected boolean compilerOptionCR;
	/** The peer id of a terminal display before it took the one of its window's gate. */
	protected int controlPeerServerIdTerminalDisplay;
	private boolean atLineInCell, atColumnInCell, linesInCell, sizesInCell;
	/** LINE, COL, LINES, SIZE ... PIXELS: the next one given is in pixels. */
	private boolean atLineInPixel, atColumnInPixel, linesInPixel, sizesInPixel;
	private String fontName;

	public float getAtColumn() {
		String s = props.get(ParamsValues.getParamValue("COLUMN"));
		return s == null ? 0 : Float.parseFloat(s);
	}

	public float getAtLine() {
		String s = props.get(ParamsValues.getParamValue("LINE"));
		return s == null ? 0 : Float.parseFloat(s);
	}

	public BaseGUIControl setAtLineInCell(boolean b) {
		atLineInCell = b;
		return this;
	}

	public BaseGUIControl setAtLineInPixel(boolean b) {
		atLineInPixel = b;
		return this;
	}

	public BaseGUIControl setAtColumnInCell(boolean b) {
		atColumnInCell = b;
		return this;
	}

	public BaseGUIControl setAtColumnInPixel(boolean b) {
		atColumnInPixel = b;
		return this;
	}

	public BaseGUIControl setLinesInCell(boolean b) {
		linesInCell = b;
		return this;
	}

	public BaseGUIControl setLinesInPixel(boolean b) {
		linesInPixel = b;
		return this;
	}

	public BaseGUIControl setSizesInCell(boolean b) {
		sizesInCell = b;
		return this;
	}

	public BaseGUIControl setSizesInPixel(boolean b) {
		sizesInPixel = b;
		return this;
	}

	/** The font of the control by name (FIXED-FONT, DEFAULT-FONT ...). */
	public BaseGUIControl setFont(String name) {
		fontName = name;
		return this;
	}

	public BaseGUIControl setColorForeground(ICobolVar c) {
		return setColorForeground(c.toint());
	}

	public BaseGUIControl setColorBackground(ICobolVar c) {
		return setColorBackground(c.toint());
	}

	/** FOREGROUND-COLOR, BACKGROUND-COLOR of a screen entry given by an item. */
	public BaseGUIControl setColorForeground(CobValue c) {
		return setColorForeground(c.toint());
	}

	public BaseGUIControl setColorBackground(CobValue c) {
		return setColorBackground(c.toint());
	}

	public BaseGUIControl modifyColorForeground(int c) {
		return setColorForeground(c);
	}

	public BaseGUIControl modifyColorBackground(int c) {
		return setColorBackground(c);
	}

	public BaseGUIControl modifyColorForeground(ICobolVar c) {
		return setColorForeground(c);
	}

	public BaseGUIControl modifyColorBackground(ICobolVar c) {
		return setColorBackground(c);
	}

	/** INQUIRE ... FOREGROUND-COLOR, BACKGROUND-COLOR IN item. */
	public BaseGUIControl getColorForeground(ICobolVar into) {
		return getProp("FOREGROUND-COLOR", into);
	}

	public BaseGUIControl getColorBackground(ICobolVar into) {
		return getProp("BACKGROUND-COLOR", into);
	}

	/** FOREGROUND-COLOR RGB n, BACKGROUND-COLOR RGB n: the colours as red, green, blue. */
	public BaseGUIControl setColorForeRGB(int c) {
		return setProp("FOREGROUND-COLOR-RGB", String.valueOf(c));
	}

	public BaseGUIControl setColorBackRGB(int c) {
		return setProp("BACKGROUND-COLOR-RGB", String.valueOf(c));
	}

	public BaseGUIControl setColorForeRGB(ICobolVar c) {
		return setColorForeRGB(c.toint());
	}

	public BaseGUIControl setColorBackRGB(ICobolVar c) {
		return setColorBackRGB(c.toint());
	}

	/** FOREGROUND-COLOR RGB, BACKGROUND-COLOR RGB of a screen entry given by an item. */
	public BaseGUIControl setColorForeRGB(CobValue c) {
		return setColorForeRGB(c.toint());
	}

	public BaseGUIControl setColorBackRGB(CobValue c) {
		return setColorBackRGB(c.toint());
	}

	public BaseGUIControl modifyColorForeRGB(int c) {
		return setColorForeRGB(c);
	}

	public BaseGUIControl modifyColorBackRGB(int c) {
		return setColorBackRGB(c);
	}

	public BaseGUIControl modifyColorForeRGB(ICobolVar c) {
		return setColorForeRGB(c);
	}

	public BaseGUIControl modifyColorBackRGB(ICobolVar c) {
		return setColorBackRGB(c);
	}

	public BaseGUIControl getColorForeRGB(ICobolVar into) {
		return getProp("FOREGROUND-COLOR-RGB", into);
	}

	public BaseGUIControl getColorBackRGB(ICobolVar into) {
		return getProp("BACKGROUND-COLOR-RGB", into);
	}

	/** COLOR with an item: its value is read when the control is shown. */
	public BaseGUIControl setColor(ICobolVar c) {
		colorCV = c;
		return this;
	}

	public BaseGUIControl setColor(int c) {
		colorValue |= c;
		return this;
	}

	/** MODIFY ... COLOR: the colours drawn as DISPLAY's. */
	public BaseGUIControl modifyColor(int c) {
		colorValue = 0;
		colorCV = null;
		color = null;
		return setColor(c).sendColor();
	}

	public BaseGUIControl modifyColor(ICobolVar c) {
		return modifyColor(c.toint());
	}

	public BaseGUIControl getColor(ICobolVar into) {
		return getProp("COLOR", into);
	}

	public BaseGUIControl setNoecho(boolean b) {
		noecho = b;
		return this;
	}

	public BaseGUIControl setUnderline(boolean b) {
		underline = b;
		return this;
	}

	public void setUnderlineColor(boolean b) {
		underlinecolor = b;
	}

	public BaseGUIControl setBlink(boolean b) {
		blink = b;
		return this;
	}

	public void setBlinkColor(boolean b) {
		blinkcolor = b;
	}

	public BaseGUIControl setReverse(boolean b) {
		reverse = b;
		return this;
	}

	public boolean getReverseValue() {
		return reverse;
	}

	public BaseGUIControl setAll(boolean b) {
		all = b;
		return this;
	}

	public BaseGUIControl setBeep(boolean b) {
		beep = b;
		return this;
	}

	public BaseGUIControl setHighlight(boolean b) {
		highlight = b;
		return this;
	}

	public BaseGUIControl setLowlight(boolean b) {
		lowlight = b;
		return this;
	}

	/** STANDARD: neither high nor low. */
	public BaseGUIControl setStandard(boolean b) {
		return setHighlight(!b && highlight).setLowlight(!b && lowlight);
	}

	/** MODIFY ... HIGHLIGHT, LOWLIGHT, STANDARD, BACKGROUND-...: the colours drawn anew. */
	public BaseGUIControl modifyHighlight(boolean b) {
		color = null;
		return setLowlight(!b && lowlight).setHighlight(b).sendColor();
	}

	public BaseGUIControl modifyLowlight(boolean b) {
		color = null;
		return setHighlight(!b && highlight).setLowlight(b).sendColor();
	}

	public BaseGUIControl modifyStandard(boolean b) {
		color = null;
		return setStandard(b).sendColor();
	}

	public BaseGUIControl modifyBackHigh(boolean b) {
		color = null;
		return setBackLow(!b && backlow).setBackHigh(b).sendColor();
	}

	public BaseGUIControl modifyBackLow(boolean b) {
		color = null;
		return setBackHigh(!b && backhigh).setBackLow(b).sendColor();
	}

	/** BACKGROUND-STANDARD: as BACKGROUND-LOW (setBackStandard). */
	public BaseGUIControl modifyBackStandard(boolean b) {
		return modifyBackLow(b);
	}

	public BaseGUIControl setBackHigh(boolean b) {
		backhigh = b;
		return this;
	}

	public BaseGUIControl setBackLow(boolean b) {
		backlow = b;
		return this;
	}

	/** BACKGROUND-STANDARD: the plain background, as BACKGROUND-LOW. */
	public BaseGUIControl setBackStandard(boolean b) {
		return setBackLow(b);
	}

	public BaseGUIControl setAuto(boolean b) {
		auto = b;
		if (b)
			styleoneset |= 1L;
		return this;
	}

	/* REQUIRED, FULL, UPDATE, PROMPT: the bit the kind's style table gives the word (none: 0) */
	public BaseGUIControl setRequired(boolean b) {
		if (b)
			styleoneset |= getStyleNumber("REQUIRED");
		return this;
	}

	public BaseGUIControl setFull(boolean b) {
		if (b)
			styleoneset |= getStyleNumber("FULL");
		return this;
	}

	public BaseGUIControl setUpdate(boolean b) {
		if (b)
			styleoneset |= getStyleNumber("UPDATE");
		return this;
	}

	public BaseGUIControl setZeroFill(boolean b) {
		if (b)
			styleoneset |= 0x40000L;
		return this;
	}

	public BaseGUIControl setPrompt(boolean b) {
		if (b)
			styleoneset |= getStyleNumber("PROMPT");
		return this;
	}

	/** PROMPT character: the field's empty places show it. */
	public BaseGUIControl setPromptChar(char c) {
		setPrompt(true);
		return setProp("PROMPT-CHAR", String.valueOf(c));
	}

	private static final java.util.List<String> COLOR_NAMES = java.util.Arrays.asList("BLACK", "BLUE",
			"GREEN", "CYAN", "RED", "MAGENTA", "BROWN", "WHITE");

	/**
	 * CONTROL "FCOLOR=RED, BCOLOR=WHITE, REVERSE ...": each word as its phrase sets it; a word
	 * (or a colour) not known is left as the phrase would be absent.
	 */
	public BaseGUIControl setControlString(CobValue control) {
		for (String w : control.toString().toUpperCase().replaceAll("\\s*=\\s*", "=").split("[,\\s]+")) {
			String[] kv = w.split("=", 2);
			int c = kv.length > 1 ? COLOR_NAMES.indexOf(kv[1]) : -1;
			if (kv[0].equals("FCOLOR") && c >= 0)
				setColorForeground(c);
			else if (kv[0].equals("BCOLOR") && c >= 0)
				setColorBackground(c);
			else if (w.equals("REVERSE") || w.equals("REVERSED"))
				setReverse(true);
			else if (w.equals("HIGH"))
				setHighlight(true);
			else if (w.equals("LOW"))
				setLowlight(true);
			else if (w.equals("BLINK"))
				setBlink(true);
			else if (w.equals("UNDERLINE"))
				setUnderline(true);
			else if (w.equals("BEEP"))
				setBeep(true);
		}
		return this;
	}

	/** The -cr option of an ACCEPT's field: carriage return ends the field. */
	public BaseGUIControl setOptionCR(boolean flag) {
		compilerOptionCR = flag;
		return this;
	}

	/** CONTROL of a program compiled -cr (carriage return ends the field). */
	public BaseGUIControl setControlStringCR(CobValue control) {
		compilerOptionCR = true;
		return setControlString(control);
	}

	/** The colors of the control from its COLOR item and color attributes. */
	protected void checkColorVars() throws IOException {
		int v = colorValue;
		if (colorCV != null)
			v |= colorCV.toint();
		if (highlight)
			v |= 4096;
		if (reverse)
			v |= 1024;
		if (backhigh)
			v |= 131072;
		if (underline)
			v |= 8192;
		if (blink)
			v |= 16384;
		colorSent = v;
		color = new ColorCmp(v);
	}

	/** The COLOR value the peer is given. */
	private int colorSent;

	/** The attributes become style bits, and the colors a COLOR value, for the peer. */
	public void displaysetStyle() throws IOException {
		if (color == null)
			checkColorVars();
		styleoneset |= (noecho ? 0x80L : 0) | (underline ? 0x1000L : 0) | (blink ? 8L : 0)
				| (all ? 0x80000L : 0) | (beep ? 2L : 0) | (highlight ? 0x8000L : 0)
				| (reverse ? 0x400000L : 0);
		if (colorSent != 0)
			setProp("COLOR", String.valueOf(colorSent));
	}

	/** The text of a title item, null for none. */
	protected String displaysetTitle(ICobolVar v) {
		return v == null ? null : v.toString();
	}

	/** The value of the control goes to the peer. */
	public void displaysetValue(ICobolVar v) throws IOException {
		if (v != null)
			controlPeersetValue(valueText(v.toString()));
	}

	/** The item the control shows (VALUE, USING, the item of DISPLAY ... LINE COL). */
	protected ICobolVar getCobolComponentO() {
		return valueVar;
	}

	/** The item whose picture the control takes, null for none. */
	protected ICobolVar getCobolComponentPicture() {
		return null;
	}

	/** True once the control has a peer in a window that is still there. */
	protected boolean isValidRemoteControl() {
		return getTheObjectId() > 0 && parentWindow != null && !destroyed
				&& !parentWindow.isDestroyed();
	}

	protected void addToParamCS(com.veltera.gui.ParamVElement pe) {
		if (paramCS == null)
			paramCS = new ParamVector();
		paramCS.add(pe);
	}

	public BaseGUIControl setVisible(boolean b) {
		return setProp("VISIBLE", b ? "1" : "0");
	}

	/** VISIBLE of a DISPLAY given by an item: shown unless it is zero. */
	public BaseGUIControl setVisible(CobValue v) {
		return setVisible(v.toint() != 0);
	}

	/** INQUIRE ... VISIBLE IN item: 1 shown (the default), 0 hidden. */
	public BaseGUIControl getVisible(ICobolVar into) {
		String s = getProp("VISIBLE");
		into.set(s.length() == 0 ? "1" : s);
		return this;
	}

	/** HELP-ID: kept for INQUIRE. */
	private float helpId;

	public BaseGUIControl setHelpId(float id) {
		helpId = id;
		return this;
	}

	public BaseGUIControl setHelpId(CobValue id) {
		return setHelpId(id.tofloat());
	}

	public BaseGUIControl modifyHelpId(float id) {
		return setHelpId(id);
	}

	public BaseGUIControl modifyHelpId(CobValue id) {
		return setHelpId(id);
	}

	public BaseGUIControl getHelpId(ICobolVar into) {
		into.set(helpId);
		return this;
	}

	public void setActiveDisplay(boolean b) {
		setVisible(b);
	}

	/** The control info bits the peer is given (national characters ...). */
	protected int getControlInfo() {
		return 0;
	}

	/** True when the item of the control is national (PIC N). */
	protected boolean isUsingNational() {
		return valueVar instanceof com.veltera.rts.IPicN;
	}

	/** The control takes its window: its peer id and its place there. */
	protected boolean initialize(DisplayWindow w) {
		parentWindow = w;
		if (controlPeerServerId <= 0)
			controlPeerServerId = statusEnv.setServerId(this);
		return true;
	}

	/** The state of a displayed control is cleared, so that it can be displayed anew. */
	protected void baseclear() {
		clear();
		styleoneset = 0;
		color = null;
	}

	/** A copy of the control for the window given: it has no peer until remoteClone. */
	public Object clone(DisplayWindow w) {
		try {
			BaseGUIControl c = (BaseGUIControl) super.clone();
			c.parentWindow = w;
			c.props = new LinkedHashMap<Integer, String>(props);
			c.propElements = new java.util.Vector<PropElement>(propElements);
			c.setTheObjectId(-1);
			c.controlPeerServerId = -1;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public BaseGUIControl superGetClone(DisplayWindow w) {
		return (BaseGUIControl) clone(w);
	}

	public BaseGUIControl getClone(DisplayWindow w) {
		return superGetClone(w);
	}

	/** The copy gets its own peer in the window. */
	protected void remoteClone(DisplayWindow w) throws IOException {
		buildRemoteObject(this, w);
	}

	/** c goes into w: its peer is made there when it is displayed. */
	protected void buildRemoteObject(BaseGUIControl c, DisplayWindow w) throws IOException {
		c.parentWindow = w;
	}

	/** The peer takes the style and the value of the control. */
	protected void controlPeerinitialize() throws IOException {
		displaysetStyle();
		displaysetValue(valueVar);
	}

	protected void reclone() {
		destroyed = false;
	}

	/** The peer of the control is put under the control (window) of the id given. */
	protected void controlpeersetParentControl(int id, ParamVector pv) {
		if (pv != null && paramCS != null)
			pv.addAll(paramCS);
	}

	protected void clearChange() {
		if (paramCS != null)
			paramCS.clear();
	}

	/** BLANK SCREEN, ERASE SCREEN: the character screen is cleared before the control is drawn. */
	protected boolean eraseScreen;

	public BaseGUIControl setEraseScreen() {
		eraseScreen = true;
		return this;
	}

	/** ERASE EOL, ERASE EOS: the line, or the screen, is cleared from the control on. */
	protected boolean eraseEol, eraseEos;

	public BaseGUIControl setEraseEol() {
		eraseEol = true;
		return this;
	}

	public BaseGUIControl setEraseEos() {
		eraseEos = true;
		return this;
	}

	/** VALUE or FROM of a screen entry: the text or item shown. */
	public BaseGUIControl setFrom(CobValue v) {
		return setValue(v instanceof ICobolVar ? (ICobolVar) v : v.ieval());
	}

	/** USING of a screen entry: the item shown, and filled when it takes input. */
	public BaseGUIControl setUsing(CobValue v, String table) {
		setStyle("UPDATE");
		return setValue(v instanceof ICobolVar ? (ICobolVar) v : v.ieval());
	}

	/** A TO field shows nothing of its item. */
	boolean toOnly;

	/** TO of a screen entry: the item filled by the input, the field starting empty. */
	public BaseGUIControl setTo(CobValue v) {
		toOnly = true;
		valueVar = v instanceof ICobolVar ? (ICobolVar) v : v.ieval();
		strValue = "";
		return setProp("VALUE", "");
	}

	// MODIFY and INQUIRE of a compiled program: env.modifyControl(h).modify...().endModify(),
	// env.inquireControl(h).get...(item).endInquire()

	/** MODIFY ... VALUE literal or item: the control shows it, its own item stays. */
	public BaseGUIControl modifyFrom(CobValue v) {
		return setProp("VALUE", v instanceof ICobolVar ? (ICobolVar) v : v.ieval());
	}

	public BaseGUIControl modifyUsing(CobValue v, String table) {
		return modifyFrom(v);
	}

	public BaseGUIControl modifyUsing(CobValue v, String table, CobValue length) {
		setProp("MAX-TEXT", length);
		return modifyUsing((v instanceof ICobolVar ? (ICobolVar) v : v.ieval()).intISub(length.toint(), 1), table);
	}

	/** HANDLE IS item: the item gets the control's handle when it is displayed. */
	public BaseGUIControl setHandle(ICobolVar handle) {
		vmanager = handle;
		if (theObjectId > 0)
			setHandle(this);
		return this;
	}

	public BaseGUIControl modifyTitle(ICobolVar title) {
		return setProp("TITLE", title);
	}

	public BaseGUIControl modifySizes(float size, boolean inCell, boolean inPixel) {
		return setSizes(size, inCell, inPixel);
	}

	public BaseGUIControl modifySizes(ICobolVar size, boolean inCell, boolean inPixel) {
		return modifySizes(size.tofloat(), inCell, inPixel);
	}

	public BaseGUIControl modifyLines(float lines, boolean inCell, boolean inPixel) {
		return setLines(lines, inCell, inPixel);
	}

	public BaseGUIControl modifyLines(ICobolVar lines, boolean inCell, boolean inPixel) {
		return modifyLines(lines.tofloat(), inCell, inPixel);
	}

	public BaseGUIControl modifyAtLine(float line) {
		return setLine(line);
	}

	public BaseGUIControl modifyAtColumn(float col) {
		return setColumn(col);
	}

	public BaseGUIControl modifyAtLine(ICobolVar line) {
		return modifyAtLine(line.tofloat());
	}

	public BaseGUIControl modifyAtColumn(ICobolVar col) {
		return modifyAtColumn(col.tofloat());
	}

	public BaseGUIControl modifyVisible(boolean b) {
		return setProp("VISIBLE", b ? "1" : "0");
	}

	public BaseGUIControl modifyVisible(ICobolVar v) {
		return modifyVisible(v.toint() != 0);
	}

	public BaseGUIControl modifyEnabled(boolean b) {
		return setProp("ENABLED", b ? "1" : "0");
	}

	public BaseGUIControl modifyEnabled(ICobolVar v) {
		return modifyEnabled(v.toint() != 0);
	}

	/** ENABLED of a DISPLAY: as MODIFY's, kept until the control is made. */
	public BaseGUIControl setEnabled(boolean b) {
		return modifyEnabled(b);
	}

	public BaseGUIControl setEnabled(ICobolVar v) {
		return modifyEnabled(v);
	}

	/** INQUIRE ... ENABLED IN item: 1 enabled (the default), 0 not. */
	public BaseGUIControl getEnabled(ICobolVar into) {
		String s = getProp("ENABLED");
		into.set(s.length() == 0 ? "1" : s);
		return this;
	}

	public BaseGUIControl modifyToolTipText(ICobolVar text) {
		return setProp("HINT", text);
	}

	/** INQUIRE ... name IN item: the item takes the property's value. */
	public BaseGUIControl getProp(String name, ICobolVar into) {
		if (ParamsValues.getParamValue(name) != null
				&& ParamsValues.getParamValue(name).equals(ParamsValues.getParamValue("VALUE")))
			return getValue(into);
		into.set(getProp(name));
		return this;
	}

	/** INQUIRE ... VALUE IN item: the value the user left in the control. */
	public BaseGUIControl getValue(ICobolVar into) {
		String v = getPeerValue();
		into.set(v != null ? v : "");
		return this;
	}

	/** INQUIRE of a screen's control ... VALUE IN item: as getValue. */
	public BaseGUIControl getUsing(ICobolVar into, String table) {
		return getValue(into);
	}

	public BaseGUIControl getTitle(ICobolVar into) {
		return getProp("TITLE", into);
	}

	public BaseGUIControl getSizes(ICobolVar into, boolean inCell, boolean inPixel) {
		into.set(sizes);
		return this;
	}

	public BaseGUIControl getLines(ICobolVar into, boolean inCell, boolean inPixel) {
		into.set(getProp("LINES"));
		return this;
	}

	public BaseGUIControl getAtLine(ICobolVar into) {
		into.set(getProp("LINE"));
		return this;
	}

	public BaseGUIControl getAtColumn(ICobolVar into) {
		into.set(getProp("COLUMN"));
		return this;
	}

	/** The attributes of a compiled DISPLAY are complete. */
	public BaseGUIControl check() {
		return this;
	}

	/** SIZE, LINES, TITLE or HANDLE of a compiled DISPLAY BOX, LINE or WINDOW. */
	public BaseGUIControl setWindowProperty(String name, ICobolVar value) {
		if ("HANDLE".equals(name))
			return setHandle(value);
		if ("TITLE".equals(name))
			return setTitle(value);
		if ("LINES".equals(name))
			return setLines(value.tofloat());
		if ("SIZE".equals(name))
			return setSize(value.tofloat());
		return this;
	}

	/** The end of an INQUIRE. */
	public BaseGUIControl endInquire() {
		return this;
	}
}
