/*
 * Describes a named layout manager with optional default settings; getLayout is the checked way to
 * build one, accepting only the five LM- names from the class comment, compared without regard to
 * case.
 */
package com.veltera.gui.server;

/**
 * Object layout manager.
 * <p>Valid types are LM-RESIZE, LM-SCALE, LM-WRAP, LM-RESPONSIVE and LM-ZOOM.
 */

public class LayoutCmp {

	private String type;
	private String defaults;
	
    public LayoutCmp(String type) {
    	this.type = type;
    }

    public LayoutCmp(String type , String defaults) {
        this.type = type;
        this.defaults = defaults;
    }

    public static LayoutCmp getLayout(String name) {
    	return getLayout(name, null);
    }
    
    /**
     * The name is kept as given, so "lm-scale" gives a type of "lm-scale"; any other name gives
     * null, and a null name throws.
     */
    public static LayoutCmp getLayout(String name , String defaults) {
        if (name.equalsIgnoreCase("LM-RESIZE") 
        	|| name.equalsIgnoreCase("LM-SCALE") 
        	|| name.equalsIgnoreCase("LM-WRAP")
        	|| name.equalsIgnoreCase("LM-RESPONSIVE")
        	|| name.equalsIgnoreCase("LM-ZOOM")) {
        	return new LayoutCmp(name, defaults);
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getDefaultSettings() {
    	return defaults;
    }
    
}
