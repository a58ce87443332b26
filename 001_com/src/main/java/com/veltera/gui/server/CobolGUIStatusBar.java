/*
 * Buffers a status bar's property assignments and passes each one to the control peer. Each
 * assignment is stored as a PropElement stamped with the current operation time. displaysetProp
 * replays every stored element through the base class, and deleteProperties removes those with a
 * given time. Direct property writes go through componentsetProp and controlPeersetProp, which
 * filter values before sending: ID 165 also sends an image, and some IDs are sent only when their
 * value is numeric. The static propIdxs table gives getPropName the names of the four property
 * IDs, and the GRIP style is the one bit this class adds.
 */
package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.ParamVElement;
import com.veltera.rts.CobValue;
import com.veltera.rts.FileImage;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.UserHandles;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CobolGUIStatusBar extends BaseGUIControl {

	/**
	 * Recorded assignments in insertion order; each keeps the operation time it was made at, which
	 * is the key deleteProperties matches on.
	 */
	Vector vectorControlProperties = new Vector();
	
	// PROPERTIES - BEGIN
	public static final int STP_PANEL_WIDTHS = 1;
	public static final int STP_PANEL_INDEX = 2;
	public static final int STP_PANEL_TEXT = 3;
	public static final int STP_PANEL_STYLE = 4;
	// PROPERTIES - END

	// Hashtable con chiave l'ID legato solo alle proprietà e valore il nome della proprietà stessa.
	// Viene usata per recuperare il NOME di una proprietà dato il suo ID.
	static final Hashtable propIdxs = new Hashtable();
	static {
		// Keys are boxed Integers, so getPropName looks up with an Integer of the same value; an
		// unknown ID yields "" rather than null.
		propIdxs.put(new Integer(STP_PANEL_WIDTHS),	"PANEL-WIDTHS");
		propIdxs.put(new Integer(STP_PANEL_INDEX),	"PANEL-INDEX");
		propIdxs.put(new Integer(STP_PANEL_TEXT),	"PANEL-TEXT");
		propIdxs.put(new Integer(STP_PANEL_STYLE),	"PANEL-STYLE");
	}
	
	public CobolGUIStatusBar(String nameControl, ICobolVar hwnd, CobolGUIEnvironment statusEnv) {
		super (nameControl, hwnd, statusEnv);
		// Flags the control as an event generator and tags the peer with the STATUS_BAR type
		// number.
		isEventGenerator = true;
		controlPeerType = ControlTypeNumbers.STATUS_BAR;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIStatusBar(BaseGUIControl parent) {
		// Delegates with no name and no handle, taking the environment from
		// ScrFactory.getGUIEnviroment().
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	protected void setPropLocal(Object paramRECORD, Object paramJumpValue, boolean paramLookUpJumpTable, Object paramJumpTable, Object paramRoutinebase){
		// Stamps the record with the current operation time, then resets lastPropLength and
		// lastPropGiving to null after every recorded assignment.
		PropElement propElement = new PropElement(getOperationTime(), paramRECORD, paramJumpValue, paramLookUpJumpTable, paramJumpTable, paramRoutinebase);
		lastPropLength = null;
		lastPropGiving = null;
		vectorControlProperties.add(propElement);
	}
	
	protected void setPropLocal(ICobolVar propLength, ICobolVar propGiving, ICobolVar paramResultHandle, Object paramRECORD, Object paramJumpValue, boolean paramLookUpJumpTable, Object paramJumpTable, Object paramRoutinebase){
		// This variant also keeps the length, giving and result-handle variables inside the
		// element, so they are available when it is replayed.
		PropElement propElement = new PropElement(propLength, propGiving, paramResultHandle, getOperationTime(), paramRECORD, paramJumpValue, paramLookUpJumpTable, paramJumpTable, paramRoutinebase);
		lastPropLength = null;
		lastPropGiving = null;
		vectorControlProperties.add(propElement);
	}
	
	protected void displaysetProp() throws IOException {
		// Replays in recording order; nothing is removed here, so the same elements are replayed
		// again on a later call until deleteProperties drops them.
		for (Enumeration e = vectorControlProperties.elements(); e.hasMoreElements(); ) {
			PropElement propElement = (PropElement)e.nextElement();
			super.displaysetProp(propElement);
		}
	}
	
	void deleteProperties(int int_operationTime){
		// The index advances only when an element is kept, because remove(i) shifts the next
		// element into slot i; e.g. times [2,2,3] with target 2 removes at i=0 twice, then keeps
		// 3.
		for (int i = 0; i < vectorControlProperties.size(); ) {
			PropElement element = (PropElement)vectorControlProperties.elementAt(i);
			if (element.getOpTim()==int_operationTime) {
				vectorControlProperties.remove(i);
			} else{
				i++;
			}
		}
	}

	protected void componentDisplayProp() throws java.io.IOException {
        // Only at operation time 2 is a parameter element with code 1017 appended to paramCS; at
        // other times nothing is added.
        if (getOperationTime()==2){
		    paramCS.addElement(new ParamVElement((short) 1017));
        }
	}

	protected String componentsetProp(int propertyID, String[] propertyVALUE, boolean doNotSend) {
		// The string-array form sends nothing and always answers "0".
		return "0";
	}

	protected String componentsetProp(int propertyID, ICobolVar propertyVARVALUE, int index, boolean evaluateValue) {
		String res = "0";
		try {
			// ID 165 takes an image handle: an object variable gives its OId, and a numeric
			// variable is looked up in UserHandles by its int value. A FileImage result sends its
			// image id; anything else sends -1. The property itself is then sent as well, and the
			// answer is forced to "1" whatever the peer returned.
			if(propertyID == 165) {
				// IMMAGINE
    	        com.veltera.rts.ICobolVar imgHndl = propertyVARVALUE;
    	        FileImage fi = null;
    	        Object idHandle = null;
    	        if (imgHndl instanceof com.veltera.rts.IObjectVar) {
    	            idHandle = imgHndl.getOId();
    	        } else if (imgHndl instanceof com.veltera.rts.INumericVar) {
    	            idHandle = UserHandles.getId(imgHndl.toint());
    	        }
    	        if ( (idHandle != null) && (idHandle instanceof FileImage) ) {
    	            fi = (FileImage) idHandle;
    	        }
    	        if (fi != null) {
    	            controlPeersetImage(fi.getImageId(), 1);
    	        } else {
    	            controlPeersetImage(-1, 1);
    	        }
    	        // La proprietà viene comunque inviata
				controlPeersetProp(propertyID, propertyVARVALUE, index, evaluateValue);
				res = "1";
			} else {
	            res = controlPeersetProp(propertyID, propertyVARVALUE, index, evaluateValue);
			}
        } catch (java.io.IOException ioe) {
            // On IOException the answer stays "0", because res is assigned only after the peer
            // call returns.
            com.veltera.gui.ScreenUtility.handleIOException(ioe);
        }
		return res;
	}

	protected void componentsetStyle(String styleName) throws IOException {
		controlPeersetStyle(styleName);
	}

	protected int getExceptionValue() {
		return 0;
	}

	protected String getPropName(int prop){ 	
		String propString = (String) propIdxs.get(new Integer(prop)); 
		return (propString!=null ? propString : "");
	}

	protected String[] getStyleName(long stil){
		return super.getStyleName(stil);
	}

	protected long getStyleNumber(String stil){ 	
	    // Matches GRIP case-insensitively to bit 0x1; every other name is resolved by the base
	    // class.
	    if (stil.equalsIgnoreCase("GRIP")) {
	        return 0x00000001;
	    } else {
			return super.getStyleNumber(stil);
		}
	}

	protected int getTerminationValue() {
		return 0;
	}

	protected void initialize() {
		super.initialize();
    }

	public BaseGUIControl setTitle(ICobolVar title) {
        // The argument must be a CobValue at run time, or the cast throws ClassCastException.
        return setTitle((CobValue)title);
    }
    
    public BaseGUIControl setTitle(CobValue title) {
        // The title is written as the PANEL-TEXT property by name, and the control is returned for
        // chaining.
        setProp("PANEL-TEXT", title);
        return this;
    }

	String controlPeersetProp(int propertyID, String propertyVALUE, int index, boolean evaluateValue) throws IOException {
		boolean okProperty = true;
		boolean isNumericProperty = false;
		int int_value = 0;
        boolean isNumeric = true;
        try {
            // Parses as a float and truncates toward zero, so "3.9" gives 3 and "-1.5" gives -1; a
            // non-numeric string only clears isNumeric.
            int_value = (int)Float.parseFloat(propertyVALUE);
        } catch (NumberFormatException nfe){
            isNumeric = false;
    	}
	    switch (propertyID) {
		// For these IDs okProperty is cleared, so the value reaches the peer only if it parsed as
		// a number; a non-numeric value returns "0" unsent.
		case 166:
		case 167:
		case 168:
		case 169:
		case 260:
		case 262:
		case 264:
    		if (isNumeric) {
    		    isNumericProperty = true;	
    		}
			okProperty = false;
			break;
		default :
			break;
	    }

		String result = "0";
		if (okProperty || isNumericProperty) {
			// A numeric value is sent through the int overload unless evaluation is requested;
			// e.g. "12.7" for 166 with evaluateValue false sends 12. Any other value goes through
			// the string overload.
			if (isNumericProperty && !evaluateValue) {
				result = super.controlPeersetProp(propertyID,int_value);
			} else {
				result = super.controlPeersetProp(propertyID,propertyVALUE, index, evaluateValue);
			}
		}
		return result;
	}

	void controlPeerdisplayProp() throws IOException {
	}

}
