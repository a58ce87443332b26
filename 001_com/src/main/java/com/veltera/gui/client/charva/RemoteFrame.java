/*
 * Implements a frame control for a remote GUI client whose look is chosen by bit flags passed to
 * setStyle. Those flags set the shape, line width, 3D style, alternate and full-height fields.
 * initialize creates the inner BorderedFrameGUI component, and its setVisible and repaint read the
 * outer frame's style. For the character-cell shapes (vertical, horizontal, box, keisen), the
 * pixel location and size are divided by the parent window's cell width and height to get cell
 * coordinates. The frame then marks that cell rectangle for repaint on the RemoteDisplayWindow and
 * draws a box for every shape except keisen. The title doubles as the control's value: setValue
 * and getValue go through the title field.
 */
package com.veltera.gui.client.charva;

import charva.awt.Color;
import charva.awt.Component;
import charva.awt.Dimension;
import charva.awt.Point;
import charva.awt.event.AWTEvent;
import charva.awt.event.KeyListener;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.Font;
import java.awt.Rectangle;

public class RemoteFrame extends RemoteBaseGUIControl {

	/**
	 * Shape codes stored in style by setStyle; the four character-cell checks throughout the class
	 * test against exactly these values.
	 */
	public static final int STYLE_VERTICAL = 9;
	public static final int STYLE_HORIZONTAL = 10;
	public static final int STYLE_BOX = 11;
	public static final int STYLE_KEISEN = 12;
	
	/**
	 * Values stored in style3D; setStyle picks one per 3D flag bit, or resets to normal when
	 * deactivating.
	 */
	public static final int STYLE_3D_NORMAL = 0;
	public static final int STYLE_3D_RAISED = 4;
	public static final int STYLE_3D_LOWERED = 5;
	public static final int STYLE_3D_ENGRAVED = 6;
	public static final int STYLE_3D_RIMMED = 7;
	
	public static final int TITLE_TOP_LEFT = 1;
	public static final int TITLE_TOP_CENTER = 2;
	public static final int TITLE_TOP_RIGHT = 3;
	public static final int TITLE_BOTTOM_LEFT = 4;
	public static final int TITLE_BOTTOM_CENTER = 5;
	public static final int TITLE_BOTTOM_RIGHT = 6;
	public static final int TITLE_FULL_CENTER = 7;
	
	/**
	 * Starts at 0, which matches none of the shape codes, so until setStyle sets a shape every
	 * cell-mode check fails and the component takes the plain branch.
	 */
	private int style;
	private int keisenAttr;
	private int keisenCmd;
	private int styleWidth;
	private int style3D;
	private boolean fullHeight;
	private boolean alternate;

	private String title;
	private int titlePosition;

    private Color		highColor		= Color.white;
    private ColorCmp	highColorCmp;
	private int			highColorIdx	= -1;
	private Color		fillColor		= null;
	private ColorCmp	fillColorCmp;
	private int			fillColorIdx	= -1;
	private Color		fillColor2		= null;
	private ColorCmp	fillColor2Cmp;
	private int			fillColor2Idx	= -1;
	private int			fillPercent		= 100;
	
	public RemoteFrame(GuiFactoryImpl factory) {
		super(factory);
	}

	/**
	 * Returns early when a component already exists, so repeated calls keep the first component.
	 * The new component gets its size only after base initialization, then a repaint.
	 */
	public void initialize() {
		if (guiComponent != null)
			return;

		setComponent(new BorderedFrameGUI());
		super.intInitialize();
		((BorderedFrameGUI)getComponent()).setSize(width, height);
		((BorderedFrameGUI)getComponent()).repaint();
	}
	
	/**
	 * Keeps its own width and height, set only through setSize(int, int). setSize(Dimension) is
	 * ignored and getWidth/getHeight return 0, so getSize is the only way to read the stored size.
	 */
	class BorderedFrameGUI extends Component implements PicobolWidget {
		@Override
		public void setActiveAccept(boolean b) {
			this.activated = b;		
		}

		@Override
		public void asyncProcessEvent(AWTEvent ev) {
			// Do nothing
		}

		@Override
		public boolean getActiveAccept() {
			return activated;
		}

		@Override
		public void setSelfAct(boolean selfAct) {
			this.selfAct = selfAct;		
		}

		@Override
		public boolean getSelfAct() {
			return selfAct;
		}

		public void debug(int level) {
		}

		public Dimension minimumSize() {
		return getSize();
		}

		public int getHeight() {
			return 0;
		}

		public int getWidth() {
			return 0;
		}

		public void draw() {
		}

