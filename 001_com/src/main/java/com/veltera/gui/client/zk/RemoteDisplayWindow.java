/*
 * Keeps one server-side ZK window of a remote GUI client in step with the program that drives it.
 * It wraps a BorderedFrame and tracks the child controls, the font-derived cell size, colors,
 * focus owner and layout manager, and it turns browser events into RemoteRecordAccept records
 * pushed onto the frame's queue. Construction resolves the parent window by id, picks the ZK
 * desktop and its first page, builds the frame and attaches key, close and client-info listeners.
 * Sizes given in columns and lines become pixels through the cell size, and browser resizes,
 * maximize events and setAction all pass through resizeWindowAndComponents. Modal children are
 * counted on the parent so that windowClosing is refused while any are shown. destroy disposes the
 * frame and nulls mainWindow, after which the many methods that check mainWindow do nothing.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.CobolFocusable;
import com.veltera.gui.Constants;
import com.veltera.gui.Events;
import com.veltera.gui.LocLinkedList;
import com.veltera.gui.ParamElementWindowLocation;
import com.veltera.gui.ParamVector;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.ClientInfoEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.KeyEvent;
import org.zkoss.zk.ui.event.MaximizeEvent;
import org.zkoss.zk.ui.event.MouseEvent;
import org.zkoss.zk.ui.event.SizeEvent;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.XulElement;

/**
 * Implements EventListener itself so that the Enter, Escape and function-key events routed to it
 * by listenKeys reach onEvent and end the current ACCEPT.
 */
