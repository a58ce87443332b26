/*
 * A label control that keeps its title, border, alignment flags and vertical offset in fields, and
 * copies them onto a PicobolLabel once one exists. initialize builds that component once, through
 * labelInit, which pushes all stored state onto it; setters called earlier only record their
 * values. The offset is a percentage of the parent window's cell height, added to y whenever the
 * label is placed. Default sizes come from the title's screen width or the parameter sizes, and
 * vertical labels take their own sizing paths.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.Rectangle;

public class RemoteLabel extends RemoteBaseGUIControl {
	public final String rcsid = "$Id: RemoteLabel.java 21668 2016-04-04 09:55:07Z dev_user $";
	private boolean vertical;
	private boolean noKeyLetter;
	private boolean transparent;
	private boolean border;
	/**
	 * Tells whether labelOffset holds the label's own value or whether the parent window's offset
	 * applies.
	 */
	private boolean isLabelOffsetSet;
	private int labelOffset;
	private boolean centered;
	private boolean left;
	private boolean right;
	private boolean top;
	private boolean bottom;
	
	public RemoteLabel(GuiFactoryImpl gf) {
		super(gf);
	}

	@Override
	public float getDefaultWidth() {
		// An empty title takes no width; otherwise the title's screen width is divided by the
		// font's character width and one is added, so a title 80 pixels wide in an 8-pixel font
		// gives 11 columns.
		if (title.length() == 0) {
			return 0f;
		}
		return font.computeScreenWidth(title) / font.getWidth() + 1;
	}

	@Override
	public float getDefaultHeight() {
		// A horizontal label is one row high; a vertical one reports 0.
		if (vertical) {
			return 0f;
		}
		return 1f;
	}

	@Override
	public void setCols(float c) {
		// Not considered
	}

	@Override
	public void setRows(float r) {
		// Not considered
	}

	@Override
	public void setRowsCols(float r, float c) {
		// Not considered		
	}
	
	@Override
	public void initialize() {
		// A second call keeps the existing component instead of building another.
		if (guiComponent != null)
			return;
		labelInit();
	}
	
	void labelInit() {
		PicobolLabel lbl = new PicobolLabel();
		setComponent(lbl);
		if (cssstylename != null) {
			guiComponent.setSclass(cssstylename);
		} else {
			guiComponent.setSclass("veltera_label");
		}
		if(baseCSSstylename!=null) {
			guiComponent.setZclass(baseCSSstylename);
		}
		// The common setup runs after the component and its style classes are set and before the
		// label-specific settings.
		super.intInitialize();
		lbl.setMultiline(true);
		lbl.setPre(getLines());
		lbl.setVertical(vertical);
		// Only one of top or bottom, and one of centered, left or right, is pushed here, in that
		// order of precedence.
		if (top) {
			lbl.setTop(top);						
		} else if (bottom) {
			lbl.setBottom(bottom);			
		}
		if (centered) {
			lbl.setCentered(centered);			
		} else if (left) {
			lbl.setLeft(left);			
		} else if (right) {
			lbl.setRight(right);			
		}
		// These setters forward the stored values now that guiComponent is non-null.
		setTitle(title);
		setBorder(border);
		lbl.setNoKeyLetter(noKeyLetter);
		lbl.setTransparent(transparent);		
	}
	
	public int getGUIControlHeight(float height) {
		int result = 0;
		if (font != null) {
			// Rows are converted to pixels and truncated, for example 1.5 rows at a font height of
			// 16 gives 24, or 0 without a font.
			result = (int) (font.getHeight() * height);
		}
		return result;
	}

	public int getGUIControlWidth(float width) {
		int result = 0;
		if (font != null) {
			result = (int) (font.getWidth() * width);
		}
		return result;
	}
	
	public String getValue() {
		return getText();
	}
	
	public String getText() {
		// This requires initialize to have run, because guiComponent is cast and used directly.
		PicobolLabel lbl = (PicobolLabel) guiComponent;
		return lbl.getText();
	}

	public void setBorder(boolean t) {
		border = t;
		if (guiComponent != null)
			((PicobolLabel) getComponent()).setBorder(t);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t;
		if (guiComponent != null) {
			((PicobolLabel)guiComponent).setTitle(t);
		}
	}

	public void setStyle(int s, boolean set) {
		// Each bit is tested on its own, so s = 0x104 sets both centered and top in one call.
		// Flags are stored even without a component so that labelInit can apply them later.
		PicobolLabel lbl = (PicobolLabel)guiComponent;
		if ((s & 0x1000) == 0x1000) {
			vertical = set;
			if (lbl != null) {
				lbl.setVertical(vertical);
			}
		} if ((s & 4) == 4) {
			centered = set;
			if (lbl != null) {
				lbl.setCentered(centered);
			}
		} if ((s & 1) == 1) {
			left = set;
			if (lbl != null) {
				lbl.setLeft(left);
			}
		} if ((s & 2) == 2) {
			right = set;
			if (lbl != null) {
				lbl.setRight(right);
			}
		} if ((s & 0x100) == 0x100) {
			top = set;
			if (lbl != null) {
				lbl.setTop(top);
			}
		} if ((s & 0x200) == 0x200) {
			bottom = set;
			if (lbl != null) {
				lbl.setBottom(bottom);
			}
		} if ((s & 8) == 8) {
			noKeyLetter = set;
			if (lbl != null) {
				lbl.setNoKeyLetter(noKeyLetter);
			}
		} if ((s & 0x10) == 0x10) {
			transparent = set;
			if (lbl != null) {
				lbl.setTransparent(transparent);
			}
		}
	}

	public boolean isSelfAct() {
		return false;
	}

	public boolean isInputField() {
		return false;
	}

	public void displayProp() {
		
	}

	protected void intFocusGained(boolean restore) {
		
	}

	public void setElementAt(int[] idxs) {
		
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
		
	}

	public String setProp(Integer key, String value, int length) {
		String result = "0"; //$NON-NLS-1$ set error
		int intValue = -1;
		boolean error = false;
		try {
			// The value is parsed as a float and truncated, so "2.9" gives 2; text that is not a
			// number sets error.
			intValue = (int)Float.parseFloat(value);
		} catch (NumberFormatException e) {
			error = true;
		}

		switch (key.intValue()) {
		case 133: // label offset
			if (!error) {
				if (guiComponent != null) {
					// The pixels of the old offset are removed from y first, because relocating
					// adds the pixels of the new offset, and otherwise both would stay applied.
					y -= calcLabelOffsetPx(getLabelOffset());
					labelOffset = intValue;
					isLabelOffsetSet = true;
					setLocation(x, y);
				} else {
					labelOffset = intValue;
					isLabelOffsetSet = true;
				}
				result = "1"; //$NON-NLS-1$ set ok
			}
			return "";
		default:
			result = super.setProp(key, value, length);
			break;
		}

		return result; 
	}	

	/**
	 * Returns the label's own offset if set, otherwise the parent window's one.
	 */
	int getLabelOffset() {
		// The order is the label's own value, then the parent window's value, then 0.
		if (isLabelOffsetSet) {
			return labelOffset;
		} else if (parentWindow != null) {
			return parentWindow.getLabelOffset();
		}
		return 0;
	}	

	public String setValue(String v) {
		setTitle(v);
		return null;
	}

	public void setLocation(int x, int y, boolean setOnComp) {		
		// The label is drawn lower than the requested y by the offset in pixels.
		super.setLocation(x, y + calcLabelOffsetPx(getLabelOffset()), setOnComp);
	}

	public Rectangle getBounds() {
		Rectangle result;
		result = getRealBounds();
		return result;
	}
	
	public Rectangle getRealBounds() {
		Rectangle result;
		// Before initialize, the bounds come from the stored x, y, width and height.
		if (guiComponent != null) {
			result = guiComponent.getBounds();
		} else {
			result = new Rectangle(x, y, width, height);
		}
		return result;
	}
	
	private int calcLabelOffsetPx (int offs) {
		// Integer percentage of the cell height: with a cell height of 20 and an offset of 25,
		// this gives 5 pixels.
		return (((RemoteDisplayWindow) parentWindow).getCellHeight() * offs) / 100;
	}
	
	public void destroy() {
		// The label component is destroyed before the common teardown.
		if (guiComponent != null) {
			((PicobolLabel)guiComponent).destroy();
		}
		super.destroy();
	}

	public void handleResponse(int eventAction, int eventId) {
		
	}

	public void handleResponse(int eventAction, RemoteRecordAccept rra) {
		
	}
	
	protected float paramgetDefaultHeight(ParamElementSize ps, int origHeight) {
		if (vertical) {
			return paramgetDefaultDimension(ps, origHeight, false);
		} else {
			return super.paramgetDefaultHeight(ps, origHeight);
		}
	}
	
	protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) { 
		if (vertical) {
			// A vertical label is as wide as one font height, measured in cells.
			if (font != null) {
				return font.getHeight() / getParentBGW().getCellWidth();
			} else {
				return 1.7f;
			}
		} else {
			return paramgetDefaultDimension(ps, origWidth, true); 
		}
	}
	
	private float paramgetDefaultDimension(ParamElementSize ps, int origDimValue, boolean getWidth) { 
		float r = 0;
		if (getWidth && (ps.sizes > 0 || (!ps.sizesInCells && !ps.sizesInCells))) { 
			r = ps.sizes; 
		} else if (!getWidth && ps.lines > 0) { 
			r = ps.lines; 
		} else if (ps.title != null) {
			String loctitle = ps.title;
			// Without a font, the width is one cell per character, and the height scales the
			// characters by cell width over cell height, plus one: 10 characters with 8x16 cells
			// give 6.
			if (font == null) {
				if (getWidth) {
					return loctitle.length();
				} else {
					return loctitle.length() * getParentBGW().getCellWidth() / getParentBGW().getCellHeight() + 1;
				}
			}
			if (getWidth) { 
				r = font.computeScreenSizes(loctitle); 
			} else {
				r = (font.computeScreenWidth(loctitle) / font.getHeight()) + 1;
			}
		} else if (ps.ccOlen != -1) {
			// The longer of the two lengths is used, and a ccPIClen of -1 counts as 0.
			int len = Math.max(ps.ccOlen, ps.ccPIClen != -1 ? ps.ccPIClen:0);
			if (getWidth) {
				return len;
			} else {
				return len * getParentBGW().getCellWidth() / getParentBGW().getCellHeight() + 1;
			}
		} else {
			// With no sizes, title or lengths, the inherited width calculation decides.
			r = super.paramgetDefaultWidth(ps, origDimValue);
		}
		return r;
	}

	public String getType() { 
		return "label";
	}

}
