/*
 * Shows one frame of an image strip in a PicobolBmpLabel and, when a frame interval is set,
 * animates it on a background thread that steps through a range of frames. setProp stores the
 * frame number, the range and the interval from string values, and a change of interval restarts
 * the thread. displayProp either starts a thread or draws the current frame once. Mouse events go
 * to the display window's handler when its mouse flags are positive and the control is not in a
 * toolbar; otherwise, if events are enabled, enter, exit, press and double click each send their
 * own accept record to the parent.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.io.IOException;

public class RemoteBitmap extends RemoteBaseGUIControl{
	
	// Cycles through the bitmap strip from bitmapStart to bitmapEnd at a fixed interval
	private class BmpTimer extends Thread{
		/**
		 * Sleep between frames in milliseconds, already scaled by ten from the property value.
		 */
		long timet = 0;
		
		BmpTimer(long t){
			timet = t;
		}
		
		/**
		 * Cleared by displayProp, setProp and destroy to end the loop, and volatile so this thread
		 * sees the change. It is checked only before each sleep, so one more frame can be drawn
		 * after it is cleared.
		 */
		volatile boolean goImage = true;
		public void run(){
			while (true){
				if (!goImage)
					break;
				try{
					sleep(timet);
				}
				catch (InterruptedException ie){
	                Thread.currentThread().interrupt();
				}
				int current = bitmapNumber;
				// A start beyond the end is pulled down to the end, so the range always holds at
				// least one frame.
				if (bitmapStart > bitmapEnd)
					bitmapStart = bitmapEnd;
				// Advances and wraps: with start 2 and end 4, the frames go 2, 3, 4, 2.
				current++;
				if (current > bitmapEnd)
					current = bitmapStart;
				bitmapNumber = current;
				// Uses the control width and passes -1 as the height, while the still path in
				// displayProp passes both.
				Image currImage = ScreenUtility.getImage(width,-1,image,bitmapNumber);
				if (currImage != null){
					if (guiComponent != null){
						((PicobolBmpLabel)guiComponent).setImage(currImage,image,bitmapNumber);
						guiComponent.repaint();
					}
					
				}
			}
		}
	}
	BmpTimer timer;
	
	/**
	 * Current, first and last frame all default to 1, so an animation with no range set stays on
	 * frame 1.
	 */
	int bitmapNumber = 1;
	int bitmapStart = 1;
	int bitmapEnd = 1;
	/**
	 * Frame interval in milliseconds (property 18 times 10); 0 or less shows a still image.
	 */
	int bitmapTimer;
	Image image;
	/**
	 * Set from property 256; when false, mouse events that are not routed to the window send
	 * nothing.
	 */
	boolean hasEvents;
	
	public RemoteBitmap(GuiFactoryImpl gf) {
		
		super(gf);
		
	}
	
	/**
	 * Draws nothing until both the component and an image from setImage exist. An earlier thread
	 * is told to stop before a new one starts, so repeated calls do not leave older threads
	 * cycling.
	 */
	public void displayProp() {
		
		if (guiComponent!= null && image != null){
			if(bitmapTimer > 0){
				if (timer != null)
					timer.goImage = false;
				timer = new BmpTimer(bitmapTimer);
				timer.start();
			}else{
				Image currimage = ScreenUtility.getImage(width,height,image,bitmapNumber);				
				if (currimage != null)
				{
					((PicobolBmpLabel)guiComponent).setImage(currimage,image,bitmapNumber);
				}	
			}
		}
	}
	
	public float getDefaultHeight() {	
		return -1;
	}
	
	public float getDefaultWidth() {
		return -1;	}
	
	/** SIZE and LINES are cells of the window; -1 (none given) is kept. */
	public int getGUIControlHeight(float h) {	
		return h > 0 ? Math.round(h * parentWindow.getCellHeight()) : (int)h;
	}
	
	public int getGUIControlWidth(float w) {
		return w > 0 ? Math.round(w * parentWindow.getCellWidth()) : (int)w;
	}
	
	public String getTitle() {
		return null;
	}
	
	public String getValue() {
		return null;
	}
	
	public void mouseEntered(MouseEvent e) {
		
		if (parentWindow != null){
			RemoteDisplayWindow rdw =(RemoteDisplayWindow)parentWindow;
			// Positive window mouse flags take precedence unless the bitmap sits in a toolbar.
			if (rdw.getMouseFlags()>0 && parentToolbar == null){
				rdw.handleMouseEvents(e);
			}else{
				if (hasEvents){
					if (rdw.getMainWindow() != null){
						// Enter and exit are sent only while the main window is active and
						// accepting; press and double click skip this check.
						if (rdw.getMainWindow().isActiveAccept() && rdw.getMainWindow().isActive()){	
							try {
								getParentBGW().controlfireevent(this,new RemoteRecordAccept(7,96,17023,(short)0,0,false,false,true));
							} catch (IOException e1) {							
							}
						}
					}
				}
			}
		}
	}
	
	public void mouseExited(MouseEvent e) {
		
		if (parentWindow != null){
			RemoteDisplayWindow rdw =(RemoteDisplayWindow)parentWindow;
			if (rdw.getMouseFlags()>0 && parentToolbar == null){
				rdw.handleMouseEvents(e);
			}else{
				if (hasEvents){
					if (rdw.getMainWindow() != null){
						if (rdw.getMainWindow().isActiveAccept() && rdw.getMainWindow().isActive()){	
							try {
								getParentBGW().controlfireevent(this,new RemoteRecordAccept(7,96,17024,(short)0,0,false,false,true));
							} catch (IOException e1) {							
							}
						}
					}
				}
			}
		}
	}
	
	public void mousePressed(MouseEvent e) {
		
		if (parentWindow != null){
			RemoteDisplayWindow rdw =(RemoteDisplayWindow)parentWindow;
			if (rdw.getMouseFlags()>0 && parentToolbar == null){
				rdw.handleMouseEvents(e);
			}else{
				if (hasEvents){
					try {
						getParentBGW().controlfireevent(this,new RemoteRecordAccept(7,96,17021,(short)0,0,false,false,true));
					} catch (IOException e1) {							
					}						
				}					
			}
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		
		if (parentWindow != null){
			RemoteDisplayWindow rdw =(RemoteDisplayWindow)parentWindow;
			if (rdw.getMouseFlags()>0 && parentToolbar == null){
				rdw.handleMouseEvents(e);
			}else{
				if (hasEvents){
					// Any click count of 2 or more sends the record, so a triple click sends it
					// twice.
					if (e.getClickCount() >= 2){
						try {
							getParentBGW().controlfireevent(this,new RemoteRecordAccept(7,96,17022,(short)0,0,false,false,true));
						} catch (IOException e1) {							
						}						
					}
				}
			}
		}
	}
	
	public void mouseMoved(MouseEvent e) {
		if (parentWindow != null && parentToolbar == null){
			((RemoteDisplayWindow)parentWindow).handleMouseEvents(e);
		}
	}
	
	public void mouseReleased(MouseEvent e) {
		if (parentWindow != null && parentToolbar == null){
			((RemoteDisplayWindow)parentWindow).handleMouseEvents(e);
		}
	}
	public void initialize() {
		if (guiComponent != null)
			return;
		// Created once; a later initialize returns early and keeps the existing label.
		guiComponent =new PicobolBmpLabel();
		
		super.intInitialize();
		
		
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
	
	public void setImage(int viewWidth, int viewHeight, int imageId,
			int strip) {
		
		// Only the image id is used; the frame size and number come from the control's own fields
		// when it is drawn.
		image = getLocalImage(imageId);
	}
	
	public String setProp(Integer i, String v, int len) {
		
		String result = "0";
		
		// A non-numeric value leaves the numeric properties unchanged and returns "0"; property
		// 256 reads v as a boolean regardless.
		int value = 0;
		boolean error = false;
        try{
        	value = Integer.parseInt(v);
        }
        catch (NumberFormatException e2){
        	error = true;
        }
		switch(i.intValue()){			
			case 9:
                if (!error){
                	bitmapEnd = value;
					result = "1";
                }
                break;
			case 12:
                if (!error){
                	bitmapNumber = value;
					result = "1";
                }
                break;
			case 17:
			    if (!error){
			    	bitmapStart = value;
					result = "1";
			    }
			    break;
			case 18:
                if (!error){
                	// The value is multiplied by 10 to give the sleep in milliseconds, so 5 means
                	// a 50 ms frame interval; 0 or less stops any running thread and starts none.
                	bitmapTimer = value * 10;
                	// Before the component exists only the interval is stored, and displayProp
                	// starts the thread later.
                	if(guiComponent != null){
						if (timer != null)
							timer.goImage = false;
						if (bitmapTimer > 0){
							timer = new BmpTimer(bitmapTimer);
							timer.start();
						}
                	}
					result = "1";
                }
                break;
            case 256:                
                // Boolean.valueOf is true only for "true" in any letter case; the result stays "0"
                // for this property.
                hasEvents = Boolean.valueOf(v).booleanValue();
                break;
			default :
				 return super.setProp( i, v, len ) ;				
		}
		return result;		
	}	
	public boolean hasEvents(){
		return hasEvents;
	}
	public void setRowsCols(float rows, float cols) {
		
		
	}
	
	public void setTitle(String v) {
		
		
	}
	
	public String setValue(String v) {
		
		
		return v;
	}
	public void destroy(){
		if(timer != null)
			timer.goImage = false;
		super.destroy();
	}
	public boolean isInputField() {		
		return false;
	}
	
	protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) {
		
        // An explicit size takes precedence; otherwise the base class computes the default.
        if(ps.sizes>0){
            return ps.sizes;
        }
		return super.paramgetDefaultWidth( ps, origWidth);
	}
	public String getType() {
		return "bitmap";
	}
	public void setStyle(int styles, boolean set) {
		
		// Only bit 1 of the style mask is handled, and it sets the inherited overlap flag.
		if ((styles&1)==1)
			overlap = set;
	}
	
}
