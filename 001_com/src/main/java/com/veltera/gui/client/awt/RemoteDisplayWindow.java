package com.veltera.gui.client.awt;

import com.veltera.gui.CobolFocusable;
import com.veltera.gui.Events;
import com.veltera.gui.IsguiWorker;
import com.veltera.gui.LocLinkedList;
import com.veltera.gui.MouseInfo;
import com.veltera.gui.ParamElementWindowLocation;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.VirtualKeyboard;
import com.veltera.gui.client.VelteraLayout;
import com.veltera.gui.client.KeyboardBuffer;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.gui.client.LocalImage;
import com.veltera.gui.client.ResizeLayout;
import com.veltera.gui.client.ScaleLayout;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MenuBar;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * this class is the implementation of the window in awt for connecting by rpc to the
 * server side (RemoteDisplayWindow in the server side)
 * AWT version
 */
public class RemoteDisplayWindow extends RemoteBaseGUIWindow {

	int		 		 					waitCursorDelay;/* wait cursor delay in ms, default no delay */
	int						win3_grid;		/* number of intermmediate grid to add to convert win3 to win4 */
	private PicobolTimer	 	pTimer;
	public static final int		WINDOW_POPUP = 1;
	public static final int		WINDOW_INDEPENDENT = 2;
	public static final int		WINDOW_INITIAL = 3;
	public static final int		WINDOW_TOOL_BAR = 4;
	public static final int		WINDOW_FLOATING = 5;
	public static final int		WINDOW_STANDARD = 6;

	// flag che indica se la gui accept prima del timeout deve o meno ripetere l'attesa di un altro timeout
	public static final boolean	DEF_ACCEPT_BEFORE_TIME_REPEAT = false;

	/**
	 * Object to handle the standard accept repeat before time
	 */
	private class PicobolTimer extends Thread {
		private long	delay;
		private long	lastrestart = -1;
		private long	lastrun = -1;

		/**
		 * The argument is in hundredths of a second, so it is multiplied by 10 to get
		 * milliseconds: 50 hundredths becomes a 500 ms sleep.
		 */
		public PicobolTimer(long h_seconds) {
			super();
			delay = h_seconds*10;
		}
		public void run() {
			lastrun = Calendar.getInstance().getTimeInMillis();
			while (lastrun > 0) {
				try {
					sleep(delay);
					// Fires the accept timeout when no key arrived during the sleep, or when the
					// last restart came within 200 ms of the start of this period; otherwise it
					// begins a new period from now and keeps waiting.
					if ((lastrestart == -1) || ((lastrun > 0) && (lastrestart > 0) && (lastrestart - lastrun) < 200)) {
						// Setting lastrun to -1 ends the loop, so each timer fires the timeout
						// event at most once.
						lastrestart = lastrun = -1;
						events_fireevent(new RemoteRecordAccept(19, 90000, 0));
					} else {
						lastrun = Calendar.getInstance().getTimeInMillis();
						lastrestart = -1;
					}
				} catch (InterruptedException e) {
					lastrun = -1;
				} catch (IOException e) {
					lastrun = -1;
					e.printStackTrace();
				}
			}
		}
		/**
		 * Called on a keystroke when repeat-before-time is active; the next check in run then
		 * starts a fresh waiting period instead of firing.
		 */
		public void restart() {
			lastrestart = Calendar.getInstance().getTimeInMillis();
		}
	}

	/**
	 * type of window 
	 */
	protected int						type=-1;

	/** resizable window. */
	protected boolean					resizable=false;

	/** with system menu */
	protected boolean					withSystemMenu;

	/** it is the font reference */
	protected int						fontId=-1;

	/** the font */
	protected LocalFontCmp				font;

	/** the id of this GUI Reference ( for high level )*/  
	protected int						theObject;

	/** cell width in pixels */
	protected float						cellWidth=1f;
	
	/** cell height in pixels */
	protected float						cellHeight=1f;
	
	private MouseInfo					mouseInfo = new MouseInfo();
	
	/** subwindows */
	protected LocLinkedList childSubWindow = null;
	
	/** it is the Java WINDOW */
	public BorderedFrame mainWindow=null;

	/** menu associated */
	protected RemoteMenu				menu;

	/** it is the parent DisplayWindow */
	protected RemoteDisplayWindow	parent;
	
	/** window Listener, used to send the window events */
	private WindowListener 				wListener;
	
	/** intIndex of the background palette */
	int			backgroundIndex;
	/** intIndex of the foreground palette */
	int			foregroundIndex;

	/** number of child disable window modal */
	private int						modalWindowChildren;
	
	/** Larghezza della window in pixel */
	private int						width;
	
	/** Altezza della window in pixel */
	private int						height;

	private java.awt.datatransfer.StringSelection selectedText;
	/** Controlla il ridimensionamento della window */
	protected boolean				autoResize = false;

	/** colonne max per il ridimensionamento della window */
	protected float					maxColumns;
	/** linee max per il ridimensionamento della window */
	protected float					maxLines;
	/** colonne min per il ridimensionamento della window */
	protected float					minColumns;
	/** linee min per il ridimensionamento della window */
	protected float					minLines;

	private ComponentListener	resizeListener;
    private boolean    noCloseStyle;
    private CobolFocusable focusOwner;
    private CobolFocusable previousFocusOwner;
    private boolean firstActivation = true;
    /**
     * Looked up by reflection once in the static block; it stays null if the lookup fails, and
     * windowActivated then treats every activation as coming from a non-veltera window.
     */
    private static Method getOppositeWindow;
    private boolean         visible;
    private boolean         hasLayout;
    private int             mouseFlags;
    private boolean         hasControls;
    private PropertyChangeListener pcListener;
	private boolean		acceptbeforetimerepeat;
	private long		beforetimehs = -1;
	boolean			fixedAutoResizeDim;
	private boolean		updown_like_prevnext;

	/**
	 * Marker for a coordinate that was not supplied; the location code tests for it before using
	 * any line or column.
	 */
	private static final int INVALID_COOR = -99999;

	static {
	    try {
	        getOppositeWindow = WindowEvent.class.getMethod("getOppositeWindow");
	    } catch(Throwable e) {};
	}
	
