/*
 * A font component for the AWT client that builds its Font from an attribute table through the GUI
 * factory; the constructors only pass their arguments on to LocalFontCmp.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.LocalFontCmp;

import java.awt.Font;
import java.io.IOException;
import java.util.Hashtable;

public class AwtFontCmp extends LocalFontCmp {

	public AwtFontCmp(GuiFactoryImpl gf, Hashtable attrs, boolean prn) {
		super(gf, attrs, prn);
	}

	public AwtFontCmp(GuiFactoryImpl gf, String name, int style, float size, boolean prn) {
		super(gf, name, style, size, prn);
	}

	public AwtFontCmp(GuiFactoryImpl gf, Font f) {
		super(gf, f);
	}
	
	public AwtFontCmp(GuiFactoryImpl gf, Font f, boolean prn) {
		super(gf, f, prn);
	}

	public Font intGetFont(Hashtable attrs) {
		Font Return = null;
		// An IOException from the factory is swallowed, and null is returned.
		try {
			Return = gf.getFont(attrs);
		} catch (IOException e) {
		}
		
		return Return;
	}
}
