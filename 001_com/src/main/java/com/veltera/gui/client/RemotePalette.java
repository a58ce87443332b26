/*
 * Keeps a 16-color palette indexed 0 to 15, with a snapshot taken at construction that
 * resetUserRgbColors restores. Indexes outside the palette can still denote direct RGB colors
 * through ColorCmp. getDefaultColor also passes its result through a user-defined color-to-color
 * map filled by setUserRgbColors. Entries 7 and 15 can be switched between their initial colors
 * and the system control and window colors.
 */
package com.veltera.gui.client;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.Constants;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

public class RemotePalette implements Constants {
     Color defaultColors[] = new Color [] {
		new Color(  0,   0,   0),
		new Color(  0,   0, 128),
		new Color(  0, 128,   0),
		new Color(  0, 128, 128),
		new Color(128,   0,   0),
		new Color(128,   0, 128),
		new Color(128, 128,   0),
		new Color(192, 192, 192), // Silver
		new Color(128, 128, 128), // Gray
		new Color(  0,   0, 255), // Blue
		new Color(  0, 255,   0), // Green
		new Color(  0, 255, 255),
		new Color(255,   0,   0), // Red
		new Color(255,   0, 255), // Fuchsia
		new Color(255, 255,   0),
		new Color(255, 255, 255) // White
    };
     
    /**
     * Cloned during field initialization, before any setColor, so it always holds the 16 initial
     * colors.
     */
    Color defaultColorsBk[] = defaultColors.clone();
    
	private static final int USER_GRAY_NUM  =  7;
	private static final int USER_WHITE_NUM = 15;
    /**
     * These static fields are rewritten by every constructor. Each new instance starts from the
     * same initial array, so they always hold silver and white.
     */
    private static Color defaultUserGray;
    private static Color defaultUserWhite;
    public static final Color windowColor = SystemColor.window;
    public static final Color controlColor = SystemColor.control;
    public static final Color controlHighlightColor = SystemColor.controlHighlight;

    private final AbstractGuiFactoryImpl gf;
    
    private final Map<Color, Color> colorMap  = new HashMap(); 
	
    public RemotePalette(){
    	this(null);
    }
    
	public RemotePalette(AbstractGuiFactoryImpl guiFactory){
		defaultUserGray = defaultColors [USER_GRAY_NUM];
		defaultUserWhite = defaultColors [USER_WHITE_NUM];
		this.gf = guiFactory;
	}

	/**
	 * Modify a color of the palette.
	 */
	public boolean setColor(int colorIndex, int r, int g, int b){
		// Indexes outside 0 to 15 are rejected and leave the palette unchanged.
		if ( (colorIndex < 0) || (colorIndex >= defaultColors.length) )
			return false;

		defaultColors [colorIndex] = new Color (r, g, b);
		return true;
	}

	/**
	 * Return a color. A value outside the palette is checked for an RGB color.
	 */
	public Color getColor(int colorIndex){
		if ( (colorIndex >= 0) && (colorIndex < defaultColors.length) )
		    return defaultColors [colorIndex];
		// An out-of-palette index is a color only if ColorCmp recognizes it as an encoded RGB
		// value. Otherwise the result is null.
		if (ColorCmp.isRGB(colorIndex))
		    return ColorCmp.getRGBColor(colorIndex);
		
		return null;
	}

	public  void setUserGray(boolean isSystemColor){
		if( isSystemColor )
		    defaultColors[USER_GRAY_NUM] = controlColor;
		else
		    defaultColors[USER_GRAY_NUM] = defaultUserGray;
	}
	public  void setUserWhite(boolean isSystemColor){
		if( isSystemColor )
		    defaultColors[USER_WHITE_NUM] = windowColor;
		else
		    defaultColors[USER_WHITE_NUM] = defaultUserWhite;
	}

	/**
	 * Return the choosen color.
	 */
	public Color chooseColor(int colorIndex, int r, int g, int b){
	    // Shows a modal chooser starting at (r, g, b). The one-element array lets the OK listener
	    // record the choice from inside the anonymous class. Cancel or closing the dialog leaves
	    // it false, so the method returns null.
	    JColorChooser colorChooser = new JColorChooser(new Color (r, g, b));
	    final boolean []ok = new boolean[1]; 
	    JDialog dialog = JColorChooser.createDialog(null, null, true, 
	    		colorChooser, new ActionListener(){
					public void actionPerformed(ActionEvent event) {
						ok[0] = true;
					}	    	
	    		}, null);
	    if( gf!=null && gf.getIcon()!=null )dialog.setIconImage(gf.getIcon());
	    dialog.setVisible(true);
	    return ok[0] ? colorChooser.getColor() : null;
	}
	
	public boolean setUserColor(int colorIndex, int color) {
		if ( (colorIndex < 0) || (colorIndex >= defaultColors.length) )
			return false;

		// Code 1 selects the system control color and code 2 the window color. Any other code
		// returns false and leaves the entry as it was.
		switch (color) {
		case 1 : defaultColors [colorIndex] = controlColor;
			return true;
		case 2 : defaultColors [colorIndex] = windowColor;
			return true;
		}
		return false;
	}
	
	public void setUserRgbColors(int fromRgb[], int toRgb[]) {
		// Both arrays are read as RGB triples. The minus 2 keeps i+2 in range: lengths 6 and 7
		// give a limit of 4, so i is 0 and 3 and two colors are mapped.
		int maxRgbColor = Math.min(fromRgb.length-2, toRgb.length-2);
		for(int i=0;i<maxRgbColor;i+=3) {
			colorMap.put(new Color(fromRgb[i],fromRgb[i+1],fromRgb[i+2]), 
					new Color(toRgb[i],toRgb[i+1],toRgb[i+2]));
		}
	}
	
	public void resetUserRgbColors() {
		colorMap.clear();
		// The backup is cloned again so later setColor calls can't alter it.
		defaultColors=defaultColorsBk.clone();
	}

	public Color getDefaultColor(int idColor) {
		return mapColor( intGetDefaultColor(idColor) );
	}
	
	/**
	 * Encoded RGB values are checked first, then 16 as the window color, then the palette.
	 * Anything else gives null.
	 */
	private Color intGetDefaultColor(int idColor) {
		if (ColorCmp.isRGB(idColor)) {
			return ColorCmp.getRGBColor(idColor);
		}
		switch (idColor) {
		case 16:
			return windowColor;			
		default:
			if (idColor >= 0 && idColor < defaultColors.length)
				return defaultColors[idColor];
			return null;			
		}
	}
	
	private Color mapColor(Color c) {
		Color toColor = colorMap.get(c);
		// Colors without a mapping pass through unchanged, including null.
		if(toColor==null) toColor=c;
		return toColor;
	}
	
    public int getNumColors() {
    	GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devs = env.getScreenDevices();
        int numColor = 0;
        if (devs.length > 0) {
        	// Returns 2 to the power of the first screen's bit depth, so depth 8 gives 256. A
        	// multi-depth mode counts as 24 bits, giving 16777216, and no screen devices give 0.
        	numColor = (int)Math.pow(2, devs[0].getDisplayMode().getBitDepth() == DisplayMode.BIT_DEPTH_MULTI ? 24  : devs[0].getDisplayMode().getBitDepth());    
        }
    	return numColor;
    }
 
}
