/*
 * Font component whose fonts are resolved through the GUI factory; an IOException during that
 * lookup yields a null font instead of an error. It can also rebuild an attribute table from an
 * existing component and drops its factory reference when finalised.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.FontAttribute;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.gui.client.MyFinalizeComponent;

import java.awt.Font;
import java.io.IOException;
import java.util.Hashtable;

public class SwingFontCmp extends LocalFontCmp implements MyFinalizeComponent {

	/**
	 * Create a <code>FontCmp</code> with the specified attributes.
	 */
	public SwingFontCmp(GuiFactoryImpl gf, 
			Hashtable attributes, boolean isFromThemes) {
		super(gf, attributes, isFromThemes);
	}
	public SwingFontCmp(GuiFactoryImpl gf, 
			String name, int style, float size, boolean isFromThemes) {
		super(gf, name, style, size, isFromThemes);
	}
	public SwingFontCmp(GuiFactoryImpl gf, Font font) {
		super(gf, font);
	}
	public SwingFontCmp(GuiFactoryImpl gf, Font font, boolean isFromThemes) {
		super(gf, font, isFromThemes);
	}
	@Override
	public Font intGetFont(Hashtable attributes) {
		return getFont(attributes);
	}
	public Font getFont(Hashtable attributes) {
		Font font = null;
		try {
			font = gf.getFont(attributes);
		}
		catch (IOException e) {
		}
		return font;
	}
	
	/**
	 * Converts the component's text attributes and fills in the family from the resolved font when
	 * the conversion has none.
	 */
	public static Hashtable getFontAttrs(LocalFontCmp font) {
		Font fg = font.getFont();
		Hashtable h = FontAttribute.convertFromTextAttributes(font.getAttributes());
		if (h.get(FontAttribute.FAMILY) == null)
    		h.put(FontAttribute.FAMILY, fg.getFamily());
    	return h;
	}

	/**
	 * After this call getFont can no longer reach the factory.
	 */
	@Override
	public void finalizeComponent() {
		if (gf != null) {
			gf = null;
		}
	}	
}