	/**
	 * build the remote window
	 */
	public RemoteDisplayWindow(Events evs,GuiFactoryImpl gf, int t, int pwId) {
		super(gf);
		childSubWindow = new LocLinkedList();
		// A value of -1 is the default when the property is absent.
		win3_grid = (int)(gf.getCsProperty().get("veltera.win3_grid", -1));
		waitCursorDelay = (int)(gf.getCsProperty().get("veltera.gui.waitcursordelay", 0));
		acceptbeforetimerepeat = gf.getCsProperty().get("veltera.gui.accept.before_time.repeat", DEF_ACCEPT_BEFORE_TIME_REPEAT);
		fixedAutoResizeDim = gf.getCsProperty().get("veltera.gui.window.auto_resize.fixed_dim",true);
		updown_like_prevnext = gf.getCsProperty().get("veltera.keystroke.updown_like_prevnext", false);
		// Keeps the cached options in step with runtime changes to the client properties; destroy
		// removes this listener again.
		pcListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String key = evt.getPropertyName();
				if(gf == null) {
					return;
				}
				if(key.equals("veltera.gui.waitcursordelay")) {
					waitCursorDelay = (int)(gf.getCsProperty().get("veltera.gui.waitcursordelay", 0));
				} else if(key.equals("veltera.gui.accept.before_time.repeat")) {
					acceptbeforetimerepeat = gf.getCsProperty().get("veltera.gui.accept.before_time.repeat", DEF_ACCEPT_BEFORE_TIME_REPEAT);
				} else if(key.equals("veltera.gui.window.auto_resize.fixed_dim")) {
					fixedAutoResizeDim = gf.getCsProperty().get("veltera.gui.window.auto_resize.fixed_dim", true);
					if (mainWindow != null) {
						mainWindow.setFixedAutoResizeDim(fixedAutoResizeDim);
					}
				}
			}
		};
		gf.getCsProperty().addPropertyChangeListener(pcListener);
		initW( evs, t, pwId);
	}

	/**
	 * Counts modal children on the parent; windowActivated skips sending activation events while
	 * the count is above zero, and destroy decrements it for modal windows.
	 */
	void addParentModalChildrenCount() {	
		if (parent != null) {
			parent.modalWindowChildren++;
		}
	}
	
	/** set the id */
	public void setId(int wId) {
		theObject = wId;
	}
	/** get the id */
	public int getId() {
		return theObject;
	}
	/** make focusable the last cobol focusable selected */
	protected void setFocusOwner( CobolFocusable cf ) {
		// The previous owner is kept only when a non-null owner is replaced, so clearing to null
		// does not lose it.
		if (focusOwner != null) {
			previousFocusOwner = focusOwner;
		}
		focusOwner=cf;
	}
	/** get the focusable descendant */
	public CobolFocusable getFocusOwner() {
		return focusOwner;
	}
	/** get the previous focusable descendant */
	public CobolFocusable getPreviousFocusOwner() {
		return previousFocusOwner;
	}
	/** clear focusOwner */
	public void clearFocusOwner() {
		if (focusOwner != null) {
			previousFocusOwner = focusOwner;
			focusOwner = null;
		}
	}

	/**
	 * initialize the Window
	 */
	private void initW(Events evs, int t, int pwId) {
		type = t;
		events = evs;
		// The parent is looked up by id; a missing id gives a top-level frame with no owner.
		parent = (RemoteDisplayWindow)gf.getClient().getId(pwId);
		mainWindow = parent!=null ? new BorderedFrame(this, parent.getMainWindow(), type) :
									new BorderedFrame(this, null, type);
		addwlistener();
	}
	

