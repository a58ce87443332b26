package com.veltera.gui.server;

import com.veltera.gui.Constants;
import com.veltera.gui.FontAttribute;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.IsguiUtility;
import com.veltera.gui.RemoteFontComponent;
import com.veltera.gui.ScreenUtility;
import com.veltera.interfaces.runtime.IFontCmp;
import com.veltera.rts.Config;
import com.veltera.rts.Handle;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class represents a font to be used within GUI objects.
 * <p>A font is described by a name, a style and a size, and is backed
 * by a remote font peer created on demand.</p>
 */
public class FontCmp implements Constants, IFontCmp, Handle {
	private static final long serialVersionUID = 1L;
	private int style;
	private float size;
    private int cellWidth;
    private int cellHeight;
    private String name;
    private final Hashtable attrs;
    RemoteFontComponent fontPeer;
    int fontPeerId;

    /**
     * Builds a font from name, style and size. It also fills the attribute table the same way:
     * style bit 1 adds bold weight and bit 2 adds oblique posture, so style 3 adds both.
     */
    private FontCmp(String name,int style,float size) {
        this.name=name;
        this.style=style;
        this.size=size;
        attrs = new Hashtable();
        attrs.put(FontAttribute.FAMILY, name);
		attrs.put(FontAttribute.SIZE, new Float(size));
		// bold
		if ((style & 1) != 0)
			attrs.put(FontAttribute.WEIGHT, FontAttribute.WEIGHT_BOLD);
		// italic
		if ((style & 2) != 0)
			attrs.put(FontAttribute.POSTURE, FontAttribute.POSTURE_OBLIQUE);

    }
    /**
     * Creates a font with some attributes.
     * 
     * @param font Font peer.
     * @param attrs Font attributes defined in the client.
     */
    public FontCmp(RemoteFontComponent font, Hashtable attrs) {
    	fontPeer  = font;
        this.attrs = attrs;
		if (fontPeer != null) {
			try {
				// The peer id is cached so that getFontId does not need a remote call later. If
				// the call fails, the id stays 0.
				fontPeerId = fontPeer.getTheObjectId();
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
     }
    /**
	 * Set the font for this object.
	 * 
	 * @param font Font peer
	 */
    public void setFont(RemoteFontComponent font) {
    	// A null font clears the peer but leaves the last cached id unchanged.
    	fontPeer = font;
		if (fontPeer != null) {
			try {
				fontPeerId = fontPeer.getTheObjectId();
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
	}
    /**
     * Constructor.
     * 
     * @param font Font peer
     * @param fontId  Font peer id
     * @param attrs Font attributes
     */
    public FontCmp(RemoteFontComponent font, int fontId, Hashtable attrs) {
    	// Unlike the other constructor, this one takes the id as given and does not ask the peer
    	// for it.
    	setFontPeer(font, fontId);
        this.attrs = attrs;
     }

   /**
    * Reads the cell size from a "width,height" value. For example, "8,16" gives {8, 16}. A missing
    * value, a single value or a non-numeric value gives {0, 0}. Tokens after the second are
    * ignored.
    */
   private static int[] getCellSize(String cellName) {
	   int[] cell = new int[2];
	   String str = Config.a("veltera.font." + cellName + ".cell", (String) null);
		if (str != null) {
			StringTokenizer tok = new StringTokenizer(str, ",");
			try {
				cell[0] = Integer.parseInt(tok.nextToken());
				cell[1] = Integer.parseInt(tok.nextToken());
			} catch (Exception e) {
				cell[0] = 0;
				cell[1] = 0;
			}
		} else {
			 cell[0] = 0;
			 cell[1] = 0;
		}
	   return cell;
   }

   public static FontCmp getStdFont(int index) {
	   return getStdFont(index, "veltera.font.");
   }
   
   /**
    * Builds a new instance on every call; use getFont to get the shared cached instance. Indexes:
    * 0 traditional, 1 fixed, 2 large, 3 small, 4 medium, 5 default.
    */
   public static FontCmp getStdFont(int index, String fontPrefix) {
        String family=null;
        String fontName=null;
        float size=9;
        int style=0;
        FontCmp f;
        int[] cellSize = { 0, 0 };
        
		// default font: configured one if present, otherwise the medium font
		if (index == 5) {
			fontName = Config.a(fontPrefix + "default", (String) null);
			if (fontName != null) {
				family = "SansSerif";
				style = 1;
			} else {
				index = 4;
			}
			cellSize = getCellSize("default");
		}

		switch (index) {
        default:
        case 4:
            family="SansSerif";
            style=1;
            fontName = Config.a(fontPrefix + "medium", (String) null);
            cellSize = getCellSize("medium");
            break;
        case 2:
            family="SansSerif";
            size=10;
            style=1;
            fontName = Config.a(fontPrefix + "large", (String) null);
            cellSize = getCellSize("large");
            break;
        case 3:
            family="SansSerif";
            size=8;
            fontName = Config.a(fontPrefix + "small", (String) null);
            cellSize = getCellSize("small");
            // An index outside 0..5 falls through to the medium font. Any other index is also
            // treated as medium, because the default label shares case 4.
            break;
        case 0:
            family="Monospaced";
            style=1;
            fontName = Config.a(fontPrefix + "traditional", (String) null);
            cellSize = getCellSize("traditional");
            break;
        case 1:
            family="Monospaced";
            style=1;
            fontName = Config.a(fontPrefix + "fixed", (String) null);
            cellSize = getCellSize("fixed");
            break;  
        // Reached only when a default font name is configured. The family, style and name were
        // already set above.
        case 5:
            break;                                                    
        }
        
        // A configured font string overrides the family, style and size picked by the switch.
        if (fontName != null) {            
            Object[] tmp = IsguiUtility.parseFontString(fontName);
            f = new FontCmp((String) tmp[0], ((Integer) tmp[1]).intValue(), ((Float) tmp[2]).floatValue());
        } else {
			f = new FontCmp(family, style, size);
		}
        
        f.cellWidth = cellSize[0];
		f.cellHeight = cellSize[1];

        return f;
    }
    
	public static FontCmp[] getStdFonts() {
		return getStdFonts("veltera.font.");
	}
	
	/**
	 * The array position equals the index used by getStdFont and getFontIndex, so lookups by name
	 * and by index agree.
	 */
	public static FontCmp[] getStdFonts(String fontPrefix) {
		FontCmp[] standardFonts = new FontCmp[6];

		for (int i = 0; i < 6; i++) {
			standardFonts[i] = getStdFont(i, fontPrefix);
		}

		return standardFonts;
	}
   
	/**
	 * The array is built once and then stored in VelteraSystem. Later callers get the same
	 * instances, which isStandardFont compares by identity.
	 */
	private static FontCmp[] intGetStdFonts() {
		FontCmp[] arrFonts = null;
		arrFonts = (FontCmp[]) VelteraSystem.get(FontCmp[].class);
		if (arrFonts == null) {
			arrFonts = FontCmp.getStdFonts();
			VelteraSystem.set(FontCmp[].class, arrFonts);
		}
		return arrFonts;
	}
	
	/**
	 * Get the standard font given the std font index.
	 * 
	 * @param step Standard font index
	 * @return Standard Font
	 */
	public static FontCmp getFont(int step) {
		// Valid steps are 0..5; any other value throws ArrayIndexOutOfBoundsException.
		return intGetStdFonts()[step];
	}
		
	/**
	 * Get the font referenced by the handle in var, or the standard font named by var.
	 * 
	 * @param var Contains a font handle or a standard font name, such as
	 *            "SMALL-FONT", "LARGE-FONT", "MEDIUM-FONT",
	 *             "TRADITIONAL-FONT".
	 * @return Font
	 */
	public static FontCmp getFont(CobolVar var) {
		return getFont((ICobolVar) var);
	}

	/**
	 * Get the font referenced by the handle in var, or the standard font named by var.
	 * 
	 * @param var Contains a font handle or a standard font name, such as
	 *            "SMALL-FONT", "LARGE-FONT", "MEDIUM-FONT",
	 *            "TRADITIONAL-FONT".
	 * @return Font
	 */
	public static FontCmp getFont(ICobolVar var) {
		// A live font handle takes precedence. Only otherwise is the variable's text read as a
		// standard font name.
		Object id = UserHandles.getId(var.toint());
		if (id instanceof FontCmp) {
			return (FontCmp) id;
		}
		String fName = var.toString();
		return getFont(fName);
	}

    /**
     * Matching ignores case. It returns -1 for names that are not standard font names.
     */
    private static int getFontIndex(String name) {
		int index = -1;
		if (name.equalsIgnoreCase("DEFAULT-FONT")) {
			index = 5;
		} else if (name.equalsIgnoreCase("FIXED-FONT")) {
			index = 1;
		} else if (name.equalsIgnoreCase("TRADITIONAL-FONT")) {
			index = 0;
		} else if (name.equalsIgnoreCase("SMALL-FONT")) {
			index = 3;
		} else if (name.equalsIgnoreCase("MEDIUM-FONT")) {
			index = 4;
		} else if (name.equalsIgnoreCase("LARGE-FONT")) {
			index = 2;
		}
		return index;
	}
    
    /**
	 * Create the standard font given the std font name; unknown names give the default font.
	 * 
	 * @param name Standard Font Name, such as
     *            "SMALL-FONT", "LARGE-FONT", "MEDIUM-FONT",
     *            "TRADITIONAL-FONT".
	 * @return Standard Font
	 */
    public static FontCmp getStdFont(String name) {
        return getStdFont(name, "veltera.font.");
    }
    
    public static FontCmp getStdFont(String name, String fontPrefix) {
        int index;
        if ((index = getFontIndex(name)) >= 0) {
        	return getStdFont(index, fontPrefix);
        }
        return getStdFont(5, fontPrefix);
    }

    /**
	 * Get one of the standard fonts; unknown names give the default font.
	 * 
	 * @param name Contains the name, such as
	 *            "SMALL-FONT", "LARGE-FONT", "MEDIUM-FONT",
	 *            "TRADITIONAL-FONT".
	 * @return Standard Font
	 */
    public static FontCmp getFont(String name) {
        int index;
        if ((index = getFontIndex(name)) >= 0) {
        	return intGetStdFonts()[index];
        }
        return intGetStdFonts()[5];   	
    }

    /**
	 * Get one of the standard fonts.
	 * 
	 * @param name Contains the name, such as
	 *            "SMALL-FONT", "LARGE-FONT", "MEDIUM-FONT",
	 *            "TRADITIONAL-FONT".
	 * @return Standard Font or 'null' if the name is not a standard font name.
	 */
	public static FontCmp getFontIfExists(String name) {
		int index;
		if ((index = getFontIndex(name)) >= 0) {
			return intGetStdFonts()[index];
		}
		return null;
	}

    /**
	* Get the standard default font.
	* 
	* @return Default Font
	*/
    public static FontCmp getDefaultFont() {
        return intGetStdFonts()[5];
    }
    /**
   	* Get the font used by default for windows (the standard fixed font).
   	* 
   	* @return Default window Font
   	*/
    public static FontCmp getDefaultWindowFont() {
    	return intGetStdFonts()[1];
    }

    public String getName() {
        return name;
    }
    public float getSize() {
        return size;
    }
    public int getStyle() {
        return style;
    }
    
    public int getCellWidth() {
    	return cellWidth;
    }
    public int getCellHeight() {
    	return cellHeight;
    }

	/**
	 * Forces the peer to be created so that the id is set. If creation fails, or the font has no
	 * name, the id is 0 or whatever was cached before.
	 */
	public int getFontId(boolean useDefaultFont) {
		if (fontPeer == null) {
			getFont(useDefaultFont);
		}
		return fontPeerId;
	}
    /**
     * Returns null when there is no peer and no name, as for fonts built from a client peer. The
     * flag is passed to the factory as useSize.
     */
    public RemoteFontComponent getFont(boolean useSize) {
    	RemoteFontComponent f=null;
    	if (fontPeer!=null)
        	f=fontPeer;
        else if(name!=null){
			// create the font peer through the GuiFactory
            GuiFactory gf = ScreenUtility.getGuiFactory();
            try {
				f = fontPeer = gf.getFont(name, style, size, cellWidth, cellHeight, useSize);
				fontPeerId = fontPeer.getTheObjectId();
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
        }
        return f;
    }
    
    /**
     * Handle interface.
     *
     * @return Handle type id.
     */
	public int type() {
		// 3 is the handle type id this class reports for fonts.
		return 3;
	}
    
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("FontCmp name=[");
        sb.append(name);
        sb.append("], size=[");
        sb.append(size);
        sb.append("],style=[");
        sb.append(style);
        sb.append("]");
        
        return sb.toString();
    }
    /**
     * Returns true if the font is a standard font.
     * 
     * @return true if the font is a standard font.
     */
    public boolean isStandardFont() {
    	// Compares by identity with the cached standard fonts. An equal but separately built font
    	// does not count as standard.
    	int len = intGetStdFonts().length;
    	for (int i = 0; i < len; i++) {
    		FontCmp std = getFont(i);
    		if (std == this) {
    			return true;
    		}
    	}
    	return false;
    }
    public void destroy() {
		// Standard fonts are shared by every caller, so their peers are never destroyed here.
		if (fontPeer != null && !isStandardFont()) {
			try {
				fontPeer.destroy();
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
			fontPeer = null;
			fontPeerId = 0;
		}
	}
	
    /**
     * Get font attributes.
     * 
     * @return attributes 
     */
    public Hashtable getAttrs() {
    	return attrs;
    }

    public boolean isInitialized() {
    	return fontPeer != null;
    }
    /**
     * When font is null the previous id is kept.
     */
    public void setFontPeer(RemoteFontComponent font, int fontId) {
		fontPeer = font;
		if (fontPeer != null) {
			fontPeerId = fontId;
		}
	}
}
