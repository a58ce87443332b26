package com.veltera.gui.server;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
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
		return setProp("LINE", String.valueOf(line));
	}

	public BaseGUIControl setColumn(float col) {
		return setProp("COLUMN", String.valueOf(col));
	}

	public BaseGUIControl setSize(float size) {
		sizes = size;
		return setProp("SIZE", String.valueOf(size));
	}

	public BaseGUIControl setLines(float lines) {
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

	/** VALUE or USING: the item the control shows and, for an input field, fills. */
	public BaseGUIControl setValue(ICobolVar var) {
		valueVar = var;
		if (var != null) {
			strValue = var.toString();
			setProp("VALUE", valueText(strValue));
		}
		return this;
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
		Integer id = ParamsValues.getParamValue(name);
		if (id == null)
			return this;
		props.put(id, value);
		if (theObjectId > 0 && parentWindow != null && !destroyed) {
			try {
				RemoteContainer rc = parentWindow.getPeer();
				if (rc != null)
					rc.controlsetProp(theObjectId, name, value, -1);
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
		return this;
	}

	/** MODIFY with an item: its text. */
	public BaseGUIControl setProp(String name, ICobolVar value) {
		return setProp(name, ScreenUtility.rightTrim(value.toString()));
	}

	/** INQUIRE: the value of the property as the peer has it ("" when unknown). */
	public String getProp(String name) {
		Integer id = ParamsValues.getParamValue(name);
		if (id == null)
			return "";
		if (theObjectId > 0 && parentWindow != null && !destroyed
				&& !parentWindow.isInquireBuffered()) {
			try {
				RemoteContainer rc = parentWindow.getPeer();
				if (rc != null) {
					String s = rc.controlgetProp(theObjectId, id.intValue());
					return s == null ? "" : s;
				}
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
		String s = props.get(id);
		return s == null ? "" : s;
	}

	/** INQUIRE ... VALUE: the value the peer holds now. */
	public String getPeerValue() {
		if (theObjectId > 0 && parentWindow != null && !destroyed) {
			try {
				RemoteContainer rc = parentWindow.getPeer();
				if (rc != null)
					return rc.controlgetValue(theObjectId);
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
		return strValue;
	}

	/** DISPLAY: the control appears in the window; its handle goes to the HANDLE item. */
	public BaseGUIControl display(DisplayWindow win) {
		if (win == null)
			win = statusEnv.getGlobActiveWindow();
		if (win == null)
			throw new IllegalStateException("no window to display " + svarname + " in");
		parentWindow = win;
		if (theObjectId <= 0)
			theObjectId = controlPeerServerId = statusEnv.setServerId(this);
		ParamVector pv = new ParamVector();
		pv.add(new ParamElementIntInt(ParamsValues.CONTROL, controlPeerType, theObjectId));
		if (paramCS != null) {
			// what the control queued for its peer before it was displayed
			pv.addAll(paramCS);
			paramCS.clear();
		}
		for (Map.Entry<Integer, String> e : props.entrySet())
			pv.add(new ParamElementString(e.getKey().shortValue(), e.getValue()));
		pv.add(new ParamElementIntInt(ParamsValues.END_CONTROL, controlPeerType, theObjectId));
		win.sendParams(pv);
		win.addControl(this);
		setHandle(this);
		return this;
	}

	/** The HANDLE item of the control or window, if one was given, gets the handle of c. */
	protected void setHandle(Object c) {
		if (vmanager instanceof com.veltera.types.ObjectVar)
			((com.veltera.types.ObjectVar) vmanager).setId(c);
		else if (vmanager != null)
			vmanager.set(UserHandles.ssetId(c));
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

	public BaseGUIControl setOperationTime(String verb) {
		return this;
	}

	public BaseGUIControl setAtLine(float line) {
		return setLine(line);
	}

	public BaseGUIControl setAtColumn(float col) {
		return setColumn(col);
	}

	public BaseGUIControl setSizes(float size) {
		return setSize(size);
	}

	public BaseGUIControl setUsing(ICobolVar var, String table) {
		return setValue(var);
	}

	/** The end of the DISPLAY: the control appears in the active window. */
	public BaseGUIControl endDisplay() {
		return display(null);
	}

	public BaseGUIControl setTitle(ICobolVar title) {
		return setTitle(title.toString());
	}

	// Character-screen attributes (DISPLAY and ACCEPT at a line and column): the style bits and
	// the COLOR value go to the peer as the properties STYLE and COLOR when the control is shown.

	/** The style bits of the control (0x80 NO-ECHO, 0x1000 UNDERLINE, 8 BLINK, 1 AUTO ...). */
	protected long styleoneset;
	/** The colors of the control, made from the COLOR phrase and the color attributes. */
	protected ColorCmp color;
	/** The COLOR item or expression, null when none was given. */
	protected ICobolVar colorCV;
	/** A COLOR value made of FOREGROUND-COLOR, BACKGROUND-COLOR, REVERSE, HIGH ... */
	private int colorValue;
	/** Elements queued for the peer; they go with the creation of the control. */
	protected ParamVector paramCS;
	protected float sizes;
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
	private String fontName;

	public float getSizes() {
		return sizes;
	}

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

	public BaseGUIControl setAtColumnInCell(boolean b) {
		atColumnInCell = b;
		return this;
	}

	public BaseGUIControl setLinesInCell(boolean b) {
		linesInCell = b;
		return this;
	}

	public BaseGUIControl setSizesInCell(boolean b) {
		sizesInCell = b;
		return this;
	}

	/** The font of the control by name (FIXED-FONT, DEFAULT-FONT ...). */
	public BaseGUIControl setFont(String name) {
		fontName = name;
		return this;
	}

	public BaseGUIControl setColorForeground(int c) {
		colorValue = (colorValue & ~0x1f) | ((c & 7) + 1);
		return this;
	}

	public BaseGUIControl setColorBackground(int c) {
		colorValue = (colorValue & ~(0x1f << 5)) | (((c & 7) + 1) << 5);
		return this;
	}

	public BaseGUIControl setColorForeground(ICobolVar c) {
		return setColorForeground(c.toint());
	}

	public BaseGUIControl setColorBackground(ICobolVar c) {
		return setColorBackground(c.toint());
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

	public BaseGUIControl setBackHigh(boolean b) {
		backhigh = b;
		return this;
	}

	public BaseGUIControl setBackLow(boolean b) {
		backlow = b;
		return this;
	}

	public BaseGUIControl setAuto(boolean b) {
		auto = b;
		if (b)
			styleoneset |= 1L;
		return this;
	}

	public BaseGUIControl setRequired(boolean b) {
		if (b)
			styleoneset |= 0x20000L;
		return this;
	}

	public BaseGUIControl setFull(boolean b) {
		if (b)
			styleoneset |= 0x10000L;
		return this;
	}

	public BaseGUIControl setUpdate(boolean b) {
		if (b)
			styleoneset |= 0x2000L;
		return this;
	}

	public BaseGUIControl setZeroFill(boolean b) {
		if (b)
			styleoneset |= 0x40000L;
		return this;
	}

	public BaseGUIControl setPrompt(boolean b) {
		if (b)
			styleoneset |= 0x200L;
		return this;
	}

	/** A style by name (STYLE "UPPER", the justification of an item ...). */
	public BaseGUIControl setStyle(String style) {
		styleoneset |= getStyleNumber(style);
		return this;
	}

	/** The bit of a style name; 0 for a name the control does not know. */
	protected long getStyleNumber(String style) {
		return 0L;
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
		color = new ColorCmp(v);
	}

	/** The style bits and the colors go to the peer. */
	public void displaysetStyle() throws IOException {
		if (color == null)
			checkColorVars();
		int v = 0;
		if (color.isForegroundSet())
			v |= (color.getForeground() & 7) + 1;
		if (color.isBackgroundSet())
			v |= ((color.getBackground() & 7) + 1) << 5;
		if (color.getForeHighIntensity())
			v |= 4096;
		if (color.getBackHighIntensity())
			v |= 131072;
		long st = styleoneset | (noecho ? 0x80L : 0) | (underline ? 0x1000L : 0)
				| (blink ? 8L : 0) | (all ? 0x80000L : 0) | (beep ? 2L : 0)
				| (highlight ? 0x8000L : 0) | (reverse ? 0x400000L : 0);
		setProp("STYLE", String.valueOf(st));
		setProp("COLOR", String.valueOf(v));
	}

	/** The text of a title item, null for none. */
	protected String displaysetTitle(ICobolVar v) {
		return v == null ? null : v.toString();
	}

	/** The value of the control goes to the peer. */
	public void displaysetValue(ICobolVar v) throws IOException {
		if (v != null)
			controlPeersetValue(v.toString());
	}

	void controlPeersetValue(String value) throws IOException {
		setProp("VALUE", valueText(value));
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
		return theObjectId > 0 && parentWindow != null && !destroyed && !parentWindow.isDestroyed();
	}

	protected void addToParamCS(ParamVElement pe) {
		if (paramCS == null)
			paramCS = new ParamVector();
		paramCS.add(pe);
	}

	public void setVisible(boolean b) {
		setProp("VISIBLE", b ? "1" : "0");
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

	protected void initialize() {
	}

	/** The state of a displayed control is cleared, so that it can be displayed anew. */
	protected void baseclear() {
		styleoneset = 0;
		color = null;
		paramCS = null;
	}

	protected void clear() {
		baseclear();
	}

	/** A copy of the control for the window given: it has no peer until remoteClone. */
	public Object clone(DisplayWindow w) {
		try {
			BaseGUIControl c = (BaseGUIControl) super.clone();
			c.parentWindow = w;
			c.props = new LinkedHashMap<Integer, String>(props);
			c.theObjectId = -1;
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
}
