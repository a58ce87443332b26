package com.veltera.gui.server;

import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.ScreenUtility;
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
public abstract class BaseGUIControl {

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
	private final Map<Integer, String> props = new LinkedHashMap<Integer, String>();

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
}
