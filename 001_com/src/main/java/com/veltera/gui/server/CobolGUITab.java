/*
 * Serves a tab control while keeping its own tab count, selected tab, saved selection and
 * insertion index. These are updated as add, delete, insert and select properties pass through
 * controlPeersetProp, and as values, string values and tab-click events arrive. Property
 * assignments are buffered with their operation time and replayed by displaysetProp, as for other
 * controls. The bitmap handle and the alignment values (ID 368) are held locally. Alignments are
 * flushed when the next other property is set or at display time, and the bitmap is resolved only
 * at display time. Colour properties given as RGB are remapped to companion IDs. Exclusion of the
 * tab-changed event depends on the control's event-list flags or the environment.
 */
package com.veltera.gui.server;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.FileImage;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.IObjectVar;
import com.veltera.rts.UserHandles;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CobolGUITab extends PlainTextControl {

	/**
	 * Set by property 10 and resolved to an image only in componentDisplayProp.
	 */
	ICobolVar bitmapHandle;
	/**
	 * Recorded assignments, each stamped with its operation time; replayed by displaysetProp and
	 * pruned by deleteProperties.
	 */
	private Vector vectorControlProperties = new Vector();
	
	// PROPERTIES - BEGIN
	public static final int TP_BITMAP_HANDLE = 1;
	public static final int TP_BITMAP_WIDTH = 2;
	public static final int TP_BITMAP_NUMBER = 3;
	public static final int TP_TAB_TO_ADD = 4097;
	public static final int TP_RESET_TABS = 4098;
	public static final int TP_TAB_TO_DELETE = 4099;
	public static final int TP_TAB_INDEX = 4;
	public static final int TP_TAB_TEXT = 5;
	public static final int TP_INSERTION_INDEX = 6;
	public static final int TP_TAB_ENABLED = 7;
	public static final int TP_TAB_ALIGNMENT = 8;
	public static final int TP_TAB_COLOR = 4100;
	public static final int TP_TAB_BACKGROUND_COLOR = 4101;
	public static final int TP_TAB_FOREGROUND_COLOR = 4102;
	public static final int TP_TAB_ROLLOVER_COLOR = 4103;
	public static final int TP_TAB_DELAY = 4104;
	public static final int TP_ACTIVE_TAB_COLOR = 4105;
	public static final int TP_ACTIVE_TAB_BACKGROUND_COLOR = 4106;
	public static final int TP_ACTIVE_TAB_FOREGROUND_COLOR = 4107;
	public static final int TP_TAB_BORDER_WIDTH = 4108;
	public static final int TP_TAB_BORDER_COLOR = 4109;
	public static final int TP_ACTIVE_TAB_BORDER_COLOR = 4110;
	public static final int TP_ACTIVE_TAB_BORDER_WIDTH = 4111;
	public static final int TP_TAB_WIDTHS = 4112;
	public static final int TP_GRADIENT_ORIENTATION = 4113;
	public static final int TP_GRADIENT_COLOR_1 = 4114;
	public static final int TP_GRADIENT_COLOR_2 = 4115;
	public static final int TP_BACKGROUND_BITMAP_HANDLE = 4116;
	public static final int TP_BACKGROUND_BITMAP_SCALE = 4117;
	// PROPERTIES - END
	
	// Hashtable con chiave l'ID legato solo alle proprietà e valore il nome della proprietà stessa.
    // Viene usata per recuperare il NOME di una proprietà dato il suo ID.
    private static final Hashtable propIdxs = new Hashtable();
    static {
        propIdxs.put(new Integer(TP_BITMAP_HANDLE), "BITMAP-HANDLE");
        propIdxs.put(new Integer(TP_BITMAP_WIDTH), "BITMAP-WIDTH");
        propIdxs.put(new Integer(TP_BITMAP_NUMBER), "BITMAP-NUMBER");
        propIdxs.put(new Integer(TP_TAB_TO_ADD), "TAB-TO-ADD");
        propIdxs.put(new Integer(TP_RESET_TABS), "RESET-TABS");
        propIdxs.put(new Integer(TP_TAB_TO_DELETE), "TAB-TO-DELETE");
        propIdxs.put(new Integer(TP_TAB_INDEX), "TAB-INDEX");
        propIdxs.put(new Integer(TP_TAB_TEXT), "TAB-TEXT");
        propIdxs.put(new Integer(TP_INSERTION_INDEX), "INSERTION-INDEX");
        propIdxs.put(new Integer(TP_TAB_ENABLED), "TAB-ENABLED");
        propIdxs.put(new Integer(TP_TAB_ALIGNMENT), "TAB-ALIGNMENT");
        propIdxs.put(new Integer(TP_TAB_COLOR), "TAB-COLOR");
        propIdxs.put(new Integer(TP_TAB_BACKGROUND_COLOR), "TAB-BACKGROUND-COLOR");
        propIdxs.put(new Integer(TP_TAB_FOREGROUND_COLOR), "TAB-FOREGROUND-COLOR");
        propIdxs.put(new Integer(TP_TAB_ROLLOVER_COLOR), "TAB-ROLLOVER-COLOR");
        propIdxs.put(new Integer(TP_TAB_DELAY), "TAB-DELAY");
        propIdxs.put(new Integer(TP_ACTIVE_TAB_COLOR), "ACTIVE-TAB-COLOR");
        propIdxs.put(new Integer(TP_ACTIVE_TAB_BACKGROUND_COLOR), "ACTIVE-TAB-BACKGROUND-COLOR");
        propIdxs.put(new Integer(TP_ACTIVE_TAB_FOREGROUND_COLOR), "ACTIVE-TAB-FOREGROUND-COLOR");
        propIdxs.put(new Integer(TP_ACTIVE_TAB_BORDER_COLOR), "ACTIVE-TAB-BORDER-COLOR");
        propIdxs.put(new Integer(TP_ACTIVE_TAB_BORDER_WIDTH), "ACTIVE-TAB-BORDER-WIDTH");
        propIdxs.put(new Integer(TP_TAB_BORDER_WIDTH), "TAB-BORDER-WIDTH");
        propIdxs.put(new Integer(TP_TAB_BORDER_COLOR), "TAB-BORDER-COLOR");
        propIdxs.put(new Integer(TP_TAB_WIDTHS), "TAB-WIDTHS");
        propIdxs.put(new Integer(TP_GRADIENT_ORIENTATION), "GRADIENT-ORIENTATION");
        propIdxs.put(new Integer(TP_GRADIENT_COLOR_1), "GRADIENT-COLOR-1");
        propIdxs.put(new Integer(TP_GRADIENT_COLOR_2), "GRADIENT-COLOR-2");
        propIdxs.put(new Integer(TP_BACKGROUND_BITMAP_HANDLE), "BACKGROUND-BITMAP-HANDLE");
        propIdxs.put(new Integer(TP_BACKGROUND_BITMAP_SCALE), "BACKGROUND-BITMAP-SCALE");
    }

	/**
	 * Count of tabs known on this side: 235 adds raise it and numeric 236 deletes lower it. It is
	 * the upper bound when controlPeersetValue clamps a selection.
	 */
	private int tabCount;
	/**
	 * Current selection, 1-based and starting at 1; getParentUponCtrlValue reports it.
	 */
	private int tabValue = 1;
	/**
	 * Selection restored by property 192 with value 0 and by setTabVAlueToSaveValue; a click
	 * copies the old selection here before switching.
	 */
	private int tabValueSave;
	/**
	 * Last non-negative numeric value of property 124; a later single add shifts the selection
	 * when this is between 1 and the current tab.
	 */
	private int insertionIndex;
	/**
	 * True while alignment holds values that have not yet been sent.
	 */
	private boolean isalignment;
	/**
	 * Property 368 values collected as strings, created on first use and emptied after each flush.
	 */
	private Vector alignment;
	/**
	 * Set when property 83 is given the value "7"; it is never reset in this class.
	 */
	private boolean eventlistcontainsCMD_TABCHANGED;
	/**
	 * Set as a side effect when the CLOSE-BUTTONS style name is resolved.
	 */
	private boolean closebuttons;
	
	public CobolGUITab(String nameControl, ICobolVar hwnd, CobolGUIEnvironment statusEnv) {
        super (nameControl, hwnd, statusEnv);
        // Marks the control as an input field and an event generator, with the TAB peer type.
        isInputField = true;
        isEventGenerator = true;
        controlPeerType = ControlTypeNumbers.TAB;
    }

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUITab(BaseGUIControl parent) {
		// Delegates with no name and no handle, taking the environment from
		// ScrFactory.getGUIEnviroment().
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	protected void componentDisplayProp() throws IOException {
        try {
            // Resolves the stored handle as the status bar does. An object variable gives its OId,
            // and a numeric variable is looked up in UserHandles; only a FileImage sends an image,
            // and otherwise nothing is sent.
            if(bitmapHandle != null) {
                FileImage fi = null;
                Object idHandle = null;
                if(bitmapHandle instanceof IObjectVar) {
                    idHandle = bitmapHandle.getOId();
                } else if(bitmapHandle instanceof INumericVar) {
                    idHandle = UserHandles.getId(bitmapHandle.toint());
                }
                if(idHandle instanceof FileImage) {
                    fi = (FileImage)idHandle;
                }
                if(fi != null) {
                    controlPeersetImage(fi.getImageId(), 1);
                }
            }
            // Display parameters are queued first. Then any alignments still pending are sent as
            // 368 and the vector is cleared.
            controlPeerdisplayProp();
            sendVectorValues(alignment, 368, true);
        } catch (java.io.IOException ioe) {
            com.veltera.gui.ScreenUtility.handleIOException(ioe);
        }
    }
	protected String componentsetProp(int propertyID, String[] propertyVALUE,
			boolean evaluateValue) {
        
        // A null array skips the counting but is still passed to the peer.
        if(propertyVALUE != null) {
            // Adding several tabs at once (235) raises the count by the number of labels and, when
            // tabs already exist, the current and saved tab too, e.g. 3 labels with tabValue 1 gives 4.
            if (propertyID == 235) {
                if (tabCount > 0) {
                    tabValue += propertyVALUE.length;
                    tabValueSave += propertyVALUE.length;
                }
                tabCount += propertyVALUE.length;
            }
        }
        try {
            // Counting is done before sending, so it stands even if the send throws IOException;
            // that case is handled and answered with "0".
            return controlPeersetProp(propertyID, propertyVALUE, evaluateValue);
        } catch (java.io.IOException e) {
            ScreenUtility.handleIOException(e);
            return "0";
        }
    }

	protected String componentsetProp(int propertyID,
			ICobolVar propertyVARVALUE, int index, boolean evaluateValue) {


		String res = "0";
		try {
			// Every call first flushes pending alignments unless the call is itself 368. A run of
			// 368 assignments therefore accumulates, and the next different property sends them
			// before itself.
			res = sendData(propertyID, false);
			if (propertyID == 10) {
				// The handle is only stored here and sent at display time; the answer is "1".
				this.bitmapHandle =  propertyVARVALUE;
				res = "1";
			}
			else if (propertyID == 368) {
				isalignment = true;
				if (alignment == null) {
					alignment = new Vector();
				}
				// The value is kept as its string form and not sent now, so this branch answers
				// "0".
				alignment.add(propertyVARVALUE.toString());
			} else {
				res = controlPeersetProp(propertyID, propertyVARVALUE, index, evaluateValue);
			}
		} catch (java.io.IOException ioe) {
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
        String propString = (String)propIdxs.get(new Integer(prop));
        return (propString!=null ? propString : "");
	}

	protected String[] getStyleName(long stil){
		return super.getStyleName(stil);
	}

	protected long getStyleNumber(String stil){ 	
        // Names match case-insensitively. NO-BOX yields the same bit as BUTTONS, and TAB-FLAT and
        // FLAT-BUTTONS share 0x2000.
        if (stil.equalsIgnoreCase("MULTILINE")) {
            return 0x00000001;
        } else if (stil.equalsIgnoreCase("BUTTONS")) {
            return 0x00000002;
        } else if (stil.equalsIgnoreCase("FIXED-WIDTH")) {
            return 0x00000004;
        } else if (stil.equalsIgnoreCase("VERTICAL")) {
            return 0x00000008;
        } else if (stil.equalsIgnoreCase("BOTTOM")) {
            return 0x00000010;
        } else if (stil.equalsIgnoreCase("TEXT-NOROTATE")) {
            return 0x00000200;
        } else if (stil.equalsIgnoreCase("ALLOW-CONTAINER")) {
            return 0x00000400;
        } else if (stil.equalsIgnoreCase("RELATIVE-OFFSET")) {
            return 0x00000800;
        } else if (stil.equalsIgnoreCase("ACCORDION")) {
            return 0x00001000;
        } else if (stil.equalsIgnoreCase("TAB-FLAT") || stil.equalsIgnoreCase("FLAT-BUTTONS")) {
            return 0x00002000;
        } else if (stil.equalsIgnoreCase("NO-BOX")) {
        	return 0x00000002; // NO-BOX is an alias for BUTTONS
        } else if (stil.equalsIgnoreCase("CLOSE-BUTTONS")) {
        	// Resolving this name also sets closebuttons, even when the lookup is made only to
        	// build a style mask.
        	closebuttons = true;
        	return 0x00004000;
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

	public void displaysetValue(com.veltera.rts.CobValue cobValue) throws java.io.IOException{
		// A null result from valuateValue sends nothing.
		String value = valuateValue(cobValue);
		if (value!=null) controlPeersetValue(value);
	}

	void controlPeersetValue	(String value) throws IOException {
		// The value goes to the peer first, and then the local selection is updated. The value is
		// parsed with a comma as decimal mark, truncated and clamped to 1..tabCount; e.g. "5,0"
		// with 3 tabs selects 3, and "0" selects 1. With no tabs the clamp gives 0, so the
		// selection is left alone. A non-numeric value returns after the send.
		super.controlPeersetValue(value);
		int int_value = 0;
		try {
			int_value = (int)Float.parseFloat(value.replace(',', '.'));
		} catch (NumberFormatException nfe){
			return;
		}
		if (int_value <= 0) {
			int_value = 1 ;
		}
		if (int_value > tabCount) {
			int_value = tabCount;
		}
		if (int_value > 0) {
			tabValueSave = int_value;
			tabValue = tabValueSave;
		}
	}

	public CobolRecordAccept controlFocusGained(CobolRecordAccept toReturn0) {
		// Focus gain produces no accept record here; the result is always null.
		CobolRecordAccept toReturn = null;
		return toReturn;
	}

	public CobolRecordAccept controlClicked(CobolRecordAccept toReturn0) {
		CobolRecordAccept toReturn = null;
		// Event data 2 carries the new tab number and data 1 the control id; only event type 17 is
		// acted on.
		short newTabValue = (short) toReturn0.getEventData2();
		short idControl = toReturn0.getEventData1();
		int event = toReturn0.getEventType();
		if (event == 17) {
			// Passes the change to the parent window with a new accept record carrying the new tab
			// and control id. The old selection is saved and the new one recorded only after that
			// call, so during the call tabValue still holds the old tab.
			toReturn = parentWindow.tubo(11, parentWindow.getActiveControl(), true, new CobolRecordAccept(5, 96, 7, this, newTabValue, idControl,  false,false, true), 96, false,false);
			tabValueSave = tabValue;
			tabValue = newTabValue;
		 }
		
		return toReturn;
	}
	
    protected void setPropLocal(Object paramRECORD, Object paramJumpValue, boolean paramLookUpJumpTable, Object paramJumpTable, Object paramRoutinebase){
    	// Only at operation time 0, and only until the first hit, does this check whether the
    	// property is 191, 235 or 236. After that propmustbeload stays true.
    	if ((getOperationTime()==0) && !propmustbeload) {
    		propmustbeload = checkIfPropMustBeLoad(paramRECORD);
    	}
    	PropElement propElement = new PropElement(getOperationTime(), paramRECORD, paramJumpValue, paramLookUpJumpTable, paramJumpTable, paramRoutinebase);
        lastPropLength = null;
        lastPropGiving = null;
        vectorControlProperties.add(propElement);
    }
    
    protected void setPropLocal(ICobolVar propLength, ICobolVar propGiving, ICobolVar paramResultHandle, Object paramRECORD, Object paramJumpValue, boolean paramLookUpJumpTable, Object paramJumpTable, Object paramRoutinebase){
        // Keeps the length, giving and result-handle variables in the element, then clears
        // lastPropLength and lastPropGiving as the other overload does.
        PropElement propElement = new PropElement(propLength, propGiving, paramResultHandle, getOperationTime(), paramRECORD, paramJumpValue, paramLookUpJumpTable, paramJumpTable, paramRoutinebase);
        lastPropLength = null;
        lastPropGiving = null;
        vectorControlProperties.add(propElement);
    }

    protected void displaysetProp() throws java.io.IOException {
        // Replays in recording order without removing anything.
        for (Enumeration e = vectorControlProperties.elements(); e.hasMoreElements(); ) {
            PropElement propElement = (PropElement)e.nextElement();
            super.displaysetProp(propElement);
        }
    }
    
    void deleteProperties(int int_operationTime){
        // The index advances only when an element is kept, since remove(i) shifts the next element
        // into slot i.
        for (int i = 0; i < vectorControlProperties.size(); ) {
            PropElement element = (PropElement)vectorControlProperties.elementAt(i);
            if (element.getOpTim()==int_operationTime) {
                vectorControlProperties.remove(i);
            } else{
                i++;
            }
        }
    }

	void controlPeerdisplayProp() throws IOException {
		// When loadparams is set, a 1017 parameter element is queued. Otherwise a warning goes to
		// standard output and nothing is queued.
		if (loadparams) {
           	paramCS.addElement(new ParamVElement((short) 1017));
		} else {
		    System.out.println("ATTENZIONE controlPeer.displayProp();");
		}
	}

	String controlPeersetProp(int propertyID, String propertyVALUE, int index, boolean evaluateValue) throws java.io.IOException {
		// With evaluation requested, all tracking and RGB remapping is skipped and the base class
		// sends the string as it stands.
		if (evaluateValue){	
			return super.controlPeersetProp(propertyID,propertyVALUE,index,evaluateValue);
		} 
		boolean okProperty = true;
		boolean isNumericProperty = false;
		int int_value = 0;
		boolean isNumeric = true;
		try {
			int_value = (int)Float.parseFloat(propertyVALUE);
		} catch (NumberFormatException nfe){
			isNumeric = false;
		}
		// colour properties given as RGB values are sent with their RGB counterpart id
	    switch (propertyID) {
		case 377:
			// E.g. 377 with a numeric RGB value becomes 378, which then falls into the
			// numeric-only group below. A numeric value that is not RGB stays 377, reaches no case
			// and is sent as a string.
			if (isNumeric && ColorCmp.isRGB(int_value)) {
				propertyID = 378;
			}
			break;
		case 379:
			if (isNumeric && ColorCmp.isRGB(int_value)) {
				propertyID = 380;
			}
			break;
		case 381:
			if (isNumeric && ColorCmp.isRGB(int_value)) {
				propertyID = 382;
			}
			break;
		case 398:
			if (isNumeric && ColorCmp.isRGB(int_value)) {
				propertyID = 399;
			}
			break;
		case 400:
			if (isNumeric && ColorCmp.isRGB(int_value)) {
				propertyID = 401;
			}
			break;
		case 403:
			if (isNumeric && ColorCmp.isRGB(int_value)) {
				propertyID = 404;
			}
			break;
		case 405:
			if (isNumeric && ColorCmp.isRGB(int_value)) {
				propertyID = 406;
			}
			break;
		default :
			break;
	    }
	    switch (propertyID) {
		case 83:
			// The value "7" sets the event flag; the property is still sent as a string.
			if (propertyVALUE != null && propertyVALUE.equals(new Integer(7).toString())) {
			    eventlistcontainsCMD_TABCHANGED = true;
			}
			break;
		case 235:
			// Each single add counts one tab. From the second tab on, an insertion index between 1
			// and the current tab shifts the selection so it stays on the same tab; e.g. tabValue
			// 2 with insertionIndex 1 becomes 3.
			tabCount++;
			if (tabCount > 1) {
				if (insertionIndex > 0 && insertionIndex <= tabValue) {
					tabValue++;
					tabValueSave++;
				}
			}
			break;
		case 192:
			// A non-numeric value also leaves int_value at 0, so it too restores the saved
			// selection.
			if (int_value == 0) {
				tabValue = tabValueSave ;
			}
			break;
		case 124:
	    	// A non-negative number becomes the insertion index. The property is sent only when
	    	// numeric, as an int, and negative numbers are still sent.
	    	if (isNumeric) {
	    		isNumericProperty = true;
				if (int_value >= 0){
					insertionIndex = int_value;
	    		}
	    	}
	    	okProperty = false;
	    	break;
		case 236 :
			if (isNumeric) {
				// A delete counts only when the number is at most tabCount; otherwise nothing is
				// sent and "0" returns. The selection steps back when the deleted tab lies before
				// it, or when it now exceeds the count. E.g. 4 tabs with tab 3 selected: deleting
				// 1 leaves 3 tabs with tab 2 selected, while deleting 3 leaves tab 3 selected.
				if (tabCount >= int_value) {
					isNumericProperty = true;
					tabCount--;
					if (int_value < tabValue || tabValue > tabCount) {
						tabValue--;
					}
				}
			}
			okProperty = false;
			break;
		case 12:
		case 20:
		case 191:
		case 232:
		case 255:
		case 375:
		case 376:
		case 378:
		case 380:
		case 382:
		case 397:
		case 399:
		case 401:
		case 402:
		case 404:
		case 406:
		case 407:
		case 408:
    		// These IDs, including the RGB companions produced above, are sent only when numeric,
    		// and then as an int.
    		if (isNumeric) {
    			isNumericProperty = true;
    		}
			okProperty = false;
			break;
		default :
			break;
	    }
		
		String result = "0";
		// Evaluation is always false at this point, so a numeric-only property takes the int
		// overload and every other property the string overload.
		if (okProperty || isNumericProperty) {
			if (isNumericProperty && !evaluateValue) {
				result = super.controlPeersetProp(propertyID,int_value);
			} else {
				result = super.controlPeersetProp(propertyID,propertyVALUE, index, evaluateValue);
			}
		}
		return result;
	}

	protected boolean checkIfPropMustBeLoad(Object propReference) {
		boolean mustLoad = false;
		Integer id = loadPropKeyName(propReference);
		// An unrecognised property reference gives a null id and means no loading is needed.
		if (id==null) {
			return mustLoad;
		}
	    switch (id.intValue()) {
	    case 191 :
	    case 235 :
	    case 236 :
    		mustLoad = true;
	        break;
	    }
	    return mustLoad;
	}
	
	public void setTabVAlueToSaveValue(){
		tabValue = tabValueSave;
	}
	
	public String getParentUponCtrlValue() {
		// The current selection as a plain decimal string.
		return Integer.toString(tabValue);
	}
	
	public void setStrValue(String strvalue) {
		super.setStrValue(strvalue);
		try {
			// Parses like controlPeersetValue but without clamping, and sets both the selection
			// and the saved selection; a non-numeric string leaves both unchanged.
			tabValue = (int)Float.parseFloat(strvalue.replace(',', '.'));
			tabValueSave = tabValue;
		} catch (NumberFormatException nfe){
		}
	}

	private String sendData(int id, boolean remove) {
		String result = "0";
		// Flushes at most once per batch: the flag is cleared here, and the vector is emptied by
		// sendVectorValues.
		if (isalignment && id != 368){
			result = sendVectorValues(alignment, 368, true);
			isalignment = false;
		} 
		return result;
	}
	
	private String sendVectorValues(Vector vector, int id, boolean remove) {
		String res = "0";
		// One value is sent through the string overload with index 0. Several go through the array
		// form of componentsetProp, whose answer is not taken, so a batch returns "0". The array
		// path does not touch tabCount because the id is not 235.
		if (vector != null && vector.size() > 0) {
			if (vector.size() == 1) {
				try {
					res = controlPeersetProp(id, (String)vector.elementAt(0),0,false);
				} catch (IOException e) {
					ScreenUtility.handleIOException(e);
				}
			} else {
				String [] values = new String[vector.size()];
				vector.toArray(values);
				componentsetProp(id, values, false);
			}
			if (remove) {
				vector.removeAllElements();
			}
		}
		return res;
	}
	
	public BaseGUIControl addComponentToSpecificContainer(BaseGUIControl child, ParamVector pcs){
		// Only a child whose initializeparams returns true is displayed, made visible and
		// activated against pcs, in that order. The tab itself is returned, not the child.
		if (child.initializeparams()) {
			try {
				child.display(pcs,true, false,true);
				child.displaysetVisible(pcs);
				child.setActiveAccept(null,true,pcs);
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
		return this;
	}

	public boolean isExcludeEventCMD_TABCHANGED() {
		boolean isExclude = false;
		// Mode 1 excludes the event when the list contains it. Mode 0 excludes it only if the
		// control has an event list that lacks it. Any other mode defers to the environment.
		if (excludeeventlist == 1) {
			isExclude = eventlistcontainsCMD_TABCHANGED;
		} else if (excludeeventlist == 0 ) {
			if (haveeventlist) {
				isExclude = !eventlistcontainsCMD_TABCHANGED;
			}
		} else {
			isExclude = statusEnv.isExcludeEventCMD_TABCHANGED();
		}
		return isExclude;
	}

	public void manageMsgClose(CobolRecordAccept record, 
			boolean tobedeleted) {
		// When the record is not marked for deletion, the tab child identified by event data 1 is
		// removed.
		if(!tobedeleted){
			super.removeTabChild(record.getEventData1());
		}
	}

	public boolean hasCloseButtonsStyle() {
		return closebuttons;
	}
}