		public void setFont(Font font) {
		}

		public void setLocation(java.awt.Point p) {
			
		}

		@Override
		public void setSize(Dimension dimension) {
		}

		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
		
		private int width;
		private int height;

		private boolean firstTime;
		private boolean activated;
		private boolean selfAct;
		
		@Override
		public void setVisible(boolean visible) {
			boolean oldVisible = isVisible();
			// In cell mode only becoming visible does anything, and super.setVisible is not
			// called. Example: location x 80 with cell width 8 gives column 10, and width 100
			// gives 12 cells, since integer division drops partial cells.
			if(style == STYLE_VERTICAL || style == STYLE_HORIZONTAL || style == STYLE_KEISEN || style == STYLE_BOX) {
				if(visible) {
					RemoteDisplayWindow dw = (RemoteDisplayWindow)parentWindow;
					java.awt.Color clrFg = getColorForeground();
					java.awt.Color clrBg = getColorBackground();
					if(clrFg == null) {
						clrFg = java.awt.Color.white;
					}
					if(clrBg == null) {
						clrBg = java.awt.Color.black;
					}
					Dimension d = getSize();
					Point p = getLocation();
					int cellWidth = parentWindow.getCellWidth();
					int cellHeight = parentWindow.getCellHeight();
					int x = p.x / cellWidth;
					int y = p.y / cellHeight;
					int w = d.width / cellWidth;
					int h = d.height / cellHeight;
					
					// keisen frames draw no box
					if(style != STYLE_KEISEN)
						dw.mainWindow.box(y, x, w, h, clrFg, 0, clrBg,
								new String[] { title, null },
								new int[] { titlePosition, -1 }, 
								style == STYLE_VERTICAL);
					dw.setDoRepaint(new Rectangle(x,y,w,h));
				}
			} else {
				super.setVisible(visible);
				// firstTime starts false, so the first call always repaints; later calls repaint
				// only on a hidden-to-visible change.
				if(!firstTime || (visible != oldVisible && visible)) {
					firstTime = true;
					repaint();
				}
			}
		}

		@Override
		public void repaint() {
			// Only registers the cell rectangle with the display window; for non-cell styles this
			// override does nothing.
			if (style == STYLE_VERTICAL || style == STYLE_HORIZONTAL || style == STYLE_KEISEN || style == STYLE_BOX) {
				RemoteDisplayWindow dw = (RemoteDisplayWindow)parentWindow;
				Point p = getLocation();
				int cellWidth = parentWindow.getCellWidth();
				int cellHeight = parentWindow.getCellHeight();
				int x = p.x / cellWidth;
				int y = p.y / cellHeight;
				Dimension d = getSize();
				int w = d.width / cellWidth;
				int h = d.height / cellHeight;
				dw.setDoRepaint(new Rectangle(x,y,w,h));
			}
		}

		public Dimension getSize() {
			return new Dimension(width, height);
		}
		
	}
	
	/**
	 * Cell styles take the size in cells, e.g. 5 rows with cell height 16 gives 80 pixels; other
	 * styles treat the value as pixels and truncate it.
	 */
	public int getGUIControlHeight(float aHeight) {
		int h = 0;
		if(style == STYLE_BOX || style == STYLE_KEISEN || style == STYLE_VERTICAL || style == STYLE_HORIZONTAL) {
			h = (int)(parentWindow.getCellHeight() * aHeight);
		} else {
			h = (int) aHeight;
		}
		return h;
	}
	
	public int getGUIControlWidth(float aWidth) {
		int w = 0;
		if(style == STYLE_BOX || style == STYLE_KEISEN || style == STYLE_VERTICAL || style == STYLE_HORIZONTAL) {
			w = (int)(parentWindow.getCellWidth() * aWidth);
		} else {
			w = (int) aWidth;
		}
		return w;
	}

	/**
	 * A vertical line defaults to one column wide, and a horizontal line (below) to one row high.
	 */
	public float getDefaultWidth() {
		float w = 12;
		if(style == STYLE_VERTICAL)
			w = 1;
		return w;
	}

	public float getDefaultHeight() {
		float h = 5;
		if(style == STYLE_HORIZONTAL)
			h = 1;
		return h;
	}

