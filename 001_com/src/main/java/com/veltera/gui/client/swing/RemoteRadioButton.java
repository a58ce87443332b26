/*
 * Implements a remotely driven radio button that wraps a PicobolRadioButton and keeps every
 * property in fields, so values set before the component exists are replayed by initialize.
 * Buttons with the same positive group ID share one RadioButtonGroup, which is held in a table
 * owned by the parent toolbar or window. The value string is either a number or an alpha group
 * value; in a group, reading it reports the group's selected button. A click runs
 * responseOnAction, which pushes an event and raises waithandleresp. getValue then blocks on obj
 * until handleResponse clears the flag and notifies. Sizing methods convert between character
 * cells and pixels using the font and a fixed inset.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

public class RemoteRadioButton extends RemoteBaseGUIControl {
	/**
	 * Pixels added to the text width in getGUIControlWidth and removed again in getSizes and
	 * getBoundsWithoutDefaultWidth, so that cells and pixels convert both ways.
	 */
	private static final float DEFAULT_WIDTH_INSETS = 17;
	/**
	 * Lower bound for getGUIControlHeight, and the default height reported in bitmap style.
	 */
	private static final float MINIMUM_HEIGHT = 15;

	private String title;
	private boolean transparent;
	private boolean selfAct;
	private boolean leftText;
	/**
	 * Numeric value this button stands for in its group. When groupValueAlpha is set, it holds the
	 * group size taken at that time.
	 */
	private int groupValue;
	/**
	 * Non-null only when property 104 was given a non-numeric string; it switches value handling
	 * to alpha mode.
	 */
	private String groupValueAlpha;
	/**
	 * Starts at 1, so a button placed in a container joins group 1 unless property 103 changes it.
	 */
	private int groupID = 1;
	private boolean noGroupTab;
	/**
	 * Only the rows from setRowsCols are kept; initialize uses them to decide multiline when
	 * multilineOnRows is on.
	 */
	private float rows;
	//bitmap prop
	private int bitmapNumber;
	private int bitmapDisabled;
	private int bitmapDisabledSelected;
	private int bitmapPressed;
	private int bitmapSelected;
	private int bitmapRollover;
	private int bitmapRolloverSelected;
	private int bitmapWidth;
	private boolean flat;
	private boolean multiline;
	private boolean vtop;
	/**
	 * Last value written or read. It is replayed by initialize and after a parent change, because
	 * setValueBody ignores values while there is no component.
	 */
	private String valueStr;
	private RadioButtonGroup rbGroup;
	private int titlePosition;
	private int leftTextAlign;
	private Integer disabledColor;
	private Integer disabledBackgroundColor;
	private Integer disabledForegroundColor;
	private boolean disabledBackgroundRgb;
	private boolean disabledForegroundRgb;
	private Integer rolloverColor;
	private Integer rolloverBackgroundColor;
	private Integer rolloverForegroundColor;
	private boolean rolloverBackgroundRgb;
	private boolean rolloverForegroundRgb;
	/**
	 * Both final flags are read once from the factory's properties in the constructor.
	 */
	private final boolean iconsScaling;
	private int bitmapScale;
	private final boolean multilineOnRows;
	/**
	 * Set by responseOnAction and cleared by handleResponse, always under the obj monitor;
	 * getValue waits on obj while it is true.
	 */
	private boolean waithandleresp = false;
	private Object obj = new Object();
	private Color borderColor;
	private ColorCmp borderColorCmp;
	/**
	 * Palette index reported by getProp for property 325, or -1 when the border colour was given
	 * as RGB.
	 */
	private int borderColorIdx;
	private Color rolloverBorderColor;
	private ColorCmp rolloverBorderColorCmp;
	private int rolloverBorderColorIdx;

	
	/**
	 * Looks in the toolbar's table before the window's. It creates and registers a group on first
	 * use, so later buttons with the same ID share it. Without either parent it returns a fresh
	 * unregistered group that no other button will find.
	 */
	private RadioButtonGroup getRadioButtonGroup(int groupID) {
		Hashtable hs = null;
		if (parentToolbar != null) {
			hs = parentToolbar.getRadioButtonGroupList();
		} else if (parentWindow != null) {
			hs = parentWindow.getRadioButtonGroupList();
		}	
		Integer gid = Integer.valueOf(groupID);
        if (hs != null) {
        	if (hs.containsKey(gid)) {
        		return (RadioButtonGroup)hs.get(gid);
        	} else {
        		RadioButtonGroup ret = new RadioButtonGroup();
        		hs.put(gid, ret);
        		return ret;
        	}
        }
		return new RadioButtonGroup();
	}

	public RemoteRadioButton(GuiFactoryImpl gf) {
		super(gf);
		// Enables multiline for buttons two or more rows tall, as applied in initialize.
		multilineOnRows = gf.getCsProperty().get("veltera.m25647", false);
		iconsScaling = gf.getCsProperty().get("veltera.gui.icons_scaling", false);
	}

	public void displayProp() {
	}

	/**
	 * Width in cells, measured in widths of the digit "0", plus 1.3 for the indicator. For
	 * example, a 40-pixel title with an 8-pixel "0" gives 5 + 1.3 = 6.3. Bitmap style is fixed at
	 * 16, and an empty or null title gives 0.
	 */
	public float getDefaultWidth() {
		if(bitmapStyle) {
			return 16;
		}
		if (title != null && title.length()>0)  {
			float pw = font.computeScreenWidth(title) / font.computeScreenWidth("0");;
			return pw + 1.3f;
		}
		return 0;
	}

	public float getDefaultHeight() {
		if (bitmapStyle) {
			return MINIMUM_HEIGHT;
		}
		return 1;
	}

	/**
	 * In bitmap style rows are already pixels; otherwise they are lines times the font height. The
	 * result is raised to 15, so a 12-pixel font with rows 1 yields 15.
	 */
	public int getGUIControlHeight(float rows) {
		int ret;
		if (bitmapStyle) {
			ret = (int) rows;
		} else {
			ret = (int) (font.getHeight() * rows);
		}
		if (ret < MINIMUM_HEIGHT) {
			ret = (int) MINIMUM_HEIGHT;
		}
		return ret;
	}

	/**
	 * In text mode, 10 cols with a 7-pixel font give 70 + 17 = 87 pixels. Zero or negative cols
	 * give 0 rather than just the inset.
	 */
	public int getGUIControlWidth(float cols) {
		int ret = 0;
		if (bitmapStyle) {
			ret = (int) cols;
		} else {
			if (cols > 0) {
				ret = (int) (font.getWidth() * cols + DEFAULT_WIDTH_INSETS);
			}
		}
		return ret;
	}

	/**
	 * When the superclass has no size, the size is recovered from the preferred width as the
	 * inverse of getGUIControlWidth. For example, (87 - 17) / 7 = 10 cells; bitmap style returns
	 * raw pixels.
	 */
	public float getSizes() {
		float ret = super.getSizes();
		if (ret == 0) {
			Dimension pd = guiComponent.getPreferredSize();
			if (bitmapStyle) {
				ret = pd.width;
			} else {
				ret = (pd.width - DEFAULT_WIDTH_INSETS) / font.getWidth();
			}
		}
		return ret;
	}

	public String getTitle() {
		return title;
	}

	
	/**
	 * Under click-override focus change, the body runs locked on this, like getValue and the
	 * select in handleResponse, so the value is not changed halfway through those steps.
	 */
	public String setValue(String value) {
		ParamGetSetAlterField alterField = null;
		String ret;
		if (hasClickOverrideFocusChange()) {
			synchronized(this) {
				ret = setValueBody(value);
			}
		} else {
			ret = setValueBody(value);
		}
		return ret;
	}
	/**
	 * The value is stored before the null checks so initialize can replay it later.
	 */
	private String setValueBody(String value) {
		this.valueStr = value;
		if (this.valueStr == null || guiComponent == null) {
			return null;
		}
		int val = -1;
		String val_as = null;
		// Leading and trailing blanks are ignored. Any string that is not an integer, blank
		// included, is treated as an alpha value.
		try {
			val = Integer.parseInt(value.trim());
		} catch(NumberFormatException nfe) {
			val_as = value.trim();
		}
		if (val_as == null) {
			// In a group with a numeric value, only an exact match selects. For example, with
			// groupValue 3, "3" selects while "2" clears just this component, bypassing setState's
			// rule that keeps the group's selected button on. Outside a group, a positive number
			// selects and zero or less deselects.
			if(rbGroup != null && groupValue != 0) {
				if (val == groupValue)
					setState(val > 0);
				else
					((PicobolRadioButton)guiComponent).setSelected(false);
			} else {
				setState(val > 0);
			}
		} else if (val_as != null && val_as.equals(groupValueAlpha)) {
			setState(true);
		} else {
			((PicobolRadioButton)guiComponent).setSelected(false);
		}
		return null;
	}

	/**
	 * In a numeric group, every member reports the value of the group's selected button, or "0"
	 * when none is selected. In alpha mode it reports the selected button's value, or a single
	 * blank when none is selected. The result also becomes valueStr.
	 */
	private String getValueBody() {
		String value;
		if(groupValueAlpha == null) {
			if(rbGroup != null && groupValue != 0) {
				RemoteRadioButton rb = rbGroup.getSelectedRadioButton();
				value = (rb == null ? "0" : rb.getItemValue());
			} else {
				value = getItemValue();
			}
		} else {
			RemoteRadioButton rb = rbGroup.getSelectedRadioButton();
			value = (rb == null ? " " : rb.getItemValue());
		}
		this.valueStr = value;
		return value;
	}

	
	/**
	 * If an action is still waiting for its response, this waits once on obj until handleResponse
	 * notifies; an interrupt just ends the wait.
	 */
	public String getValue() {
		synchronized (obj) {
			if (waithandleresp) {
				try {
					obj.wait();
				} catch (InterruptedException e) {}
			}
		}
		String value;
		ParamGetSetAlterField alterField = null;
		if (hasClickOverrideFocusChange()) {
			synchronized(this) {
				value = getValueBody();
			}
		} else {
			value = getValueBody();
		}
		return value;
	}

	/**
	 * An unselected button gives "0". A selected one gives "1" without a group value, otherwise
	 * its numeric or alpha group value.
	 */
	private String getItemValue() {
		String value = "0";
		if(getState()) { 
			if(groupValueAlpha == null) {
				if(groupValue == 0) {
					value = "1";
				} else {
					value = Integer.toString(groupValue);
				}
			} else {
				value = groupValueAlpha;
			}
		}
		return value;
	}

	
	/**
	 * Runs only once: a second call finds guiComponent set and returns. After the superclass
	 * setup, every stored field is pushed into the new component.
	 */
	public void initialize() {
		if (this.guiComponent != null)
			return;

		this.guiComponent = new PicobolRadioButton();
		PicobolRadioButton rb = (PicobolRadioButton)guiComponent;
		rb.addOutAcceptListener(this);
		super.intInitialize();
		
		// Multiline when the style bit is on, or when the multilineOnRows flag is on and the
		// control is at least two rows tall.
		rb.setMultiline(multiline || multilineOnRows && rows >= 2);
		 
		rb.setHasBitmap(this.bitmapStyle);
		if(!bitmapStyle && leftText) {
			rb.setLeftText(leftText);
		}
		if(titlePosition > 0) {
			rb.setTitlePosition(titlePosition);
		}
		rb.setLeftTextAlignment(leftTextAlign);
		rb.setVTop(vtop);
		if (title != null) {
			setTitle(title);
		}
		rb.setBitmapWidth(bitmapWidth);
		
		rb.setBitmapNumber(bitmapNumber);
		rb.setBitmapDisabled(bitmapDisabled);
		rb.setBitmapDisabledSelected(bitmapDisabledSelected);
		rb.setBitmapRollover(bitmapRollover);
		rb.setBitmapPressed(bitmapPressed);
		rb.setBitmapSelected(bitmapSelected);
		rb.setBitmapRolloverSelected(bitmapRolloverSelected);
		
		guiComponent.setSelfAct(selfAct);
		//****** get the valueStr stored ******
		setValue(valueStr);
		
		rb.setFlat(flat);
		rb.setOpaque(!transparent);
		// The combined disabled colour wins over the separate background and foreground settings.
		// getColors yields the background at index 0 and the foreground at index 1.
		if (this.disabledColor != null) {
			Color disabledColors[] = getColors(this.disabledColor.intValue());
			rb.setDisabledBackground(disabledColors[0]);
			rb.setDisabledForeground(disabledColors[1]);
		} else {
			if(disabledBackgroundColor != null) {
				rb.setDisabledBackground(getBackgroundColor(disabledBackgroundColor.intValue(), disabledBackgroundRgb));
			}
			if(disabledForegroundColor != null) {
				rb.setDisabledForeground(getForegroundColor(disabledForegroundColor.intValue(), disabledForegroundRgb));
			}
		}
		if (this.rolloverColor != null) {
			Color disabledColors[] = getColors(this.rolloverColor.intValue());
			rb.setRolloverBackground(disabledColors[0]);
			rb.setRolloverForeground(disabledColors[1]);
		} else {
			if(rolloverBackgroundColor != null) {
				rb.setRolloverBackground(getBackgroundColor(rolloverBackgroundColor.intValue(), rolloverBackgroundRgb));
			}
			if(rolloverForegroundColor != null) {
				rb.setRolloverForeground(getForegroundColor(rolloverForegroundColor.intValue(), rolloverForegroundRgb));
			}
		}
		// Applies border and rollover-border settings that setProp stored before the component
		// existed.
		setBoxedStyle();
		setRolloverBorderColor();
		rb.setBitmapScale(bitmapScale);
		rb.setScaleDefaultIcon(iconsScaling);
		// When skipNextEvent is set, the click is not reported: the state is set to the opposite
		// of the component's selection as left by the click. The flag is cleared after every
		// action, so only one event is skipped.
		rb.addActionListener(evt -> {
			if (skipNextEvent) {
				setState(!rb.isSelected());
			} else {
				responseOnAction(evt);
			}
			skipNextEvent = false;
		});
		 
		guiComponent.addKeyListener(this);
	}
	
	/**
	 * A new container means a different group table, so the button re-registers under its group ID
	 * and reapplies its stored value. Staying in the same container changes nothing.
	 */
	public void setParentToolbar(RemoteDisplayToolBar toolbar) {
		RemoteBaseGUIWindow oldW = getContainer();
		super.setParentToolbar(toolbar);
		RemoteBaseGUIWindow newW = getContainer();
		if (newW != null && newW != oldW) {
			setGroupID(groupID);
			setValue(valueStr);
		}		
	}
	/**
	 * Same re-registration as setParentToolbar, for a move to another window.
	 */
	public void setParentWindow(int winID) {
		RemoteBaseGUIWindow oldW = getContainer();
		super.setParentWindow(winID);
		RemoteBaseGUIWindow newW = getContainer();
		if (newW != null && newW != oldW) {
			setGroupID(groupID);
			setValue(valueStr);
		}		
	}
	
	/**
	 * A positive ID moves the button from its old group into the container's group for that ID.
	 * Zero or less leaves rbGroup null, so the button then behaves as ungrouped in the value
	 * methods.
	 */
	private void setGroupID(int groupID) {
		this.groupID = groupID;
		if (this.groupID > 0) {
			if (rbGroup != null) {
				rbGroup.removeElement(this);
			}
			rbGroup = getRadioButtonGroup(this.groupID);
			rbGroup.addElement(this);
		} else {
			rbGroup = null;
		}	
	}

	/**
	 * Any timer on the parent window is stopped before the event is built and queued.
	 */
	void responseOnAction(ActionEvent evt) { 
		if ( ((RemoteDisplayWindow)parentWindow) != null) {
			((RemoteDisplayWindow)parentWindow).stopTimer();
		}
		CobolEventCouple cec = new CobolEventCouple(this, new RemoteRecordAccept(16, 17, evt.getID()));
		// Without click-override focus change, an active accept on an unprotected field, or
		// self-act, selects directly. Otherwise the state is set against the component's current
		// selection, and under click override the record is marked to need a response and to wait
		// for it.
		if (!hasClickOverrideFocusChange() && (getActiveAccept() && !isProtectedField() || isSelfAct())) {
			setState(true);
		} else {
			if (hasClickOverrideFocusChange()) {
				cec.getRemoteRecordAccept().setResponse(true);
				cec.getRemoteRecordAccept().setWait(true);
			}
			setState(!((PicobolRadioButton)guiComponent).isSelected());
		}
		// Raised before the event is pushed, so a getValue arriving before handleResponse blocks
		// instead of reading a value that has not been answered yet.
		waithandleresp = true;
		pushEvent(cec, 4);
	}
	
	/**
	 * Inside a group a button cannot be turned off while it is the group's selected one, so a
	 * deselect request for it keeps it selected. Without a component, nothing happens.
	 */
	void setState(boolean state) {
		final PicobolRadioButton rb = (PicobolRadioButton) this.guiComponent;
		if (rb != null) {
			if (rbGroup != null && state){
				rbGroup.setSelectedRadioButton(this);
			} else if (rbGroup != null && rbGroup.getSelectedRadioButton() == this) {
				state = true;
			}
			rb.setSelected(state);
		}
	}
	/**
	 * Reports false when there is no component, so getItemValue then yields "0".
	 */
	boolean getState() {
		if (guiComponent == null) {
			return false;
		}
		return ((PicobolRadioButton) getComponent()).isSelected();
	}

	protected void intFocusGained(boolean tempFocusLoss) {
	}


	/**
	 * Once the component exists its flag is authoritative; setStyle keeps both in step.
	 */
	public boolean isSelfAct() {
		if(guiComponent != null) {
			return guiComponent.getSelfAct();
		}
		return this.selfAct;
	}

	public void setBorder(boolean border) {
		
	}
	public void setElementAt(int[] elem) {
		// do nothing
	}

	/**
	 * Only bitmap-style buttons with a non-zero width take images. The width comes from getBounds,
	 * so it already has the bitmap adjustment applied.
	 */
	public void setImage(int winId, int destX, int destY, int imgId) {
		Rectangle r = getBounds();
		int width = r.width ;
		int height = r.height;
		if (width == 0 || !bitmapStyle) {
			return;
		}
		Image image = getLocalImage(imgId);

		// The first image fixes bitmapWidth to the current width when none was set by property 20;
		// later images reuse it.
		if (bitmapWidth == 0) {
		  bitmapWidth = width; 
		}

		PicobolRadioButton rb = (PicobolRadioButton) guiComponent;   
		if (this.guiComponent != null ) {   
	     	rb.setImage(image, bitmapWidth , height);
			if(image != null && title != null) {
				rb.setHasBitmap(bitmapStyle);
		     	rb.setTitle(title);			
		    }
		}
	}
	
	
	/**
	 * Cols are ignored here, and getGUIControlWidth works from cols passed in by the caller.
	 */
	public void setRowsCols(float rows, float cols) {
		this.rows = rows;
	}

	
	/**
	 * Each mask bit controls one flag, and every bit present in mask receives the same enabled
	 * value. Flags are stored for initialize and pushed to an existing component. noGroupTab has
	 * no component side and is read only through getNoGroupTab.
	 */
	public void setStyle(int mask, boolean enabled) {
	    PicobolRadioButton rb = (PicobolRadioButton)guiComponent;
		if ((mask & 0x10000)== 0x10000) {
			transparent = enabled;
			if (this.guiComponent != null) {
				((PicobolRadioButton)this.guiComponent).setOpaque(!transparent);
			}	
		}
		if ((mask & 0x400000) == 0x400000) {
			selfAct = enabled;
			if(getComponent() != null) {
				getComponent().setSelfAct(selfAct);
			}
		}
		if(( mask & 0x400) == 0x400) {
			multiline = enabled;
			if (rb != null) {
				rb.setMultiline(multiline);
			}	
		}
		if(( mask & 0x200) == 0x200) {
			vtop = enabled;
			if (rb != null) {
				rb.setVTop(vtop);
			}	
		}
		if 	 ((mask & 0x8000) == 0x8000) {
			bitmapStyle = enabled;
			if (rb != null) {
				rb.setHasBitmap(enabled);
			}	
		}
		if ((mask & 0x01) == 0x01) {
			noGroupTab = enabled;
		}
		if 	 ((mask & 0x02) == 0x02) {
			leftText = enabled;
			if (rb != null) {
				rb.setLeftText(enabled);
			}	
		}
		if (( mask & 0x800) == 0x800) {
			flat = enabled;
			if (rb != null) {
				rb.setFlat(enabled);
			}	
		}
	}

	/**
	 * The mnemonic is removed before it is re-added, so the window holds one entry for this
	 * control after a title change. Mnemonics are only registered when the component and the
	 * parent window exist.
	 */
	public void setTitle(String title) {
		this.title = title;
		if(guiComponent != null && title != null) {
			PicobolRadioButton rb = ((PicobolRadioButton)guiComponent);
			rb.setTitle(title);
			char mnemonicChar = rb.getMnemonicChar();
			if (mnemonicChar > 0 && parentWindow != null) {
				parentWindow.removeMnemonic(this);
				parentWindow.addMnemonic(mnemonicChar, this);
			}		
		}	
	}

	/**
	 * s is parsed once. A non-numeric s leaves value at 0 and makes the numeric properties return
	 * "0" unchanged; handled properties return "1".
	 */
	public String setProp(Integer id, String s, int max) {
		String ret = "0";
		boolean error = false;
		int value = 0;

		try {
			value = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			error = true;
		}
		boolean rgb = false;
		PicobolRadioButton rb = (PicobolRadioButton)guiComponent;   
		switch (id.intValue()) {
		case 20:		
			if (!error) { 
			  bitmapWidth = value;
			  if(rb != null) {
				 rb.setBitmapWidth(bitmapWidth);
			  }	
			  ret = "1";
			}
			break;
		// Properties 7 and 12 both set bitmapNumber.
		case 7:		
		case 12:
			if (!error) { 
			   bitmapNumber = value;
			   if(rb != null) {
				 rb.setBitmapNumber(bitmapNumber);
			   }	
			   ret = "1";
			}
			break;
		case 8:		
			if (!error) {
			  bitmapDisabled = value;
			  if(rb != null) {
				 rb.setBitmapDisabled(bitmapDisabled);
			  }	
			  ret = "1";
			}
			break;
		case 294:		
			if (!error) {
			  bitmapDisabledSelected = value;
			  if(rb != null) {
				 rb.setBitmapDisabledSelected(bitmapDisabledSelected);
			  }	
			  ret = "1";
			}
			break;
		case 13:		
			if (!error) {
			  bitmapPressed = value;
			  if(rb != null) {
				 rb.setBitmapPressed(bitmapPressed);
			  }	
			  ret = "1";
			}
			break;
		case 16:		
			if (!error) {
			  bitmapSelected = value;
			  if(rb != null) {
				 rb.setBitmapSelected(bitmapSelected);
			  }	
			  ret = "1";
			}
			break;
		case 14:		
			if (!error) {
			  bitmapRollover = value;
			  if(rb != null) {
				 rb.setBitmapRollover(bitmapRollover);
			  }	
			  ret = "1";
			}
			break;
		case 15:		
			if (!error) {
			  bitmapRolloverSelected = value;
			  if(rb != null) {
				 rb.setBitmapRolloverSelected(bitmapRolloverSelected);
			  }	
			  ret = "1";
			}
			break;
		case 295:		
			if (!error) { 
				bitmapScale = value;
			  if(rb != null) {
				 rb.setBitmapScale(value);
			  }
			}
			break;
		// Moves the button into the group for the new ID, or out of any group for zero or less.
		case 103:		
			if (!error) {
				setGroupID(value);
				ret = "1";
			}
			break;
		// A numeric s sets numeric mode. Any other s becomes the alpha value, and groupValue
		// becomes the current group size (0 without a group), which haveSameGroupValue then
		// compares.
		case 104:
			if(!error) {
				groupValue = value;
				groupValueAlpha = null;
				ret = "1";
			} else {
				groupValueAlpha = s;
				groupValue = (rbGroup == null ? 0 : rbGroup.size());
				ret = "1";
			}
			break;
		case 240:
			if (!error) { 
				titlePosition = value;
			    if (rb != null) {
				     rb.setTitlePosition(titlePosition);
			    }	
			    ret = "1";
			}	
			break;
		case 320:
			if (!error) { 
				leftTextAlign = value;
			    if (rb != null) {
				     rb.setLeftTextAlignment(leftTextAlign);
			    }	
			    ret = "1";
			}	 
			break;
		case 326:
		case 325:
			// One of the two IDs is the RGB form, found by comparing against the parameter value
			// for "BORDER-COLOR-RGB". A negative value is also taken as RGB, and the index is
			// stored as -1 for getProp.
			boolean isRgb = id.equals(ParamsValues.getParamValue("BORDER-COLOR-RGB"));
			if (value >= 0 && !isRgb) {
				borderColorCmp = new ColorCmp(value);
				borderColorIdx = value;
				borderColor = gf.getRemotePalette().getDefaultColor(borderColorCmp.getForeground());
			} else {
				borderColorCmp = new ColorCmp(true);
				borderColorIdx = -1;
				borderColorCmp.setForeRGB(value);
				borderColor = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(borderColorCmp.getForeground(), false));
			}
			setBoxedStyle();
			break;
		// The superclass parses the widths into borderWidths; setBoxedStyle then uses them with
		// the current borderColor.
		case 374:
			handleBorderWidths(s);
			setBoxedStyle();
			break;
		case 409:
			if (!error) { 
				disabledColor = Integer.valueOf(value);
			    if (rb != null) {
				    Color disabledColors[] = getColors(value);
				    rb.setDisabledBackground(disabledColors[0]);
				    rb.setDisabledForeground(disabledColors[1]);
			    }	
			    ret = "1";
			}	
			break;
		// 411 marks the value as RGB and falls through into the palette case 410; 413, 416 and 418
		// work the same way.
		case 411:
			rgb = true;
		case 410:
			if (!error) {
				disabledBackgroundColor = Integer.valueOf(value);
				disabledBackgroundRgb = rgb;
				if(rb != null) {
					rb.setDisabledBackground(getBackgroundColor(value, rgb));
				}
				ret = "1";
			}
			break;
		case 413:
			rgb = true;
		case 412:
			if (!error) {
				disabledForegroundColor = Integer.valueOf(value);
				disabledForegroundRgb = rgb;
				if(rb != null) {
					rb.setDisabledForeground(getForegroundColor(value, rgb));
				}
				ret = "1";
			}
			break;
		case 414:
			if (!error) { 
				rolloverColor = Integer.valueOf(value);
			    if (rb != null) {
				    Color disabledColors[] = getColors(value);
				    rb.setRolloverBackground(disabledColors[0]);
				    rb.setRolloverForeground(disabledColors[1]);
			    }	
			    ret = "1";
			}	
			break;
		case 416:
			rgb = true;
		case 415:
			if (!error) {
				rolloverBackgroundColor = Integer.valueOf(value);
				rolloverBackgroundRgb = rgb;
				if(rb != null) {
					rb.setRolloverBackground(getBackgroundColor(value, rgb));
				}
				ret = "1";
			}
			break;
		case 418:
			rgb = true;
		case 417:
			if (!error) {
				rolloverForegroundColor = Integer.valueOf(value);
				rolloverForegroundRgb = rgb;
				if(rb != null) {
					rb.setRolloverForeground(getForegroundColor(value, rgb));
				}
				ret = "1";
			}
			break;
		case 428:
		case 427:
			// Same index-versus-RGB choice as the border colour, using the
			// "ROLLOVER-BORDER-COLOR-RGB" parameter.
			boolean isRgbMode = id.equals(ParamsValues.getParamValue("ROLLOVER-BORDER-COLOR-RGB"));
			if (value >= 0 && !isRgbMode) {
				rolloverBorderColorCmp = new ColorCmp(value);
				rolloverBorderColorIdx = value;
				rolloverBorderColor = gf.getRemotePalette().getDefaultColor(rolloverBorderColorCmp.getForeground());
			} else {
				rolloverBorderColorCmp = new ColorCmp(true);
				rolloverBorderColorIdx = -1;
				rolloverBorderColorCmp.setForeRGB(value);
				rolloverBorderColor = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(rolloverBorderColorCmp.getForeground(), false));
			}
			setRolloverBorderColor();
			break;
		default:
			ret = super.setProp(id, s, max);
			break;
		}
		return ret;
	}

	/**
	 * Leaves the group first so the group's list does not keep a destroyed button.
	 */
	public void destroy() {
		if (groupID > 0) {
			if (rbGroup != null) {
				rbGroup.removeElement(this);
			}
		}
		super.destroy();
	}
	
	
	public void handleResponse(int haltCode, int status) {
		//ignore this call
	}

	/**
	 * Runs entirely under obj, so clearing waithandleresp and notifying pair with the wait in
	 * getValue.
	 */
	public void handleResponse(int haltCode, RemoteRecordAccept stat) {
		synchronized (obj) {
			boolean isRibbonTab = false;
			super.handleResponse(haltCode, stat);
			
			// A ribbon tab above this control lets the select happen even without an active
			// accept.
			RemoteBaseGUIControl upControl = getUponCtrl();
			if (upControl != null && upControl instanceof RemoteTab) {
				isRibbonTab = ((RemoteTab)upControl).isRibbon();
			}
			// a traversal answered for a click selects this button
			if (hasClickOverrideFocusChange()
					&& (getActiveAccept() || isRibbonTab)
					&& (haltCode == 0
							|| haltCode == 1 || haltCode == 2)
					&& stat.getEventType() == 17) {
				if (hasClickOverrideFocusChange()) {
					synchronized (this) {
						setState(true);
					}
				} else {
					setState(true);
				}
			}
			// The flag is cleared and a waiter woken on every response, whether or not the button
			// was selected.
			waithandleresp = false;
			obj.notify();
		}
	}


	
	public void setCols(float cols) {
	}

	
	public void setRows(float rows) {
	}

	
	/**
	 * The size is always stored, but reaches the component only when store is true and the
	 * component exists, after the layout manager is updated.
	 */
	public void setSize(int width, int height, boolean store) {
		this.width  = width;  
		this.height = height;
		if (guiComponent != null && store) {
			 updateLayoutManager();
			 guiComponent.setSize(this.width, this.height);
		}  
	}

	
	/**
	 * Falls back to the stored position and size before the component is created.
	 */
	public Rectangle getRealBounds() {
        Rectangle ret;
		if (guiComponent != null) {
			ret = guiComponent.getBounds();
		} else {
			ret = new Rectangle(x, y, width, height);
		}
		return ret;
	}

	
	protected boolean hasToSetAllData() {
		return true;
	}

	
	/**
	 * In bitmap style, 8 is taken off the width unless sizes are in pixels, and 7 off the height
	 * unless lines are in pixels. For example, 40x30 becomes 32x23.
	 */
	public Rectangle getBounds() {
		Rectangle ret = getRealBounds();
		if (bitmapStyle) {
			if (!sizesInPixel) {
				ret.width -= 8;
			}
			if (!linesInPixel) {
				ret.height -= 7;
			}
		}
		return ret;
	}

	
	/**
	 * In text mode the 17-pixel inset is removed, so an 87-pixel button reports 70.
	 */
	public Rectangle getBoundsWithoutDefaultWidth() { 
		 Rectangle ret = getBounds();
		 if (!bitmapStyle && ret != null && ret.width > 0) {
			 ret.width -= RemoteRadioButton.DEFAULT_WIDTH_INSETS;
		 }
		 return ret;
	}

	/**
	 * When a group is shown with nothing selected and its first member never received a value,
	 * that first member is selected, so the visible group starts with one button on.
	 */
	public void setVisible(boolean flag) {
		super.setVisible(flag);
		if (flag && guiComponent != null && rbGroup != null) {
			if (rbGroup.getSelectedRadioButton() == null && rbGroup.size() > 0 &&
			    rbGroup.getElementAt(0).valueStr == null)  {
				rbGroup.getElementAt(0).setState(true);
			}
		}
	}

	
	public boolean isInputField() {
		return true;
	}

	/**
	 * doClick presses the button for 100 ms and fires the action listener, so a mnemonic takes the
	 * same path as a mouse click.
	 */
	protected void processMnemonic(char ch) {
		super.processMnemonic(ch);
		PicobolRadioButton rb = (PicobolRadioButton) guiComponent;
		if (rb  != null) {
			rb.doClick(100);
		}	
	}

	
	/**
	 * An explicit size always wins. In text mode, with neither pixel nor cell sizing, the result
	 * is 0. Otherwise the title is measured as in getDefaultWidth but with 1.2 added, or its
	 * length is used when there is no font. Bitmap style and missing titles defer to the
	 * superclass.
	 */
	protected float paramgetDefaultWidth(ParamElementSize paramEls, int rw) {
		String sz = null;
		if (paramEls.sizes > 0) {
			return paramEls.sizes;
		}
		if (!bitmapStyle) {
			if (!paramEls.sizesInPixel && (!bitmapStyle || paramEls.sizesInCells) && !paramEls.sizesInCells) {
				return 0;
			}
			if (title != null) {
				sz = title;
			}
			if (sz != null)  {
				float ret;
				if (font != null) {
					float pw = font.computeScreenWidth(sz) / font.computeScreenWidth("0");
					ret = pw + 1.2f;
				} else {
					ret = title.length();
				}
				return ret;
			}
		}
		return super.paramgetDefaultWidth(paramEls, rw);
	}

	
	public String getType() {
		return "radiobutton";
	}

	
	/**
	 * Colour queries return the stored palette index when one was set in palette mode. Otherwise
	 * they read the component's colour, map it through ColorCmp and the palette, and return the
	 * RGB integer, or 0 when no colour maps. With neither source, the superclass answers.
	 */
	public String getProp(int i) {
		PicobolRadioButton rb = (PicobolRadioButton)guiComponent;
		String ret;
		switch (i) {
		case 103 :
			ret = "" + groupID;
			break;
		case 104 :
			if (groupValueAlpha == null) {
				ret = "" + groupValue;
			} else {
				ret = "" + groupValueAlpha;
			}
			break;
		case 409:
			if(disabledColor != null) {
				ret = disabledColor.toString();
	        } else {
	        	ret = "0";
	        }	
			break;
		case 412:
       		if (!disabledForegroundRgb && disabledForegroundColor != null) {
				ret = disabledForegroundColor.toString();
       		} else if (rb != null && rb.getDisabledForeground() != null) {
				ColorCmp ccmp = new ColorCmp(true);
				ccmp.setForeRGB(rb.getDisabledForeground().getRGB());
				Color bc = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(ccmp.getForeground(), false));
				ret = Integer.toString(bc != null ? bc.getRGB() : 0);
       		} else {
	        	ret = super.getProp(i);
	        }	
			break;
		case 410:
       		if (!disabledBackgroundRgb && disabledBackgroundColor != null) {
				ret = disabledBackgroundColor.toString();
       		} else if (rb != null && rb.getDisabledBackground() != null) {
				ColorCmp ccmp = new ColorCmp(true);
				ccmp.setBackRGB(rb.getDisabledBackground().getRGB());
				Color bc = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(ccmp.getBackground(), false));
				ret = Integer.toString(bc != null ? bc.getRGB() : 0);
       		} else {
	        	ret = super.getProp(i);
	        }
			break;
		case 414:
			if(rolloverColor != null) {
				ret = rolloverColor.toString();
	        } else {
	        	ret = "0";
	        }	
			break;
		case 417:
       		if (!rolloverForegroundRgb && rolloverForegroundColor != null) {
				ret = rolloverForegroundColor.toString();
       		} else if (rb != null && rb.getRolloverForeground() != null) {
				ColorCmp ccmp = new ColorCmp(true);
				ccmp.setForeRGB(rb.getRolloverForeground().getRGB());
				Color bc = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(ccmp.getForeground(), false));
				ret = Integer.toString(bc != null ? bc.getRGB() : 0);
       		} else {
	        	ret = super.getProp(i);
	        }	
			break;
		case 415:
       		if (!rolloverBackgroundRgb && rolloverBackgroundColor != null) {
				ret = rolloverBackgroundColor.toString();
       		} else if (rb != null && rb.getRolloverBackground() != null) {
				ColorCmp ccmp = new ColorCmp(true);
				ccmp.setBackRGB(rb.getRolloverBackground().getRGB());
				Color bc = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(ccmp.getBackground(), false));
				ret = Integer.toString(bc != null ? bc.getRGB() : 0);
       		} else {
	        	ret = super.getProp(i);
	        }	
			break;
		case 325:
			if (borderColorCmp != null) {
				ret = Integer.toString(borderColorIdx >= 0 ? borderColorIdx : borderColorCmp.getForeground());
			} else {
				ret = super.getProp(i);
			}
			break;
		case 427:
			if (rolloverBorderColorCmp != null) {
				ret = Integer.toString(rolloverBorderColorIdx >= 0 ? rolloverBorderColorIdx : rolloverBorderColorCmp.getForeground());
			} else {
				ret = super.getProp(i);
			}
			break;
		default:
			ret = super.getProp(i);
			break;
		}
		return ret;
	}

	public boolean getNoGroupTab() {
		return noGroupTab;
	}

	
	public boolean hasNextInGroupNV() {
		return true;
	}
	

	
	protected boolean mustreceivepressed() {
		return true;
	}

	
	/**
	 * Applies the same in-place shrink as getBounds to a rectangle the caller supplies.
	 */
	public void adjustBounds(Rectangle bounds) {
		if (bitmapStyle) {
			if (!sizesInPixel) {
				bounds.width -= 8;
			}
			if (!linesInPixel) {
				bounds.height -= 7;
			}
		}
	}

	
	/**
	 * In alpha mode the value string is ignored and only the numeric groupValue, assigned when the
	 * alpha value was set, is compared.
	 */
	public boolean haveSameGroupValue(String value, int ctrlValue) {
		boolean ret = false;
		if (this.groupValueAlpha != null) {
			// se group value e' alfa
			ret = (getControlValue() == ctrlValue);
		} else {
			ret = super.haveSameGroupValue(value, ctrlValue);
		}
		return ret;
	}

	
	public int getControlValue() {
		return groupValue;
	}

	
	public JComponent getDragDropComponent() {
		return(PicobolRadioButton)guiComponent; 
	}

	public boolean hasGroupValueAlpha() {
		return (this.groupValueAlpha != null);
	}
	
	/**
	 * With toGroupAlpha true and an alpha value present, a positive number inside it switches the
	 * button to numeric mode; otherwise the fields are restored unchanged. For example, "5"
	 * becomes groupValue 5, while "A" stays alpha. With false, a positive numeric value is copied
	 * as text into groupValueAlpha. srvid is returned when either branch applies, and null
	 * otherwise.
	 */
	public Integer changeGroupValueType(boolean toGroupAlpha) {
		Integer ret = null;
		int temp = -1;
		String v_as = groupValueAlpha;
		int v = groupValue;
		if (toGroupAlpha) {
			if (groupValueAlpha != null) {
				try {
					temp = Integer.parseInt(groupValueAlpha);
				} catch (NumberFormatException nfe) {
					temp = -1;
				}
				if (temp > 0)  {
					groupValue = temp;
					groupValueAlpha = null;
				    ret = new Integer(srvid);
				} else {
					groupValueAlpha = v_as;
					groupValue = v;
					ret = new Integer(srvid);
				}
			}	
		} else {
			if (groupValue > 0)  {
				groupValueAlpha = new Integer(groupValue).toString();
				groupValue = v;
			    ret = new Integer(srvid);
			}
		}
		return ret;
	}

	
	/**
	 * Only property 104 is checked, by asking the group to compare this button's value type with
	 * its members.
	 */
	public Vector checkPropertyString(int paramid) {
		Vector ret = null;
		if (paramid == 104) {
			ret = rbGroup.checkGroupValueType(this);
		}
		return ret;
	}
	
	/**
	 * A custom border is applied only when border widths were set; borderColor may still be null
	 * at that point.
	 */
	protected void setBoxedStyle() {
		PicobolRadioButton toset = (PicobolRadioButton) guiComponent;
		if (toset != null && borderWidths != null && borderWidths.size() > 0) {
				toset.setCustomBorder(borderWidths, borderColor);
		}
	}
	
	private void setRolloverBorderColor() {
		final PicobolRadioButton toset = (PicobolRadioButton) guiComponent;
		if (toset != null) {
			toset.setRolloverBorderColor(rolloverBorderColor);
		}
	}
	
	/**
	 * Disarming the model first means releasing the mouse after a drag does not fire the button's
	 * action.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		if (guiComponent != null) {
			((PicobolRadioButton) guiComponent).getModel().setArmed(false);
		}
		super.dragGestureRecognized(dge);
	}
}
