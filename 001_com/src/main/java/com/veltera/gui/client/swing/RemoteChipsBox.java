/*
 * Connects a chips box widget to the remote GUI control protocol. Numeric property ids reaching
 * setProp and getProp are dispatched to the chips component, and most act on the item selected by
 * the srvcounter cursor. Until initialize builds the widget, added item texts wait in items and
 * settings such as type, radius and border widths wait in fields; initialize then applies them.
 * The widget is wrapped in a MassUpdatePanel held as guiComponent, and getChipsbox unwraps it.
 * sendClicked and sendClose queue events for the server, and an accepted close reply removes the
 * chip in handleResponse.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.IsguiWorker;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.LocalFontCmp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class RemoteChipsBox extends RemoteBaseGUIControl implements NotifyMouseListener {

    /**
     * Blob id from the last setImage call. Property 11 loads the chip bitmap from this id, not
     * from the value passed with the property.
     */
    private int bitmapid = -1;
    private ActionListener al;
    private int currentcbidx = -1;
    /**
     * Holds a 0-based position. setElementAt, property 127 and item-to-add move it, and reset-list
     * puts it back to 1. While it is negative, the per-item setters guarded by srvcounter>=0 do
     * nothing.
     */
    private int srvcounter = 1; // indice corrente di manipolazione item
    private int chipstype = -1;
    /**
     * Style flags written only by setStyle; unsorted is handed to the widget at initialize, and
     * the others drive isBoxed and createBorder.
     */
    private boolean unsorted;
	private boolean _3d;
	private boolean boxed;
	private boolean noBox;
	/**
	 * Read once in the constructor. When true, the boxed border is a plain line in borderColor or
	 * the look-and-feel border of a JScrollPane.
	 */
	private boolean useDefaultBorderWithBoxedStyle;
	private Border defaultBorder;
	
    /**
     * Last values of bm-number and bm-width; properties 127 and item-to-add reset both to -1 when
     * the cursor moves.
     */
    int bitmapnumber = -1;
    int bitmapwidth = -1;
    /**
     * Raw values of properties 325 and 326; getProp 325 echoes bordercolor.
     */
    int bordercolor = -1;
    int bordercolorrgb = -1;
    /**
     * Resolved colour read by createBorder; both the box border cases 325/326 and the chip border
     * cases 451/452 assign it, so the latest one wins.
     */
    Color borderColor = null;
    int rolloverbordercolor = -1;
    int rolloverbordercolorrgb = -1;
    Color rolloverborderColor = null;
    /**
     * -1 means unset; only 0..100 is stored by setProp 460 or applied in initialize, and the value
     * is also passed to every itemToAdd call.
     */
    int chipsradius = -1;
    /**
     * Applied to the widget at initialize only when greater than zero, although setProp stores any
     * numeric value.
     */
    int chipsborderwidth = -1;
    int chipsrolloverborderwidth = -1;
    
    /* Items queued before the component is created */
    private Vector items = new Vector();
    /**
     * Nonzero while property 142 is on; initialize starts the panel in mass-update mode when it is
     * nonzero.
     */
    private int massUpdate = 0;
    
    public RemoteChipsBox(GuiFactoryImpl gf) {
        super(gf);

        // The property defaults to true when absent.
        useDefaultBorderWithBoxedStyle = gf.getCsProperty().get("veltera.gui.native_style", true);
    }

    @Override
    public void displayProp() {
    }

    @Override
    public float getDefaultWidth() {
        return 1;	// default
    }

    @Override
    public float getDefaultHeight() {
        return 1;	// default
    }

    @Override
    public int getGUIControlHeight(float rows) {
    	// Pixel height is the font height times rows, truncated; a 16-pixel font and 1.5 rows give
    	// 24.
    	return (int) (font.getHeight() * rows);
    }

    @Override
    public int getGUIControlWidth(float columns) {
    	// Same rule on font width; a width of 8 and 10.5 columns give 84.
    	return (int) (font.getWidth() * columns);
    }

    @Override
    public float getSizes() {
    	return super.getSizes();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getValue() {
        return "";
    }

    @Override
	public void initialize() {
        // Makes initialize run once per instance; renderClone clears the component of its copy
        // first so the copy builds its own widget.
        if (guiComponent != null)
            return;

        PicobolChipsbox cb = new PicobolChipsbox(this);
        MassUpdatePanel mup= new MassUpdatePanel(cb);
        mup.setMassUpdate(massUpdate!=0);
  		// guiComponent holds the wrapper, not the chips box, which is why getChipsbox unwraps
  		// through getComponent.
  		this.guiComponent = mup;
 		
  		cb.addOutAcceptListener(this);
		
		// A fresh JScrollPane supplies the look-and-feel border; this must run before
		// intSetBorder, which reads defaultBorder through createBorder.
		if (useDefaultBorderWithBoxedStyle) {
	        JScrollPane scrollPane = new JScrollPane();
	        defaultBorder = scrollPane.getBorder();
		}
		super.intInitialize();
		
		intSetBorder();
		cb.setUnsorted(unsorted);
		cb.addKeyListener(this);
		// Settings received through setProp before the widget existed are applied here, with the
		// same 0..100 range check that setProp uses for the radius.
		cb.setType(chipstype);
		if (chipsradius>=0 && chipsradius<=100)
			cb.setChipsRadius(chipsradius);
		if (chipsborderwidth>0)
			cb.setBorderWidth(chipsborderwidth);
		if (chipsrolloverborderwidth>0)
			cb.setRolloverBorderWidth(chipsrolloverborderwidth);
		setFontDimension(font);
		if (notifymouse)
			cb.addNotifyMouseListener(this);
		// The mouse entered and exited images are set only when queued items exist; items are
		// added in the order they arrived.
		if(items.size()>0) {
			cb.setImageMouseEntered(gf.getChipsBoxMouseEnteredImage());
			cb.setImageMouseExited(gf.getChipsBoxMouseExitedImage());
			Enumeration enumer = items.elements();
			while (enumer.hasMoreElements()) {
				// Each text is right-trimmed and measured in pixels with the current font before
				// it is added, as item-to-add does after creation.
				String itemp=ScreenUtility.rightTrim((String) enumer.nextElement());
				int wp = font.computeScreenWidth(itemp);
				cb.itemToAdd(itemp, wp, font.getHeight(), chipsradius);
			}	
			// Emptied so the queued texts are added to this widget only once.
			items.clear();
		}		
	}
	/**
	 * Returns null before initialize. getProp, getPropObject and cases such as 130 and 190 of
	 * setProp dereference it directly, so they need the component created first.
	 */
	private PicobolChipsbox getChipsbox() {
		if (guiComponent != null)
			return (PicobolChipsbox)((MassUpdatePanel)guiComponent).getComponent();
		return null;
	}

    void responseOnAction(ActionEvent ae) {
    }

    @Override
	public Object getPropObject(int id) {

        // Only id 115 yields a value, the hidden data of the current item; every other id gives
        // null.
        Object prop = null;
        PicobolChipsbox chipsbox = getChipsbox();
        switch (id) {
        case 115: // hidden-data
        	prop = chipsbox.getHiddenData(srvcounter);
            break;

        default:
            break;
        }

        return prop;
    }

    @Override
	public String getProp(int id) {
        // Unknown ids answer "0".
        String prop2 = "0";
        PicobolChipsbox chipsbox = getChipsbox();
        switch (id) {
        case 11: // bm
            prop2 = String.valueOf(chipsbox.getBitmap(srvcounter));
            break;

        case 12: // bm-number
            prop2 = String.valueOf(chipsbox.getBitmapNumber(srvcounter));
            break;

        case 20: // bm-width
        	prop2 = String.valueOf(chipsbox.getBitmapWidth(srvcounter));
            break;

        case 128: // item text
        	prop2 = chipsbox.getItemText(srvcounter);
        	break;

        case 369: // cb-color-disabled
         	// The three boolean flags pick the colour variant: 369 reads (false,false,false), 370
         	// (true,true,false) and 372 (true,false,false), the same combinations setProp uses to
         	// write them.
         	prop2 = String.valueOf(chipsbox.getCBColor(srvcounter, false, false, false));
            break;

        case 370: // cb-color
        	prop2 = String.valueOf(chipsbox.getCBColor(srvcounter, true, true, false));
            break;

        case 372: // cb-color-selected
        	prop2 = String.valueOf(chipsbox.getCBColor(srvcounter, true, false, false));
            break;
            
        case 325: // border-color
        	prop2 = String.valueOf(bordercolor);
            break;
            
        case 451: // chip-border-color
        	{
        		// Reads the variant with false first and falls back to the one with true when the
        		// result is 0; for example 0 then 7 returns "7".
        		int cbBorderColor = chipsbox.getCBBorderColor(srvcounter,false);
        		if (cbBorderColor == 0) // se nessun altro colore
        			cbBorderColor = chipsbox.getCBBorderColor(srvcounter,true);
        		prop2 = String.valueOf(cbBorderColor);
        	}
            break;
            
        case 461: // cb-rollover-color
        	prop2 = String.valueOf(chipsbox.getCBRolloverColor(srvcounter, true, true, false));
            break;

        case 465: // cb-rollover-color-disabled
         	prop2 = String.valueOf(chipsbox.getCBRolloverColor(srvcounter, false, false, false));
            break;
            
        case 467: // cb-rollover-color-selected
        	prop2 = String.valueOf(chipsbox.getCBRolloverColor(srvcounter, true, false, false));
            break;
            
        case 463: // chip-rollover-border-color
        	{
        		// Same fallback as chip-border-color, applied to the rollover border colour.
        		int cbRolloverBorderColor = chipsbox.getCBRolloverBorderColor(srvcounter,false);
        		if (cbRolloverBorderColor == 0) // se nessun altro colore
        			cbRolloverBorderColor = chipsbox.getCBRolloverBorderColor(srvcounter,true);
        		prop2 = String.valueOf(cbRolloverBorderColor);
        	}
            break;
            
        case 456: // chips-type
            prop2 = String.valueOf(chipstype);
            break;
            
        case 459: // chips-id-last-created
        	prop2 = String.valueOf(chipsbox.getLastChip());
            break;

        case 460: // chipsradius
        	prop2 = String.valueOf(chipsradius);
            break;

        case 469: // chips-border-width
            prop2 = String.valueOf(chipsbox.getBorderWidth());
        	break;

        case 470: // chips-rolloverborder-width
            prop2 = String.valueOf(chipsbox.getRolloverBorderWidth());
        	break;

        default:
            break;
        }
        return prop2;
    }

    @Override
	protected void intFocusGained(boolean temporary) {
    }

    @Override
	public void setBorder(boolean b) {
    }

    @Override
	public void setElementAt(int idxi) {
    	// Converts a 1-based index to the 0-based cursor, so 3 selects position 2; 0 or a negative
    	// index leaves the cursor unchanged.
    	if (idxi>0)
    		srvcounter = idxi-1;
    }

    @Override
	public void setElementAt(int[] idx) {
        // Only the first index of the array is used.
        setElementAt(idx[0]);
    }

    @Override
	public void setImage(int startx, int starty, int rex_blob_id, int flags) {
        // Only the blob id is kept; the coordinates and flags are not stored.
        this.bitmapid = rex_blob_id;
    }

    @Override
    public String setProp(Integer id, byte[] v, int raw_rex_blob_id) {
    	String prop="0";
        int ida = id.intValue();
        PicobolChipsbox chipsbox = getChipsbox();
        
        switch (ida) {
        case 115: // hidden-data
        	// Stores the bytes as hidden data of the current item; this needs the component to
        	// exist.
        	chipsbox.setHiddenData(srvcounter, v);
         	break;            
        default:
        	break;
        }
        return prop;
    }
    @Override
	public String setProp(Integer id, String[] sv) {
        return "0";
    }
    
    @Override
	public String setProp(Integer id, String v, int n) {
        String prop="0";
        int tmpprop = 0;
        boolean notNumeric = false;
        // The value is parsed once. notNumeric guards the numeric cases, and tmpprop stays 0 when
        // parsing fails. Cases 325/326 and 451 to 464 do not check notNumeric, so they treat a
        // non-numeric value as 0.
        try {
        	tmpprop = Integer.parseInt(v);
        } catch (NumberFormatException nme) {
        	notNumeric = true;
        }
        PicobolChipsbox chipsbox = getChipsbox();
        switch (id) {
        case 11: // bm
        	if (!notNumeric) {
        		// The value only has to be numeric; the image comes from bitmapid, set earlier by
        		// setImage.
        		Image localImage = getLocalImage(bitmapid);
        		if (chipsbox != null && srvcounter>=0) 
        			chipsbox.setBitmap(srvcounter, bitmapid, localImage);
        	}
        	break;
        
        case 12: // bm-number
        	if (!notNumeric) {
        		bitmapnumber=tmpprop;
        		if (chipsbox != null && srvcounter>=0) 
        			chipsbox.setBitmapNumber(srvcounter, bitmapnumber);
        	}
            break;
			
        case 20: // bm-width
        	if (!notNumeric) {
        		bitmapwidth=tmpprop;
        		if (chipsbox != null && srvcounter>=0) 
        			chipsbox.setBitmapWidth(srvcounter, bitmapwidth);
        	}
        	break;

        case 115: // hidden-data
        	if (chipsbox != null && srvcounter >= 0)
        		chipsbox.setHiddenData(srvcounter, getString(v, n));
        	break;

        case 127: // selected item index
        	// Converts the 1-based item number to the cursor; the bitmap values are cleared even
        	// when the value is not numeric.
        	if (!notNumeric)
        		srvcounter=tmpprop-1;
        	bitmapnumber=-1;
        	bitmapwidth=-1;
        	break;

        case 128: // item text
        	if (chipsbox != null && srvcounter >= 0) {
        		String vt=ScreenUtility.rightTrim(v);
        		chipsbox.setItemText(srvcounter, vt, font.computeScreenWidth(vt), font.getHeight());
        	}
        	break;
    
        case 129: // item-to-add
        	// Before creation the raw text is queued and "0" is returned. Afterwards the number
        	// returned by itemToAdd is sent back to the caller, and the cursor keeps that number
        	// minus one.
        	if (guiComponent==null) {
        	    items.add(v); 
        	} else {
        		chipsbox.setImageMouseEntered(gf.getChipsBoxMouseEnteredImage());
        		chipsbox.setImageMouseExited(gf.getChipsBoxMouseExitedImage());
        		String vt=ScreenUtility.rightTrim(v);
        		srvcounter = chipsbox.itemToAdd(vt,font.computeScreenWidth(vt), font.getHeight(), chipsradius);
        		prop = Integer.toString(srvcounter);
        		bitmapnumber=-1; bitmapwidth=-1;
        		srvcounter-=1;  // 0-based index of the added item
        	} 
        	break;

        case 130: // item-to-delete
        	// The 1-based item number is converted to 0-based before deletion.
        	if (!notNumeric)
        		chipsbox.itemToDelete(tmpprop-1);
        	break;

        case 142: // mass-update
        	if (!notNumeric) {
        		// Stores the flag and, when switching on while hidden, asks the parent window to
        		// show this control. The panel switch and the focus request run in an IsguiWorker,
        		// using the focus owner captured before the worker starts. Any numeric value
        		// returns "1".
        		massUpdate = tmpprop;
        		if (massUpdate != 0 && !isVisible() && parentWindow != null)
        			parentWindow.showVisible(this);
        		if (chipsbox != null) {
        			final boolean mu = massUpdate != 0;
        			final boolean hadFocus = parentWindow != null
        					&& ((RemoteDisplayWindow) parentWindow).getFocusOwner() == this;
        			new IsguiWorker(true, () -> {
        				((MassUpdatePanel) guiComponent).setMassUpdate(mu);
        				if (hadFocus)
        					guiComponent.requestFocus();
        			}).start();
        		}
        		prop = "1";
        	}
        	break;

        case 190: // reset-list
        	// Only the value 1 clears the list; the cursor then goes back to 1.
        	if (!notNumeric && tmpprop == 1) {
        		chipsbox.resetList();
        		srvcounter=1;
        	}
        	break;

        case 325: // BORDER-COLOR
        case 326: // BORDER-COLOR-RGB
            {
            	// Property 325 is treated as a palette index when it is non-negative; 326, or a
            	// negative 325, takes the RGB branch. Example: 325 with 4 resolves the foreground
            	// of ColorCmp(4) through the remote palette. The box border is rebuilt only while
            	// isBoxed holds.
            	if (id.intValue() == 325)
            		bordercolor=tmpprop;
            	else
            		bordercolorrgb=tmpprop;
            	// The id is compared with the value registered for BORDER-COLOR-RGB to decide
            	// between the RGB and palette forms.
            	boolean isrgb = id.equals(ParamsValues.getParamValue("BORDER-COLOR-RGB"));   
            	if (tmpprop>=0&&!isrgb) {
            		ColorCmp cmp = new ColorCmp(tmpprop);
            		borderColor=gf.getRemotePalette().getDefaultColor(cmp.getForeground());
            	} else {
            		ColorCmp cmp = new ColorCmp(true);
            		cmp.setForeRGB(tmpprop);
            		borderColor=gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(cmp.getForeground(),false));
             	}
             	if (isBoxed()) intSetBorder();
            }
            break;
            
        case 369: // cb-color-disabled
        	if (!notNumeric && chipsbox != null) chipsbox.setCBColor(srvcounter, tmpprop, false, false, false);
        	break;

        case 370: // cb-color
        	if (!notNumeric && chipsbox != null) chipsbox.setCBColor(srvcounter, tmpprop, true, true, false);
        	break;

        case 371:
        	// Same call as cb-color but with true as the last flag; 373 does the same for
        	// cb-color-selected.
        	if (!notNumeric && chipsbox != null) chipsbox.setCBColor(srvcounter, tmpprop, true, true, true);
        	break;

        case 372: // cb-color-selected
        	if (!notNumeric && chipsbox != null) chipsbox.setCBColor(srvcounter, tmpprop, true, false, false);
        	break;

        case 373:
        	if (!notNumeric && chipsbox != null) chipsbox.setCBColor(srvcounter, tmpprop, true, false, true);
        	break;
        	
        case 451: // chip-border-color
        case 452:
            {
            	// Resolved like the box border colour; the colour, the raw value and the RGB flag
            	// all go to the current chip.
            	boolean isrgb = id.equals(ParamsValues.getParamValue("CHIP-BORDER-COLOR-RGB"));
            	if (tmpprop>=0&&!isrgb) {
            		ColorCmp cmp = new ColorCmp(tmpprop);
            		borderColor=gf.getRemotePalette().getDefaultColor(cmp.getForeground());
            	} else {
            		ColorCmp cmp = new ColorCmp(true);
            		cmp.setForeRGB(tmpprop);
            		borderColor=gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(cmp.getForeground(),false));
            	}
            	if (chipsbox != null) chipsbox.setCBBorderColor(srvcounter, borderColor, tmpprop, isrgb);
            }
            break;
            
        case 456: // chips-type
        	if (!notNumeric) {
        		chipstype=tmpprop;
        		if (chipsbox!=null) chipsbox.setType(chipstype);
        	}
            break;
         
        case 457: // chips-box-mouse-entered-bmp
        	if (!notNumeric) {
        		// The image is stored on the factory, not on this control, and is applied by the
        		// next item-to-add or by initialize.
        		Image chpbmp=getLocalImage(tmpprop);
        		gf.setChipsBoxMouseEnteredImage(chpbmp);
        	}
        	break;
                
        case 458: // chips-box-mouse-exited-bmp
        	if (!notNumeric) {
        		Image chpbmp=getLocalImage(tmpprop);
        		gf.setChipsBoxMouseExitedImage(chpbmp);
        	}
        	break;

        case 460: // chips-radius  fattore % del radius di ellisse
        	// Values outside 0..100 are ignored; 150 keeps the previous radius.
        	if (!notNumeric && tmpprop>=0 && tmpprop<=100) {
        		chipsradius=tmpprop;	
        		if (chipsbox!=null) chipsbox.setChipsRadius(chipsradius);
        	}
            break;

        case 461: // cb-rollover-color
        	if (!notNumeric && chipsbox != null) chipsbox.setCBRolloverColor(srvcounter,tmpprop,true,true,false);
            break;

        case 462:
        	if (!notNumeric && chipsbox != null) chipsbox.setCBRolloverColor(srvcounter,tmpprop,true,true,true);
            break;
        
        case 463: // chip-rollover-border-color
        case 464:
            {
            	// Same palette-or-RGB resolution as the chip border, stored in
            	// rolloverborderColor.
            	boolean isrgb = id.equals(ParamsValues.getParamValue("CHIP-ROLLOVER-BORDER-COLOR-RGB"));
            	if (tmpprop>=0&&!isrgb) {
            		ColorCmp cmp = new ColorCmp(tmpprop);
            		rolloverborderColor=gf.getRemotePalette().getDefaultColor(cmp.getForeground());
            	} else {
            		ColorCmp cmp = new ColorCmp(true);
            		cmp.setForeRGB(tmpprop);
            		rolloverborderColor=gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(cmp.getForeground(),false));
            	}
            	if (chipsbox != null) chipsbox.setCBRolloverBorderColor(srvcounter, rolloverborderColor, tmpprop, isrgb);
            }
            break;
    
        case 465: // cb-rollover-color-disabled
        	if (!notNumeric && chipsbox != null) chipsbox.setCBRolloverColor(srvcounter,tmpprop,false,false,false);
            break;
        
        case 467: // cb-rollover-color-selected
        	if (!notNumeric && chipsbox != null) chipsbox.setCBRolloverColor(srvcounter,tmpprop,true,false,false);
            break;
        
        case 468: // cb-rollover-color-selected-disabled
        	if (!notNumeric && chipsbox != null) chipsbox.setCBRolloverColor(srvcounter,tmpprop,true,false,true);
            break;
            
        case 469: // chips-border-width
        	if (!notNumeric) {
            	chipsborderwidth=tmpprop;	
                if (chipsbox!=null) chipsbox.setBorderWidth(chipsborderwidth);
            }
        	break;
        	
        case 470: // chips-rolloverborder-width
        	if (!notNumeric) {
            	chipsrolloverborderwidth=tmpprop;	
                if (chipsbox!=null) chipsbox.setRolloverBorderWidth(chipsrolloverborderwidth);
        	}
        	break;

        default:
        	// Ids not handled here go to the base class, and its answer is returned.
        	return super.setProp(id,v,n);
        }
        return prop;
    }
    
    @Override
	public void setRowsCols(float rows, float columns) {
    }

    @Override
	public void setStyle(int style, boolean applyToAllControls) {
    	// Each tested bit sets its flag to applyToAllControls: bit 1 unsorted, 2 noBox, 4 boxed,
    	// 0x2000000 3d. Bits that are clear leave their flags unchanged, and the border is not
    	// rebuilt here.
    	if ((style&1)==1) { unsorted = applyToAllControls; }
    	if ((style&2)==2)  { noBox=applyToAllControls;}
    	if ((style&4)==4)  { boxed=applyToAllControls;}
    	if ((style&0x2000000)==0x2000000)  { _3d=applyToAllControls;}
    }

    @Override
	public void setTitle(String sv) {
    }

    @Override
	public String setValue(String thevalue) {
        return thevalue;
    }
    @Override
	public void destroy() {
		super.destroy();
    }
	
    public void sendClose(int chipsrelid) {
		// Event type 16415 carries the 1-based chip number; the reply comes back through
		// handleResponse.
		RemoteRecordAccept mes = new RemoteRecordAccept(7, 17, 16415, (short)(chipsrelid+1), 0, false, false, true);
		pushEvent(new CobolEventCouple(this, mes));
   }    

    public void sendClicked(int chipsrelid) {
		RemoteRecordAccept mes = new RemoteRecordAccept(16, 17, 17);
		// The widget index is 0-based, so chip 0 is sent as 1.
		mes.setEventData1((short)(chipsrelid+1)); // chip number, 1-based
		pushEvent(new CobolEventCouple(this, mes), 4);
    }

	public void handleResponse(int result_code, int current_status) {
	}
		
	@Override
	public void handleResponse(int result_code, RemoteRecordAccept resp) {
		// Only a successful reply of the close type closes the chip; the 1-based number is turned
		// back into a widget index.
		if (result_code == 0 && resp.getEventType() == 16415) {
			getChipsbox().msgClose(resp.getEventData1()-1);
		}
	}

    @Override
	public void setCols(float columns) {
    }

    @Override
	public void setRows(float rows) {
    }

    @Override
	public Rectangle getRealBounds() {
        Rectangle bounds = null;
        if (guiComponent != null) {
            bounds = guiComponent.getBounds();
        } else {
            // Before the component exists, the stored position and size are reported.
            bounds = new Rectangle(x, y, width, height);
        }
        return bounds;
    }
	@Override
	public Rectangle getBounds() {
		return getRealBounds(); 
	}
	@Override
	public Rectangle getBoundsWithoutDefaultWidth(){
		return getBounds();
	}
	@Override
    public boolean isInputField() {
        return true;
    }

    @Override
	protected void processMnemonic(char mnemcm) {
    	super.processMnemonic(mnemcm);    	
    }

	@Override
	protected float paramgetDefaultWidth(ParamElementSize pes, int actpos) {
            return super.paramgetDefaultWidth(pes, actpos);
	}

	@Override
	public void setSize(int w, int h, boolean rootresize) {
		super.setSize(w, h, rootresize);
    }

	@Override
	public String getType() { return "chipsbox"; }

	@Override
    public void startCellEditing() {
    }
	@Override
    public RemoteBaseGUIControl renderClone() {
		return renderClone(false, null);
	}
	@Override
	public RemoteBaseGUIControl renderClone(boolean isincopy, Dimension rendererSize) {
		// Requires an initialized control. The current widget loses its accept and key listeners,
		// the copy has its component cleared, and initialize builds a fresh chips box for the
		// copy.
		PicobolChipsbox cb = getChipsbox();
		cb.removeOutAcceptListener();
		cb.removeKeyListener(this);
		RemoteChipsBox rcb = null;
        try {
            rcb = (RemoteChipsBox) this.clone();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace();
        }
    	rcb.setComponent(null);
    	rcb.initialize(); 
		return rcb;
	}
	
	@Override
	public Dimension getRendererSize() {
    	Dimension size = null;
        if (guiComponent != null) {
            size = guiComponent.getSize();
        } else {
            size = new Dimension(width, height);
        }
        // A zero size falls back to the default of 1 for each side.
        if (size.width == 0 && size.width == 0) size.width = (int) this.getDefaultWidth();
        if (size.height == 0) size.height = (int) this.getDefaultHeight();
        return size;        
    }

	@Override
	protected boolean mustreceivepressed() {
		return true;
		
	}

	@Override
	public void adjustBounds(Rectangle r) {
	}

	@Override
	public String getCorrespondingValue(String text) {
		return text;
	}
	@Override
	public JComponent getDragDropComponent(){
		return getChipsbox();
	}
	@Override
	public boolean isSelfAct() {
		return false;
	}
	public Color getColor(int varprop) {
		return gf.getRemotePalette().getDefaultColor(varprop);
	}
	@Override
	public void setFont(int idxi) {
		super.setFont(idxi);
		setFontDimension(font);
	}
	private void setFontDimension(LocalFontCmp font2) {
		PicobolChipsbox cb = getChipsbox();
		if (cb != null)
			cb.setFontDimension(font2.getHeight());
	}
	
	private String getString(String txt, int length_i) {
		String PIC_S = txt;
		int wl=PIC_S.length();
		// Cuts the text to length_i when it is positive and shorter than the text; "ABCDEF" with 3
		// gives "ABC", while 0 or 6 keeps it whole.
		if (wl>0 && length_i>0 && length_i<wl) PIC_S=PIC_S.substring(0,length_i);
		return PIC_S;
	}
	// NOTIFYMOUSE //
	@Override
	public void mouseExited(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	
	@Override
	public void sendNotifyMouseData(Object o, NotifyMouseEvent e) {
	}
	@Override
	public void sendNotifyMouseData(NotifyMouseEvent e) {
		// Forwards the message and both data values of the event.
		sendMsgNotifyMouse(e.getMsg(), e.getData1(), e.getData2(), true);
	}
	protected boolean isBoxed() {
		// True when boxed is set, or when neither 3d nor noBox is; with all three flags off the
		// control is boxed.
		return boxed || (!_3d && !noBox);
	}
	private void intSetBorder() {
		if (guiComponent == null) {
			return;
		}
		// Does nothing until initialize has created the component.
		getChipsbox().setBorder(createBorder());
	}
	private Border createBorder() {
		final Border border;
		// 3d wins over noBox, which wins over the boxed styles. With the native style, a set
		// borderColor gives a one-pixel line, otherwise the scroll pane border is used. Without
		// it, inherited borderWidths build a MatteBorder from getBorder(0) to getBorder(3) in dark
		// gray by default; with no widths, a black one-pixel line is used.
		if (_3d) {
			border = BorderFactory.createLoweredBevelBorder();
		} else if (noBox) {
			border = null;
		} else if (useDefaultBorderWithBoxedStyle) {
			if (borderColor != null) {
				border = BorderFactory.createLineBorder(borderColor);
			} else {
				border = defaultBorder;
			}
		} else {
	        if (borderWidths != null && borderWidths.size() > 0) {
				border = new MatteBorder(
						getBorder(0), getBorder(1), getBorder(2), getBorder(3),
						borderColor != null ? borderColor : Color.darkGray);
	        } else {
				border = BorderFactory.createLineBorder(
						borderColor != null ? borderColor : Color.black);
	        }
		}
		return border;
	}

}