void addwlistener() {
	wListener = new WindowAdapter() {
		public void windowActivated(WindowEvent e) {
			Window opp = null;
			if (null != getOppositeWindow) {
				try {
					opp = (Window)getOppositeWindow.invoke(e);
				} catch (Exception e1) {
					// should not happen
				}
			}
			// The first activation after creation or after being shown again is ignored, as are
			// activations while a modal child is open.
			if(!firstActivation && modalWindowChildren == 0) {
				if (mainWindow != null && !activeWindow) {
					try {
						// A null opposite window means focus came from outside the application,
						// flagged with 1; activations from an veltera window that is being
						// destroyed send nothing.
						if (opp == null) { // other non veltera window is active
							events_fireevent(new RemoteRecordAccept(21, e.getID(), 1));
						} else if (opp instanceof BorderedFrame.MyWindow) {
							if (!((BorderedFrame.MyWindow)opp).isDestroyed()) {
								// other veltera window is active
								events_fireevent(new RemoteRecordAccept(21, e.getID(), 0));
							}
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else if (activeWindow && hasControls && !KeyboardBuffer.isEnabled()) {
				    enableKeyboard();
				    if (opp == null) {
				        if ((focusOwner != null) &&
				            (focusOwner instanceof RemoteBaseGUIControl)) {
                            RemoteBaseGUIControl rbgc = (RemoteBaseGUIControl)focusOwner;
                            if (rbgc.getComponent() != null) {
                                if (!rbgc.getComponent().hasFocus())
                                    rbgc.getComponent().requestFocus();
                            } else {
                                requestFocus();
                            }
                        } else {
                            requestFocus();
                        }
				    }
				}
			}
			// Cleared on every activation, including ignored ones, so only the first activation is
			// skipped.
			firstActivation = false;
		}
		public void windowClosing(WindowEvent e) {
            if(noCloseStyle) {
                return;
            }
			// The single | is a non-short-circuit boolean OR, and && binds tighter, so this reads
			// as initial, or standard, or with system menu.
			if (type == WINDOW_INITIAL || type == WINDOW_STANDARD | withSystemMenu) {
				try {
					if (mainWindow != null) {
						events_fireevent(new RemoteRecordAccept(21, e.getID(), 0));
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
		public void windowIconified(WindowEvent e) {
			try {
				if (mainWindow != null) {
					events_fireevent(new RemoteRecordAccept(21, e.getID(), 0));
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		public void windowDeiconified(WindowEvent e) {
			try {
				if (mainWindow != null) {
					events_fireevent(new RemoteRecordAccept(21, e.getID(), 0));
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	};
	mainWindow.getWindow().addWindowListener(wListener);
	mainWindow.getPanel().addKeyListener(new KeyListener() {
		public void keyTyped(KeyEvent evt) {}
		public void keyReleased(KeyEvent evt) {}
		public void keyPressed(KeyEvent evt) {
			int cobFun = gf.getRemoteVirtualKeyboard().mapKey(evt);
			// Check event key modifier CTRL, SHIFT, ALT : if not
			// OK let the Menu Shortcut to work ...
			if ((cobFun & 0x300000) == 0x300000) {
				return;
			}
			// Any other keystroke counts as user activity for the accept-before-time timer.
			stopTimer();
			try {
				if (checkDefaultButton(cobFun) != null) {
					return;
				}
				if (checkEscapeButton(cobFun) != null) {
					return;
				}
				if (mainWindow != null) {
					if (VirtualKeyboard.isHotkey(cobFun)) {
						events_fireevent(RemoteRecordAccept.getHotkeyEvent(cobFun,
																		   false,
																		   gf.getRemoteVirtualKeyboard().getHotKey(cobFun,
																		   evt.isShiftDown(),
																		   evt.isControlDown(),
																		   evt.isAltDown())));
					}
					else if (VirtualKeyboard.isException(cobFun)) {
					    RemoteRecordAccept rra = new RemoteRecordAccept(4,
                                               VirtualKeyboard.exception(cobFun), 
                                               0,
                                               true, //keyFlag
                                               true); //termination
					    // The exception event is sent without waiting for the server's reply.
					    rra.setWait(false); //POSSO RELEASARE IL SERVER SENZA ASPETTARE LA RISPOSTA
					    events_fireevent(rra);
					}
					else if (VirtualKeyboard.isTermination(cobFun)) {
						events_fireevent(new RemoteRecordAccept(3,
																VirtualKeyboard.termination(cobFun),
																0, true, false)); 
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	});

	mainWindow.getPanel().addMouseListener(new MouseListener() {
		public void mouseClicked(MouseEvent e) {
			// Single clicks are already reported through the press and release handlers, so only
			// double clicks are forwarded here.
			if (e.getClickCount() >= 2)
				handleMouseEvents(e);
		}
		public void mousePressed(MouseEvent e) {
			if (mainWindow == null) return;
			Terminal t = mainWindow.getCharTerminal();
			if (t != null && !t.isEmpty() && t.getTerminalModel() != null && t.getTerminalModel().isDragEnabled()) {
                TerminalModel tm = t.getTerminalModel();
			    if (e.getButton() == MouseEvent.BUTTON1) {
			        // Pixel positions are turned into character cells by integer division; with
			        // 8-pixel cells, x = 20 gives column 2.
			        tm.getSelection().x1 = tm.getSelection().x2 = e.getX() / t.getCharDim().width;
			        tm.getSelection().y1 = tm.getSelection().y2 = e.getY() / t.getCharDim().height;
			        t.repaint();
			    } else if (e.getButton() == MouseEvent.BUTTON2) {
			        // The middle button pastes the system clipboard text into the keyboard buffer;
			        // a non-text clipboard is ignored.
			        Clipboard clipboard = t.getToolkit().getSystemClipboard();
			        Transferable data = clipboard.getContents(t);
			        try
			        {
			            String  text = (String) data.getTransferData(DataFlavor.stringFlavor);
			            KeyboardBuffer.insertString(t, text);
			        }
			        catch (Exception _ex) {}
			    }
			}
			handleMouseEvents(e);
		}
		public void mouseReleased(MouseEvent e) {
			if (mainWindow == null) return;
			Terminal t = mainWindow.getCharTerminal();
			if (t != null && !t.isEmpty() && t.getTerminalModel() != null && t.getTerminalModel().isDragEnabled()) {
			    // An x1 of -1 means there is no active selection.
			    if (e.getButton() == MouseEvent.BUTTON1 && t.getTerminalModel().getSelection().x1 != -1) {
			        String str = t.getTerminalModel().getSelectedText().toString();
			        if (str.length() > 0) {
			        	selectedText = new java.awt.datatransfer.StringSelection(str) {
			        		public void lostOwnership(Clipboard c, Transferable trnsf) {
			        			// The selection is cleared only if this is still the latest copy;
			        			// older copies losing ownership leave the current selection alone.
			        			if (this == selectedText) {
			        				TerminalModel tm = t.getTerminalModel();
			        				if (tm != null) {
			        					t.getTerminalModel().getSelection().x1 = -1;
			        					t.getTerminalModel().getSelection().y1 = -1;
			        					t.repaint();
			        				}
			        			}
			        		};
			        	};
				        Clipboard clipboard = t.getToolkit().getSystemClipboard();
				        clipboard.setContents(selectedText, selectedText);
				    }
				}
			}
			handleMouseEvents(e);
		}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
	});

	mainWindow.getPanel().addMouseMotionListener(new MouseMotionListener() {
		public void mouseMoved(MouseEvent e) {
			handleMouseEvents(e);
		}
		public void mouseDragged(MouseEvent e) {
			if (mainWindow == null) return;
			Terminal t = mainWindow.getCharTerminal();
			if (t != null && !t.isEmpty() && t.getTerminalModel() != null && t.getTerminalModel().isDragEnabled()) {
                TerminalModel tm = t.getTerminalModel();
			    if (tm.getSelection().x1 != -1) {
				    tm.getSelection().x2 = e.getX() / t.getCharDim().width;
				    tm.getSelection().y2 = e.getY() / t.getCharDim().height;
				    t.repaint();
				}
			}
			handleMouseEvents(e);
		}
	});
}
	private int getMouseExc(MouseEvent me, int code) {
		return VirtualKeyboard.exception(gf.getRemoteVirtualKeyboard().mapMouseEvent(me, code));
	}
	protected void handleMouseEvents(MouseEvent evt) {
		// With no mouse flags set, no mouse event is sent to the server.
		if (mouseFlags == 0) return;
		try {
			switch (evt.getID()) {
			case MouseEvent.MOUSE_CLICKED: // only double clicks are forwarded here
				// Only one button is reported per event, checked in the order left, middle, right.
				int modifiers = evt.getModifiers();
				if ((modifiers & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
					if ((mouseFlags & 0x8) == 0x8) {
						events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10004), getMouseStatus()));
					}
				} else if ((modifiers & MouseEvent.BUTTON2_MASK) == MouseEvent.BUTTON2_MASK) {
					if ((mouseFlags & 0x40) == 0x40) {
						events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10007), getMouseStatus()));
					}
				} else if ((modifiers & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
					if ((mouseFlags & 0x200) == 0x200) {
						events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10010), getMouseStatus()));
					}
				}
				break;
			case MouseEvent.MOUSE_PRESSED:
				modifiers = evt.getModifiers();
				if ((modifiers & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
					if ((mouseFlags & 0x2) == 0x2) {
						events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10002), getMouseStatus()));
					}
				} else if ((modifiers & MouseEvent.BUTTON2_MASK) == MouseEvent.BUTTON2_MASK) {
					if ((mouseFlags & 0x10) == 0x10) {
						events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10005), getMouseStatus()));
					}
				} else if ((modifiers & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
					if ((mouseFlags & 0x80) == 0x80) {
						events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10008), getMouseStatus()));
					}
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				modifiers = evt.getModifiers();
				if ((modifiers & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
					if ((mouseFlags & 0x4) == 0x4) {
						events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10003), getMouseStatus()));
					}
				} else if ((modifiers & MouseEvent.BUTTON2_MASK) == MouseEvent.BUTTON2_MASK) {
					if ((mouseFlags & 0x20) == 0x20) {
						events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10006), getMouseStatus()));
					}
				} else if ((modifiers & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
					if ((mouseFlags & 0x100) == 0x100) {
						events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10009), getMouseStatus()));
					}
				}
				break;
			case MouseEvent.MOUSE_MOVED:
			case MouseEvent.MOUSE_DRAGGED:
				if ((mouseFlags & 0x400) == 0x400) {
					events_fireevent(RemoteRecordAccept.getRemoteMouseEvent(getMouseExc(evt, 10001), getMouseStatus()));
				}
				break;
			default:
				break;
			}
		} catch (IOException ex) {
		}
	}
	
	/**
	 * Check if this is the main veltera window
	 */
	public boolean isMainApplicationWindow() {
		return type == WINDOW_INITIAL || type == WINDOW_STANDARD;
	}

	/**
	 * get the Frame
	 */
	public BorderedFrame getMainWindow() {
		return mainWindow;
	}

	/**
	 * set the font and it calculates cellWidth and cellHeight values
	 */
	public int setFont(String name, int style, int size) {
		if (font!=null && LocalFontCmp.equals(font,name,style,size)) {
			return fontId;
		}
		// The new font is registered with the client, and its id is returned to the caller.
		fontId = gf.getClient().setId(font = new AwtFontCmp(gf, name, style, size,false));
		setCellWidth(font.getWidth());
		setCellHeight(font.getHeight());
		if (mainWindow != null) {
			mainWindow.getWindow().setFont(font.getFont());
			mainWindow.getPanel().setFont(font.getFont());
		}
		return fontId;
	}

	/**
	 * set the font and it calculates cellWidth and cellHeight values
	 */
	public void setFont(int fi) {
		LocalFontCmp tmpfont = (LocalFontCmp)gf.getClient().getId(fi);
		if (font!=null && font.equals(tmpfont)) {
			return;
		}
		fontId = fi;
		font = tmpfont;
		if(font != null) {
			setCellWidth(font.getWidth());
			setCellHeight(font.getHeight());
			if (mainWindow != null) {
				mainWindow.getWindow().setFont(font.getFont());
				mainWindow.getPanel().setFont(font.getFont());
			}
		} else {
			// font non trovato
			fontId = 0;
		}
	}
	
	/**
	 * get the cell width in pixel ( 1 on error)
	 */
	public int getCellWidth() {
		// Values under 1 are returned as 1, so the callers that divide by the cell size never
		// divide by zero.
		return (cellWidth < 1) ? 1 :(int)cellWidth;
	}
	/**
	 * get the cell width in pixel
	 */
	public float getCellWidthF() {
		return cellWidth;
	}
	
	/**
	 * get the cell height in pixel ( 1 on error)
	 */
	public int getCellHeight() {
		return (cellHeight < 1) ? 1 : (int)cellHeight;
	}
	/**
	 * get the cell height in pixel
	 */
	public float getCellHeightF() {
		return cellHeight;
	}
	
	/** 
	 * get Main Window Insets (map infos without top toolbar)
	 * i valori di ritorno potrebbero essere non esatti a causa di problemi con awt ...
	 * in quanto si basa su uno status che puo' cambiare con la gestione asincrona del
	 * toolkit ...
	 */
	public Insets getInsets() {
		if (mainWindow != null) {
			return mainWindow.getInsets();
		} else {
			return new Insets(0,0,0,0);
		}
	}
	/**
	 * set the location of the window specifing it using min X and min Y
	 * and it doesn't consider the topToolBar
	 */
	public void setLocation(int x, int y) {
		if (mainWindow != null) {
			mainWindow.setLocation(x, y);
		}
	}
	
	/**
	 * set the default location on the same center of the ownerWindow
	 */
	public void setDefaultLocation(int ownerWindowID) {
		RemoteDisplayWindow rw = (RemoteDisplayWindow)gf.getClient().getId(ownerWindowID);
		if(rw != null && rw.mainWindow!=null && mainWindow!=null) {

			java.awt.Rectangle rwBounds = rw.mainWindow.getBounds();
			java.awt.Dimension sz = mainWindow.getSize();
			
			// Centers this window on the owner and clamps at 0 so it never starts off the top or
			// left of the screen; an owner 800 wide at x=100 with a 400 wide window gives x=300.
			int startX = rwBounds.x+(rwBounds.width - sz.width) / 2;
			if (startX < 0) {
				startX = 0;
			}
			int startY = rwBounds.y +(rwBounds.height - sz.height) / 2;
			if (startY < 0) {
				startY = 0;
			}
			mainWindow.setLocation(startX, startY);
		}
	}

	/**
	 * setta la window in coordinate pixel (in base al font corrente della display window stessa)
	 */
	public void setSize(float w, float h) {
		// Converts character cells to pixels with the integer cell size; 80 columns with 8-pixel
		// cells gives 640.
		width = (int)(w*getCellWidth());
		height = (int)(h*getCellHeight());
		if (mainWindow != null) {
			// cells of the window's own (CELL WIDTH, CELL HEIGHT): its screen takes them, not the font's
			boolean fontCells = font == null
					|| font.getWidth() == getCellWidth() && font.getHeight() == getCellHeight();
			mainWindow.setInitD(width, height, w, h, fontCells ? font : null);
		}
	}
	
	/**
	 * remove a RemoteBaseGUIControl from this DisplayWindow
	 */
	public void remove(int controlID) {
		remove(controlID, true);
	}

	/**
	 * remove a RemoteBaseGUIControl from this DisplayWindow
	 */
	public void remove(int controlID, boolean wait) {
		Object o = gf.getClient().getId(controlID);
		if (o instanceof RemoteBaseGUIControl) {
			final RemoteBaseGUIControl comp = (RemoteBaseGUIControl)o;
			if(mainWindow!=null) {
				if(wait) {
					// The removal is run through an IsguiWorker when the caller asks to wait.
					new IsguiWorker(true) {
						public void launch() {
							mainWindow.getPanel().remove((Component)comp.getComponent());
						}
					}.start();
				} else {
					mainWindow.getPanel().remove((Component)comp.getComponent());
				}
			}
			if(childGraphics!=null) {
				childGraphics.remove(comp.getComponent());								
			}
			// Drops the focus owner when it is the control being removed, so it is not kept
			// pointing at a removed control.
			if (comp == focusOwner) {
				focusOwner = null;
			}
		} else if (o instanceof RemoteDisplayToolBar) {
			final RemoteDisplayToolBar comp = (RemoteDisplayToolBar)o;
			if (mainWindow != null) {
				mainWindow.removeToolBar(comp.getMainPanel());
			}
		}
	}

	/**
	 * close a subwindow
	 */
	public void close(int controlID,boolean nodisp) {
		Object o = gf.getClient().getId(controlID);
		if(o != null && o instanceof RemoteSubWindow) {
			((RemoteSubWindow) o).restorePopupArea(nodisp);
			((RemoteSubWindow)o).destroy();
		}
	}
	
    /**
     * Lower values are placed earlier in the panel and so painted above later ones: input fields
     * 1, other controls 2, frames 3 (4 if filled), tabs 5, and bitmaps without events 6.
     */
    private static int getZOrder(RemoteBaseGUIControl rbgc) {
        // Type names are compared with ==, so this relies on getType returning the same interned
        // literals.
        if (rbgc.getType() == "bitmap" && 
             !((RemoteBitmap)rbgc).hasEvents()) return 6;
        if (rbgc.getType() == "tab") return 5;
        if (rbgc.getType() == "frame") {
            if (((RemoteFrame)rbgc).hasFillColor()) return 4;
            return 3;
        }
        if (rbgc.isInputField()) return 1;
        return 2;
        
    }
    
    /**
     * Only a tab holding a frame, or a frame holding a tab, counts as containment, judged by the
     * components' bounds.
     */
    private static boolean contains(RemoteBaseGUIControl container,
                                    RemoteBaseGUIControl contained) {
        if (container.getType() == "tab") {
            return contained.getType() == "frame" &&
                   container.getComponent().getBounds().
                    contains(contained.getComponent().getBounds());
        } else if (container.getType() == "frame") {
            return contained.getType() == "tab" &&
                   container.getComponent().getBounds().
                    contains(contained.getComponent().getBounds());
        } else {
            return false;
        }
    }

	private void addchild(RemoteBaseGUIControl rbgc) {
		if(mainWindow == null) {
			return;
		}
		// output-only terminals are not added to the panel
		if (rbgc instanceof RemoteTerminalDisplay && !rbgc.isInputField()) {
			return;
		}
		// status bars are not added to the panel
		if (rbgc.getType() == "statusbar") {
			return;
		}
		rbgc.setParentToolbar(null);
        Component [] controls = mainWindow.getPanel().getComponents();
        int index = 0;
        // The last panel component is never examined or passed, so new controls always go before
        // it.
        for (index = 0; index < controls.length - 1; index++) {
            if (controls[index] == rbgc.getComponent()) return;
            RemoteBaseGUIControl c = (RemoteBaseGUIControl)childGraphics.get(controls[index]);
            if (c != null) {
                // Stops at the first control that contains the new one, or that it does not
                // contain and that has an equal or higher z-order, and inserts before it.
                if (contains(c, rbgc) ||
                    !contains(rbgc, c) && getZOrder(rbgc) - getZOrder(c) <= 0) {
                    break;
                }
            }
        }
		LayoutManager lm = mainWindow.getPanel().getLayout();
		if(lm == null) {
			mainWindow.getPanel().add((Component)rbgc.getComponent(), index);
		} else if(lm instanceof VelteraLayout) {
            boolean alreadyadd = false;
            for (int i = 0; i < controls.length - 1; i++) {
                if (controls[i] == rbgc.getComponent()) {
                    alreadyadd = true;
                    break;
                }
            }
            if (!alreadyadd) {
				mainWindow.getPanel().add((Component)rbgc.getComponent(), index);
				VelteraLayout.LayoutData lData = ((VelteraLayout)lm).createLayoutData((Component)rbgc.getComponent(),
							rbgc.getMaxWidth()*getCellWidth(), rbgc.getMinWidth()*getCellWidth(),
												rbgc.getMaxHeight()*getCellHeight(), rbgc.getMinHeight()*getCellHeight(),
												String.valueOf(rbgc.getLayoutData((VelteraLayout)lm)), null);
				((VelteraLayout)lm).addLayoutComponent((Component)rbgc.getComponent(), lData); 
            }
		}
		// The control is recorded even when the layout is neither null nor an veltera layout, in
		// which case it is not added to the panel.
		childGraphics.put(rbgc.getComponent(),rbgc);			    
	}
	/**
	 * add a RemoteBaseGUIControl To this DisplayWindow
	 */
	public void add(int controlID) {
		Object o = gf.getClient().getId(controlID);
		if (o instanceof RemoteBaseGUIControl) {
			RemoteBaseGUIControl comp = (RemoteBaseGUIControl)o;
			addchild(comp);
		} else if (o instanceof RemoteDisplayToolBar) {
			final RemoteDisplayToolBar comp = (RemoteDisplayToolBar)o;
			if (mainWindow != null) {
				mainWindow.addToolBar(comp.getMainPanel(), comp.getToolBarHeight());
			}
		} else if (o instanceof RemoteSubWindow) {
			childSubWindow.addLast(o);
			if(mainWindow!=null) {
				mainWindow.getPanel().repaint ();
			}
		}
        hasControls = true;
	}

	/**
	 * add a RemoteBaseGUIControl To this DisplayWindow at the specific index
	 */
	public void add(int controlID,final int index) {
		RemoteBaseGUIControl comp = (RemoteBaseGUIControl)gf.getClient().getId(controlID);
		addchild(comp);
        hasControls = true;
	}
	/**
	 * set a menu to this DisplayWindow
	 */
	public void setMenu(RemoteMenu rm) {
		if (mainWindow == null) {
			return;
		}
		if (menu != null) {
			menu.setParentWindow(-1);
		}
		menu = rm;
		if (menu != null) {
			// An empty menu is not installed, and the old menu bar stays on the window.
			if(menu.children.size() > 0) {
				menu.translateToMenuBar();
				mainWindow.setMenuBar((MenuBar)menu.getComponent());
				menu.setParentWindow(theObject);
			}
		} else {
			mainWindow.setMenuBar(null);
		}
        hasControls = true;
}

	/**
	 * send a menu event to the server
	 */
	public void sendMenuEvent(RemoteRecordAccept rra) throws IOException {
		events_fireevent(rra);
	}

	/**
	 * set to true if this window is active
	 */
	public void setActiveWindow(boolean a) {
		activeWindow = a;
		if (mainWindow != null) {
			mainWindow.setActive(a);
		}
	}

	/**
	 * set the position of the title
	 */
	public void setTitlePosition(int s) {
	}

	/**
	 * set the title
	 */
	public void setTitle(String t) {
		if (mainWindow != null) {
			mainWindow.setTitle(t);
		}
	}

	/**
	 * set the background ( to apply on Panel and on "this" too.)
	 */
	public void setBackground(int r, int b, int g) {
		if (mainWindow != null) {
			// The parameters arrive as red, blue, green and are reordered for the Color
			// constructor.
			Color newC = new Color(r, g, b);
			mainWindow.setBackground(newC);
			mainWindow.getPanel().setBackground(newC);
		}
	}

	/**
	 * set the foreground ( to apply on Panel and on "this" too.)
	 */
	public void setForeground(int r, int b, int g) {
		if (mainWindow != null) {
			Color newC = new Color(r, g, b);
			mainWindow.setForeground(newC);
			mainWindow.getPanel().setForeground(newC);
		}
	}

	/**
	 * return the type of the Window
	 */
	public int getType() {
		return type;
	}

	/**
	 * focus on this window and try to focus the first component of this
	 * DisplayWindow
	 */
	public void requestFocus() {
		if (mainWindow != null && mainWindow.getPanel() != null) {
			mainWindow.getPanel().requestFocus();
		}
	}

	/**
	 * calls by destroy ...
	 */
	public void destroy() {
		if (childGraphics != null) {
			synchronized (childGraphics) {
				Enumeration ctlLI = childGraphics.elements();
				while (ctlLI.hasMoreElements()) {
					RemoteBaseGUIControl ctl = (RemoteBaseGUIControl)ctlLI.nextElement();
					ctl.destroy();
				}
			}
		}
		gf.getClient().delId(terminalDisplayGateId);
		// Undoes addParentModalChildrenCount so the parent starts sending activation events again.
		if(!(parent==null) && mainWindow!=null) {
			if(mainWindow.isModal()) {
				parent.modalWindowChildren--;
			}
		}			
		if (mainWindow != null) {
			mainWindow.setMenuBar(null);
			mainWindow.dispose();
			mainWindow = null;
		}
		// Forced, so the timer stops even when repeat-before-time is active.
		stopTimer(true);
        gf.getCsProperty().removePropertyChangeListener(pcListener);
	}

	/**
	 * bring this window to the front of the others ... if possible it must be
	 * active.
	 */
	public void toFront() {
		if (mainWindow != null && mainWindow.getWindow() != null) {
			mainWindow.getWindow().toFront();
		}
	}

	/**
	 * get the mapInfo ( it is the bounds considering the toolbars also ).
	 */
	public java.awt.Rectangle getBounds() {
		if (mainWindow != null && mainWindow.getPanelScroll() != null) {
		    Insets is = mainWindow.getPanelScroll().getInsets();
		    java.awt.Rectangle Return = mainWindow.getPanelScroll().getBounds();
		    Return.width -= is.right+is.left;
		    Return.height -= is.top+is.bottom;
			return Return;
		} else {
			return new java.awt.Rectangle(0,0,0,0);
		}
	}

	/**
	 * get the background color
	 */
	public Color getBackground() {
		if (mainWindow != null && mainWindow.getPanel() != null) {
			return mainWindow.getPanel().getBackground();
		} else {
			return java.awt.Color.gray;
		}
	}
	/**
	 * get the status if the Boxed is true or false
	 */
	public boolean getBoxed() {
		return false;
	}
	
	/**
	 * get the font
	 */
	public int getFont() {
		LocalFontCmp tmpfont = (LocalFontCmp)gf.getClient().getId(fontId);
		if(tmpfont == null) {
			// An id that no longer resolves to a font is reported as 0.
			fontId = 0; //error
		}
		return fontId;
	}
	/**
	 * get the foreground color
	 */
	public Color getForeground() {
		if (mainWindow != null && mainWindow.getPanel() != null) {
			return mainWindow.getPanel().getForeground();
		} else {
			return java.awt.Color.black;
		}
	}
	/**
	 * get the id
	 */
	public int getTheObjectId() {
		return theObject;
	}
	/**
	 * get the title
	 */
	public String getTitle() {
		if(mainWindow!=null) {
			return mainWindow.getTitle();
		} else {
			return "";
		}
	}
	
	/**
	 * get the status if the Wrap is true or false
	 */
	public boolean getWrap() {
		return false;
	}

	/**
	 * is this graphical control
	 */
	public boolean isGraphical() {
		return false;
	}
	
	/**
	 * set the auto resize status
	 */
	public void setAutoResize(boolean as) {
		autoResize = as;
		if (mainWindow != null) {
			mainWindow.setAutoResize(as);
			mainWindow.setFixedAutoResizeDim(fixedAutoResizeDim);
		}
	}

	/**
	 * get the auto resize status
	 */
	public boolean getAutoResize() {
		return autoResize;
	}
	/**
	 * set the lines maximum allowed
	 */
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}
	
	/**
	 * set the columns maximum allowed
	 */
	public void setMaxSize(int maxSize) {
		this.maxColumns = maxSize;
	}
	
	/**
	 * set the minimum number of lines
	 */
	public void setMinLines(int minLines) {
		this.minLines = minLines;
	}
	/**
	 * set the minimum columns of the window
	 */
	public void setMinSize(int minSize) {
		this.minColumns = minSize;
	}
	/**
	 * set the popup area
	 */
	public void setPopupArea() {
		
	}

	/**
	 * set the resizable style of the window
	 */
	public void setResizable(boolean r) {
		resizable = r;
		if (mainWindow != null) {
			mainWindow.setResizable(r);
		}
	}
	/**
	 * get the resizable style of the window
	 */
	public boolean getResizable() {
		return resizable;
	}
	
	/**
	 * set the scroll for the window
	 */
	public void setScroll(boolean s) {
		
	}
	/**
	 * set the visibility of the window
	 */
	public void setVisible(boolean b) {
		if(mainWindow == null) {
			return;
		}
		// A window that is shown again ignores its next activation, like a new one.
		if (b && !visible) {
		    firstActivation = true;
		}
		visible = b;
		mainWindow.setVisible(b);
		// se la finestra parent e' iconificata anche la child deve esserlo.
		if (b && parent != null && parent.getMainWindow() != null &&
			parent.getMainWindow().getWindow() != null &&
			parent.getMainWindow().getWindow() instanceof Frame &&
			((Frame)parent.getMainWindow().getWindow()).getExtendedState() == Frame.ICONIFIED &&
			mainWindow.getWindow() != null && mainWindow.getWindow() instanceof Frame) {
			((Frame)mainWindow.getWindow()).setExtendedState(Frame.ICONIFIED);
		}
	}

	/**
	 * set the window with system menu
	 */
	public void setWithSystemMenu(boolean b) {
		withSystemMenu = b;
	}
	
	public void setCellHeight(float ch) {
		if (ch >= 1F) {
			this.cellHeight = ch;
		}
	}

	public void setCellWidth(float cw) {
		if (cw >= 1F) {
			this.cellWidth = cw;
		}
	}

	public void setCellWidth(String fontName, int fontStyle, int fontSize) {
		// Unlike setCellWidth(float), this stores the width even when it is below 1.
		this.cellWidth = new AwtFontCmp(gf, fontName, fontStyle, fontSize, false).getWidth();
	}

	public void setCellHeight(String fontName, int fontStyle, int fontSize) {
		this.cellHeight = new AwtFontCmp(gf, fontName, fontStyle, fontSize, false).getHeight();
	}
	public java.awt.Rectangle getMainBounds() {
		java.awt.Rectangle Return;
		if(mainWindow != null) {
			Return = mainWindow.getBounds();
		} else {
			Return= new java.awt.Rectangle(0,0,0,0);
		}
		return Return;
	}

	/**
	 * Return the palette index used for the background of this window
	 */
	public int getBackgroundIdx() {
		return backgroundIndex;
	}

	/**
	 * set the palette index to use as the background of this window
	 */
	public void setBackgroundIdx(int idx) {
		setBackgroundIdx(idx, false);
	}
	/**
	 * set the palette index to use as the background of this window or his terminal
	 */
	public void setBackgroundIdx(int idx, boolean issubwin) {
		if(mainWindow != null) {
			Color newC = gf.getRemotePalette().getDefaultColor(idx);
			if(newC!=null) {
				this.backgroundIndex = idx;
				if (issubwin == false) {
					mainWindow.setBackground(newC);
					mainWindow.getPanel().setBackground(newC);
				} else {
					// it is the backcolor of the text
					Terminal charTerminal = mainWindow.getCharTerminal();
					// The subwindow path assumes the window has a char terminal.
					charTerminal.setBackColor(newC);
				}
			}
		}
	}

	/**
	 * set the palette index to use as the foreground of this window
	 */
	public void setForegroundIdx(int idx) {
		setForegroundIdx(idx, false);
	}

	/**
	 * set the palette index to use as the foreground of this window or his terminal
	 */
	public void setForegroundIdx(int idx, boolean issubwin) {
		if(mainWindow != null) {
			Color newC = gf.getRemotePalette().getDefaultColor(idx);
			if(newC!=null) {
				this.foregroundIndex = idx;
				if (issubwin == false) {
					mainWindow.setForeground(newC);
					mainWindow.getPanel().setForeground(newC);
				} else {
					// it is the forecolor of the text
					Terminal charTerminal = mainWindow.getCharTerminal();
					charTerminal.setForeColor(newC);
				}
			}
		}
	}

	/**
	 * get the palette index used for the foreground of this window
	 */
	public int getForegroundIdx() {
		return foregroundIndex;
	}

	/**
	 * set screen size to the specified number of columns
	 */
	public void setScreenSize(int size) {
		if(mainWindow != null) {
			Terminal ct = mainWindow.getCharTerminal();
			ct.changeWidth(size);
			java.awt.Dimension s = ct.getPreferredSize();
			mainWindow.setInitD(s.width, s.height);
		}
	}

	/**
	 * enable this window. 
	 * disable window during ACCEPT when the window disable
	 */
	public void setEnabled(boolean b) {
		if (mainWindow != null) {
			mainWindow.setEnabled(b);
		}
	}
	
	/**
	 * wrapper; it is called by debugger
	 */
	public void debugSetEnabled(boolean b) {
		if (mainWindow != null) {
			mainWindow.debugSetEnabled(b);
		}
	}

	/**
	 * is this window enabled 
	 */
	public boolean isEnabled() {
		if (mainWindow != null) {
			return mainWindow.isEnabled();
		} else {
			return false;
		}
	}
	
    public void setMouseFlags(int mf) {
        mouseFlags = mf;
    }

	public int getMouseFlags() {
        return mouseFlags;
    }

	public void unsetStyle(int s) {

	}
	public void setStyle(int s) {
	    // Only style 157 is handled; it makes windowClosing ignore the close request.
	    if(s == 157) { // no close style
	        noCloseStyle = true;
	    }
	}

	public void setTitleBar(boolean b) {
		if (mainWindow != null) {
			mainWindow.setTitleBar(b);
		}
	}
	public void setAction(float cv) {
		switch ((int)cv) {
			default:
				return;
		}
	}
	public void startTimer(long hSeconds) {
		beforetimehs = hSeconds;
		// Any running timer is interrupted before a new one replaces it, so only one timer fires
		// per accept.
		if(pTimer != null && !pTimer.isInterrupted()) {
			pTimer.interrupt();
		}
		pTimer = new PicobolTimer(hSeconds);
		pTimer.start();
	}
	/**
	 * stop timer only if not repeat internal option is active
	 */
	public void stopTimer() {
		stopTimer(false);
	}
	/**
	 * stop timer. If force is true do it, otherwise stop it only if not repeat before flag is active
	 */
	public void stopTimer(boolean force) {
		// With repeat active, a keystroke restarts the period and only a forced stop ends the
		// timer; without repeat, a keystroke or a forced stop interrupts it.
		if (pTimer != null && !pTimer.isInterrupted()) {
			if (acceptbeforetimerepeat) {
				if (force) {
					pTimer.interrupt();
					pTimer = null;
				} else {
					pTimer.restart();
				}
			} else if (pTimer != null) {
				// no repeat: interrupt, forced or not
				pTimer.interrupt();
			}
		}
	}

	public void setIcon(int id) {
		Object lim = gf.getClient().getId(id);
		if(lim instanceof LocalImage) {
			if(mainWindow != null) {
				mainWindow.setIcon(((LocalImage)lim).getImage());
			}
		}		
	}
	public void setActiveAccept(boolean a) {
		if (mainWindow == null) {
			return;
		}
		mainWindow.setActiveAccept(a);
		if(!a) {
			stopTimer(true);
			beforetimehs = -1;
		}
		// The resize listener is installed once, on the first active accept, and stays for the
		// life of the window.
		if (a && resizeListener == null && mainWindow.getWindow() != null) {
		    resizeListener = new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					// a window of MIN-/MAX-LINES/SIZE is kept within them, resizable or not
					if (resizable || autoResize || minColumns + minLines + maxColumns + maxLines > 0) {
						boolean wrongSize = false;
						// the panel laid out at the frame's size now (not one it had before); when the
						// X server gives the frame other sizes meanwhile, their own events follow
						Window f = mainWindow.getWindow();
						java.awt.Dimension fs = f.getSize();
						f.invalidate();
						f.validate();
						BorderedScrollPane src = mainWindow.getPanelScroll();
						java.awt.Dimension size = src.getSize();
						if (!fs.equals(f.getSize()) || size.width > fs.width || size.height > fs.height)
							return;
						Insets insets = src.getInsets();
						int maxWidth,minWidth,maxHeight,minHeight;
						// With fixed dimensions under auto-resize, the window may not grow past
						// the size set by setSize, and there is no minimum.
						if (autoResize && fixedAutoResizeDim) {
							minWidth = 0;
							minHeight = 0;
							maxWidth = width;
							maxHeight = height;
						} else {
							maxWidth = (int)(maxColumns*getCellWidth());
							maxHeight = (int)(maxLines*getCellHeight());
							minWidth = (int)(minColumns*getCellWidth());
							minHeight = (int)(minLines*getCellHeight());
						}
						int w = size.width - insets.left - insets.right;
						int h = size.height - insets.bottom - insets.top;
						// Limits of 0 or less mean no limit on that side.
						if (maxWidth > 0 && w > maxWidth) {
							w = maxWidth;
							wrongSize = true;
						}
						if (minWidth > 0 && w < minWidth) {
							w = minWidth;
							wrongSize = true;
						}
						if (maxHeight > 0 && h > maxHeight) {
							h = maxHeight;
							wrongSize = true;
						}
						if (minHeight > 0 && h < minHeight) {
							h = minHeight;
							wrongSize = true;
						}
						// An out-of-range size is pushed back to the clamped size (the frame by as
						// much as its panel) and nothing is reported to the server.
						if (wrongSize) {
							// Set the previous size of the window
							if (mainWindow != null) {
								java.awt.Dimension d = mainWindow.getPanel().getOrigSize();
								f.setSize(fs.width + w - (size.width - insets.left - insets.right),
										fs.height + h - (size.height - insets.bottom - insets.top));
								if (autoResize && !fixedAutoResizeDim) {
									mainWindow.getPanel().setInitD(d.width,d.height);
								}
							}
							return;
						}
						if (w == width && h == height || !resizable && !autoResize) {
							return;
						}

						if (hasLayout && mainWindow != null && mainWindow.getPanel() != null) {
							mainWindow.getPanel().setInitD(w, h);
							mainWindow.getPanel().getLayout().layoutContainer(mainWindow.getPanel());
						}
						if (!autoResize) {
							width = w;
							height = h;
							// The new size is sent in hundredths of a cell; 300 pixels high with
							// 15-pixel cells gives 2000.
							short ed1 = (short)((height/getCellHeight())*100);
							int ed2 = (width/getCellWidth())*100;
							RemoteRecordAccept rra = new RemoteRecordAccept(6,
																			96,
																			4114,
																			ed1,ed2,true,true,true);
							try {
								events_fireevent(rra);
							} catch(IOException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			};
			if(mainWindow != null && 
			   mainWindow.getWindow() != null) {
				mainWindow.getWindow().addComponentListener(resizeListener);
			}
		}
		if(a) {
			fillMouseInfo();
			mouseInfo.setLeftDown(false);
			mouseInfo.setMiddleDown(false);
			mouseInfo.setRightDown(false);
		}
	}
	public boolean isActiveAccept() {
		if(mainWindow != null) {
			return mainWindow.isActiveAccept();
		} else {
			return false;
		}
	}

	/**
	 * Set the erase parameters
	 * @param bgColor The background color
	 */
	public void erase(int flg, int col, int line, Color bgColor) {
		if (mainWindow != null) {
			mainWindow.erase(flg,col,line,bgColor);
		}
	}
	public void display(String str, boolean eol) {
		if (mainWindow != null) {
			mainWindow.display(str,eol);
		}
	}

	/**
	 * Set the location of this window. 
	 * If a parent window is referenced by pwl and the screen position was not changed,
	 * the coordinates are converted relative to the parent window.  
	 * @param x column coordinate
	 * @param y line coordinate
	 * @param pwl the location parameters
	 */
	private void setLocation(int x, int y, ParamElementWindowLocation pwl) {
		int l = INVALID_COOR;
		int c = INVALID_COOR;
		
		// A missing coordinate is taken from the window's current position.
		if (x != INVALID_COOR && y != INVALID_COOR) {
			c = x;
			l = y;
		} else {
			java.awt.Rectangle myBounds = getMainBounds();
			if (x == INVALID_COOR) {
				c = myBounds.x;
			} else {
				c = x;
			}
			if (y == INVALID_COOR) {
				l = myBounds.y; 
			} else {
				l = y;
			}
		}
		
		// Coordinates are relative to the parent's content area, below its insets and toolbars,
		// unless a screen position was given.
		if (pwl.changescreenlc == false &&
		    pwl.parentid != -1) {
			RemoteDisplayWindow rw = (RemoteDisplayWindow)gf.getClient().getId(pwl.parentid);
			// Assumes parentid resolves to a live window.
			java.awt.Rectangle rwBounds = rw.getMainBounds();
			Insets is = rw.getInsets();
			setLocation(rwBounds.x + c + is.left,(int)(rwBounds.y + l + is.top + pwl.toolbarsheight));
		} else {
			setLocation(c,l);
		}
	}

	/**
	 * Position the window in the center of its parent window, if any
	 * @param pwl the location parameters
	 */
	private void setDefaultLocation(ParamElementWindowLocation pwl) {
		if (pwl.parentid != -1) {
			setDefaultLocation(pwl.parentid);
			java.awt.Rectangle mainBounds = getMainBounds();
			// Records the centered position so a later hide and display keeps it.
			pwl.screenline = mainBounds.y;
			pwl.screencolumn = mainBounds.x;
		}
	}
	
	/**
	 * Set the location of this window from the location parameters.
	 * @param pwl the location parameters
	 */
	public void paramsetLocation(ParamElementWindowLocation pwl) {

		// Initialize as invalid
		float l = INVALID_COOR;
		float c = INVALID_COOR;
		
		//parto dando priorita' al setscreenposition ...
		if (pwl.changescreenlc) {
			l = pwl.screenline;
			c = pwl.screencolumn;
		}
		
		if (l == INVALID_COOR && c == INVALID_COOR) {

			// inizializzo con la getAt
			l = pwl.getatline;
			c = pwl.getatcolumn;

			// controllo che non siano entrambe a INVALID_COOR
			if (l != INVALID_COOR || c != INVALID_COOR) {
				if (l != INVALID_COOR) {
					// scalo di -1f
					l = l - 1f;
					if (parent!=null && pwl.firstdisplay) {
						l = l * (float)parent.getCellHeight();
					} else {
						l = l * (float)getCellHeight();
					}
				}
				if (c != INVALID_COOR) {
					// scalo di -1f
					c = c - 1f;
					if (parent!=null && pwl.firstdisplay) {
						c = c * (float)parent.getCellWidth();
					} else {
						c = c * (float)getCellWidth();
					}
				}
			}
		}
		
		if (l == INVALID_COOR && c == INVALID_COOR) {
			// imposto la default location unicamente se la mainWindow e' stata da poco creata
			// altrimenti se e' un 'hide/display' vale il posizionamento da setscreenposition !
			if (pwl.firstdisplay && pwl.screenline == INVALID_COOR && pwl.screencolumn == INVALID_COOR) {
				setDefaultLocation(pwl);
			}
		} else {
			setLocation((int)(c+pwl.add_sub_columns), (int)(l+pwl.add_sub_lines), pwl);
		}
	}

	public int[] componentgetControlSamePosition(RemoteBaseGUIControl rbgc) {
		if (mainWindow == null || mainWindow.getPanel() == null) {
			return null;
		} else {
			return getControlSamePosition(rbgc,mainWindow.getPanel());
		}
	}
	
	public int[] componentsetErase(int flgerase,int col,int row,Color bgColor, int[] fieldsid) {
		if(mainWindow==null || mainWindow.getPanel()==null) {
			return null;
		} else {			
			return setErase(mainWindow.getPanel(),flgerase,col,row,bgColor,fieldsid);
		}
	}	

	/**
	 * repaint the char terminal of this window
	 */
	protected void repaintTerminal(Component cc) {
		super.repaintTerminal(mainWindow.getCharTerminal());
	}
	

	public int[] componentsetEraseArea(int[] limit) {
		if(mainWindow != null && mainWindow.getPanel() != null &&
		   mainWindow.getCharTerminal() != null && 
		   mainWindow.getCharTerminal().getTerminalModel() != null) {
			mainWindow.getCharTerminal().getTerminalModel().clrarea(limit[1],limit[2],limit[3],limit[4]);
			mainWindow.getCharTerminal().repaint(500L);
			return setEraseArea(mainWindow.getPanel(),limit);
		} else {
			return null;
		}
	}

	public String acceptFromScreen(int line, int col, int size) {
		if (mainWindow != null && mainWindow.getCharTerminal() != null) {
			return mainWindow.getCharTerminal().acceptFromScreen(line,col,size);
		} else {
			return "";
		}
	}
	
	public String attrFromScreen(int line, int col,int size) {
		if (mainWindow != null && mainWindow.getCharTerminal() != null) {
			return mainWindow.getCharTerminal().attrFromScreen(line,col,size);
		} else {
			return "";
		}		
	}

	public void writeToScreen(int line, int col, int size, String chr, String atr) {
		if (mainWindow != null && mainWindow.getCharTerminal() != null) {
			mainWindow.getCharTerminal().writeToScreen(line,col,size,chr,atr);
		}		
	}

	/** SCROLL: the lines of the character screen move up (flg 0) or down (flg 1) by line lines. */
	public void componentsetScroll(int flg, int col, int line) {
		if (mainWindow != null && mainWindow.getCharTerminal() != null) {
			mainWindow.getCharTerminal().getTerminalModel().scroll(flg == 1, col - 1, line);
			mainWindow.getCharTerminal().repaint();
		}
	}
	
	/**
	 * Remove from the child vector the 'dead' child
	 */
	public void remove(Integer srvheadid) {
		if(childGraphics!=null && childGraphics.contains(srvheadid)) {
			synchronized (childGraphics) {
				childGraphics.remove(srvheadid);
			}
		}
	}
	
	/**
	 * Called before accept control. 
	 * Set cursor on focus control and start the timer ...
	 */
	public void enableKeyboard() {
		if (focusOwner != null) {
			RemoteBaseGUIControl rbgc = (RemoteBaseGUIControl)focusOwner;
			rbgc.setCursorValue(this);
		}		
		if(mainWindow != null) {
			KeyboardBuffer.enable(mainWindow.getWindow());
		}
		// ripristina l'handler del timer se previsto
		if (acceptbeforetimerepeat && pTimer == null && beforetimehs > 0) {
			startTimer(beforetimehs);
		}
	}

	/**
	 * donot translate mouse and keyboard events
	 */
	public void disableKeyboard() {
		if(mainWindow != null) {
			KeyboardBuffer.disable(mainWindow.getWindow(),waitCursorDelay);
		}
	}

	/** 
	 * set the layout manager
	 */
	public void setLayoutManager(String type, String defaults) {
		if (mainWindow == null || mainWindow.getPanel() == null) {
			return;
		}
		VelteraLayout layout = null;
		if (type.equalsIgnoreCase("LM-RESIZE")) {
			layout = new ResizeLayout(mainWindow.getPanel());
		} else if (type.equalsIgnoreCase("LM-SCALE")) {
			layout = new ScaleLayout(mainWindow.getPanel(), defaults);
		}
		if (layout != null) {
			hasLayout = true;
			mainWindow.getPanel().setLayout(layout);
		}
	}
	/** 
	 * unset the layout manager
	 */
	public void unsetLayoutManager() {
		hasLayout = false;
		if(mainWindow != null && mainWindow.getPanel() != null) {
			mainWindow.getPanel().setLayout(null);
		}
	}
	/** 
	 * gets the layout manager
	 */
	public LayoutManager getLayout() {
		if(mainWindow != null) {
			return mainWindow.getPanel().getLayout();
		} else {
			return null;
		}
	}
	public MouseInfo getMouseStatus() {
		if (isActiveAccept() && mainWindow != null) fillMouseInfo();
		return mouseInfo;
	}

	private void fillMouseInfo() {
		Container mainPanel = mainWindow.getPanel();
		java.awt.Dimension panelSize = mainPanel.getSize();
		int lastX = KeyboardBuffer.getLastCursorX();
		int lastY = KeyboardBuffer.getLastCursorY();
		Component lastSrc = KeyboardBuffer.getLastMouseEventSource();
		boolean ok = false;
		// Coordinates are used only if the last mouse event came from this panel or one of its
		// children and lies inside the panel.
		if (lastSrc != null) {
			Component c = lastSrc;
			while (c != null && !ok) {
				if (c == mainPanel) {
					ok = true;
				}
				c = c.getParent();
			}
		}
		if (ok && 
		    lastX >= 0 && lastX < panelSize.width &&
		    lastY >= 0 && lastY < panelSize.height) {
				mouseInfo.setColPx(lastX);
				mouseInfo.setRowPx(lastY);
				// Reports the position in hundredths of a cell, counted from 1: x=20 with 8-pixel
				// cells gives 20*100/8+100 = 350.
				mouseInfo.setColHundredths(lastX*100 / getCellWidth() + 100);
				mouseInfo.setRowHundredths(lastY*100 / getCellHeight() + 100);
				mouseInfo.setLeftDown(KeyboardBuffer.isLeftButtonDown());
				mouseInfo.setMiddleDown(KeyboardBuffer.isMiddleButtonDown());
				mouseInfo.setRightDown(KeyboardBuffer.isRightButtonDown());
		} else {
				mouseInfo.setColPx(0);
				mouseInfo.setRowPx(0);
				mouseInfo.setColHundredths(0);
				mouseInfo.setRowHundredths(0);
				mouseInfo.setLeftDown(false);
				mouseInfo.setMiddleDown(false);
				mouseInfo.setRightDown(false);
		}
	}

	public void destroyChild(Vector destroyvect) {
		boolean dorepaint = destroyvect != null && destroyvect.size() > 0; 
		super.destroyChild(destroyvect);
		if(dorepaint && mainWindow != null && mainWindow.getPanel() != null) {
			mainWindow.getPanel().repaint();
		}
	}
	
	public int getLastFocusOwnerID() {
		if (previousFocusOwner != null) {
			return ((RemoteBaseGUIControl)previousFocusOwner).getServerId();
		} else {
			return 0;
		}
	}
	
    protected int events_fireevent(RemoteRecordAccept rra) throws IOException {
        // Every event sent to the server passes through here, so the locally focused control is
        // attached to it first.
        putNewLocalControlFocused(rra);
        return events.fireevent(rra);
    }

	public java.awt.Dimension getCharDim() {
		if (mainWindow != null && mainWindow.getCharTerminal() != null) {
            return mainWindow.getCharTerminal().getCharDim();
        } else {
            return new java.awt.Dimension(0, 0);
        }
	}
	
	public void removeChildSubWindow(RemoteSubWindow rsw) {
		if (childSubWindow != null && childSubWindow.contains(rsw)) {
			childSubWindow.remove(rsw);
		}
	}
	
	public boolean getUpdownLikePrevnext() {	
		return updown_like_prevnext;
	}
}
