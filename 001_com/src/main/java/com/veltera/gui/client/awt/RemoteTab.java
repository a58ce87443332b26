/*
 * Tab control that takes its tabs, titles, icons and selection from numbered properties and turns
 * a user's tab click into an event for the remote side. Labels given before initialize are queued
 * in labels and created when initialize builds the PicobolTab. Indexes of newly added tabs collect
 * in tabAdded until displayProp gives them icons cut from the strip image. tabIndex is a 1-based
 * pointer, set with property 232, that chooses which tab properties 234, 255 and 12 read or
 * change. tabValue is the selected tab, also 1-based, and tabValueSave holds the one before it.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.TabChangeException;
import com.veltera.gui.client.TabWillChangeEvent;
import com.veltera.gui.client.TabWillChangeListener;

import java.awt.Image;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RemoteTab extends RemoteBaseGUIControl 
	implements TabWillChangeListener {
	private static final float DEFAULT_INSETS = 1.0f;
	private static final int H_INSETS      = 2;             
	private static final int W_INSETS = 15;
	int bitmapWidth=16;        
	/**
	 * Bitmap numbers queued by property 12 while tabIndex is 0; displayProp pairs them in order
	 * with tabAdded.
	 */
	Vector bitmapNumbers=new Vector();
	boolean multiline;          
	boolean buttons;            
	boolean fixedWidth;         
	int tabValue=1;  
	/**
	 * Starts at 1 as well, since tabValue is initialized first.
	 */
	int tabValueSave = tabValue;  
	Image image;
	Vector labels=new Vector();
	private Vector tabAdded=new Vector();
	private boolean tabRemoved;
	int insertionIndex;
	int tabIndex;
	String tabText;

	/**
	 * Bitmap number last applied to each tab, keyed by 1-based tab index, and read back by
	 * property 12.
	 */
	private Hashtable bmpNumbersTable=new Hashtable();
	
	public RemoteTab(GuiFactoryImpl gf) {
		super(gf);
	}
	
	public void displayProp() {
	    if (guiComponent!=null) {
	        PicobolTab tab=(PicobolTab)guiComponent;
	        // Icons are set only when an image strip is loaded and tabs were added since the last
	        // call; once a component exists, the pending lists are cleared either way.
	        if (image!=null && tabAdded.size()>0) {
	            // With no numbers queued, each new tab gets bitmap index+1, so tabs added at 0, 1
	            // and 2 show bitmaps 1, 2 and 3.
	            if (bitmapNumbers.size()==0) {
	                Enumeration e=tabAdded.elements();
	                while (e.hasMoreElements()) {
	                    bitmapNumbers.addElement(new Integer(((Integer)e.nextElement()).intValue()+1));
	                }
	            }
	            Enumeration e=bitmapNumbers.elements();
	            Enumeration e1=tabAdded.elements();
	            int bn;
	            Image tabImage;
	            int idx;
	            // Pairing stops at the shorter list; a bitmap number of 0, or one the strip can't
	            // supply, leaves the tab with no icon.
	            while (e.hasMoreElements() && e1.hasMoreElements()) {
		            bn=((Integer)e.nextElement()).intValue();
	                idx=((Integer)e1.nextElement()).intValue();
	                if (bn>0) {
		                tabImage=ScreenUtility.getImage(bitmapWidth,-1,image,bn);
	                	if (tabImage!=null) {
		                    tab.setIconAt(idx,tabImage);
	                	}
	                	else {
	                	    tab.setIconAt(idx,null);
	                	}
	                }
	                else {
	                    tab.setIconAt(idx,null);
	                }
	                bmpNumbersTable.put(new Integer(idx+1),new Integer(bn));
	            }
	        }
		    tabAdded.clear();
		    tabRemoved=false;
		    bitmapNumbers.clear();
		}
	}
	public float getDefaultHeight() {
		return 2.0f;
	}
	public float getDefaultWidth() {
		return 0;
	}
	public int getGUIControlHeight(float h) {
		// Sizes are in character cells scaled by the font's cell size; the default is two cells
		// high and zero wide.
		return (int)(font.getHeight() * h );
	}
	public int getGUIControlWidth(float w) {
		return (int)(font.getWidth() * w);
	}
	public String getProp(int key) {
	    String Return="";
        PicobolTab tab=(PicobolTab)guiComponent;
        // Before initialize every key returns an empty string.
        if (tab!=null) {
        	if (key==232) {
        	    Return=Integer.toString(tabIndex);
        	}
        	else if (key==234 && tabIndex>0 && tabIndex<=tab.getTabCount()) {
        	    Return=tab.getTitleAt(tabIndex-1);
        	}
        	else if (key==12) {
                // A tab with no recorded bitmap reads as "0".
                Integer bitmapNumber=(Integer)bmpNumbersTable.get(new Integer(tabIndex));
                if (bitmapNumber!=null) {
        	        Return=""+bitmapNumber.intValue();
                }
                else {
        	        Return="0";
                }
        	}
        	else {
        	    Return=super.getProp(key);
        	}
        }
        return Return;
	}
	public String getTitle() {
		return null;
	}
	public String getValue() {
		return Integer.toString(tabValue);
	}

	public void initialize() {
	    if (guiComponent != null) {
	    	return;
	    }
	    // Runs once; later calls return while the component exists.
	    guiComponent = new PicobolTab();
        PicobolTab tab=(PicobolTab)guiComponent;
		super.intInitialize();
		tab.addTabWillChangeListener(this);
		tab.addKeyListener(this);
		Enumeration en=labels.elements();
		while (en.hasMoreElements()) {
		    tab.addTab((String)en.nextElement());
		}
		labels.clear();
		// A value set before initialize selects its tab only when at least that many tabs were
		// queued.
		if (tabValue<=tab.getTabCount()) {
			setValue(tabValue);
		}
	}

	protected void intFocusGained(boolean restore) {
	}
	public boolean isSelfAct() {
		return false;
	}
	public void setBorder(boolean t) {
	}
	public void setElementAt(int[] idxs) {
	}
	public void setImage(int viewWidth,int viewHeight,int imageId,int strip) {
		image=getLocalImage(imageId);
	}

	public String setProp(Integer key, String value, int length) {
	    // Returns "1" when the property is taken and "0" otherwise; error marks a value that isn't
	    // an integer.
	    String Return="0";
        PicobolTab tab=(PicobolTab)guiComponent;
	    int intValue=0;
	    boolean error=false;
	    try {
	        intValue=Integer.parseInt(value);
	    }
	    catch (NumberFormatException e) {
	        error=true;
	    }
    	switch (key.intValue()) {
        	case 255:
        	    if (!error) {
        	        // Accepted even when tabIndex points at no tab; a positive value enables the
        	        // tab, and zero or less disables it.
        	        if (tab!=null && tabIndex>0 && tabIndex<=tab.getTabCount()) {
                        tab.setEnabledAt(tabIndex-1,intValue>0);
        	        }
        	        Return="1";
                }
        	    break;
        	case 232:
        	    if (!error && intValue>0) {
        	        tabIndex=intValue;
            	    Return="1";
        	    }
        	    break;
        	case 12:
        	    if (!error && intValue>=0) {
        	        // With tabIndex 0 the number is queued for displayProp; otherwise it is
        	        // applied to that tab at once, and recorded only when the strip yields an
        	        // image.
        	        if (tabIndex==0) {
        	            bitmapNumbers.addElement(new Integer(intValue));
        	        }
        	        else if (tab!=null && image!=null && tabIndex<=tab.getTabCount()) {
        	            if (intValue>0) {
        	                Image tabImage=ScreenUtility.getImage(bitmapWidth,-1,image,intValue);
            	            if (tabImage!=null) {
            	                bmpNumbersTable.put(new Integer(tabIndex),new Integer(intValue));
            	                tab.setIconAt(tabIndex-1,tabImage);
            	            }
            	            else {
            	                tab.setIconAt(tabIndex-1,null);
            	            }	            
            	        }
            	        else {
        				    tab.setIconAt(tabIndex-1,null);
            	        }
            	        bitmapNumbers.clear();
        	        }
        	        Return="1";
                }
                break;
        	case 20:
        	    if (!error && intValue>0) {
        	        bitmapWidth=intValue;
        	        Return="1";
        	    }
        	    break;
        	case 124:
        	    if (!error && intValue>=0) {
        	        insertionIndex=intValue;
            	    Return="1";
                }
        	    break;
        	case 191:
        	    // Any nonzero integer removes all tabs; 0 or a non-number is refused.
        	    if (!error && intValue!=0) {
        	        if (tab!=null) {
        	            tab.removeAllTabs();
        	        }
            	    Return="1";
        	    }
        	    break;
        	case 192:
        	    // 0 goes back to the last value by copying tabValueSave into tabValue, which
        	    // leaves the shown tab as it is; any other value, or a non-number, reselects
        	    // tabValue. The result stays "0" either way.
        	    if (intValue==0) {
       	            tabValue=tabValueSave;
        	    }
        	    else {
                    setValue(tabValue);
        	    }
        	    break;
        	case 234:
        	    // The text is kept in tabText even when tabIndex points at no tab.
        	    tabText=value.trim();
        	    if (tab!=null && tabIndex>0 && tabIndex<=tab.getTabCount()) {
                    tab.setTitleAt(tabIndex-1,tabText);
        	    }
        	    Return="1";
        	    break;
        	case 235:
        	    value = ScreenUtility.rightTrim(value);
        	    // Empty labels are skipped but still answer "1"; the label goes through
        	    // ScreenUtility.getMnemonicIdx, and the text left in the buffer is what gets used.
        	    if (value.length()> 0) {
            	    StringBuffer sb=new StringBuffer(value);
	        		ScreenUtility.getMnemonicIdx(sb);
                    value = sb.toString();
         			// Before initialize, the label is queued and its future index is recorded for
         			// displayProp.
         			if (tab==null){
         			    labels.add(value);
	                    tabAdded.addElement(new Integer(labels.size()-1));
         			}
         			else {
	                    // The tab goes in at position insertionIndex-1, as set by property 124,
	                    // and its returned index is recorded for an icon.
	                    int i=tab.addTab(value,insertionIndex-1);
	                    tabAdded.addElement(new Integer(i));
	                    // a value given before its tab was added chooses the tab now
	                    if (i==tabValue-1) {
	                        tab.setSelectionIndex(i);
	                    }
        	        }
        	    }
        	    Return="1";
        	    break;
        	case 236:
        	    if (!error && intValue>0) {
        	        if (tab!=null) {
        	            // The value is the 1-based number of the tab to remove.
        	            tab.removeTab(intValue-1);
        	            tabRemoved=true;
        	        }
        	        Return="1";
        	    }
        	    break;
        	default:
        	    Return=super.setProp(key,value,length);
        	    break;
    	}
    	return Return;
	}
	public String setProp(Integer key, String[] values) {
	    PicobolTab tab=(PicobolTab)guiComponent;
	    // Only key 235 is handled; these labels are not recorded in tabAdded, so displayProp never
	    // gives them icons.
	    if (key.intValue()==235) {
    	    String lbl;
    		for (int i=0;i<values.length;i++) {
    	        lbl=ScreenUtility.rightTrim(values[i]);
    	        if (lbl.length()>0) {
     				if (tab==null) {
     				    labels.add(lbl);
     				}
     				else {
     	                tab.addTab(lbl);
     				}
    	        }
    	    }
    	    return "1";
	    }
	    return "0";
	}
	public void setRowsCols(float rows, float cols) {
	}
	public void setStyle(int s,boolean set) {
		// Bits 1, 2 and 4 set or clear multiline, buttons and fixedWidth, and other bits are
		// ignored, so 7 with set true sets all three.
		if ((s & 1)==1) {
			multiline=set;
		}
		if ((s & 2)==2) {
		    buttons=set;
		}
		if ((s & 4)==4) {
		    fixedWidth=set;
		}
	}
	public void setTitle(String v) {
	}
	public String setValue(String v) {
		try {
		    // A non-number leaves the selection unchanged and returns null.
		    setValue(Integer.parseInt(v));
		    return v;
		}
		catch (NumberFormatException e) {
		    return null;
		}
	}
	private void setValue(int v){
	 	// Both fields take v, so a later property 192 with 0 cannot go back past this value.
	 	tabValueSave=v;
		tabValue=v;
		if (guiComponent!=null) {
		    ((PicobolTab)guiComponent).setSelectionIndex(tabValue-1);
		}
    }
    
	public boolean isInputField() {
	    return true;
	}
	protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) {
		return 0;
	}
	
	public String getType() {
		return "tab";
	}
	
	public void stateWillChange(TabWillChangeEvent evt) throws TabChangeException{
		// The component's index is 0-based; selTab is the 1-based number used everywhere else.
		int selTab=evt.getTabIndex()+1;
		// Picking the tab that is already selected returns without an event or an exception.
		if (tabValue==selTab) {
		    return;
		}
		// The old tab is kept in tabValueSave so that property 192 with 0 can go back to it.
		tabValueSave=tabValue;
		tabValue=selTab;
		try {
		    if (guiComponent!=null) {
                // Sends the new 1-based tab number to the parent window as a record with codes 16
                // and 17; a send failure is only printed.
                getParentBGW().controlfireevent(this,new RemoteRecordAccept(16,
                    17,(short)(evt.getTabIndex()+1)));
            }
		}
		catch(IOException ex) {
            ex.printStackTrace();
        }	    
	    // Thrown after every change to a different tab, with tabValue already holding the new tab.
	    throw new TabChangeException();
	}
}
