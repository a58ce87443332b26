/*
 * Server-side scroll bar control that remembers the MIN-VAL, MAX-VAL and PAGE-SIZE numbers last
 * sent to its peer, so a repeated set of the same number is not resent and gets are answered from
 * that memory. Sets enter through componentsetProp, which turns IOException into "0", and reach
 * controlPeersetProp, which parses, compares and then hands changes to BaseGUIControl. The
 * HORIZONTAL and TRACK-THUMB style bits are translated in both directions ahead of the base
 * class's styles, and destroy clears the cached numbers.
 */
package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to create a scroll bar.
 */
public class CobolGUIScrollBar extends BaseGUIControl {

	public static final int SBP_MIN_VALUE = 1;
	public static final int SBP_MAX_VALUE = 2;
	public static final int SBP_PAGE_SIZE = 3;

	// Control Peer Values
	private int clsentMIN_VAL = -1;
	private int clsentMAX_VAL = -1;
	private int clsentPAGE_SIZE = -1;

	final static Hashtable propIdxs = new Hashtable();
	static {
		propIdxs.put(new Integer(SBP_MIN_VALUE), "MIN-VAL");
		propIdxs.put(new Integer(SBP_MAX_VALUE), "MAX-VAL");
		propIdxs.put(new Integer(SBP_PAGE_SIZE), "PAGE-SIZE");
	}

	/**
	 * Constructor of CobolGUIScrollBar, where svarname is the name of the
	 * variable created in the application envitonment.
	 * 
	 * @param svarname
	 * @param vmanager
	 * @param cobolEnv
	 */
	public CobolGUIScrollBar(String svarname, ICobolVar vmanager,
			CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.SCROLL_BAR;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIScrollBar(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	protected void componentDisplayProp() throws IOException {

	}

	/**
	 * An IOException from the peer is reported through ScreenUtility and becomes the result "0"
	 * instead of propagating.
	 */
	protected String componentsetProp(int prop_id, String[] dat, boolean refresh) {
		try {
			return controlPeersetProp(prop_id, dat, refresh);
		} catch (IOException err) {
			ScreenUtility.handleIOException(err);
			return "0";
		}
	}

	protected String componentsetProp(int prop_id, ICobolVar var, int precision,
			boolean refresh) {
		try {
			return controlPeersetProp(prop_id, var, precision, refresh);
		} catch (IOException err) {
			ScreenUtility.handleIOException(err);
			return "0";
		}
	}

	protected void componentsetStyle(String styleName) throws IOException {
		controlPeersetStyle(styleName);
	}

	protected void componentunsetStyle(String styleName) throws IOException {
		controlPeerunsetStyle(styleName);
	}

	protected void initialize() {
		super.initialize();
	}

	/**
	 * This control's own names come first, then the base class's names; for styleSet 3 the array
	 * starts with HORIZONTAL, TRACK-THUMB.
	 */
	protected String[] getStyleName(long styleSet) {
		String[] ssuper = super.getStyleName(styleSet);
		Vector v = new Vector();
		if ((styleSet & 1L) == 1L)
			v.add("HORIZONTAL");
		if ((styleSet & 2L) == 2L)
			v.add("TRACK-THUMB");
		String[] result = new String[v.size() + ssuper.length];
		v.toArray(result);
		System.arraycopy(ssuper, 0, result, v.size(), ssuper.length);
		return result;
	}

	/**
	 * Reverse of getStyleName, matched case-insensitively; names not known here fall back to the
	 * base class.
	 */
	protected long getStyleNumber(String styleName) {
		if (styleName.equalsIgnoreCase("HORIZONTAL"))
			return 1L;
		if (styleName.equalsIgnoreCase("TRACK-THUMB"))
			return 2L;
		return super.getStyleNumber(styleName);
	}

	/**
	 * An index with no entry gives an empty string rather than null.
	 */
	protected String getPropName(int prop_number) {
		String ss = (String) propIdxs.get(new Integer(prop_number));
		if (ss == null)
			ss = "";
		return ss;
	}

	protected int getTerminationValue() {
		return 0;
	}

	protected int getExceptionValue() {
		return 0;
	}

	/**
	 * strValue changes only after the base call returns, so a send that throws leaves the previous
	 * value.
	 */
	void controlPeersetValue(String value) throws IOException {
		super.controlPeersetValue(value);
		strValue = value;
	}

	public String controlPeersetProp(int propId, String buffer, int precision,
			boolean refresh) throws IOException {
		int val = -1;
		boolean ex = false;
		boolean other = false;
		boolean cmd = false;
		try {
			// Fractions are truncated, so "12.7" gives 12. Text that is not a number sets ex, and
			// for the three cached ids nothing is then stored or sent.
			val = (int) Float.parseFloat(buffer);
		} catch (NumberFormatException nfe) {
			ex = true;
		}
		switch (propId) {
		case 152: // MIN-VAL
			if (!ex && clsentMIN_VAL != val) {
				clsentMIN_VAL = val;
				cmd = true;
			}
			break;
		case 148: // MAX-VAL
			if (!ex && clsentMAX_VAL != val) {
				clsentMAX_VAL = val;
				cmd = true;
			}
			break;
		case 162: // PAGE-SIZE
			if (!ex && clsentPAGE_SIZE != val) {
				clsentPAGE_SIZE = val;
				cmd = true;
			}
			break;
		default:
			other = true;
		}

		// A cached id whose value is unchanged or unparsable returns "0" without reaching the
		// peer. A changed value goes out as the parsed int unless refresh is set, when the
		// original buffer and precision are passed on. Any other id is passed on with the buffer.
		if (other || cmd) {
			if (cmd && !refresh) {
				return super.controlPeersetProp(propId, val);
			} else {
				return super.controlPeersetProp(propId, buffer, precision,
						refresh);
			}
		} else {
			return "0";
		}
	}

	public String controlPeergetProp(int propId, ICobolVar val, boolean display)
			throws IOException {

		String ss = "0";
		switch (propId) {
		case 152: // MIN-VAL
			// Answered from the cache without asking the peer; an unset -1 reads as 0, and as 100
			// for MAX-VAL.
			if (clsentMIN_VAL == -1) {
				ss = String.valueOf(0);
			} else {
				ss = String.valueOf(clsentMIN_VAL);
			}
			break;
		case 148: // MAX-VAL
			if (clsentMAX_VAL == -1) {
				ss = String.valueOf(100);
			} else {
				ss = String.valueOf(clsentMAX_VAL);
			}
			break;
		case 162: // PAGE-SIZE
			if (clsentPAGE_SIZE == -1) {
				ss = String.valueOf(0);
			} else {
				ss = String.valueOf(clsentPAGE_SIZE);
			}
			break;
		default:
			ss = super.controlPeergetProp(propId, val, display);
		}
		return ss;
	}

	/**
	 * After the reset, the next set of any value other than -1 counts as a change and is sent
	 * again.
	 */
	public void destroy() {
		super.destroy();
		clsentMIN_VAL = -1;
		clsentMAX_VAL = -1;
		clsentPAGE_SIZE = -1;
	}

}
