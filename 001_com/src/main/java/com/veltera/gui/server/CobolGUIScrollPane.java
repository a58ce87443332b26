/*
 * Represents a scroll-pane control on the server side of the COBOL GUI. The constructor sets the
 * peer type to SCROLL_PANE and marks the control as neither an input field nor an event generator.
 * A static table turns property ids into names, and style bits 1 and 2 map to NO-BOX and
 * TRANSPARENT, with getStyleNumber doing the reverse lookup. Property and display requests go to
 * the controlPeer* methods inherited from BaseGUIControl, and an IOException from them is handed
 * to ScreenUtility.handleIOException instead of reaching the caller. Child controls are added by
 * initializing, displaying, showing and activating them in turn.
 */
package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CobolGUIScrollPane extends BaseGUIControl {
    public static final int SPP_GRADIENT_ORIENTATION        = 0x1001;
    public static final int SPP_GRADIENT_COLOR_1            = 0x1002;
    public static final int SPP_GRADIENT_COLOR_2            = 0x1003;
    public static final int SPP_BACKGROUND_BITMAP_HANDLE    = 0x1004;    
    public static final int SPP_BACKGROUND_BITMAP_SCALE     = 0x1005;
    public static final int SPP_BORDER_COLOR                = 0x1006;
    
    /**
     * Shared by every instance and filled once by the static block below; keys are the SPP_* ids
     * boxed as Integer, and values are the names that getPropName returns.
     */
    private static final Hashtable propIdxs = new Hashtable();
    static {
        propIdxs.put(new Integer(SPP_GRADIENT_ORIENTATION), "GRADIENT-ORIENTATION");
        propIdxs.put(new Integer(SPP_GRADIENT_COLOR_1), "GRADIENT-COLOR-1");
        propIdxs.put(new Integer(SPP_GRADIENT_COLOR_2), "GRADIENT-COLOR-2");
        propIdxs.put(new Integer(SPP_BACKGROUND_BITMAP_HANDLE), "BACKGROUND-BITMAP-HANDLE");
        propIdxs.put(new Integer(SPP_BACKGROUND_BITMAP_SCALE), "BACKGROUND-BITMAP-SCALE");
        propIdxs.put(new Integer(SPP_BORDER_COLOR), "BORDER-COLOR");
    }
    
    public CobolGUIScrollPane(String paramString, ICobolVar paramICobolVar, CobolGUIEnvironment paramCobolGUIEnvironment)
    {
        super(paramString, paramICobolVar, paramCobolGUIEnvironment);
        //imposto il peer come scroll pane
        controlPeerType = ControlTypeNumbers.SCROLL_PANE;
        isInputField = false;
        isEventGenerator = false;
        propmustbeload = true;
    }

    /** A control of a compiled DISPLAY (parent: the screen group, if any). */
    public CobolGUIScrollPane(BaseGUIControl parent) {
        // Delegates with a null name and a null variable, taking the environment from
        // ScrFactory.getGUIEnviroment().
        this(null, null, ScrFactory.getGUIEnviroment());
    }

    protected String getPropName(int propId) {
        String name = (String)propIdxs.get(new Integer(propId));
        // An id missing from the table yields an empty string rather than null, so callers never
        // receive null from this method.
        if (name == null) {
            name = "";
        }
        return name;       
    }
    
    protected String[] getStyleName(long style) {
        String[] last = super.getStyleName(style);
        Vector sp = new java.util.Vector();
        if ((style & 1L) == 1L)
            sp.add("NO-BOX");
        if ((style & 2L) == 2L)
            sp.add("TRANSPARENT");
        // This control's own names come first, then the base names; for style 3 the array starts
        // NO-BOX, TRANSPARENT, followed by what super.getStyleName(3) returns.
        String[] first = new String[sp.size() + last.length];
        sp.toArray(first);        
        System.arraycopy(last, 0, first, sp.size(), last.length);
        return first;
    }
    
    protected long getStyleNumber(String styleName) {
        // Matching ignores case, and unknown names fall through to the superclass; a null
        // styleName throws NullPointerException here.
        if (styleName.equalsIgnoreCase("BOX"))
            return 4L;
        if (styleName.equalsIgnoreCase("NO-BOX"))
            return 1L;
        if (styleName.equalsIgnoreCase("TRANSPARENT"))
            return 2L;
        return super.getStyleNumber(styleName);
    }
    
    protected void componentsetStyle(String paramString) throws java.io.IOException
    {
        controlPeersetStyle(paramString);
    }

    protected void componentDisplayProp()
        throws java.io.IOException
    {
        // The peer IOException is reported to the user here and does not propagate, even though
        // the method declares it.
        try
        {
            controlPeerdisplayProp();
        }
        catch(IOException peerException)
        {
            // Display error to the user.
            ScreenUtility.handleIOException(peerException);
        }
        
    }
    
    protected String componentsetProp(int propId, String paramArrayOfString[], boolean paramBoolean)
    {
        try
        {
            return controlPeersetProp(propId, paramArrayOfString, paramBoolean);
        }
        catch(IOException peerException)
        {
            // Display error to the user.
            ScreenUtility.handleIOException(peerException);
            // "0" is the result returned when the peer call fails.
            return "0";
        }        
    }

    protected String componentsetProp(int propId, ICobolVar paramICobolVar, int paramInt, boolean paramBoolean)
    {
        // Stays "0" when the peer call throws, so a failure returns the same value as in the array
        // overload.
        String result = "0";
        try
        {
            result = controlPeersetProp(propId, paramICobolVar, paramInt, paramBoolean);
        }
        catch(IOException peerException)
        {
            // Display error to the user.
            ScreenUtility.handleIOException(peerException);
        }
        return result;        
        
    }
    
    protected int getExceptionValue()
    {
        return 0;
    }

    protected int getTerminationValue()
    {
        return 0;
    }
    
    protected void initialize() {
    	super.initialize();
    }

    public BaseGUIControl addComponentToSpecificContainer(BaseGUIControl baseguicontrol, ParamVector paramvector)
    {
        if(baseguicontrol.initializeparams())
            try
            {
                // Steps run in order (display, make visible, enable accepting); an IOException in
                // one skips the steps after it.
                baseguicontrol.display(paramvector, true, false, true);
                baseguicontrol.displaysetVisible(paramvector);
                baseguicontrol.setActiveAccept(null, true, paramvector);
            }
            catch(IOException ioexception)
            {
                ScreenUtility.handleIOException(ioexception);
            }
        // The container itself is returned whether or not the child passed initializeparams().
        return this;
    }

	protected boolean checkIfPropMustBeLoad(Object obj) {
		// Returns true for any object, so properties are always loaded.
		return true;
	}
}
