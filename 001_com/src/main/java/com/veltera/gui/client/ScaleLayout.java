/*
 * Lays out a container by scaling every component's stored position and size by the ratio of the
 * container's current size to its original size. layoutContainer computes the two ratios before
 * handing over to the superclass, so the getNew methods only give sensible values after it has
 * run. Per-type default layout data comes from "type=number" pairs given to the constructor, then
 * from a static table shared by all instances, and falls back to "0".
 */
package com.veltera.gui.client;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ScaleLayout extends VelteraLayout 
{
	/**
	 * This table is shared by all instances and is only consulted when the constructor string
	 * gives no value for a type.
	 */
	private static Hashtable<String,Integer> defLayoutDatas = new Hashtable<String,Integer>(); 
	static {
		defLayoutDatas.put("vbar",Integer.valueOf(118));
		defLayoutDatas.put("hbar",Integer.valueOf(103));
		defLayoutDatas.put("bitmap",Integer.valueOf(102));
		defLayoutDatas.put("checkbox",Integer.valueOf(102));
		defLayoutDatas.put("combobox",Integer.valueOf(103));
		defLayoutDatas.put("dateentry",Integer.valueOf(103));
		defLayoutDatas.put("entryfield",Integer.valueOf(103));
		defLayoutDatas.put("textarea",Integer.valueOf(119));
		defLayoutDatas.put("spinner",Integer.valueOf(103));
		defLayoutDatas.put("frame",Integer.valueOf(119));
		defLayoutDatas.put("grid",Integer.valueOf(119));
		defLayoutDatas.put("javabean",Integer.valueOf(102));
		defLayoutDatas.put("label",Integer.valueOf(102));
		defLayoutDatas.put("listbox",Integer.valueOf(119));
		defLayoutDatas.put("pushbutton",Integer.valueOf(102));
		defLayoutDatas.put("radiobutton",Integer.valueOf(102));
		defLayoutDatas.put("hscrollbar",Integer.valueOf(103));
		defLayoutDatas.put("vscrollbar",Integer.valueOf(118));
		defLayoutDatas.put("hslider",Integer.valueOf(103));
		defLayoutDatas.put("vslider",Integer.valueOf(118));
		defLayoutDatas.put("tab",Integer.valueOf(119));
		defLayoutDatas.put("treeview",Integer.valueOf(119));
		defLayoutDatas.put("iwcpanel",Integer.valueOf(119));
		defLayoutDatas.put("webbrowser",Integer.valueOf(119));
		defLayoutDatas.put("scrollpane",Integer.valueOf(119));
		defLayoutDatas.put("chipsbox",Integer.valueOf(119));
		defLayoutDatas.put("splitpane",Integer.valueOf(119));
	};
	
	protected Hashtable<String,Integer> cTypeLayoutDatas = new Hashtable<String,Integer>(); 
	protected float containerWidthDelta, containerHeightDelta;

    public ScaleLayout(Container target) {
    	this(target, null);
    }
    
    public ScaleLayout(Container target, String defaultLayoutDataStr) {
    	super(target);
    	if(defaultLayoutDataStr!=null) {
    		// Tokens are split on commas and spaces. "Label=5, grid=7" stores label 5 and grid 7,
    		// with keys lowercased. A token with no '=', or with '=' first or last, is skipped,
    		// and so is one whose value is not an integer.
    		StringTokenizer st = new StringTokenizer(defaultLayoutDataStr, ", ");
    		while(st.hasMoreTokens()) {
    			String currToken = st.nextToken();
	    		int equalPos;
	    		if( (equalPos = currToken.indexOf('='))>0 && equalPos<currToken.length()-1 ) {
	    			try {
	    				Integer value = Integer.valueOf(currToken.substring(equalPos+1));		    			
	    				cTypeLayoutDatas.put(currToken.substring(0,equalPos).toLowerCase(),value);
	    			} catch (NumberFormatException nfe) {		    			
	    			}
	    		}    			
    		}
       	}
    }

	/**
	 * Is called to reposition and resize all components in the layout.
	 * It must calculate the width and height delta and then forward the
	 * layout to the superclass.
	 */
	protected void layoutContainer(Dimension newSize) {
		// For example, an original width of 400 and a new width of 600 give 1.5. The division is
		// in float, so an original size of zero gives Infinity or NaN rather than an exception.
		containerWidthDelta = (float)newSize.width / origContainerSize.width;
		containerHeightDelta = (float)newSize.height / origContainerSize.height;
		super.layoutContainer(newSize);
	}

	/**
	 * The component position or size is scaled by the delta values
	 * computed in layoutContainer.
	 */
	protected int getNewWidth(Rectangle bounds) {
		// The cast truncates: a width of 33 scaled by 1.5 gives 49.5, which becomes 49. A
		// component at x 100 becomes x 150.
		return (int)(bounds.width * containerWidthDelta);
	}
	protected int getNewHeight(Rectangle bounds) {
		return (int)(bounds.height * containerHeightDelta);
	}
	protected int getNewX(Rectangle bounds) {
		return (int)(bounds.x * containerWidthDelta);
	}
	protected int getNewY(Rectangle bounds) {
		return (int)(bounds.y * containerHeightDelta);
	}
	/**
	 * Only the constructor-supplied values count here, not the static defaults.
	 */
	public boolean hasDefaultLayoutData(String typeCmp) {
		return cTypeLayoutDatas.containsKey(typeCmp.toLowerCase());
	}
	public String getDefaultLayoutDataString(String typeCmp) {
		try {
			// Lookup is case-insensitive. A null typeCmp throws inside the try block, so it gives
			// "0".
			typeCmp=typeCmp.toLowerCase();
			Object value = cTypeLayoutDatas.get(typeCmp);
			if(value!=null) return value.toString();
			value = defLayoutDatas.get(typeCmp);
			return value==null ? "0" : value.toString();
		} catch (Exception e) {
		}
		return "0";
	}
}
