package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.CobValue;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;

/**
 * An input field of a character screen (ACCEPT of an item at a line and column, the input
 * fields of a screen): its cells are those of the window's character screen, it takes what
 * the user types, and when the ACCEPT ends its item takes the value left in it.
 */
public abstract class AbstractCobolGUITerminalAccept extends CobolGUIEntryField {

	public AbstractCobolGUITerminalAccept(String nameControl, ICobolVar hwndVar,
			CobolGUIEnvironment statusEnv) {
		super(nameControl, hwndVar, statusEnv);
		controlPeerType = ControlTypeNumbers.TERMINAL_ACCEPT;
		setAtLineInCell(true);
		setAtColumnInCell(true);
		setSizesInCell(true);
		setFont("FIXED-FONT");
	}

	/**
	 * The item of the field: as wide as the item unless SIZE says otherwise; a numeric item
	 * takes only a number.
	 */
	public BaseGUIControl setValue(ICobolVar var) {
		if (var instanceof INumericVar)
			styleoneset |= getStyleNumber("NUMERIC");
		if (var != null && getSizes() <= 0)
			setSize(var.getLength());
		return super.setValue(var);
	}

	/** TO: a numeric item takes only a number here too. */
	public BaseGUIControl setTo(CobValue v) {
		BaseGUIControl c = super.setTo(v);
		if (valueVar instanceof INumericVar)
			styleoneset |= getStyleNumber("NUMERIC");
		return c;
	}

	/** The field shows its item as the peer edits it: without the blanks after the text. */
	protected String valueText(String v) {
		return ScreenUtility.rightTrim(v);
	}

	/** The style bits of the field's styles, as the terminal's peers read them. */
	protected long getStyleNumber(String style) {
		switch (style.toUpperCase()) {
		case "AUTO":
		case "AUTO-SKIP":
		case "AUTO-TERMINATION":
			return 1L;
		case "LOWER":
			return 64L;
		case "NO-ECHO":
		case "SECURE":
			return 128L;
		case "NUMERIC":
			return 256L;
		case "PROMPT":
			return 512L;
		case "UPDATE":
			return 8192L;
		case "FULL":
			return 0x10000L;
		case "REQUIRED":
			return 0x20000L;
		case "UPPER":
			return 16384L;
		default:
			return super.getStyleNumber(style);
		}
	}

	/** A copy of the field for the window given, with no peer yet. */
	public Object clone(DisplayWindow w) {
		return super.clone(w);
	}

	/** The entries of a screen (a CobolGUITerminalAcceptScreen), in their order. */
	protected final java.util.List<BaseGUIControl> screenChildren = new java.util.ArrayList<BaseGUIControl>();

	/** An entry of the screen; given back for its field. */
	public BaseGUIControl addScreenChild(BaseGUIControl c) {
		screenChildren.add(c);
		return c;
	}

	public java.util.List<BaseGUIControl> getScreenChildren() {
		return screenChildren;
	}

	/** DISPLAY of a screen: CobolGUIEnvironment.display drew its entries. */
	public BaseGUIControl endDisplay() {
		return this;
	}
}
