/*
 * Label control that behaves as a character-terminal display, with position and size measured in
 * cells and a fixed font. The first one initialized in a window becomes the window's shared
 * terminal-display gate, and later ones reuse that gate's peer id. Each style setter only ORs bits
 * into styleoneset, and displaysetStyle removes the bits that a numeric color variable set before
 * it applies them again. getClone registers the control itself with the remote side rather than
 * copying it, and putControlInfo sends one extra info entry for PIC N or PIC G items.
 */
package com.veltera.gui.server;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.ParamElementInt;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.IPicG;
import com.veltera.rts.IPicN;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;

/**
 * Label control emulating a character terminal display; position and size
 * are expressed in cells and a fixed font is used.
 */
public class CobolGUITerminalDisplay extends CobolGUILabel implements TerminalEmulation {

    /**
     * Cell offset added to the column reported by getAtColumn; clear folds it back into sizes and
     * resets it to zero.
     */
    int colAdjust;
    private boolean isclone;
    
	protected void clear() {
	    baseclear();
	    isclone = false;
	    // Sizes must grow before colAdjust is zeroed, or the offset is lost: with sizes 10 and
	    // colAdjust 2, clear leaves sizes 12 and colAdjust 0.
	    setSizes(getSizes() + colAdjust);
	    colAdjust = 0;
	}
	
   public CobolGUITerminalDisplay(String theTitle, ICobolVar cobolTitleObserver, 
            CobolGUIEnvironment environment) {
        super( theTitle, cobolTitleObserver, environment);
		color = new ColorCmp(false);
        controlPeerType = ControlTypeNumbers.TERMINAL_DISPLAY;
        setAtLineInCell(true);//Dimensions expressed in cell
        setAtColumnInCell(true);
        setLinesInCell(true);
        setSizesInCell(true);
        setFont("FIXED-FONT");
    }

	/**
	 * Returns true only for the display that becomes the window's gate. With gate 0 and own id 17,
	 * the gate becomes 17; a later display with id 23 takes id 17 and returns false.
	 */
	protected boolean initialize(DisplayWindow display) {
	    boolean res = true;
	    super.initialize(display);
	    // Saved before the id may be replaced by the gate's id below.
	    controlPeerServerIdTerminalDisplay = controlPeerServerId;
	    if(display.getTerminalDisplayGateId()==0){
	        display.setTerminalDisplayGateId(controlPeerServerId);
	    }
	    else{
	        res = false;
	        controlPeerServerId = display.getTerminalDisplayGateId();
	    }
	    // Set again after super.initialize so this control keeps the terminal-display peer type.
	    controlPeerType = ControlTypeNumbers.TERMINAL_DISPLAY;
	    return res;
	}

	protected void initialize() {
	    super.initialize();
	}

	/**
	 * The float size is truncated toward zero, so 7.9 cells gives 7 characters.
	 */
	public int getLenInChar() {
	    return (int)getSizes();
	}

	public float getAtColumn() {
        return super.getAtColumn() + colAdjust;
    }
	
	/**
	 * Any IOException goes to ScreenUtility.handleIOException, and whatever was assigned to clone
	 * is still returned.
	 */
	public Object clone(DisplayWindow ventana) {
		CobolGUITerminalDisplay clone = null;
		try {
		    clone = (CobolGUITerminalDisplay)super.clone(ventana);
		    clone.remoteClone(ventana);
		    clone.controlPeerinitialize();
		} catch(IOException e) {
            ScreenUtility.handleIOException(e);
		}
		return clone;
	}
	
    public void reclone(DisplayWindow ventana, ParamVector params) {
        super.reclone();
        getClone(ventana);
        controlpeersetParentControl(-1, ventana.getParamCSWindow());
        clearChange();
    }

	/**
	 * Returns this rather than a copy, after building the remote object and marking it a live,
	 * visible clone. A null window or a toolbar gets no parent entry with code 1024.
	 */
	public BaseGUIControl getClone(DisplayWindow ventana) {
	    if(paramCS == null){
	        paramCS = new ParamVector(VelteraSystem.isAS());
	    }
	    try{
	        buildRemoteObject(this, ventana);
	    } catch(IOException e) {
            ScreenUtility.handleIOException(e);
	    }
	    setVisible(true);
	    isclone = true;
	    destroyed = false;
	    if (ventana != null && !(ventana instanceof DisplayToolBar))
            addToParamCS( new com.veltera.gui.ParamElementInt(
            		(short) 1024,
                    ventana.getTheObjectId() ));
	    return this;
	}

	public boolean isClone() {
	    return isclone;
	}

	public BaseGUIControl getLastClone() {
	    if (isclone) {
	        return this;
	    } else {
	        return null;
	    }
	}
	
    /**
     * These setters only turn bits on; passing false leaves earlier bits set, and clearing is left
     * to displaysetStyle.
     */
    public BaseGUIControl setNoecho(boolean b) {
    	super.setNoecho(b);
    	if (b)
    		styleoneset |= 0x80L;
        return this;
    }

    public BaseGUIControl setUnderline(boolean b) {
    	super.setUnderline(b);
    	if (b)
    		styleoneset |= 0x1000L;
        return this;
    }

    public void setUnderlineColor(boolean b) {
    	super.setUnderlineColor(b);
    	if (b)
    		styleoneset |= 0x1000L;
    }

    public BaseGUIControl setBlink(boolean blnk) {
    	super.setBlink(blnk);
    	if (blnk)
    		styleoneset |= 8L;
        return this;
    }
    
