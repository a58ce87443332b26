/*
 * Wraps a PicobolAwtButton as a check box that shows either a text label or, in bitmap style, one
 * frame cut from an image strip. The checked state is kept in a field until the component exists
 * and is then pushed to the button, and later reads come from the button. Each item change on the
 * button stops the display window's timer and sends an accept record to the parent. Sizes are
 * converted between cells and pixels through the font in text style and are used as pixels in
 * bitmap style, with fixed insets for the box. The button is created with the bitmap flag that is
 * current when initialize runs.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

public class RemoteCheckBox extends RemoteBaseGUIControl {

    /**
     * Pixels reserved for the box itself; any computed height below 15 is raised to 15.
     */
    private static final float DEFAULT_WIDTH_INSETS = 15;
    private static final float DEFAULT_HEIGHT_INSETS = 15;
    
    /**
     * Kept even before the component exists, so that intInitialize can apply it.
     */
    String title = " ";
    boolean state=false;
    boolean selfAct;
    Image image;
    int bitmapWidth;
    int bitmapHeight;
    int bitmapNumber;
    
    public RemoteCheckBox(GuiFactoryImpl gf){
    	super(gf);
    }    
    

	
	public void displayProp() {
		
	}
	
    
    public float getDefaultWidth() {
        // Bitmap style defaults are pixels: 16 wide and 15 high.
        if (bitmapStyle){
			return 16;
		}
        // The title width is measured in widths of "0", then 1.2 cells are added for the box
        // (getGUIControlWidth adds its inset).
        return (float) font.computeScreenWidth(title) / font.computeScreenWidth("0") + 1.2f;
    }
    public  float getDefaultHeight() {
		if (bitmapStyle){
			return 15;
		}
        return 1;
    }
    public int getGUIControlHeight(float h) {
    	int result;
    	if (bitmapStyle){
    		// In bitmap style h is already pixels; in text style it counts rows of the font
    		// height, so 1 row with a 13 px font gives 13, which is then raised to 15.
    		result = (int)(h);
    	}else{
    		result =  (int)(font.getHeight()*h);
    	}
        if (result < DEFAULT_HEIGHT_INSETS) result = (int) DEFAULT_HEIGHT_INSETS;
        return result;
    }
    
    public int getGUIControlWidth(float w) {
    	int result = 0;
		// Text width is cells times the font width plus the 15 px inset, so 5 cells at 8 px gives
		// 55; a w of zero or less gives 0.
		if (bitmapStyle){
    		result = (int)(w);
		}else if (w > 0)
			result =  (int)(font.getWidth()*w + DEFAULT_WIDTH_INSETS);
        return result;
    }
    
    public float getSizes() {
        
        float result = super.getSizes();
        // With no size set, the preferred width is converted back as (width - 15) / font width,
        // which inverts getGUIControlWidth.
        if (result == 0){
        	Dimension dim = guiComponent.getPreferredSize();
        	if (bitmapStyle){
        		result = dim.width;
        	}else{
        		result =  (float)(dim.width-DEFAULT_WIDTH_INSETS)/font.getWidth();
        	}
        }
        return result;
    }
    public String getTitle() {
        return title;
    }
    public String getValue() {
        boolean status = getState();
        if (status)
        	return "1";
        return "0";
    }
    
    public void initialize() {
        if (guiComponent != null)
            return;
        // Built once; the second argument is the bitmap flag, so setStyle has to set that flag
        // before this runs.
        guiComponent=new PicobolAwtButton(1,bitmapStyle);

        intInitialize();
    }
    
    /**
     * Applies the stored title, self-act flag and state to the new button and then registers the
     * listeners; setTitle and setState reach the button only once guiComponent is set.
     */
    protected void intInitialize() {
    	super.intInitialize();
		setTitle(title);
		((PicobolAwtButton)guiComponent).setSelfAct(selfAct);
		setState( state );
		((PicobolAwtButton)guiComponent).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {			
				responseOnAction(e);
			}
		});
		guiComponent.addKeyListener(this);
    }
    
    void responseOnAction(ItemEvent evt) {
		try {
			if (guiComponent != null) {				
	        	((RemoteDisplayWindow)parentWindow).stopTimer();  // stop the timer immediately				
				// The item event id is passed as the third value of the record.
				getParentBGW().controlfireevent(this, new RemoteRecordAccept(16,17,evt.getID()));			
			}
		} catch( IOException ex ) { ex.printStackTrace(); }
	}
    
    void setState(boolean b){
        state = b;
		if (guiComponent!=null){
			((PicobolAwtButton)getComponent()).setState(b);
		}
    }    
    boolean getState(){
    	// Without a component the result is false, not the stored state.
    	if (guiComponent == null)
    		return false;
		return ((PicobolAwtButton)getComponent()).getState();	
    }
    
	protected void intFocusGained(boolean restore) {
		
	}
    
	public boolean isSelfAct() {
		if (guiComponent != null)
			return ((PicobolAwtButton)guiComponent).getSelfAct();
		return selfAct;
	}

	public void setBorder(boolean t) {
		
		
	}

	public void setElementAt(int[] idxs) {
		
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
		
		// Ignored in text style, where no image is kept.
		if (!bitmapStyle)
			return;
		image = getLocalImage(imageId);
		// The frame size defaults to the control size unless property 20 has already set the
		// width.
		if (bitmapWidth == 0)
			bitmapWidth = width;
		if (bitmapHeight == 0)
			bitmapHeight = height;
		setImage();
	}

	private void setImage() {
		
		if (guiComponent == null || !bitmapStyle)
			return;
		PicobolAwtButton pb = (PicobolAwtButton)guiComponent;
		// A frame number of 0 or less, or a missing image, clears the picture.
		if (bitmapNumber > 0 && image != null){
			Image imageStrip = ScreenUtility.getImage(bitmapWidth, bitmapHeight, image, bitmapNumber);
			pb.setImage(imageStrip);
		}else{
			pb.setImage(null);
		}	
		guiComponent.setSize(width,height);
	}
	

	public String setProp(Integer i, String v, int len) {
		
		String result = "0";
		int value = -1;
		boolean error = false;
		try {
			// Parsed as a float and then truncated, so "3.7" gives 3; on failure both properties
			// keep their values and "0" is returned.
			value = (int)Float.parseFloat(v);
		}
		catch(NumberFormatException e2) {
			error = true;
		}
		switch (i.intValue()) {
		case 12:
            if (!error){
            	bitmapNumber = value;
            	setImage();
				result = "1";
            }
            break;
		case 20:
			if (!error) {
				bitmapWidth = value;
				setImage();
				result = "1";
			}
			break;
		default:
			return super.setProp(i,v,len);
		}
		return result;
	}

	public void setRowsCols(float rows, float cols) {
		
		
	}

	public void setStyle(int s, boolean set) {

		// Bit 0x400000 is self-act and reaches an existing button at once; bit 0x8000 is bitmap
		// style, which the button itself receives only when it is created.
		if ((s&0x400000)==0x400000) {
			selfAct = set;
			if (getComponent()!=null)
				((PicobolAwtButton)getComponent()).setSelfAct(selfAct);
		}
		if ((s&0x8000)==0x8000) {
			bitmapStyle = set;
		}		
	}

	public void setTitle(String v) {
		title = v;
		if (guiComponent!=null && !bitmapStyle) {
			// The label shows the trimmed text after ScreenUtility.getMnemonicIdx processes the
			// buffer, while the title field keeps the raw value.
			StringBuffer sb = new StringBuffer(v.trim());
			ScreenUtility.getMnemonicIdx(sb);
			v = sb.toString();
			((PicobolAwtButton)getComponent()).setLabel(v);
		}
		
	}

	public String setValue(String v) {
        try {
            // Any nonzero integer checks the box; a non-integer returns null and leaves the state
            // unchanged.
            int val = Integer.parseInt(v.trim());
            setState(val != 0);
			
        } catch(NumberFormatException nfe) {
        	return null;
        }
        return v;
	}

	public Rectangle getRealBounds() {
		Rectangle result;
		if (guiComponent != null)
			result =  guiComponent.getBounds();
		else
			result = new Rectangle(x,y,width,height);
		return result;				
	}

	public Rectangle getBounds() {
		
		Rectangle result =  getRealBounds();		
		// In bitmap style, a width not given in pixels loses 8 px and a height not given in pixels
		// loses 7 px from the real bounds.
		if (bitmapStyle){
			if (!sizesInPixel)
				result.width -= 8;
			if (!linesInPixel)
				result.height -= 7;
		}
		return result;
	}

	public boolean isInputField() {
		
		return true;
	}
	protected float paramgetDefaultWidth( ParamElementSize ps, int origWidth ) {
        
        String t=null;
        
        if(ps.sizes>0){
            return ps.sizes;
        }
        // In text style the width is the title measured in widths of "0" plus 1.2, or the title
        // length when there is no font; with neither pixel nor cell sizes it is 0.
        if (!bitmapStyle){
    		if( ps.sizesInPixel || (bitmapStyle && ps.sizesInCells) || ps.sizesInCells ) {
                if(title!=null)
                    t=title;
                if( t == null){
                    return super.paramgetDefaultWidth( ps, origWidth );
                }else{
            		if (font != null){
            			return (float)(font.computeScreenWidth(t)/font.computeScreenWidth("0"))+1.2f;
            		}else{
            			return title.length();
            		}
                	
                }
            }
            return 0;
        }       
        return super.paramgetDefaultWidth( ps, origWidth );
    }

	public String getType() {
		return "checkbox";
	}

}
