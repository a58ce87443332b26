/*
 * Represents a split-pane control on the server side of the COBOL GUI. It has the same structure
 * as the scroll pane, but its peer type is SPLIT_PANE and it counts as both an input field and an
 * event generator. Its property table adds divider location, limits, size and split orientation to
 * the gradient, bitmap and border properties. Property and display requests go to the inherited
 * controlPeer* methods, and an IOException there is passed to ScreenUtility.handleIOException,
 * which leaves a default result of "0". Children are attached by initializing them and then
 * displaying, showing and activating them.
 */
package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CobolGUISplitPane extends BaseGUIControl {

    public static final int SPTP_GRADIENT_ORIENTATION        = 0x1001;
    public static final int SPTP_GRADIENT_COLOR_1            = 0x1002;
    public static final int SPTP_GRADIENT_COLOR_2            = 0x1003;
    public static final int SPTP_BACKGROUND_BITMAP_HANDLE    = 0x1004;    
    public static final int SPTP_BACKGROUND_BITMAP_SCALE     = 0x1005;
    public static final int SPTP_BORDER_COLOR                = 0x1006;
    /**
     * The ids continue past the six shared with the scroll pane, which use the same values and
     * names; these five cover the divider and the split orientation.
     */
    public static final int SPTP_DIVIDER_LOCATION            = 0x1007;
    public static final int SPTP_MAX_DIVIDER_LOCATION        = 0x1008;    
    public static final int SPTP_MIN_DIVIDER_LOCATION        = 0x1009;    
    public static final int SPTP_SPLIT_ORIENTATION           = 0x100A;    
    public static final int SPTP_DIVIDER_SIZE                = 0x100B;    
    
    /**
     * Static and shared by all split panes; getPropName reads it and nothing changes it after the
     * static block.
     */
    private static final Hashtable propIdxs = new Hashtable();
    static {
        propIdxs.put(new Integer(SPTP_GRADIENT_ORIENTATION), "GRADIENT-ORIENTATION");
        propIdxs.put(new Integer(SPTP_GRADIENT_COLOR_1), "GRADIENT-COLOR-1");
        propIdxs.put(new Integer(SPTP_GRADIENT_COLOR_2), "GRADIENT-COLOR-2");
        propIdxs.put(new Integer(SPTP_BACKGROUND_BITMAP_HANDLE), "BACKGROUND-BITMAP-HANDLE");
        propIdxs.put(new Integer(SPTP_BACKGROUND_BITMAP_SCALE), "BACKGROUND-BITMAP-SCALE");
        propIdxs.put(new Integer(SPTP_BORDER_COLOR), "BORDER-COLOR");
        propIdxs.put(new Integer(SPTP_DIVIDER_LOCATION), "DIVIDER-LOCATION");
        propIdxs.put(new Integer(SPTP_MAX_DIVIDER_LOCATION), "MAX-DIVIDER-LOCATION");
        propIdxs.put(new Integer(SPTP_MIN_DIVIDER_LOCATION), "MIN-DIVIDER-LOCATION");
        propIdxs.put(new Integer(SPTP_SPLIT_ORIENTATION), "SPLIT-ORIENTATION");
        propIdxs.put(new Integer(SPTP_DIVIDER_SIZE), "DIVIDER-SIZE");
    }

    public CobolGUISplitPane(String paramString, ICobolVar paramICobolVar, CobolGUIEnvironment paramCobolGUIEnvironment)
    {
        super(paramString, paramICobolVar, paramCobolGUIEnvironment);
        controlPeerType = ControlTypeNumbers.SPLIT_PANE;
        // Unlike the scroll pane, this control is flagged for input and for event generation.
        isInputField = true;
        isEventGenerator = true;
        propmustbeload = true;
    }

    /** A control of a compiled DISPLAY (parent: the screen group, if any). */
    public CobolGUISplitPane(BaseGUIControl parent) {
        // Calls the main constructor with a null name and a null variable, and with the
        // environment from ScrFactory.getGUIEnviroment().
        this(null, null, ScrFactory.getGUIEnviroment());
    }

    protected String getPropName(int propId) {
        String name = (String)propIdxs.get(new Integer(propId));
        // Ids not in the table give an empty name instead of null.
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
        // Sized to hold this control's names followed by the base names; for style 1 the result is
        // NO-BOX followed by the names super.getStyleName(1) returns.
        String[] first = new String[sp.size() + last.length];
        sp.toArray(first);        
        System.arraycopy(last, 0, first, sp.size(), last.length);
        return first;
    }
    
    protected long getStyleNumber(String styleName) {
        // Case-insensitive; BOX maps to 4, and anything not listed is resolved by the superclass.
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
        // The IOException is caught and shown to the user, so callers of this method do not see
        // it.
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
            // On a peer failure the error is reported and "0" is returned in place of the peer's
            // answer.
            return "0";
        }        
    }

    protected String componentsetProp(int propId, ICobolVar paramICobolVar, int paramInt, boolean paramBoolean)
    {
        // The default "0" is returned unchanged if controlPeersetProp throws.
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
                // Display runs first, then visibility, then accept activation; an IOException in
                // any of them stops the rest.
                baseguicontrol.display(paramvector, true, false, true);
                baseguicontrol.displaysetVisible(paramvector);
                baseguicontrol.setActiveAccept(null, true, paramvector);
            }
            catch(IOException ioexception)
            {
                ScreenUtility.handleIOException(ioexception);
            }
        // Returns this split pane, not the child, whatever the outcome.
        return this;
    }

	protected boolean checkIfPropMustBeLoad(Object obj) {
		// Properties are loaded for any object passed in.
		return true;
	}
}