    public void setBlinkColor(boolean blnk) {
    	super.setBlinkColor(blnk);
    	if (blnk)
    		styleoneset |= 8L;
    }

    public BaseGUIControl setReverse(boolean rev) {
    	super.setReverse(rev);
    	
    	if (rev)
    		styleoneset |= 0x400000L;
        return this;
    }

    public BaseGUIControl setAll(boolean al) {
    	super.setAll(al);
    	if (al)
			styleoneset |= 0x80000L;
        return this;
    }
    
    public BaseGUIControl setBeep(boolean bb){
    	super.setBeep(bb);
    	if (bb)
			styleoneset |= 2L;
        return this;
    }
    
    public BaseGUIControl setHighlight(boolean hl) {
    	super.setHighlight(hl);
    	if (hl)
			styleoneset |= 0x8000L;
        return this;
    }

	/**
	 * Case-insensitive style names map to bit values, and the three AUTO spellings all give 1.
	 * Names not listed here are resolved by the superclass.
	 */
	protected long getStyleNumber(String style)
	{	
		if(style.equalsIgnoreCase("RIGHT"))
			return 1024L;
		else 
		if(style.equalsIgnoreCase("LEFT"))
			return 32L;
		else
		if(style.equalsIgnoreCase("CENTER") || style.equalsIgnoreCase("CENTERED"))
			return 16L;
		else
		if(style.equalsIgnoreCase("NUMERIC"))
			return 256L;
		else
		if(style.equalsIgnoreCase("NO-ECHO"))
			return 128L;
		else
		if(style.equalsIgnoreCase("UNDERLINE"))
			return 4096L;
		else
		if(style.equalsIgnoreCase("BLINK"))
			return 8L;
		else
		if(style.equalsIgnoreCase("UPDATE"))
			return 8192L;
		else
		if(style.equalsIgnoreCase("PROMPT"))
			return 512L;
		else
		if(style.equalsIgnoreCase("UPPER"))
			return 16384L;
		else
		if(style.equalsIgnoreCase("LOWER"))
			return 64L;
		else
		if(style.equalsIgnoreCase("AUTO") || style.equalsIgnoreCase("AUTO-SKIP") || style.equalsIgnoreCase("AUTO-TERMINATION"))
			return 1L;			
		else 
		if(style.equalsIgnoreCase("GRAPHICS"))
			return 2048L;
		return super.getStyleNumber(style);
	}

	/**
	 * Width falls back in order: explicit size, updated title, displayed title, then the longer of
	 * the value and picture lengths. With sizes 0 and titleupdated "ABC" the width is 3.
	 */
	public float getWidthDimensionInCell() {
		String titleTmp;
	    ICobolVar v = getCobolComponentPicture();
	    ICobolVar oCobolVar = getCobolComponentO();
		if (getSizes() > 0) 
            return sizes;
        else if (titleupdated != null) 
            return titleupdated.length();
        else if ((titleTmp = displaysetTitle(v)) != null) 
            return titleTmp.length();
        else if (oCobolVar != null) 
            return Math.max(oCobolVar.ieval().getLength(), (v != null ? v.getLength() : 0));
        else 
            return 0;
	}

    /**
     * Only stores the title; nothing is sent to the peer here.
     */
    public BaseGUIControl setTitle(String title) {
        this.title = title;
        return this;
    }
	
	public void displaysetValue(ICobolVar cobolValueObserver)
	throws IOException{
		// The instanceof test always holds for this class and its subclasses, so the value is
		// passed on only when title is null.
		if(title == null || !(this instanceof CobolGUITerminalDisplay))
			super.displaysetValue(cobolValueObserver);
	}
	
	void controlPeersetValue(String value)
	throws IOException{
		// strValue is cached only after the peer call returns without throwing.
		super.controlPeersetValue(value);
        strValue = value;
	}

    public void displaysetStyle() {
        try {
            /* elimina i vecchi attributi gestiti via color variable */
            if (color != null && colorCV != null && colorCV.ieval() instanceof INumericVar) {
                if (underlinecolor && !underline) styleoneset &= ~ 0x1000L;
                if (blinkcolor && !blink) styleoneset &= ~ 8L;
                styleoneset &= ~ 0x8000L;
                color = new ColorCmp(false);
            }
            checkColorVars();
            if (color != null) {
                if (colorCV != null && colorCV.ieval() instanceof INumericVar) {
                    if (getReverseValue()) color.setReverse(getReverseValue());
                    if (highlight) setHighlight(highlight);
                    if (lowlight) color.setForeHighIntensity(!lowlight);
                    if (backhigh) color.setBackHighIntensity(backhigh);
                    if (backlow) color.setBackHighIntensity(!backlow);
                
                }
            }
            // Underline and blink are taken from the rebuilt color before the superclass sends the
            // style.
            setUnderlineColor(color.getUnderline());
            setBlinkColor(color.getBlink());
            super.displaysetStyle();
    	} catch(IOException e) {
            ScreenUtility.handleIOException(e);
    	}
    }
    
	public final boolean isTerminalEmulation() {
		return true;
	}
	
	public boolean getContainsChildTE() {
		return true;
	}

    public void putControlInfo() {
        // The entry goes to the front of paramCS, and clsentINFO keeps repeated calls from adding
        // it twice.
        if (isValidRemoteControl() && (getCobolComponentO() instanceof IPicN || getCobolComponentO() instanceof IPicG) ) {
            int ct = 2048;
            if (paramCS != null) {
                if (clsentINFO != ct) {
                    clsentINFO = ct;
					paramCS.addFirst(new ParamElementInt((short) 1067, ct));
                }
            }
        }
    }
    
}