public class RemoteDisplayWindow
		extends RemoteBaseGUIWindow
		implements Constants, EventListener {
	public final String rcsid =
		"$Id: RemoteDisplayWindow.java 23443 2017-02-24 14:41:20Z dev_user $";
	
	/**
	 * Event code carried by the close request that windowClosing pushes for the program to handle.
	 */
	static final int	W_CLOSE				= 201;
	/**
	 * Timer started most recently by startTimer; stopTimer interrupts this one.
	 */
	private PicobolTimer pTimer;
	
	/**
	 * Fires a timeout event after the given hundredths of seconds.
	 */
	private class PicobolTimer extends Thread {
		/**
		 * Delay in milliseconds: hundredths of a second times 10, so 250 hundredths sleep 2500 ms.
		 */
		private long delay;
		public PicobolTimer(long h_seconds) {
			super();
			this.delay = h_seconds * 10;
		}
		/**
		 * After the full sleep it pushes a timeout record with priority, ahead of queued events;
		 * an interrupt during the sleep ends the thread without pushing anything.
		 */
		public void run() {
			try {
				sleep(delay);
				// mainWindow is null after destroy, so a timer that outlives its window pushes
				// nothing.
				if (mainWindow != null) {
					mainWindow.pushWithPriority(new CobolEventCouple(RemoteDisplayWindow.this, new RemoteRecordAccept(19, 90000, 0)));
				}
			} catch (InterruptedException exc) {
				// Do nothing
			}
		}
	}
	
	/**
	 * window type (Main ..., modal, etc).
	 */
	protected int 		type 						= -1;
	/**
	 * resizable Window/Frame.
	 */
	protected boolean	resizable			= false;
	/**
	 * When true, setSize turns a zero max column or line count into the window's initial size.
	 */
	protected boolean	autoResize		= false;
	/**
	 * Max and min sizes in cells; resizeWindowAndComponents multiplies them by the cell size and
	 * skips any bound that comes to zero pixels, so zero means no limit.
	 */
	protected float		maxColumns;
	protected float		maxLines;
	protected float		minColumns;
	protected float		minLines;
	protected boolean	withSystemMenu;
	/**
	 * Client id of the current font: -1 until a font is set, 0 when the id no longer resolves.
	 */
	protected int			fontId				= -1;
	protected LocalFontCmp font;
	/**
	 * This window's client id, given to menus and popup menus as their parent window.
	 */
	protected int theObject;
	
	/**
	 * Width of a cell, should never be less than one pixel wide (initial value
	 * = 1).
	 */
	protected float cellWidth = 1, cellHeight = 1;
	/**
	 * The window itself. Null once destroyed.
	 */
	public BorderedFrame mainWindow = null;
	/**
	 * The window parent
	 */
	protected RemoteDisplayWindow parent;
	/**
	 * Menus associated with this window
	 */
	protected RemoteMenu menu;
	
	Object popupListener;
	/**
	 * Popup menu that addPopupMenu attaches as the frame's context menu each time the window is
	 * shown.
	 */
	RemoteMenu popupMenu;
	
	/* Used to handle a dialog modal and all it's children
	 at the same time, this is the number of children that have
	 the modal flag set.
	 */
	private int	modalWindowChildren 		= 0;
	/**
	 * Palette indexes last applied by setForegroundIdx and setBackgroundIdx; -1 until one is set.
	 */
	private int	foregroundIndex					= -1;
	private int	backgroundIndex					= -1;
	private Rectangle maxBounds;
	 private int	mouseFlags;
	 /**
	  * Layout name and defaults recorded by setLayoutManager; the next setSize builds the layout
	  * from them.
	  */
	 private String layouttype;
	 private String layoutdefaults;
	 /**
	  * onSize listener that setActiveAccept registers at most once; destroy removes it from the
	  * frame.
	  */
	 private EventListener resizeListener=null;
	 /**
	  * Last pixel size, set by setSize including borders and by resizeWindowAndComponents; it lets
	  * identical resize requests be skipped and is the fallback when an onSize event carries no
	  * size.
	  */
	 private int width = 0;
	 private int height = 0;
	 private LocLinkedList childSubWindow;
	 /**
	  * Set by style 157 and cleared nowhere in this class; while true windowClosing ignores every
	  * close request.
	  */
	 private boolean noCloseStyle;
	 /**
	  * Control that has the keyboard focus, and the one that had it before; a control removed
	  * while focused loses it without becoming the previous owner.
	  */
	 private CobolFocusable focusOwner;
	 private CobolFocusable previousFocusOwner;
	 
	 /**
	  * Returns false when the window is not resizable or when the size equals the last stored one.
	  * Otherwise the request is clamped to the pixel bounds from the cell limits. A clamped size
	  * is applied to the frame and laid out but neither stored nor reported to the program. An
	  * in-range new size is stored, laid out when a layout exists and reported through a pushed
	  * size record.
	  */
	 public boolean resizeWindowAndComponents(boolean resizeBF, int w, int h) {

	   		if (!resizable)
	   			return false;
	   		
	   		boolean wrongSize=false;
	   		
	   		mainWindow.getSize();
	   		int maxWidth  = (int)(maxColumns * getCellWidth());
	   		int maxHeight = (int)(maxLines * getCellHeight());
	   		int minWidth  = (int)(minColumns * getCellWidth());
	   		int minHeight = (int)(minLines * getCellHeight());
	   		// Example: cell width 8 and maxColumns 80 give maxWidth 640, so a request of 700
	   		// becomes 640 and is treated as a wrong size.
	   		if (maxWidth>0 && w>maxWidth) {
	   			w = maxWidth;
	   			wrongSize=true;
	   		}
	   		if (minWidth>0 && w<minWidth) {
	   			w = minWidth;
	   			wrongSize=true;
	   		}
	   		if (maxHeight>0 && h>maxHeight) {
	   			h = maxHeight;
	   			wrongSize=true;
	   		}
	   		if (minHeight>0 && h<minHeight) {
	   			h = minHeight;
	   			wrongSize=true;
	   		}
	   		// The clamped size is not copied to width and height, so the next in-range request is
	   		// still compared with the size stored before.
	   		if (wrongSize) {
	   			if (resizeBF) mainWindow.getMyWindow().setSize(w, h);
	   			if (mainWindow.getLayout() != null)
	   				mainWindow.getLayout().layoutContainer(new Dimension(w, h));
	   			mainWindow.getJFrame().invalidate();
	   			return true;
	   		}
	   		else if (w==width && h==height) {
	   			return false;
	   		}
	   		else {
	   			// Without a layout manager the frame is neither resized nor laid out here; only
	   			// the program hears of the new size.
	   			if (hasLayout) {
	   				if (resizeBF) mainWindow.getMyWindow().setSize(w, h);
	   				mainWindow.getLayout().layoutContainer(new Dimension(w, h));
	   				mainWindow.getJFrame().invalidate();
	   			}
	   			width = w;
	   			height = h;
	   			// Size in hundredths of cells, using integer division by the whole-pixel cell
	   			// size: height 400 with cell height 16 gives 2500, and width 643 with cell width 8
	   			// gives 80 columns, so 8000.
	   			short ed1 = (short)((h / (getCellHeight()) * 100));
	   			int ed2 = ((w / (getCellWidth()) * 100));
	   			RemoteRecordAccept rra = new RemoteRecordAccept(
	   	   				6, 96, 4114, (ed1), (ed2), true, true, true);
	   	   		CobolEventCouple	cc = new CobolEventCouple(this, rra);
	   			// Pushed without priority, so it queues behind events already waiting.
	   			mainWindow.push(cc);
	   			return true;
	   		}	   		
	   	}
	 /**
	 * Hashtable for mnemonics
	 */
	private Hashtable			mnemonicTable 	= new Hashtable();
	/**
	 * Set again by setVisible whenever a hidden window is shown.
	 */
	private boolean firstActivation = true;
	/**
	 * Lets setVisible change the parent's modal count only on a real change, and lets destroy
	 * decrement it only for a window still shown.
	 */
	private boolean 			visible 				= true;
	
	/**
	 * True once setSize installed a layout and until unsetLayoutManager; it decides whether an
	 * in-range resize lays out the controls.
	 */
	private boolean 			hasLayout;
	/**
	 * Control recorded by setNewLocalFocusOwner, also made the focus owner there;
	 * resetNewLocalFocusOwner clears it.
	 */
	private CobolFocusable	newLocalFocusOwner;
	/**
	* Saved focus values
	*/    
    private ParamVector oldfocusvalues;
    private Hashtable oldfocushnd;
	
	/**
	 * Title positions
	 */
	public static final int TITLE_TOP_LEFT     = 1;
  public static final int TITLE_TOP_CENTER   = 2;
  public static final int TITLE_TOP_RIGHT    = 3;
  public static final int TITLE_BOTTOM_LEFT  = 4;
  public static final int TITLE_BOTTOM_CENTER= 5;
  public static final int TITLE_BOTTOM_RIGHT = 6;
  public static final int TITLE_FULL_CENTER  = 7;
  /**
   * Marks an absent line or column in the location methods below.
   */
  private static final int INVALID_COOR  = -99999;
	/**
	 * Construct a Window
	 */
	public RemoteDisplayWindow(Events evs, GuiFactoryImpl gf, int t,
			int pwId, Desktop d) {
		super(gf);
		
		// A desktop passed in is kept; with none, initWDSK chooses one.
		if (d != null)
			dsk = d;
		// initW must run first: it resolves the parent, the desktop and the frame that everything
		// else uses.
		initW(evs, t, pwId);
		childSubWindow = new LocLinkedList(); 
	}

	public void setId(int wId) {
		// Stores this window's client id, which setMenu and setPopupMenu pass to menus.
		theObject = wId;
	}
	
	public int getId() {
		return theObject;
	}
	
	/**
	 * Change the focus owner component.
	 * 
	 * @param cf
	 *            the component where focus should be.
	 */
	public void setFocusOwner(CobolFocusable cf) {
		// The previous owner changes only when there was a current one, so setting null and then a
		// new control keeps the control before the null as previous.
		if (focusOwner != null) {
			previousFocusOwner = focusOwner;
		}
	
		focusOwner = cf;
	}
	
	/**
	 * Gets the component that owns the focus
	 */
	public CobolFocusable getFocusOwner() {
		return focusOwner;
	}
	
	/**
	 * Gets the component that owned the focus before current focus was set
	 */
	public CobolFocusable getPreviousFocusOwner() {
		return previousFocusOwner;
	}
	
	/**
	 * Add a mnemonic
	 */
	public void addMnemonic(char c, RemoteBaseGUIControl comp) {
	}
	/**
	 * Remove a mnemonic
	 */
	public void removeMnemonic(RemoteBaseGUIControl comp) {

	}
	/**
	 * Remove a mnemonic
	 */
	public void removeMnemonic(char c, RemoteBaseGUIControl comp) {
	}
	/**
	 * Get a mnemonic control
	 */
	public RemoteBaseGUIControl getMnemonic(char c) {
		return null;
	}
	/**
	 * Verify if the pressed key is associated with a mnemonic
	 */
	public void checkMnemonic(KeyEvent evt) {
	}
	/**
	 * unset Focus
	 */
	public void clearFocusOwner() {
		// The current owner gets a focus-lost event and becomes the previous owner; with no owner
		// nothing happens.
		if (focusOwner != null) {
			previousFocusOwner = focusOwner;
			focusOwner.processCobolFocusEvent(new CobolFocusEvent(focusOwner, null, 1, false));
			focusOwner = null;
		}			
	}
	private int getMouseExc(MouseEvent me, int code) {
		int Return = 0;
		return Return;
	}
	protected void handleMouseEvents(MouseEvent evt) {
		if ((mouseFlags != 0) && (mainWindow != null)) {
			return;
		}
	}
	/**
	 * A top-level window takes the current execution's desktop when none was given and calls
	 * disableDesktop on it. A child always uses its parent's desktop, replacing any one passed in.
	 * A top-level window therefore needs either a desktop argument or a current ZK execution. Of
	 * the desktop's pages only the first one iterated is kept in firstdskpg.
	 */
	private void initWDSK() {
		if (parent == null) {
		
			if (dsk == null && Executions.getCurrent() != null) {
				dsk = Executions.getCurrent().getDesktop();
				disableDesktop();
			}
		}
		else {
			dsk = parent.getDesktop();
		}
		Collection c = dsk.getPages();
		firstdskpg = null;
		if (c != null) {
		
			Iterator ctlLI = c.iterator();
			while (ctlLI.hasNext()) {
				Page ctl = (Page) ctlLI.next();
				if (firstdskpg == null) {
					firstdskpg = ctl;
				}
			}
		}
		
	}
	/**
	 * Window initializer
	 */
	private void initW(Events evs, int t, int pwId) {
		// The parent comes from the client's id table; an id that does not resolve to a window
		// makes this a top-level window. The parent must be known before initWDSK and before the
		// frame, which takes the parent's frame as its owner.
		type = t;
		events = evs;
		parent = (RemoteDisplayWindow) gf.getClient().getId(pwId);
		
		initWDSK();
		
		mainWindow = (parent != null) 
					? new BorderedFrame(this, parent.getMainWindow(), type) 		
					: new BorderedFrame(this, null, type);
		
		addwlistener();
	}
	
	void addwlistener() {
		listenKeys(mainWindow.getJFrame(), this);
		// a click into the window, or an ACCEPT with no enabled field, gives it the keys
		content.setTabindex(-1);
		mainWindow.getJFrame().addEventListener("onClick", new EventListener() {
			public void onEvent(org.zkoss.zk.ui.event.Event event)
        throws Exception {
      }});
		
		// Propagation is stopped so that a close from the browser is handled only by
		// windowClosing.
		mainWindow.getJFrame().addEventListener("onClose", new EventListener() {
			public void onEvent(org.zkoss.zk.ui.event.Event event)
        throws Exception {
				event.stopPropagation();
				windowClosing();
      }});
		
		// Client info copies desktop and screen sizes as strings into the session when there is
		// one, and always passes them to the factory and to setDesktopDim.
		mainWindow.getJFrame().addEventListener(
				"onClientInfo", new EventListener() {
          public void onEvent(org.zkoss.zk.ui.event.Event event)
              throws Exception {
          	if (event instanceof ClientInfoEvent) {
          		event.stopPropagation();
          		ClientInfoEvent cie = (ClientInfoEvent)event;
                Session currS = null;
 								if (Executions.getCurrent()!=null)
 									if (Executions.getCurrent().getDesktop()!=null)
 										if ((currS = Executions.getCurrent().getDesktop().getSession()) != null) {
 			                currS.setAttribute("veltera.wd2.on_client_info.desktop.width", (new Integer(cie.getDesktopWidth())).toString());
 			                currS.setAttribute("veltera.wd2.on_client_info.desktop.height", (new Integer(cie.getDesktopHeight())).toString());
 			                currS.setAttribute("veltera.wd2.on_client_info.screen.width", (new Integer(cie.getScreenWidth())).toString());
 			                currS.setAttribute("veltera.wd2.on_client_info.screen.height", (new Integer(cie.getScreenHeight())).toString());
 			            }
                gf.setDesktopSize(cie.getDesktopWidth(), cie.getDesktopHeight());
                gf.setScreenSize(cie.getScreenWidth(), cie.getScreenHeight());
                setDesktopDim(cie.getDesktopWidth(), cie.getDesktopHeight());
          	}

          }
      });
	}

	/**
	 * The frame's default button follows the one stored in the base class; null clears it.
	 */
	protected void setDefaultButton(RemotePushButton db) {
	    super.setDefaultButton(db);
	    if (db != null)
	    	mainWindow.setDefaultButton((Component) db.getComponent());
	    else 
	    	mainWindow.setDefaultButton(null);
	}
	
	/**
	 * Clearing the temporary button falls back to the permanent default button, or to none.
	 */
	protected void setTemporaryDefaultButton(RemotePushButton db) {
	    super.setTemporaryDefaultButton(db);
	    if (db != null)
	    	mainWindow.setDefaultButton((Component) db.getComponent());
	    else if (super.getDefaultButton()!=null)
	    	mainWindow.setDefaultButton((Component) super.getDefaultButton().getComponent());
	    else mainWindow.setDefaultButton(null);
	}
	
	public boolean isMainApplicationWindow() {
		// Types 3 and 6 count as main application windows; windowClosing and setSize give them
		// special treatment.
		return type == 3 || type == 6;
	}
	
	/**
	 * Closing is refused with the no-close style or while the parent has modal children shown, and
	 * it is allowed only for types 3 and 6 or a window with a system menu. The focused control
	 * first loses focus, then a W_CLOSE record is pushed for the program to handle. The window
	 * itself stays open.
	 */
	public void windowClosing() {
	  if (noCloseStyle) return;
		if (modalWindowChildren == 0 && (type == 3 || type == 6
				|| withSystemMenu)) {
			if (getFocusOwner() != null) {
				((RemoteBaseGUIControl) getFocusOwner())
						.requestFocusLostComponent(this);
			}
			if (mainWindow != null)
				mainWindow.push(new CobolEventCouple(RemoteDisplayWindow.this,	new RemoteRecordAccept( 21, W_CLOSE, 0)));
		}
	}
	public BorderedFrame getMainWindow() {
		return (mainWindow);
	}
	/**
	 * Sets the window font and the cell size.
	 */
	public int setFont(String name, int style, int size) {
		// The same name, style and size return the existing id without registering a new font. A
		// new font is registered with the client, and its cell size replaces the old one when at
		// least one pixel. The ZK window's font is not changed here.
		if (font != null && 
				LocalFontCmp.equals(font, name, style, size))
			return (fontId);
		fontId = gf.getClient().setId(
        font = new ZKFontCmp(gf, name, style, size, false));
		setCellWidth(font.getWidth());
		setCellHeight(font.getHeight());
		return (fontId);
	}
	/**
	 * Sets the window font by id.
	 */
	public void setFont(int fi) {
		// An id that does not resolve leaves font null and fontId 0 and keeps the cell size. A
		// resolved font also sets the ZK window's font.
		LocalFontCmp tmpfont = (LocalFontCmp) gf.getClient().getId(fi);
		if (font == null || !font.equals(tmpfont)) {
			fontId = fi;
			font = tmpfont;
			if (font!=null) {
				setCellWidth(font.getWidth());
				setCellHeight(font.getHeight());
				if (mainWindow != null)
					mainWindow.getMyWindow().setFont(font.getFont());
			}
			else {
				fontId=0;
			}
		}
	}
	/**
	 * getInsets of Parent container
	 */
	public Insets getInsets() {
		// A null result makes parent-relative placement in setLocation add no inset offsets.
		return null;
	}
	// Change location
	/**
	 * Sets the window location.
	 */
	public void setLocation(int x, int y) {
		if (mainWindow != null) {
			mainWindow.setLocation(x, y);
		}
	}
	
	/**
	 * Sets the window default location.
	 */
	public void setDefaultLocation(int ownerWindowID) {
		// Centers this window within the owner's width and height, measured from the owner's
		// origin; nothing happens if either window is gone or the id does not resolve.
		RemoteDisplayWindow rw= (RemoteDisplayWindow) gf.getClient().getId(ownerWindowID);
		if (rw==null || rw.mainWindow == null
				|| mainWindow == null) {
			return;
		}
		Rectangle rwBounds = rw.mainWindow.getBounds();
		Dimension sz = (Dimension) mainWindow.getSize();
		// Example: owner 800 by 600 and this window 400 by 300 give (200, 150); a window wider or
		// taller than its owner starts at 0 on that axis.
		int startX = (rwBounds.width - sz.width) / 2;
		if (startX < 0)
			startX = 0;
		int startY = (rwBounds.height - sz.height) / 2;
		if (startY < 0)
			startY = 0;
		mainWindow.setLocation(startX, startY);
	}
	
	/**
	 * Sets the window size in columns and lines, and installs the layout manager if any.
	 */
	public void setSize(float cols, float lines) {
		// Pixel size is cells times cell size plus fixed borders. Example: 80 columns of 8 pixels
		// for a resizable type 3 window give 640 + 16 + 4 = 660, and 25 lines of 16 pixels give
		// 400 + 58 = 458.
		int WINDOW_BORDERS_SIZE = 16;
		int INITIAL_WINDOW_TITLE_BAR_HEIGHT = 58;
		if (mainWindow == null)
			return;
		width = (int) (cols * getCellWidth()) + WINDOW_BORDERS_SIZE;
		if (getType() != 2 && getType() != 5) {
			width += resizable ? 4 : 0;
		}
		else {
			width -= 8;
		}
		height = (int) (lines * getCellHeight());
		// Reads as (type neither 6 nor 3) or not resizable: only resizable types 3 and 6 get the
		// taller title-bar allowance.
		if (getType() != 6 && getType() != 3 || !resizable) {
			height += WINDOW_BORDERS_SIZE;
		}
		else {
			height += INITIAL_WINDOW_TITLE_BAR_HEIGHT;
		}
		mainWindow.isResizable();
		mainWindow.setInitD(width, height, cols, lines, font);
		// A zero limit takes the initial size, so an auto-resizing window cannot grow past it.
		if (autoResize) {
			if (maxColumns == 0)
				maxColumns = cols;
			if (maxLines == 0)
				maxLines = lines;
		}
		// Only LM-RESIZE and LM-SCALE, in any case, build a layout; another name leaves the frame
		// without one and hasLayout unchanged. setLayoutManager must come before this call for its
		// type to be used.
		if (layouttype != null) {
			ZKVelteraLayout layout = null;
			if (layouttype.equalsIgnoreCase("LM-RESIZE")) {
				layout = new ZKResizeLayout(mainWindow);
			}
			else if (layouttype.equalsIgnoreCase("LM-SCALE")) {
				layout = new ZKScaleLayout(mainWindow, layoutdefaults);
			}
			if (layout != null) {
				hasLayout = true;
				mainWindow.setLayout(layout);
			}
		}
	}
	
	public void remove(int controlID) {
		remove(controlID, true);
	}
	
	/**
	 * Removes the control's component and image from the frame, drops it from childGraphics and
	 * the layout, and clears focus with a focus-lost event if it owned focus. Toolbars are removed
	 * from the frame instead; ids of other kinds are ignored.
	 */
	public void remove(int controlID, boolean wait) {
		Object o = gf.getClient().getId(controlID);
		if (o instanceof RemoteBaseGUIControl) {
			RemoteBaseGUIControl comp = (RemoteBaseGUIControl) o;
			if (mainWindow != null) {
				if (wait) {
					mainWindow.remove((Component) comp.getComponent());
					if (comp.getImageComponent() != null)
						mainWindow.remove(comp.getImageComponent());
				}
				else {
					mainWindow.remove((Component) comp.getComponent());
					if (comp.getImageComponent() != null)
						mainWindow.remove(comp.getImageComponent());
				}
			}
			if (childGraphics != null)
				childGraphics.remove(comp.getComponent());
			if (comp == focusOwner) {
				focusOwner.processCobolFocusEvent(new CobolFocusEvent(focusOwner, null, 1, false));
				focusOwner = null;
			}
			if (mainWindow != null) {
				ZKVelteraLayout lm = mainWindow.getLayout();
				if (lm != null)
					lm.removeLayoutComponent(comp);
			}
		}
		else if (o instanceof RemoteDisplayToolBar && mainWindow != null) {
			mainWindow.removeToolBar((RemoteDisplayToolBar) o);
		}
	}
	
	public void close(int controlID, boolean nodisp) {
		gf.getClient().getId(controlID);
	}
	
	/**
	 * Z-index used for a control: plain bitmaps lowest, tabs and input fields highest.
	 */
	public static int getZOrder(RemoteBaseGUIControl rbgc) {
		// Ranking: bitmaps without events 1, frames with fill color 3, other frames 4, tabs and
		// input fields 6, everything else, including bitmaps with events, 5.
		if (rbgc.getType() == "bitmap" && !((RemoteBitmap) rbgc).hasEvents())
			return 1;
		if (rbgc.getType() == "tab")
			return 6;
		if (rbgc.getType() == "frame") {
			if (((RemoteFrame) rbgc).hasFillColor())
				return 3;
			return 4;
		}
		if (rbgc.isInputField())
			return 6;
		return 5;
	}
	
	/**
	 * True if a tab contains a frame or a frame contains a tab.
	 */
	public static boolean contains(RemoteBaseGUIControl rbgc1, RemoteBaseGUIControl rbgc2) {
		// rbgc1 is the outer control; two tabs, two frames or any other type give false.
		if (rbgc1.getType() == "tab") {
			return rbgc2.getType() == "frame"
					&& rbgc1.getComponent().getBounds().contains(rbgc2.getComponent().getBounds());
		}
		if (rbgc1.getType() == "frame") {
			return rbgc2.getType() == "tab"
					&& rbgc1.getComponent().getBounds().contains(rbgc2.getComponent().getBounds());
		}
		return false;
	}
	
	/**
	 * Puts a control into its container or straight into the frame, with a z-index from getZOrder.
	 * An image component goes in before the control's own component. The control is registered
	 * with the layout only on its first add, with its size limits turned into pixels. A maximized
	 * or already resized window is then laid out again so the new control takes the current size.
	 */
	private void addchild(RemoteBaseGUIControl rbgc, RemoteBaseGUIControl uponCtrl) {
		if (mainWindow == null)
			return;
		// a ribbon with a tool panel is not placed in the window
		if (rbgc instanceof RemoteTab && ((RemoteTab) rbgc).isRibbon() && ((RemoteTab) rbgc).getToolPanel() != null)
			return;
		rbgc.setParentToolbar(null);
		if (rbgc.getComponent() instanceof HtmlBasedComponent)
			((HtmlBasedComponent) rbgc.getComponent()).setZIndex(getZOrder(rbgc));
		if (uponCtrl != null && uponCtrl.isContainer()) {
			if (rbgc.getImageComponent() != null)
				((HtmlBasedComponent) rbgc.getImageComponent()).setZIndex(getZOrder(rbgc));
			uponCtrl.add(rbgc, childGraphics);
		}
		else {
			if (rbgc.getImageComponent() != null) {
				((HtmlBasedComponent) rbgc.getImageComponent()).setZIndex(getZOrder(rbgc));
				mainWindow.add(rbgc.getImageComponent());
			}
			mainWindow.add((Component) rbgc.getComponent());
		}
		ZKVelteraLayout lm = mainWindow.getLayout();
		// The lookup comes before the put below, so adding the same control again does not
		// register it twice with the layout.
		if (lm != null && childGraphics.get(rbgc.getComponent()) == null) {
			ZKVelteraLayout.LayoutData lData = new ZKVelteraLayout.LayoutData(rbgc, rbgc.getMaxWidth() * getCellWidth(),
					rbgc.getMinWidth() * getCellWidth(), rbgc.getMaxHeight() * getCellHeight(),
					rbgc.getMinHeight() * getCellHeight(), rbgc.getLayoutData(lm));
			lm.addLayoutComponent(rbgc, lData);
		}
		childGraphics.put(rbgc.getComponent(), rbgc);
		// A maximized window uses the desktop size from client info; otherwise the last browser
		// resize, if any, is used.
		if (mainWindow.getJFrame() != null && lm != null) {
			if (mainWindow.getJFrame().isMaximized()) {
				lm.layoutContainer(new Dimension(desktopW, desktopH));
				mainWindow.getJFrame().invalidate();
			}
			else if (resizeW > 0 || resizeH > 0) {
				lm.layoutContainer(new Dimension(resizeW, resizeH));
				mainWindow.getJFrame().invalidate();
			}
		}
	}
	
	/**
	 * Places the control straight into the frame, as addchild with no container does; a toolbar id
	 * goes to the frame's toolbar area.
	 */
	public void add(int controlID, RemoteBaseGUIControl uponCtrl) {
		Object o = gf.getClient().getId(controlID);
		if (o instanceof RemoteBaseGUIControl) {
			RemoteBaseGUIControl comp = (RemoteBaseGUIControl) o;
			addchild(comp, null);
		}
		else if (o instanceof RemoteDisplayToolBar && mainWindow != null) {
			mainWindow.addToolBar((RemoteDisplayToolBar) o);
		}
	}
	
	/**
	 * The cast needs controlID to name a RemoteBaseGUIControl; it goes inside uponCtrl when that
	 * is a container.
	 */
	public void add(int controlID, int index, RemoteBaseGUIControl uponCtrl) {
		RemoteBaseGUIControl comp = (RemoteBaseGUIControl) gf.getClient().getId(controlID);
		addchild(comp, uponCtrl);
	}
	
	/**
	 * The old menu is detached first. A menu bar is built only when the new menu has children, so
	 * an empty menu does not replace the bar already shown; null removes the bar.
	 */
	public void setMenu(RemoteMenu m) {
		if (mainWindow == null)
			return;
		if (menu != null)
			menu.setParentWindow(-1);
		menu = m;
		if (menu != null) {
			if (menu.children.size() > 0) {
				menu.translateToMenuBar();
				mainWindow.setJMenuBar(menu.getMenuBar());
			}
			menu.setParentWindow(theObject);
		}
		else {
			mainWindow.setJMenuBar(null);
		}
	}
	
	public void setActiveWindow(boolean a) {
		activeWindow = a;
		if (mainWindow != null)
			mainWindow.setActive(a);
	}
	
	public void setTitle(String t) {
		if (mainWindow != null)
			mainWindow.setTitle(t);
	}
	
	public void setTitlePosition(int t) {
	}
	
	/**
	 * Color goes to both the frame and its ZK window.
	 */
	public void setBackground(int r, int b, int g) {
		if (mainWindow != null) {
			Color newC = new Color(r, g, b);
			mainWindow.setBackground(newC);
			mainWindow.getMyWindow().setBackground(newC);
		}
	}
	
	public void setBackgroundIdx(int idx) {
		setBackgroundIdx(idx, false);
	}
	
	/**
	 * A palette index without a color changes nothing. For a subwindow only the index is recorded,
	 * and the colors stay as they are.
	 */
	public void setBackgroundIdx(int idx, boolean issubwin) {
		if (mainWindow != null) {
			Color newC = gf.getRemotePalette().getDefaultColor(idx);
			if (newC != null) {
				backgroundIndex = idx;
				if (!issubwin) {
					mainWindow.setBackground(newC);
					mainWindow.getMyWindow().setBackground(newC);
				}
			}
		}
	}
	
	public void setForeground(int r, int b, int g) {
		if (mainWindow != null) {
			Color newC = new Color(r, g, b);
			mainWindow.setForeground(newC);
			mainWindow.getMyWindow().setForeground(newC);
		}
	}
	
	public void setForegroundIdx(int idx) {
		setForegroundIdx(idx, false);
	}
	
	/**
	 * Same rules as setBackgroundIdx, and the ZK window is also checked for null here.
	 */
	public void setForegroundIdx(int idx, boolean issubwin) {
		if (mainWindow != null) {
			Color newC = gf.getRemotePalette().getDefaultColor(idx);
			if (newC != null) {
				foregroundIndex = idx;
				if (!issubwin) {
					mainWindow.setForeground(newC);
					if (mainWindow.getMyWindow() != null)
						mainWindow.getMyWindow().setForeground(newC);
				}
			}
		}
	}
	
	/**
	 * The new maximum column count takes effect only while resizable.
	 */
	public void setScreenSize(int size) {
		setMaxSize(size);
		repaintTerminal(null);
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Controls are destroyed while holding the childGraphics lock, so a concurrent remove(Integer)
	 * waits. The parent's modal count drops only for a modal child still shown. The onSize
	 * listener is removed before the frame is disposed, and mainWindow is nulled last so later
	 * calls do nothing.
	 */
	public void destroy() {
		if (childGraphics != null) {
			synchronized (childGraphics) {
				Enumeration ctlLI = childGraphics.elements();
				while (ctlLI.hasMoreElements()) {
					RemoteBaseGUIControl ctl = (RemoteBaseGUIControl) ctlLI.nextElement();
					ctl.destroy();
				}
			}
		}
		gf.getClient().delId(terminalDisplayGateId);
		if (parent != null && mainWindow != null && mainWindow.isModal() && visible) {
			removeParentModalChildrenCount();
			visible = false;
		}
		if (resizeListener != null && mainWindow != null && mainWindow.getJFrame() != null)
			mainWindow.getJFrame().removeEventListener("onSize", resizeListener);
		if (mainWindow != null) {
			mainWindow.setJMenuBar(null);
			mainWindow.dispose();
			mainWindow = null;
		}
		events = null;
		resizeListener = null;
	}
	
	public Object getFontRenderContext() {
		// Needs a live frame; after destroy this dereferences null.
		return mainWindow.frc;
	}
	
	public void toFront() {
	}
	
	public Rectangle getMainBounds() {
		// A zero rectangle stands in for the bounds after destroy; getBounds below behaves the
		// same.
		if (mainWindow == null)
			return new Rectangle(0, 0, 0, 0);
		return mainWindow.getBounds();
	}
	
	public Rectangle getBounds() {
		if (mainWindow == null)
			return new Rectangle(0, 0, 0, 0);
		Rectangle Return = mainWindow.getBounds();
		return Return;
	}
	
	public Color getBackground() {
		// Gray and black are returned as colors once the frame is gone.
		if (mainWindow == null)
			return Color.gray;
		return mainWindow.getMyWindow().getBackground();
	}
	
	public int getBackgroundIdx() {
		return backgroundIndex;
	}
	
	public boolean getBoxed() {
		return false;
	}
	
	public int getFont() {
		// Resets fontId to 0 when its font is no longer in the client's id table.
		LocalFontCmp tmpfont = (LocalFontCmp) gf.getClient().getId(fontId);
		if (tmpfont == null)
			fontId = 0;
		return fontId;
	}
	
	public Color getForeground() {
		if (mainWindow == null)
			return Color.black;
		return mainWindow.getMyWindow().getForeground();
	}
	
	public int getForegroundIdx() {
		return foregroundIndex;
	}
	
	public int getTheObjectId() {
		return theObject;
	}
	
	public String getTitle() {
		if (mainWindow == null)
			return "";
		return mainWindow.getTitle();
	}
	
	public boolean getWrap() {
		return false;
	}
	
	public boolean isGraphical() {
		return false;
	}
	
	public void setAutoResize(boolean as) {
		autoResize = as;
		if (mainWindow != null)
			mainWindow.setAutoResize(as);
	}
	
	public boolean getAutoResize() {
		return autoResize;
	}
	
	public void setMaxLines(int maxLines) {
		// These limit setters are ignored unless the window is already resizable, so
		// setResizable(true) must come first.
		if (resizable)
			this.maxLines = maxLines;
	}
	
	public void setMaxSize(int maxSize) {
		if (resizable)
			maxColumns = maxSize;
	}
	
	public void setMinLines(int minLines) {
		if (resizable)
			this.minLines = minLines;
	}
	
	public void setMinSize(int minSize) {
		if (resizable)
			minColumns = minSize;
	}
	
	public void setPopupArea() {
	}
	
	public void setResizable(boolean r) {
		resizable = r;
		if (mainWindow != null)
			mainWindow.setResizable(r);
	}
	
	public boolean getResizable() {
		return resizable;
	}
	
	public void setScroll(boolean s) {
	}
	
	public void setEnabled(boolean b) {
		if (mainWindow != null)
			mainWindow.setEnabled(b);
	}
	
	public boolean isEnabled() {
		if (mainWindow != null)
			return mainWindow.isEnabled();
		return false;
	}
	
	/**
	 * Each show attaches the popup menu again. A modal child with a parent changes the parent's
	 * count only when visibility really changes, which keeps the count from drifting on repeated
	 * calls.
	 */
	public void setVisible(boolean b) {
		if (b) {
			if (!visible)
				firstActivation = true;
			addPopupMenu();
		}
		if (visible != b && parent != null && mainWindow != null && mainWindow.isModal()) {
			if (b)
				addParentModalChildrenCount();
			else
				removeParentModalChildrenCount();
		}
		visible = b;
		if (mainWindow != null)
			mainWindow.setVisible(b);
	}
	
	public void setWithSystemMenu(boolean b) {
		withSystemMenu = b;
	}
	
	public int getCellHeight() {
		// Whole pixels, never below 1: 15.7 gives 15 and 0.5 gives 1. The Width getter works the
		// same way.
		if (cellHeight < 1)
			return 1;
		return (int) cellHeight;
	}
	
	public float getCellHeightF() {
		return cellHeight;
	}
	
	public int getCellWidth() {
		if (cellWidth < 1)
			return 1;
		return (int) cellWidth;
	}
	
	public float getCellWidthF() {
		return cellWidth;
	}
	
	public void setCellHeight(float ch) {
		// Values below 1 are ignored, which keeps the cell size at least one pixel as the field
		// comment requires.
		if (ch >= 1)
			cellHeight = ch;
	}
	
	public void setCellWidth(float cw) {
		if (cw >= 1)
			cellWidth = cw;
	}
	
	public void setCellWidth(String fontName, int fontStyle, int fontSize) {
		// Builds a temporary font only to measure its cell.
		setCellWidth(new ZKFontCmp(gf, fontName, fontStyle, fontSize, false).getWidth());
	}
	
	public void setCellHeight(String fontName, int fontStyle, int fontSize) {
		setCellHeight(new ZKFontCmp(gf, fontName, fontStyle, fontSize, false).getHeight());
	}
	
	public void setMouseFlags(int mf) {
		mouseFlags = mf;
	}
	
	public int getMouseFlags() {
		return mouseFlags;
	}
	
	public void handleResponse(int eventAction, RemoteRecordAccept rra) {
	}
	
	public void handleResponse(int eventAction, RemoteRecordAccept rra, boolean foo) {
	}
	
	public boolean isInitialized() {
		return mainWindow != null;
	}
	
	void addParentModalChildrenCount() {
		if (parent != null)
			parent.modalWindowChildren++;
	}
	
	void removeParentModalChildrenCount() {
		// Never goes below zero, so an extra hide cannot make the count negative.
		if (parent != null && parent.modalWindowChildren > 0)
			parent.modalWindowChildren--;
	}
	
	public void setModal(boolean m) {
		// Only type 5 windows change modality.
		if (type == 5 && mainWindow != null)
			mainWindow.setModal(m);
	}
	
	public void setPopupMenu(RemoteMenu pm) {
		// The menu is reparented at once but attached to the frame only at the next
		// setVisible(true).
		if (popupMenu != null)
			popupMenu.setParentWindow(-1);
		popupMenu = pm;
		if (popupMenu != null)
			popupMenu.setParentWindow(theObject);
	}
	
	public void setStyle(int s) {
		// style 157 disables closing the window
		if (s == 157)
			noCloseStyle = true;
	}
	
	public void setAction(float cv) {
		if (mainWindow != null) {
			switch ((int) cv) {
				case 21:
					// maximize
					if (resizable && !autoResize || autoResize) {
						mainWindow.setState(6);
						mainWindow.getJFrame().setMaximized(true);
						if (desktopW > 0 && desktopH > 0)
							resizeWindowAndComponents(false, desktopW, desktopH);
					}
					break;
				case 22:
					// restore
					if (resizable && !autoResize) {
						// The size is read before leaving the maximized state and then applied
						// again through the resize path.
						Dimension size = mainWindow.getSize();
						mainWindow.setState(0);
						mainWindow.getJFrame().setMaximized(false);
						resizeWindowAndComponents(false, size.width, size.height);
					}
					break;
				default:
					break;
			}
		}
	}
	
	public void setTitleBar(boolean b) {
		if (mainWindow != null)
			mainWindow.setTitleBar(b);
	}
	
	/**
	 * Each call starts a new thread and keeps only the newest in pTimer.
	 */
	public void startTimer(long hSeconds) {
		(pTimer = new PicobolTimer(hSeconds)).start();
	}
	
	public void stopTimer() {
		if (pTimer != null && !pTimer.isInterrupted())
			pTimer.interrupt();
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void requestFocus() {
		// Focus moves to the window and away from any control, which gets a focus-lost event.
		if (mainWindow != null && mainWindow.getMyWindow() != null)
			mainWindow.getMyWindow().requestFocus();
		clearFocusOwner();
	}
	
	public void setIcon(int id) {
		// Ignored unless the id resolves to a LocalImage and the frame exists.
		Object lim = gf.getClient().getId(id);
		if (lim instanceof LocalImage && mainWindow != null)
			mainWindow.setIcon(((LocalImage) lim).getImage());
	}
	
	public void unsetStyle(int s) {
	}
	
	/**
	 * Ending an ACCEPT stops the timer. Starting one installs the onSize listener once, after
	 * which browser resizes reach resizeWindow.
	 */
	public void setActiveAccept(boolean a) {
		if (mainWindow != null) {
			if (!a)
				stopTimer();
			mainWindow.setActiveAccept(a);
			if (a && resizeListener == null && mainWindow.getJFrame() != null) {
				resizeListener = new EventListener() {
					public void onEvent(org.zkoss.zk.ui.event.Event event)
							throws Exception {
						if (event instanceof SizeEvent) {
							event.stopPropagation();
							SizeEvent cie = (SizeEvent) event;
							int widthFin = RemoteDisplayWindow.this.width;
							// Sizes arrive as text such as "640px", which gives 640; two
							// characters or fewer, such as an empty string, keep the stored width.
							if (cie.getWidth() != null && cie.getWidth().length() > 2) {
								widthFin = Integer.valueOf(cie.getWidth().replaceAll("px", ""));
							}
							int heightFin = RemoteDisplayWindow.this.height;
							if (cie.getHeight() != null && cie.getHeight().length() > 2) {
								heightFin = Integer.valueOf(cie.getHeight().replaceAll("px", ""));
							}
							resizeWindow(widthFin, heightFin);
						}
					}
				};
				mainWindow.getJFrame().addEventListener("onSize", resizeListener);
			}
		}
	}
	
	public boolean isActiveAccept() {
		if (mainWindow != null)
			return mainWindow.isActiveAccept();
		return false;
	}
	
	public void erase(int flg, int col, int line, Color bgColor) {
	}
	
	public void display(String str, boolean eol) {
	}
	
	/**
	 * A missing coordinate takes the frame's current position. Unless screen-relative, the
	 * position is offset by the parent window given in pwl.parentid, which must resolve here, plus
	 * insets and toolbar height. Example: parent at (100, 50), c = 16, l = 32 and toolbars 24 high
	 * give (116, 106).
	 */
	private void setLocation(int x, int y, ParamElementWindowLocation pwl) {
		int l = INVALID_COOR;
		int c = INVALID_COOR;
		if (x != INVALID_COOR && y != INVALID_COOR) {
			c = x;
			l = y;
		}
		else {
			Rectangle myBounds = this.getMainBounds();
			if (x == INVALID_COOR) {
				c = myBounds.x;
			}
			else {
				c = x;
			}
			if (y == INVALID_COOR) {
				l = myBounds.y;
			}
			else {
				l = y;
			}
		}
		if (!(pwl.changescreenlc) && pwl.parentid!=-1) {
			RemoteDisplayWindow rw = (RemoteDisplayWindow) gf.getClient().getId(pwl.parentid);
			Rectangle rwBounds = rw.getMainBounds();
			Insets is = rw.getInsets();
			if (is == null) {
				setLocation(rwBounds.x + c,
					(int) (rwBounds.y + l + pwl.toolbarsheight) );
			}
			else {
				setLocation(rwBounds.x + c + is.left,
					(int) (rwBounds.y + l + is.top + pwl.toolbarsheight) );
			}
		}
		else {
			setLocation(c, l);
		}
	}
	
	/**
	 * Does not move the window; it records the current position in pwl as screen line and column.
	 */
	private void setDefaultLocation(ParamElementWindowLocation pwl) {
		if (pwl.parentid == -1)
			return;
		Rectangle mainBounds = this.getMainBounds();
		pwl.screenline = mainBounds.y;
		pwl.screencolumn = mainBounds.x;
	}
	
	public void paramsetLocation(ParamElementWindowLocation pwl) {
		float l=INVALID_COOR;
		float c=INVALID_COOR;
		if (pwl.changescreenlc) {
			l = pwl.screenline;
			c = pwl.screencolumn;
		}
	
		if (l == INVALID_COOR && c == INVALID_COOR) {
			l = pwl.getatline;
			c = pwl.getatcolumn;

			if (l != INVALID_COOR || c != INVALID_COOR)
				{
				if (l != INVALID_COOR) {
					l--;
					if (parent != null && pwl.firstdisplay) {
						l *= parent.getCellHeight();
					} else {
							l *= (float) this.getCellHeight();
					}
				}
				if (c != INVALID_COOR) {
					c--;
					if (parent != null && pwl.firstdisplay) {
							c *= parent.getCellWidth();
					} else {
							c *= (float) this.getCellWidth();
					}
				}
				}
		}
		if (l == INVALID_COOR && c == INVALID_COOR) {
			if (pwl.firstdisplay && pwl.screenline==INVALID_COOR && pwl.screencolumn==INVALID_COOR) {
				setDefaultLocation(pwl);
			}
		}
		else {
			// The sub offsets are added as floats and the sum cut to int.
			setLocation((int) (c + pwl.add_sub_columns), (int) (l + pwl.add_sub_lines), pwl);		         
		}
	}

public int componentgetControlSamePosition(RemoteBaseGUIControl rbgc) {
	// -1 when the frame is gone.
	if (mainWindow != null)
		return getControlSamePosition(rbgc, null);
	return -1;
}

public int[] componentsetErase(int flgerase, int col, int row, Color bgColor, int[] fieldsid) {
			return setErase(null, flgerase, col, row, bgColor, fieldsid);
}
protected void repaintTerminal(Component cc) {}

public int[] componentsetEraseArea(int[] limit) {
	// Treated as the main window by default.
	return componentsetEraseArea(limit, true);
}

public int[] componentsetEraseArea(int[] limit, boolean ismain) {
			return setEraseArea(null, limit, ismain);
}

public void componentsetScroll(int flg, int col, int line) {
	if (mainWindow != null)
		mainWindow.scroll(flg, col, line);
}
	
	public String acceptFromScreen(int line, int col, int size) {
		return "";
	}
	
	
	public void remove(Integer srvheadid) {
		// Removal runs under the same lock that destroy holds while it walks the controls.
		if (childGraphics != null && childGraphics.contains(srvheadid)) {
			synchronized (childGraphics) {
				childGraphics.remove(srvheadid);
			}
		}
	}
	
	public void enableKeyboard() {
		if ( focusOwner != null ) {
			RemoteBaseGUIControl rbgc = (RemoteBaseGUIControl)focusOwner;
			setCursorValue((rbgc.getLine() + 1) << 16 | rbgc.getColumn() + rbgc.getLength() + 1 );
		}
		super.enableKeyboard();
	}

	public void disableKeyboard() {
		super.disableKeyboard();
	}

	
	/**
	 * Only records the type and defaults; setSize builds the layout. Each call adds another
	 * onMaximize listener to the frame.
	 */
	public void setLayoutManager( String type, String defaults ) {
		if (mainWindow==null || mainWindow.getJFrame()==null )
			return;
		layouttype = type;
		layoutdefaults = defaults;
		mainWindow.getJFrame().addEventListener("onMaximize", new EventListener() {
           public void onEvent(org.zkoss.zk.ui.event.Event event)
                     throws Exception {
						if (event instanceof MaximizeEvent) {
             		event.stopPropagation();
             		MaximizeEvent cie = (MaximizeEvent) event;
             		// Without a usable size in the event, the desktop size from client info is
             		// used.
             		int widthFin = desktopW;
                 int heightFin = desktopH;
                 if (cie.getWidth() != null && cie.getWidth().length() > 2) {
                     	widthFin = Integer.valueOf(cie.getWidth().replaceAll("px", ""));
                 }
                 if (cie.getHeight() != null && cie.getHeight().length() > 2) {
                     heightFin = Integer.valueOf(cie.getHeight().replaceAll("px", ""));
                 }
             		maximizeWindow(cie.isMaximized(), widthFin, heightFin);
             	}
           }
       });
	}
	
	public void unsetLayoutManager() {
		// hasLayout is cleared even when the frame is gone.
		hasLayout = false;
		if (mainWindow==null)
			return;
		mainWindow.setLayout(null);
	}
	public ZKVelteraLayout getLayout() {
		if (mainWindow==null)
			return null;
		return mainWindow.getLayout();
	}

	public void destroyChild(Vector destroyvect) {
		boolean dorepaint = (destroyvect!=null && destroyvect.size()>0);
		super.destroyChild(destroyvect);
	}
	
	/**
	 * Get the previous focus owner.
	 * 
	 * @return the ID or 0 if there is none.
	 */
	public int getLastFocusOwnerID() {
		int Return = 0;
		if (previousFocusOwner != null) {
			Return = ((RemoteBaseGUIControl) previousFocusOwner).getServerId( );
		}
		return Return;
	}
	
	
	public void setDockInfo(String i) {
		if (mainWindow==null)
			return;
		mainWindow.setDockInfo(i);
	}
	
	public String getDockInfo() {
		if (mainWindow==null) {
			return null;
		}
		return mainWindow.getDockInfo();
	}
	public Window getMyWindow() {
		if (mainWindow==null) {
			return null;
		}
		return (Window)mainWindow.getMyWindow();
	}
	
	/**
	 * Maximizing ignores dw and dh and uses the desktop size. Restoring tries a resize, and when
	 * that reports no change the controls are still laid out at the given size.
	 */
	public void maximizeWindow(boolean ismax, int dw, int dh) {
			if (ismax)
				resizeWindowAndComponents(false, desktopW, desktopH);
			else
				if (!resizeWindowAndComponents(false, dw, dh)) {
					if (mainWindow!=null && mainWindow.getLayout() != null)
						mainWindow.getLayout().layoutContainer(new Dimension(dw, dh));
					if (mainWindow!=null && mainWindow.getJFrame() != null)
						mainWindow.getJFrame().invalidate();
				}
  }
	
	public void resizeWindow(int dw, int dh) {
	    // Kept so that controls added later are laid out to this size by addchild.
	    resizeW = dw;
	    resizeH = dh;
			resizeWindowAndComponents(true, dw, dh);
  }
	
	public void setDesktopDim(int dw, int dh) {
	  // Only the first client info for a window that is already maximized resizes it; later ones
	  // just record the desktop size.
	  if (mainWindow!=null && mainWindow.getJFrame()!=null && mainWindow.getJFrame().isMaximized()	&& desktopW == 0 && desktopH == 0) { 
	    resizeWindowAndComponents(false, dw, dh);
	  }
	  desktopW = dw;
	  desktopH = dh;
  }
	
	/** Enter, Escape and F1-F12 that no control of the window took end its ACCEPT. */
	public void onEvent(Event event) throws UiException, InterruptedException {
		fireEvent(0, acceptKey(event));
	}

	/** The component c gives Enter, Escape and F1-F12 (caught as the grid cells catch them) to l. */
	static void listenKeys(XulElement c, EventListener<Event> l) {
		// F1 to F12 become onCtrlKey events; Enter and Escape raise onOK and onCancel.
		c.setCtrlKeys("#f1#f2#f3#f4#f5#f6#f7#f8#f9#f10#f11#f12");
		for (String n : new String[] { "onOK", "onCancel", "onCtrlKey" })
			c.addEventListener(n, l);
	}

	/** The end of an ACCEPT by a key, as AWT maps it: Enter 13, Escape 27, F1-F12 1-12. */
	static RemoteRecordAccept acceptKey(Event e) {
		// Function keys count from F1, so F5 gives its key code minus KeyEvent.F1 plus 1, which is
		// 5.
		return "onOK".equals(e.getName()) ? new RemoteRecordAccept(3, 13, 0, true, false, false)
				: new RemoteRecordAccept(4, "onCancel".equals(e.getName()) ? 27
						: ((KeyEvent) e).getKeyCode() - KeyEvent.F1 + 1, 0, false, true, false);
	}
	
	public ParamVector getOldFocusValues() {
		return oldfocusvalues;
	}
	
	public void resetOldFocusValues() {
	}
    
	public void removeFocusInOldValues(int sid) {
    }
	
	public void setNewLocalFocusOwner(RemoteBaseGUIControl currfocus, CobolFocusable cf) {
    // Also makes cf the focus owner; currfocus is not used.
    newLocalFocusOwner = cf;
		setFocusOwner(cf);
	}
	
	public RemoteBaseGUIControl getNewLocalFocusOwner() {
		return (RemoteBaseGUIControl) newLocalFocusOwner;
	}
	
	public void resetNewLocalFocusOwner() {
		newLocalFocusOwner = null;
	}
	
	private void addPopupMenu() {
		// The menu becomes the frame's context menu and a child of it, so it lives in the window's
		// component tree.
		if ( popupMenu != null && getMainWindow() != null && getMainWindow().getJFrame() != null ) {
			( (XulElement)getMainWindow().getJFrame() ).setContext(popupMenu.getMPComponent());
			( (XulElement)getMainWindow().getJFrame() ).appendChild(popupMenu.getMPComponent());
		}
	}

/**
 * @return array with previous control in [0] and next control in [1]
 * */
public RemoteBaseGUIControl[] getPrevNextSibling(RemoteBaseGUIControl rbgc) {
	// Walks the ZK siblings of the control's component in each direction, skipping controls whose
	// isInputTrue is false. The walk stops at the first input control or at a component not in
	// childGraphics, which gives null. Returns null when the control has no component, and
	// otherwise a two-slot array that may hold nulls.
	RemoteBaseGUIControl Return[] = null;
	RemoteBaseGUIControl next 	= null;
	RemoteBaseGUIControl prev 	= null;
	
	Component c = (Component) rbgc.getComponent();
	if (c != null) {
		Return = new RemoteBaseGUIControl[2];
		Component n = null;
		Component p = null;
		
		p = c.getPreviousSibling();
		if (p!=null) {       
			prev =(RemoteBaseGUIControl) childGraphics.get(p);
			while (p!=null && prev!=null && !prev.isInputTrue()) {
				c = p;
				p = c.getPreviousSibling();
				prev = null;
				if (p != null) {
					prev =(RemoteBaseGUIControl) childGraphics.get(p);
				}
			}
		}
		if (p!=null) {       
			Return[0] = (RemoteBaseGUIControl) childGraphics.get(p);
		}
    
    
    // The walk restarts from the control's own component, because the backward walk moved c.
    c = (Component) rbgc.getComponent();
    n = c.getNextSibling();
    if (n!=null) {       
    	next =(RemoteBaseGUIControl) childGraphics.get(n);
    	while (n!=null && next!=null && !next.isInputTrue()) {
    		c = n;
    		n = c.getNextSibling();
    		next = null;
    		if (n != null) {
    			next =(RemoteBaseGUIControl) childGraphics.get(n);
    		}
    	}
    }
    if (n!=null) {       
    	Return[1] = (RemoteBaseGUIControl) childGraphics.get(n);
    }
	}
	return Return;
}

public void debugPrevNextSibling(RemoteBaseGUIControl rbgc) {
	// Prints to standard output the same sibling search that getPrevNextSibling runs, with each
	// skipped control named; it needs a live frame.
	List lst = mainWindow.getChildren();
	Object[] controls = lst.toArray();
  System.out.println("DEBUG COMP INIZIO ["+controls+"]");
	RemoteBaseGUIControl curr = null;
	RemoteBaseGUIControl next 	= null;
	RemoteBaseGUIControl prev 	= null;
  Component n = null;
  Component p = null;
  Component c = null;

  if (controls!=null) {
    System.out.println("             SIZE ["+controls.length+"]");

	  for (int index = 0; index < controls.length-1; index++) {
      curr = (RemoteBaseGUIControl) childGraphics.get(controls[index]);
      next=null;
      prev=null;
      c = (Component) controls[index];
      if (c == rbgc.getComponent()) {
        n = c.getNextSibling();
        if (n!=null) {       
        	next =(RemoteBaseGUIControl) childGraphics.get(n);
        	while (n!=null && next!=null && !next.isInputTrue()) {
        		c = n;
            System.out.println("   SKIP next ["+next.name+"]");
        		n = c.getNextSibling();
        		next = null;
        		if (n != null) {
        			next =(RemoteBaseGUIControl) childGraphics.get(n);
        		}
        	}
        }
        if (n!=null) {       
        	next =(RemoteBaseGUIControl) childGraphics.get(n);
        }

        
        c = (Component) controls[index];
        p = c.getPreviousSibling();
        if (p!=null) {       
          prev =(RemoteBaseGUIControl) childGraphics.get(p);
          while (p!=null && prev!=null && !prev.isInputTrue()) {
            c = p;
            System.out.println("   SKIP prev ["+prev.name+"]");
            p = c.getPreviousSibling();
            prev = null;
            if (p != null) {
              prev =(RemoteBaseGUIControl) childGraphics.get(p);
            }
          }
        }
        if (p!=null) {       
          prev =(RemoteBaseGUIControl) childGraphics.get(p);
        }

        System.out.println("   curr ["+rbgc.name+"]");
        if (prev!=null) System.out.println("   PREV ["+prev.name+"]"); else System.out.println("   PREV NULLO!!");
        if (next!=null) System.out.println("   SUCC ["+next.name+"]"); else System.out.println("   SUCC NULLO!!");
        break;
      }     
	  }
  }
  System.out.println("DEBUG COMP FINE");
}




}
