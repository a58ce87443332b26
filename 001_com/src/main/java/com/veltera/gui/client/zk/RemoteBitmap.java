/*
 * Shows one frame of an image strip in a PicobolBmpLabel and can step through frames on a timer
 * thread. setImage takes the image from the client's id registry and applies transparency. It then
 * keeps an unscaled copy, fills in any missing width or height from the image, and scales. setProp
 * uses numeric keys to change the frame range, current frame, timer, transparency and scale mode.
 * displayProp, setSize and the timer each get the current frame through ScreenUtility.getImage and
 * pass it to the label. The timer thread reads and advances bitmapNumber and bitmapStart, which
 * setProp also writes.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Image;

import org.zkoss.image.AImage;

public class RemoteBitmap extends RemoteBaseGUIControl
{
	static final String rcsid = "$Id: RemoteBitmap.java 22921 2016-11-30 14:18:46Z dev_user $";
	
	/**
	 * Sleeps for timet milliseconds, then advances one frame, and repeats until goImage is false.
	 * The flag is checked only at the top of the loop, so a tick already sleeping still runs once.
	 */
	private class BmpTimer extends Thread
	{
		private volatile boolean goImage = true;
		private long timet;

		private BmpTimer(long _timet)
		{
			timet = _timet;
		}
	
		public void run() 
		{
			while(goImage)
			{
				try
				{
		     		sleep(timet);
				}
				catch (InterruptedException ie)
				{
					// Sets the interrupt status again. The loop itself ends only through goImage.
					Thread.currentThread().interrupt();
				}
				// Ticks are skipped until the label exists.
				if (guiComponent == null) continue;
			  	parentWindow.enableDesktop();
			  	int current = bitmapNumber;
			  	// If the start is past the end, the start is clamped to the end. For example,
			  	// start 5 and end 3 makes the range 3..3, so the frame stays on 3.
			  	if (bitmapStart > bitmapEnd)
			  	{
			  	    bitmapStart = bitmapEnd; 
			  	}
		 		current++;
	  			// Wraps around within the range. With start 1 and end 4, frame 4 becomes 5, which
	  			// is past the end, so it becomes 1.
	  			if (current > bitmapEnd) 
	  			{
	  				current = bitmapStart;
	  			}
	  			bitmapNumber = current;
  				PicobolBmpLabel bmp = (PicobolBmpLabel)guiComponent;				
  				Image currimage = ScreenUtility.getImage(bmp.intgetWidth(), bmp.intgetHeight(), image, bitmapNumber);

  				// Once a frame number has been set through property 12, aimage is dropped and the
  				// label receives only the AWT frame.
  				if (bitmapNumberset) {
	        		aimage = null;
	        	}
	  			if (currimage != null)
	  			{
	  				((PicobolBmpLabel)guiComponent).setImage(currimage, aimage, image, bitmapNumber);
	  			}
		  		parentWindow.disableDesktop();	
			}
		}
	}
	
	
	
	BmpTimer timer;
	/**
	 * Frames are counted from 1, and the default range is the single frame 1.
	 */
	int bitmapNumber = 1; 
	boolean bitmapNumberset;
	int bitmapStart = 1; 
	int bitmapEnd = 1;	
	int bitmapTimer;
	/**
	 * Any negative value means no transparent colour, because transparency is applied only for
	 * values of 0 or more.
	 */
	int transparentColor = -1;
	/**
	 * Only modes 1 and 2 change the image in scaleImage. Any other value, including 0, leaves it
	 * unscaled.
	 */
	int bitmapScale = 0;
	Image image;
	AImage aimage;
	boolean hasEvents;
	boolean brokenimg;
	
    
    /**
     * The image after transparency but before scaling. It is handed to the label's setBitmapScale.
     */
    Image imageOrig;
	
	
	public RemoteBitmap(GuiFactoryImpl gf) 
	{
		super(gf);
	}

	public void displayProp() 
	{
		if (guiComponent != null) 
		{
			// A broken image still reaches this point. If no frame can be produced, the label
			// shows its broken-image state instead.
			if (image != null || brokenimg) 
			{
				PicobolBmpLabel bmp = (PicobolBmpLabel) guiComponent;
				
				Image currimage = ScreenUtility.getImage(bmp.intgetWidth(), bmp.intgetHeight(), image, bitmapNumber);
				
				if (bitmapNumberset) {
					aimage = null;
				}
				if (currimage != null) {
					((PicobolBmpLabel) guiComponent).setImage(currimage, aimage, image, bitmapNumber);
				} else if (brokenimg) {
					((PicobolBmpLabel) guiComponent).setBrokenImage();
				}
				
			}
		}
	}
	
	public float getDefaultHeight() 
	{
		return -1;
	}

	public float getDefaultWidth() 
	{
		return -1;
	}

	/** SIZE and LINES are cells of the window; -1 (none given) is kept. */
	public int getGUIControlHeight(float h) 
	{
		return h > 0 ? super.getGUIControlHeight(h) : (int) h;
	}

	public int getGUIControlWidth(float w) 
	{
		return w > 0 ? super.getGUIControlWidth(w) : (int) w;
	}

	public String getTitle() 
	{
		return null;
	}

	public String getValue() 
	{
		return null;
	}
	public boolean hasStyle(String style) {
		return false;
	}
	
	public boolean hasEvents(){
		return hasEvents;
	}
	
	/**
	 * Does nothing if the label already exists. Otherwise it creates the label and, after the
	 * shared initialisation, passes it the current scale mode and unscaled image.
	 */
	public void initialize() 
	{
		if (guiComponent != null) 
		{
			return;
		}
		guiComponent = new PicobolBmpLabel();
		super.intInitialize();
		((PicobolBmpLabel)guiComponent).setBitmapScale(bitmapScale, imageOrig);
	}

	protected void intFocusGained(boolean restore) 
	{
	}

	public boolean isSelfAct() 
	{
		return false;
	}
	
	public void setBorder(boolean t) 
	{
	}
	public void setElementAt(int[] idxs) 
	{
	}
	
	public void setImage(int viewWidth, int viewHeight, int imageId, int strip)
	{
        LocalImage lim = null;
        try {
        	// An id that maps to some other kind of object is treated as not found. viewWidth,
        	// viewHeight and strip are not used.
        	lim = (LocalImage)gf.getClient().getId(imageId);
        } catch (ClassCastException cce) {
        	lim = null;
        }
        if (lim!=null){
    		image = lim.getImage();
    		aimage=lim.getAImage();
    		brokenimg = false;
    	} else if (imageId > 0) {
    		brokenimg = true;	
    	}
    	if (image!=null){
    		if (transparentColor >= 0)
    		{
    			// Transparency is applied before the unscaled copy is saved, so that copy includes
    			// it.
    			image = ScreenUtility.makeColorTransparent(image,transparentColor);
    		}	
    		imageOrig = image;
    		if (guiComponent != null) {
	        ((PicobolBmpLabel)guiComponent).setBitmapScale(bitmapScale, imageOrig);
    		}
    		// Only the missing dimensions come from the image. For example, width 100 and height 0
    		// with a 40x30 image give 100x30.
    		if (width <= 0 || height <= 0) 
            {
            	// forzo il riempimento del width e height		
        		if (width <= 0) 
        		{
        			width = image.getWidth(null);
        		}
        		if (height <= 0) 
        		{
        			height = image.getHeight(null);
        		}
        		if (guiComponent != null) 
        		{
        			guiComponent.setSize(width,height);
        		}
        	}
            // Scaling uses the size after any missing dimensions are filled in.
            scaleImage();
        	updateLayoutManager();
    	} else if (brokenimg) {
    		if (guiComponent != null) {
                ((PicobolBmpLabel)guiComponent).setBrokenImage();
            }
    	}
	}
	
	public String setProp(Integer key, String value, int length) 
	{
		// The value is parsed once for all keys. For a numeric key, a non-numeric value leaves the
		// field unchanged and the result "0". Unknown keys go to the superclass.
		String result = "0";
		int intValue = 0;
		boolean error = false;
		try 
		{
			intValue = Integer.parseInt(value);
		} catch (NumberFormatException e) 
		{
			error = true;
		}
		
        switch (key.intValue()) {
        case 9:       
        	if (!error)
            {
        		bitmapEnd = intValue;
        		result = "1";
        	}
        	break;
        case 12: 
        	if (!error)
        	{
        		bitmapNumber = intValue;
        		bitmapNumberset = true;
        		result = "1";
        	}
            break;
        case 17:    
        	if (!error)
            {
        		bitmapStart = intValue;
        		result = "1";
        	}
        	break;
        case 18:
        	if (!error)
        	{
        		// The value is given in hundredths of a second and becomes milliseconds; for
        		// example 50 gives 500 ms. A timer starts only if the component exists and the value
        		// is above 0, and each set stops the previous thread first.
        		bitmapTimer = intValue * 10;
        		if (guiComponent != null) 
        		{
        			if (timer != null) 
        			{
        				timer.goImage = false;
        			}
        			if (bitmapTimer > 0)
        			{
        				timer = new BmpTimer(bitmapTimer);
        				timer.start();
        			}
        		}
    			result = "1";
        	}
    		break;
        // Transparency is applied to the current image, and the whole image is passed as the
        // displayed frame. imageOrig is not updated here.
        case 242:   
        	if (!error)
        	{
        		transparentColor = intValue;
        		if (image!=null){
        			image = ScreenUtility.makeColorTransparent(image,transparentColor);
        			if (guiComponent != null) 
        			{
        				((PicobolBmpLabel) guiComponent).setImage(image, aimage, image, bitmapNumber);
        			}
        		}
        		result = "1";
        	}
    		break;
        case 256:
        	// Only "true", in any letter case, gives true. This key always returns "0".
        	hasEvents = Boolean.valueOf(value).booleanValue();
        	break;
        // The label is always told the new mode. The current image is rescaled and passed to the
        // label only when scaleImage reports that it scaled.
        case 295:
        	if (!error)
        	{
        		bitmapScale = intValue;
        		if (guiComponent != null) {
        	        ((PicobolBmpLabel)guiComponent).setBitmapScale(bitmapScale, imageOrig);
        	    }
        		boolean ok = false;
    			if (image != null) {
    				ok = scaleImage();
    			}
    			if (ok && guiComponent != null) {
    				((PicobolBmpLabel)guiComponent).setImage(image, aimage, image, bitmapNumber);
    			}
    			result = "1";
        	}
        	break;
        default:
            return super.setProp(key, value,length);
        }
        return result;
	}

    /**
     * Maps mode 1 to type 0 with align 5, and mode 2 to type 1 with align 7, then scales to the
     * current width and height. It replaces image with the scaled result, so each call rescales
     * the output of the previous one.
     */
    private boolean scaleImage() {
    	int scaleType = -1;
        int scaleAlign = -1;
        switch (bitmapScale) {
        case 1:
        	scaleType = 0;
            scaleAlign = 5;
        	break;
        case 2:
        	scaleType = 1;
            scaleAlign = 7;
        	break;
        }
        if (scaleType >= 0) {
        	image = ScreenUtility.scale(image, width, height, scaleType, scaleAlign);
        	return true;
        }
        return false;
    }
    
	public void setRowsCols(float rows, float cols) 
	{
	}

	public void setTitle(String v) 
	{
	}

	public String setValue(String v) 
	{
		return v;
	}

	public void destroy() 
	{
		if (timer != null) 
		{
			// The timer thread stops only after its current sleep ends.
			timer.goImage = false;
		}
		super.destroy();
	}

	public void handleResponse (int eventAction, int eventId)
	{
	}
	
	public void handleResponse (int eventAction, RemoteRecordAccept rra)
	{
	}

	public void setCols(float c)
	{
	}

	public void setRows(float r)
	{ 
	}

	public boolean isInputField() 
	{
		return false;
	}

	protected float paramgetDefaultWidth (ParamElementSize ps, int origWidth)
	{
		// A positive sizes value is used directly as the width.
		if(ps.sizes>0) return ps.sizes;
		else return super.paramgetDefaultWidth(ps, origWidth);
	}
    public String getType () 
    {
		return "bitmap";
	}
    
    public void setSize(int w, int h, boolean parent)
    {
    	// The old size is captured before the superclass updates it. The frame is redrawn, at the
    	// requested size, only when the label exists and the size has changed.
    	int oldWidth = width;
    	int oldHeight = height;
    	super.setSize(w, h, parent);
    	
    	if (guiComponent != null && (oldWidth != w || oldHeight != h))
    	{
	    	Image currimage = ScreenUtility.getImage(w, h, image, bitmapNumber);
			
			if (bitmapNumberset) {
				aimage = null;
			}
			if (currimage != null) {
				((PicobolBmpLabel) guiComponent).setImage(currimage, aimage, image, bitmapNumber);
			}
    	}
    }
    
    public void setStyle (int s, boolean set)
    {
    	// Only bit 1 is read, and it sets or clears overlap. All other style bits are ignored.
    	if ((s & 1) == 1) {
			overlap = set;
		}
    }
}
