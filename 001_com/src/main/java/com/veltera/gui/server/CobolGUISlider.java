/*
 * Server-side slider control that remembers the six numeric properties it last sent to its peer
 * (MIN-VAL, MAX-VAL, PAGE-SIZE, both tick spacings and LABELS-INCREMENT), skips resending an
 * unchanged number and answers gets from that memory. Sets that arrive with a COBOL variable first
 * switch on the SHOW-TICKS or SHOW-LABELS style bit, then reach controlPeersetProp, which parses,
 * compares and hands changes to BaseGUIControl. Style names and bits are translated in both
 * directions ahead of the base class's styles. checkIfPropMustBeLoad marks only the range limits
 * for loading, and destroy clears every cached number.
 */
package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to create a slider.
 */
public class CobolGUISlider extends BaseGUIControl {

	/**
	 * Indices into propIdxs for getPropName; they are not the numeric ids 152, 148, 162, 141, 151
	 * and 134 handled in controlPeersetProp and controlPeergetProp.
	 */
	public static final int SLP_MIN_VALUE = 1;
	public static final int SLP_MAX_VALUE = 2;
	public static final int SLP_PAGE_SIZE = 3;
	public static final int SLP_MAJOR_TICK_SPACING = 4;
	public static final int SLP_MINOR_TICK_SPACING = 5;
	public static final int SLP_LABELS_INCREMENT = 6;

	// Control Peer Values
	private int clsentMIN_VAL = -1;
	private int clsentMAX_VAL = -1;
	private int clsentPAGE_SIZE = -1;
	private int clsentMAJOR_TICK_SPACING = -1;
	private int clsentMINOR_TICK_SPACING = -1;
	private int clsentLABELS_INCREMENT = -1;

	final static Hashtable propIdxs = new Hashtable();
	static {
		propIdxs.put(new Integer(SLP_MIN_VALUE), "MIN-VAL");
		propIdxs.put(new Integer(SLP_MAX_VALUE), "MAX-VAL");
		propIdxs.put(new Integer(SLP_PAGE_SIZE), "PAGE-SIZE");
		propIdxs.put(new Integer(SLP_MAJOR_TICK_SPACING),
				"MAJOR-TICK-SPACING");
		propIdxs.put(new Integer(SLP_MINOR_TICK_SPACING),
				"MINOR-TICK-SPACING");
		propIdxs.put(new Integer(SLP_LABELS_INCREMENT), "LABELS-INCREMENT");
	}