	public String getValue() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if (guiComponent != null)
			((BorderedFrameGUI)getComponent()).repaint();
	}

	public void setTitlePosition(int titlePosition) {
		this.titlePosition = titlePosition;
		// Full-center titles also force fullHeight, which stays set if the position later changes.
		if (titlePosition == TITLE_FULL_CENTER)
			fullHeight = true;
		if (guiComponent != null)
			((BorderedFrameGUI)getComponent()).repaint();
	}

	protected void intFocusGained(boolean setBounds) {
	}

	public void setBorder(boolean visible) {
	}

	public void setElementAt(int[] pos) {
	}

	public void setImage(int valRuns, int runIdx, int nRows, int currentW) {
	}

	public void setRowsCols(float h, float w) {
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The title is stored even before the component exists, but null is returned in that case.
	 */
	public String setValue(String value) {
		setTitle(value);
		if (guiComponent == null)
			return null;
		return value;
	}

	public void destroy() {
		super.destroy();
	}

	public void handleResponse(int event, int which) {

	}

	public void handleResponse(int event_type, RemoteRecordAccept eva) {
	}

	public void setCols(float w) {
	}

	public void setRows(float w) {
	}

	public boolean isInputField() {
		return false;
	}

	public String setProp(Integer pId, String newValue, int oldImpl) {
		return super.setProp(pId, newValue, oldImpl);
	}

	public String getProp(int pId) {
		// Every property id reads back as an empty string.
		return "";
	}

	/**
	 * Bits are tested in a fixed order and later matches overwrite earlier ones. With activate,
	 * flags 0x3 end as lowered, and a box bit after the keisen bit leaves the shape as box. Shape
	 * bits set the shape whether activate is true or false.
	 */
	public void setStyle(int style, boolean activate) {
		boolean changed = false; 
		// keisen: low byte holds the attribute, bits 16-19 the command
		if((style & 0x800) == 0x800) {
			this.style = STYLE_KEISEN;
			keisenAttr = style & 0xff;
			keisenCmd = style & 0xf0000;
			style &= ~0xf00ff;
			changed = true;
		}
		// 0x10 selects width 1 and 0x20 width 2; if both bits are present, 0x20 wins. Deactivating
		// either one resets the width to 0.
		if((style & 0x10) == 0x10) {
			if(activate)
				styleWidth = 1;
			else
				styleWidth = 0;
			changed = true;
		}
		if((style & 0x20) == 0x20) {
			if(activate)
				styleWidth = 2;
			else
				styleWidth = 0;
			changed = true;
		}
		if((style & 0x40) == 0x40) {
			alternate = activate;
			changed = true;
		}
		if((style & 0x1) == 0x1) {
			if(activate)
				style3D = STYLE_3D_RAISED;
			else
				style3D = STYLE_3D_NORMAL;
			changed = true;
		}
		if((style & 0x2) == 0x2) {
			if(activate)
				style3D = STYLE_3D_LOWERED;
			else
				style3D = STYLE_3D_NORMAL;
			changed = true;
		}
		if((style & 0x4) == 0x4) {
			if(activate)
				style3D = STYLE_3D_ENGRAVED;
			else
				style3D = STYLE_3D_NORMAL;
			changed = true;
		}
		if((style & 0x8) == 0x8) {
			if(activate)
				style3D = STYLE_3D_RIMMED;
			else
				style3D = STYLE_3D_NORMAL;
			changed = true;
		}
		if((style & 0x80) == 0x80) {
			fullHeight = activate;
			changed = true;
		}
		if((style & 0x100) == 0x100) {
			this.style = STYLE_VERTICAL;
			changed = true;
		}
		if((style & 0x200) == 0x200) {
			this.style = STYLE_HORIZONTAL;
			changed = true;
		}
		if((style & 0x400) == 0x400) {
			this.style = STYLE_BOX;
			changed = true;
		}
		
		// Repaints only when at least one recognised bit was present and the component has been
		// created.
		if(changed) {
			if(guiComponent != null) 
				((BorderedFrameGUI)getComponent()).repaint();
		}
	}

	public boolean isSelfAct() {
		return false;
	}

	/**
	 * A positive size from the element parameters overrides the inherited default width.
	 */
	protected float paramgetDefaultWidth(ParamElementSize ies, int idx) {
		if (ies.sizes > 0)
			return ies.sizes;
		else
			return super.paramgetDefaultWidth(ies, idx);
	}

	public String getType() {
		return "frame";
	}

	public void displayProp() {

	}

    public boolean hasFillColor() {
        return fillColor != null;
    }
    /**
     * Uses the same four shapes as the cell-mode checks in setVisible, repaint and the size
     * conversions.
     */
    public boolean isOnCharTerminal() {
        if(style == STYLE_VERTICAL || style == STYLE_HORIZONTAL || style == STYLE_BOX || style == STYLE_KEISEN)
            return true;
        return false;
    }

    public void addkeyListener(KeyListener listener) {
	}    
}