	/**
	 * Constructor of CobolGUISlider where svarname is the name of the variable
	 * created in the application environment.
	 * 
	 * @param svarname
	 * @param vmanager
	 * @param cobolEnv
	 */
	public CobolGUISlider(String svarname, ICobolVar vmanager,
			CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.SLIDER;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUISlider(BaseGUIControl parent) {
		// Builds the control with no variable name or var manager, taking the environment from
		// ScrFactory.
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	protected void componentDisplayProp() throws IOException {

	}

	/**
	 * An IOException is reported through ScreenUtility and becomes "0"; this overload sets no
	 * style bits.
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
			// tick spacing turns on SHOW-TICKS, labels increment turns on SHOW-LABELS
			if(prop_id == 141 || prop_id == 151){
				// The bits are added before the value is parsed or compared, so they stay set even
				// when the number is unchanged or the send throws.
				styleoneset |= 4L;
			} else if(prop_id == 134){
				styleoneset |= 8L;
			}
			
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
     * Only MIN-VAL and MAX-VAL answer true; any other key, or one that loadPropKeyName maps to
     * null, gives false.
     */
    protected boolean checkIfPropMustBeLoad(Object key) {
    	boolean mustLoad = false;
    	Integer key_id = loadPropKeyName(key);
    	if (key_id == null)
    		return mustLoad;
    	switch (key_id.intValue()) {
    	case 152: // MIN-VAL
    	case 148: // MAX-VAL
    		mustLoad = true;
    		break;
    	}
    	return mustLoad;
    }

	/**
	 * This control's own names come first, then the base class's; styleSet 0x0C starts the array
	 * with SHOW-TICKS, SHOW-LABELS. Bit 0x10 is not named here and is left to the base class.
	 */
	protected String[] getStyleName(long styleSet) {
		String[] ssuper = super.getStyleName(styleSet);
		Vector v = new Vector();
		if ((styleSet & 1L) == 1L)
			v.add("HORIZONTAL");
		if ((styleSet & 2L) == 2L)
			v.add("INVERTED");
		if ((styleSet & 4L) == 4L)
			v.add("SHOW-TICKS");
		if ((styleSet & 8L) == 8L)
			v.add("SHOW-LABELS");
		if ((styleSet & 0x20L) == 0x20L)	
			v.add("TRANSPARENT");		

		String[] result = new String[v.size() + ssuper.length];
		v.toArray(result);
		System.arraycopy(ssuper, 0, result, v.size(), ssuper.length);
		return result;
	}

	/**
	 * Reverse of getStyleName, matched case-insensitively, with unknown names passed to the base
	 * class.
	 */
	protected long getStyleNumber(String styleName) {
		if (styleName.equalsIgnoreCase("HORIZONTAL"))
			return 1L;
		if (styleName.equalsIgnoreCase("INVERTED"))
			return 2L;
		if (styleName.equalsIgnoreCase("SHOW-TICKS"))
			return 4L;
		if (styleName.equalsIgnoreCase("SHOW-LABELS"))
			return 8L;
		if (styleName.equalsIgnoreCase("TRANSPARENT"))
			return 0x20L;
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
	 * strValue changes only after the base call returns, so a send that throws leaves the old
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
			// Fractions are truncated, so "4.9" gives 4. An unparsable buffer sets ex, and for any
			// of the six cached ids nothing is then stored or sent.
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
		case 141: // MAJOR-TICK-SPACING
			if (!ex && clsentMAJOR_TICK_SPACING != val) {
				clsentMAJOR_TICK_SPACING = val;
				cmd = true;
			}
			break;
		case 151: // MINOR-TICK-SPACING
			if (!ex && clsentMINOR_TICK_SPACING != val) {
				clsentMINOR_TICK_SPACING = val;
				cmd = true;
			}
			break;
		case 134: // LABELS-INCREMENT
			if (!ex && clsentLABELS_INCREMENT != val) {
				clsentLABELS_INCREMENT = val;
				cmd = true;
			}
			break;
		default:
			other = true;
		}

		// A cached id whose value is unchanged or unparsable returns "0" without reaching the
		// peer. A changed value goes out as the parsed int unless refresh is set, when the
		// original buffer and precision are passed on; any other id is passed on with the buffer.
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
			// Answered from the cache without asking the peer; an unset -1 reads as 0, except
			// MAX-VAL, which reads as 100.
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
		case 141: // MAJOR-TICK-SPACING
			if (clsentMAJOR_TICK_SPACING == -1) {
				ss = String.valueOf(0);
			} else {
				ss = String.valueOf(clsentMAJOR_TICK_SPACING);
			}
			break;
		case 151: // MINOR-TICK-SPACING
			if (clsentMINOR_TICK_SPACING == -1) {
				ss = String.valueOf(0);
			} else {
				ss = String.valueOf(clsentMINOR_TICK_SPACING);
			}
			break;
		case 134: // LABELS-INCREMENT
			if (clsentLABELS_INCREMENT == -1) {
				ss = String.valueOf(0);
			} else {
				ss = String.valueOf(clsentLABELS_INCREMENT);
			}
			break;
		default:
			ss = super.controlPeergetProp(propId, val, display);
		}
		return ss;
	}

	/**
	 * After the reset, the next set of any value other than -1 counts as a change and is sent
	 * again, and gets report the defaults.
	 */
	public void destroy() {
		super.destroy();
		clsentMIN_VAL = -1;
		clsentMAX_VAL = -1;
		clsentPAGE_SIZE = -1;
		clsentMAJOR_TICK_SPACING = -1;
		clsentMINOR_TICK_SPACING = -1;
		clsentLABELS_INCREMENT = -1;
	}

}
