package com.veltera.gui.client.swing;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.Events;
import com.veltera.gui.ParamElementInt;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.LocalFontCmp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A window of the program drawn by the Swing client. Its controls are placed by cells: a cell is
 * as wide as a digit and as high as a line of the window's font. The program's commands come
 * through RemoteContainerImpl; batches (sendParams) create controls, set their properties and
 * start and end an ACCEPT. Events go back to the program through the window's Events. In the
 * program's own JVM the window is its own RemoteContainer, the controls addressed by handle.
 */
public abstract class RemoteBaseGUIWindow extends BaseRemoteObject implements RemoteContainer {
	private static final long serialVersionUID = 1L;

	protected final GuiFactoryImpl gf;
	protected final Events events;
	/** The id the client registered the window under. */
	protected int clientId;
	/** The panel the controls lie on. */
	protected final JPanel panel = new JPanel(null);
	/** The controls by the program's handle, in the order they were displayed. */
	protected final Map<Integer, RemoteBaseGUIControl> controls = new LinkedHashMap<Integer, RemoteBaseGUIControl>();
	protected float cellWidth;
	protected float cellHeight;
	protected float cols = 80;
	protected float lines = 24;
	private String title = "";
	private boolean enabled = true;
	private volatile boolean accepting;
	private int lastFocusOwnerID;
	private Timer timer;
	private final Map<String, String> windowProperties = new java.util.HashMap<String, String>();
	private String dockInfo;
	/** The radio button groups of the window by group id. */
	private final java.util.Hashtable<Integer, RadioButtonGroup> radioButtonGroups = new java.util.Hashtable<Integer, RadioButtonGroup>();
	/** The controls by their mnemonic key (lower case). */
	private final Map<Character, RemoteBaseGUIControl> mnemonics = new java.util.HashMap<Character, RemoteBaseGUIControl>();

	protected RemoteBaseGUIWindow(GuiFactoryImpl gf, Events events) {
		this.gf = gf;
		this.events = events;
		setCellFont(panel.getFont() != null ? panel.getFont() : new Font(Font.DIALOG, Font.PLAIN, 12));
	}

	/** The Swing window the panel is in. */
	public abstract Window getWindow();

	// Running on Swing's thread

	static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			throw new RuntimeException(t);
		}
	}

	static <T> T onEdt(final Callable<T> c) {
		final Object[] r = new Object[1];
		onEdt(new Runnable() {
			public void run() {
				try {
					r[0] = c.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	public GuiFactoryImpl getGuiFactory() {
		return gf;
	}

	public Events getEvents() {
		return events;
	}

	public int getId() {
		return clientId;
	}

	public void setId(int id) {
		clientId = id;
	}

	public JPanel getPanel() {
		return panel;
	}

	/** Sends an event of the window or of one of its controls to the program. */
	void fireEvent(int srvid, RemoteRecordAccept r) {
		try {
			events.controlfireevent(srvid, r);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	/**
	 * A key pressed in the control srvid (0: the window) that ends the ACCEPT, as AWT's virtual
	 * keyboard maps it: Enter (13), Escape (27), F1-F12 (1-12).
	 */
	void acceptKey(int srvid, java.awt.event.KeyEvent e) {
		int k = e.getKeyCode();
		if (accepting && k == java.awt.event.KeyEvent.VK_ENTER)
			fireEvent(srvid, new RemoteRecordAccept(3, 13, 0, true, false, false));
		else if (accepting && (k == java.awt.event.KeyEvent.VK_ESCAPE
				|| k >= java.awt.event.KeyEvent.VK_F1 && k <= java.awt.event.KeyEvent.VK_F12))
			fireEvent(srvid, new RemoteRecordAccept(4, k == java.awt.event.KeyEvent.VK_ESCAPE ? 27
					: k - java.awt.event.KeyEvent.VK_F1 + 1, 0, false, true, false));
	}

	/** Sends an event of a control to the program; what the program returns comes back. */
	public int controlfireevent(RemoteBaseGUIControl c, RemoteRecordAccept r) throws IOException {
		return events.controlfireevent(c.getServerId(), r);
	}

	public boolean isInitialized() {
		return true;
	}

	public java.util.Hashtable<Integer, RadioButtonGroup> getRadioButtonGroupList() {
		return radioButtonGroups;
	}

	/** Alt and the key ch go to the control c. */
	public void addMnemonic(char ch, RemoteBaseGUIControl c) {
		mnemonics.put(Character.valueOf(Character.toLowerCase(ch)), c);
	}

	public void removeMnemonic(RemoteBaseGUIControl c) {
		mnemonics.values().remove(c);
	}

	/** The control of the mnemonic key ch, null for none. */
	public RemoteBaseGUIControl getMnemonicControl(char ch) {
		return mnemonics.get(Character.valueOf(Character.toLowerCase(ch)));
	}

	/** The control that has the focus, null for none. */
	public RemoteBaseGUIControl getFocusOwner() {
		java.awt.Component f = getWindow() != null ? getWindow().getFocusOwner() : null;
		for (RemoteBaseGUIControl c : controls.values())
			if (f != null && c.getGUIComponent() != null
					&& SwingUtilities.isDescendingFrom(f, c.getGUIComponent()))
				return c;
		return null;
	}

	/** A control filled while hidden (mass update) is shown once it is done. */
	public void showVisible(RemoteBaseGUIControl c) {
		c.setVisible(true);
	}

	public boolean isAccepting() {
		return accepting;
	}

	// Controls

	public RemoteBaseGUIControl getBGC(int srvid) {
		synchronized (controls) {
			return controls.get(Integer.valueOf(srvid));
		}
	}

	/** The client id of a control known by the program's handle, -1 when there is none. */
	public int getClientId(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getServerId() : -1;
	}

	/** A control made by newControl lies on this window (known to the client by its id). */
	protected RemoteBaseGUIControl newControlOf(int type) {
		RemoteBaseGUIControl c = newControl(type);
		if (c != null)
			c.setParentWindow(clientId);
		return c;
	}

	/** The control of the given type, made for this window. */
	protected RemoteBaseGUIControl newControl(int type) {
		switch (type) {
		case ControlTypeNumbers.LABEL:
			return new RemoteLabel(gf, this);
		case ControlTypeNumbers.ENTRY_FIELD:
			return new RemoteEntryField(gf, this);
		case ControlTypeNumbers.PUSH_BUTTON:
			return new RemotePushButton(gf, this);
		case ControlTypeNumbers.CHECK_BOX:
			return new RemoteCheckBox(gf, this);
		case ControlTypeNumbers.RADIO_BUTTON:
			return new RemoteRadioButton(gf);
		case ControlTypeNumbers.SCROLL_BAR:
			return new RemoteScrollBar(gf, this);
		case ControlTypeNumbers.LIST_BOX:
			return new RemoteListBox(gf, this);
		case ControlTypeNumbers.COMBO_BOX:
			return new RemoteComboBox(gf, this);
		case ControlTypeNumbers.FRAME:
			return new RemoteFrame(gf, this);
		case ControlTypeNumbers.TAB:
			return new RemoteTab(gf, this);
		case ControlTypeNumbers.BAR:
			return new RemoteBar(gf, this);
		case ControlTypeNumbers.GRID:
			return new RemoteGrid(gf, this);
		case ControlTypeNumbers.BITMAP:
			return new RemoteBitmap(gf, this);
		case ControlTypeNumbers.TREE_VIEW:
			return new RemoteTreeView(gf);
		case ControlTypeNumbers.WEB_BROWSER:
			return new RemoteWebBrowser(gf);
		case ControlTypeNumbers.STATUS_BAR:
			return new RemoteStatusBar(gf, this);
		case ControlTypeNumbers.TERMINAL_ACCEPT:
			return new RemoteTerminalAccept(gf, this);
		case ControlTypeNumbers.TERMINAL_DISPLAY:
			return new RemoteTerminalDisplay(gf, this);
		case ControlTypeNumbers.JAVA_BEAN:
			return new RemoteJavaBean(gf, this);
		case ControlTypeNumbers.SLIDER:
			return new RemoteSlider(gf, this);
		case ControlTypeNumbers.DATE_ENTRY:
			return new RemoteDateEntry(gf, this);
		case ControlTypeNumbers.SCROLL_PANE:
			return new RemoteScrollPaneOrig(gf, this);
		case ControlTypeNumbers.CHIPS_BOX:
			return new RemoteChipsBox(gf);
		case ControlTypeNumbers.SPLIT_PANE:
			return new RemoteSplitPane(gf, this);
		default:
			return null;
		}
	}

	/** A control is ready: its component is made now, if it was not before. */
	public void initializecontrolnoSW(RemoteBaseGUIControl c) {
		c.initialize();
	}

	/**
	 * A batch of commands of the program: controls with their properties, the start and the end
	 * of an ACCEPT, controls destroyed.
	 */
	public ParamVector sendParams(final ParamVector pv) {
		onEdt(new Runnable() {
			public void run() {
				RemoteBaseGUIControl cur = null;
				for (ParamVElement pe : pv) {
					switch (pe.getType()) {
					case ParamsValues.CONTROL: {
						ParamElementIntInt p = (ParamElementIntInt) pe;
						cur = newControlOf(p.getValuePar1());
						if (cur != null)
							cur.setServerId(p.getValueInt());
						break;
					}
					case ParamsValues.END_CONTROL:
						if (cur != null) {
							cur.initialize();
							add(cur.getServerId(), cur);
						}
						cur = null;
						break;
					case ParamsValues.ACCEPT:
						startAccept(((ParamElementInt) pe).getValueInt());
						break;
					case ParamsValues.END_ACCEPT:
						endAccept();
						break;
					case ParamsValues.DESTROY_CONTROL:
						remove(((ParamElementIntInt) pe).getValueInt());
						break;
					default:
						if (pe instanceof com.veltera.gui.ParamElementVectorToolB) {
							// the commands of a tool bar of the window, for the tool bar
							com.veltera.gui.ParamElementVectorToolB tp = (com.veltera.gui.ParamElementVectorToolB) pe;
							Object tb = gf.getClient().getId(tp.getObjectId());
							if (tb instanceof RemoteDisplayToolBar && tb != RemoteBaseGUIWindow.this)
								((RemoteDisplayToolBar) tb).sendParams(tp.getParams());
						} else if (pe instanceof com.veltera.gui.ParamElementWindowLocation)
							paramsetLocation((com.veltera.gui.ParamElementWindowLocation) pe);
						else if (cur != null && pe instanceof ParamElementString)
							cur.setProp(Integer.valueOf(pe.getType()),
									((ParamElementString) pe).getValueString(), -1);
						else if (cur == null && pe.getType() == ParamsValues.getParamValue("POP-UP"))
							setPopupMenu(Integer.parseInt(((ParamElementString) pe).getValueString()));
					}
				}
			}
		});
		return null;
	}

	/** Puts a control on the window (rc null: the control is known already). */
	public void add(int srvid, RemoteBaseGUIControl rc) {
		if (rc == null)
			rc = getBGC(srvid);
		if (rc == null)
			return;
		synchronized (controls) {
			controls.put(Integer.valueOf(srvid), rc);
		}
		JComponent c = rc.getGUIComponent();
		if (c != null && c.getParent() != panel) {
			// frames lie behind the controls, which are drawn over them
			int at = -1;
			if (!(rc instanceof RemoteFrame))
				for (int i = 0; i < panel.getComponentCount() && at < 0; i++)
					if (panel.getComponent(i) instanceof PicobolFrame)
						at = i;
			panel.add(c, at);
			if (charTerminal != null)
				panel.setComponentZOrder(charTerminal, panel.getComponentCount() - 1);
			rc.place();
			panel.revalidate();
			panel.repaint();
		}
	}

	public void remove(int srvid) {
		RemoteBaseGUIControl rc;
		synchronized (controls) {
			rc = controls.remove(Integer.valueOf(srvid));
		}
		if (rc != null) {
			if (rc.getGUIComponent() != null)
				panel.remove(rc.getGUIComponent());
			removeMnemonic(rc);
			rc.destroy();
			panel.repaint();
		}
	}

	private void startAccept(int focusId) {
		accepting = true;
		RemoteBaseGUIControl focus = getBGC(focusId);
		for (RemoteBaseGUIControl c : controls.values())
			// a field of the character screen not in this ACCEPT (not enabled) stays as shown
			if (c.enabled || !(c instanceof RemoteTerminalAccept))
				c.setActiveAccept(true);
		if (focus instanceof RemoteTerminalAccept)
			setTerminalField((RemoteTerminalAccept) focus);
		java.awt.Component c = focus != null ? focus.getGUIComponent() : null;
		if (c != null && !c.isEnabled()) {
			// a disabled field takes no focus: the enabled one Tab goes to from it does
			java.awt.Container r = c.getFocusCycleRootAncestor();
			c = r != null ? r.getFocusTraversalPolicy().getComponentAfter(r, c) : null;
		}
		if (c != null) {
			lastFocusOwnerID = focusId;
			c.requestFocusInWindow();
		} else
			// no enabled field: the character screen takes Enter and Escape
			getCharTerminal().requestFocusInWindow();
		// keys typed ahead go to the field that has the focus then; the mouse is followed from
		// here on (W$MOUSE)
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				com.veltera.gui.client.KeyboardBuffer.enable(getWindow());
			}
		});
	}

	private void endAccept() {
		accepting = false;
		for (RemoteBaseGUIControl c : controls.values())
			c.setActiveAccept(false);
	}

	// Cells

	protected void setCellFont(Font f) {
		FontMetrics fm = panel.getFontMetrics(f);
		cellWidth = fm.charWidth('0');
		cellHeight = fm.getHeight() + 4;
	}

	public float getCellWidth() {
		return cellWidth;
	}

	public float getCellHeight() {
		return cellHeight;
	}

	public void setCellWidth(float cw) {
		cellWidth = cw;
	}

	public void setCellHeight(float ch) {
		cellHeight = ch;
	}

	public void setCellWidth(int w) {
		cellWidth = w;
	}

	public void setCellHeight(int h) {
		cellHeight = h;
	}

	// The window

	public void setSize(final float cols, final float lines) {
		this.cols = cols;
		this.lines = lines;
		onEdt(new Runnable() {
			public void run() {
				panel.setPreferredSize(new java.awt.Dimension(Math.round(cols * cellWidth),
						Math.round(lines * cellHeight)));
				// the window shown (validated) keeps the size it had unless told its panel's changed
				panel.invalidate();
				getWindow().pack();
			}
		});
	}

	public void setTitle(final String t) {
		title = t;
		onEdt(new Runnable() {
			public void run() {
				if (getWindow() instanceof java.awt.Frame)
					((java.awt.Frame) getWindow()).setTitle(t);
				else if (getWindow() instanceof java.awt.Dialog)
					((java.awt.Dialog) getWindow()).setTitle(t);
			}
		});
	}

	public String getTitle() {
		return title;
	}

	/** True once the window has been shown: shown again (VISIBLE), it stays where it was. */
	private boolean shown;

	public void setVisible(final boolean b) {
		onEdt(new Runnable() {
			public void run() {
				if (b && !shown)
					getWindow().setLocationRelativeTo(null);
				shown |= b;
				getWindow().setVisible(b);
			}
		});
	}

	public void toFront() {
		onEdt(new Runnable() {
			public void run() {
				getWindow().toFront();
			}
		});
	}

	public void requestFocus() {
		toFront();
	}

	public void destroy() {
		onEdt(new Runnable() {
			public void run() {
				if (timer != null)
					timer.stop();
				for (RemoteBaseGUIControl c : controls.values())
					c.destroy();
				controls.clear();
				getWindow().dispose();
			}
		});
	}

	public void close(int id, boolean forced) {
		Object o = gf.getClient().getId(id);
		if (o instanceof RemoteSubWindow)
			((RemoteSubWindow) o).close(forced);
		else
			remove(id);
	}

	public Rectangle getBounds() {
		return onEdt(new Callable<Rectangle>() {
			public Rectangle call() {
				return getWindow().getBounds();
			}
		});
	}

	public Rectangle getMainBounds() {
		return getBounds();
	}

	/** The screen the window is on: this client knows one. */
	public int getScreenIndex() {
		return 0;
	}

	public Insets getInsets() {
		return getWindow().getInsets();
	}

	public boolean isMainApplicationWindow() {
		return false;
	}

	public void setActiveWindow(boolean b) {
		if (b)
			toFront();
	}

	public void setAutoResize(boolean b) {
	}

	public void setBackgroundIdx(final int idx) {
		onEdt(new Runnable() {
			public void run() {
				Color c = gf.getRemotePalette().getDefaultColor(idx);
				if (c != null)
					panel.setBackground(c);
			}
		});
	}

	public void setForegroundIdx(final int idx) {
		onEdt(new Runnable() {
			public void run() {
				Color c = gf.getRemotePalette().getDefaultColor(idx);
				if (c != null)
					panel.setForeground(c);
			}
		});
	}

	/** The window goes to the middle of the owner window (a client id), or of the screen. */
	public void setDefaultLocation(final int ownerWindowID) {
		final Object o = gf.getClient().getId(ownerWindowID);
		onEdt(new Runnable() {
			public void run() {
				getWindow().setLocationRelativeTo(o instanceof RemoteBaseGUIWindow && o != RemoteBaseGUIWindow.this
						? ((RemoteBaseGUIWindow) o).getWindow() : null);
			}
		});
	}

	/**
	 * The window goes to the screen position given in pixels, or to its LINE and COL (from 1,
	 * in cells of the owner window parentid on the first display, from the owner's cells'
	 * origin; of the screen without an owner), or on the first display to the owner's middle.
	 */
	public void paramsetLocation(com.veltera.gui.ParamElementWindowLocation pwl) {
		final float no = -99999;
		Object o = gf.getClient().getId(pwl.parentid);
		RemoteBaseGUIWindow p = pwl.parentid != -1 && o instanceof RemoteBaseGUIWindow && o != this
				&& ((RemoteBaseGUIWindow) o).panel.isShowing() ? (RemoteBaseGUIWindow) o : null;
		float l = pwl.changescreenlc ? pwl.screenline : no;
		float c = pwl.changescreenlc ? pwl.screencolumn : no;
		if (l == no && c == no) {
			RemoteBaseGUIWindow cells = p != null && pwl.firstdisplay ? p : this;
			if (pwl.getatline != no)
				l = (pwl.getatline - 1f) * cells.getCellHeight();
			if (pwl.getatcolumn != no)
				c = (pwl.getatcolumn - 1f) * cells.getCellWidth();
		}
		if (l == no && c == no) {
			if (pwl.firstdisplay && pwl.screenline == no && pwl.screencolumn == no)
				setDefaultLocation(pwl.parentid);
			return;
		}
		// a missing coordinate stays as it is; LINE and COL count from the owner's cells
		java.awt.Point at = getWindow().getLocation();
		int x = c == no ? at.x : (int) (c + pwl.add_sub_columns);
		int y = l == no ? at.y : (int) (l + pwl.add_sub_lines);
		if (!pwl.changescreenlc && p != null) {
			java.awt.Point po = p.panel.getLocationOnScreen();
			x += c == no ? 0 : po.x;
			y += l == no ? 0 : po.y + (int) pwl.toolbarsheight;
		}
		setLocation(x, y);
	}

	public void setFont(int fontId) {
		Object f = gf.getClient().getId(fontId);
		if (f instanceof LocalFontCmp) {
			final Font font = ((LocalFontCmp) f).getFont();
			onEdt(new Runnable() {
				public void run() {
					panel.setFont(font);
					setCellFont(font);
				}
			});
		}
	}

	public void setLocation(final int x, final int y) {
		onEdt(new Runnable() {
			public void run() {
				getWindow().setLocation(x, y);
			}
		});
	}

	/** MIN-LINES, MAX-LINES, MIN-SIZE, MAX-SIZE in cells, 0 for none. */
	private int minLines, maxLines, minSize, maxSize;
	private boolean sizeLimited;

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		setSizeLimits();
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		setSizeLimits();
	}

	public void setMinLines(int minLines) {
		this.minLines = minLines;
		setSizeLimits();
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
		setSizeLimits();
	}

	/** The user sizes the window only as far as its panel stays within the limits. */
	private void setSizeLimits() {
		onEdt(new Runnable() {
			public void run() {
				final Window w = getWindow();
				int dw = w.getWidth() - panel.getWidth(), dh = w.getHeight() - panel.getHeight();
				w.setMinimumSize(new java.awt.Dimension(Math.round(minSize * cellWidth) + dw,
						Math.round(minLines * cellHeight) + dh));
				w.setMaximumSize(new java.awt.Dimension(
						maxSize > 0 ? Math.round(maxSize * cellWidth) + dw : Integer.MAX_VALUE,
						maxLines > 0 ? Math.round(maxLines * cellHeight) + dh : Integer.MAX_VALUE));
				// a window is sized past its maximum or minimum size: it goes back to it
				if (!sizeLimited)
					w.addComponentListener(new java.awt.event.ComponentAdapter() {
						public void componentResized(java.awt.event.ComponentEvent e) {
							java.awt.Dimension m = w.getMaximumSize(), n = w.getMinimumSize();
							if (w.getWidth() > m.width || w.getHeight() > m.height || w.getWidth() < n.width
									|| w.getHeight() < n.height)
								w.setSize(Math.max(n.width, Math.min(w.getWidth(), m.width)),
										Math.max(n.height, Math.min(w.getHeight(), m.height)));
						}
					});
				sizeLimited = true;
			}
		});
	}

	public void setPopupArea() {
	}

	/** The right button on the window opens this pop-up menu (the program's id of it, -1: none). */
	private PopupListener popupListener;

	void setPopupMenu(int menuId) {
		panel.removeMouseListener(popupListener);
		RemoteMenu m = menu(menuId);
		popupListener = m != null ? new PopupListener(this, m) : null;
		panel.addMouseListener(popupListener);
	}

	/** The menu of the program's id (null for none), its events going to this window. */
	RemoteMenu menu(int menuId) {
		RemoteMenu m = null;
		try {
			m = ((MenuManager) gf.getMenuManager()).menu(menuId);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		if (m != null)
			m.setParentWindow(this);
		return m;
	}

	public void setResizable(boolean r) {
	}

	public void setScreenSize(int size) {
	}

	public void setTitlePosition(int t) {
	}

	public void setWithSystemMenu(boolean b) {
	}

	public void setModal(boolean m) {
	}

	public void setTitleBar(boolean b) {
	}

	public void setEnabled(final boolean b) {
		enabled = b;
		onEdt(new Runnable() {
			public void run() {
				getWindow().setEnabled(b);
			}
		});
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** ACTION on the window: 20 minimizes a frame, 21 maximizes it, 22 restores it. */
	public void setAction(float action) {
		final int state = action == 20 ? java.awt.Frame.ICONIFIED
				: action == 21 ? java.awt.Frame.MAXIMIZED_BOTH : action == 22 ? java.awt.Frame.NORMAL : -1;
		onEdt(new Runnable() {
			public void run() {
				if (state >= 0 && getWindow() instanceof java.awt.Frame)
					((java.awt.Frame) getWindow()).setExtendedState(state);
			}
		});
	}

	/** A timer event (record type 19) after the given hundredths of a second. */
	public void startTimer(final long hSeconds) {
		onEdt(new Runnable() {
			public void run() {
				if (timer != null)
					timer.stop();
				timer = new Timer((int) (hSeconds * 10), new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						fireEvent(0, new RemoteRecordAccept(19, 0, 0, false, false, false));
					}
				});
				timer.setRepeats(false);
				timer.start();
			}
		});
	}

	public void stopTimer() {
		if (timer != null)
			timer.stop();
	}

	public void setLabelOffset(int offs) {
	}

	public void setIcon(int imageId) {
	}

	public void setToolTipText(final String ttt) {
		onEdt(new Runnable() {
			public void run() {
				panel.setToolTipText(ttt);
			}
		});
	}

	public void clearFocusOwner() {
	}

	/** DISPLAY of text in the window, at its end. */
	public void display(String str, boolean eol) {
	}

	/** The handle of the control at the pixel (col, row) of the window, 0 for none. */
	public int getControl(int rowpix, int colpix) {
		Component c = panel.getComponentAt(colpix, rowpix);
		for (Map.Entry<Integer, RemoteBaseGUIControl> e : controls.entrySet())
			if (e.getValue().getGUIComponent() == c)
				return e.getKey().intValue();
		return 0;
	}

	/** The character screen of the window: what it shows from line, col (from 1). */
	public String acceptFromScreen(final int line, final int col, final int size) {
		return onEdt(new Callable<String>() {
			public String call() {
				return getCharTerminal().acceptFromScreen(line, col, size);
			}
		});
	}

	public String attrFromScreen(final int line, final int col, final int size) {
		return onEdt(new Callable<String>() {
			public String call() {
				return getCharTerminal().attrFromScreen(line, col, size);
			}
		});
	}

	public void writeToScreen(final int line, final int col, final int size, final String chr,
			final String attr) {
		onEdt(new Runnable() {
			public void run() {
				getCharTerminal().writeToScreen(line, col, size, chr, attr);
			}
		});
	}

	/** The sub-window drawn last and not closed (DISPLAY WINDOW), null for none. */
	com.veltera.gui.client.TerminalSubWindow currentSubWindow;

	/**
	 * SCROLL: the lines of the character screen move up (flg 0) or down (flg 1) by line lines;
	 * those of the current sub-window only, when there is one.
	 */
	public void componentsetScroll(final int flg, final int col, final int line) {
		onEdt(new Runnable() {
			public void run() {
				if (currentSubWindow != null)
					currentSubWindow.scroll(getCharTerminal().getTerminalModel(), flg == 1, col - 1, line);
				else
					getCharTerminal().getTerminalModel().scroll(flg == 1, col - 1, line);
				getCharTerminal().repaint();
			}
		});
	}

	/** The character screen of the window (DISPLAY and ACCEPT at a line and column). */
	private com.veltera.gui.client.Terminal charTerminal;
	/** The field of the character screen that takes the keys, null when none does. */
	private RemoteTerminalAccept terminalField;

	/**
	 * The character screen: made on first use over the whole window, a cell of it a cell of
	 * the window, behind the window's other controls; the keys typed on it go to the field
	 * that takes input.
	 */
	public com.veltera.gui.client.Terminal getCharTerminal() {
		if (charTerminal == null) {
			final com.veltera.gui.client.Terminal t = new com.veltera.gui.client.Terminal(gf);
			t.setFont(new Font(Font.MONOSPACED, Font.PLAIN, panel.getFont() != null
					? panel.getFont().getSize() : 12));
			t.init(cols, lines, null, Math.round(cols * cellWidth), Math.round(lines * cellHeight));
			t.setFocusable(true);
			t.setFocusTraversalKeysEnabled(false);
			t.addKeyListener(new java.awt.event.KeyListener() {
				public void keyTyped(java.awt.event.KeyEvent e) {
					pass(e);
				}

				public void keyPressed(java.awt.event.KeyEvent e) {
					pass(e);
				}

				public void keyReleased(java.awt.event.KeyEvent e) {
				}

				private void pass(java.awt.event.KeyEvent e) {
					RemoteTerminalAccept f = terminalField;
					if (f != null)
						f.key(e);
					// no field takes the keys (ACCEPT OMITTED): Enter, Escape and F1-F12 end the ACCEPT
					else
						acceptKey(0, e);
				}
			});
			t.setBounds(0, 0, t.getPreferredSize().width, t.getPreferredSize().height);
			panel.add(t);
			charTerminal = t;
		}
		return charTerminal;
	}

	/** The field that took the keys last (CURSOR of the ACCEPT ended). */
	RemoteTerminalAccept lastTerminalField;

	/** The fields of the character screen that take input in the ACCEPT, in their order. */
	private final java.util.List<RemoteTerminalAccept> terminalFields = new java.util.ArrayList<RemoteTerminalAccept>();

	void addTerminalField(RemoteTerminalAccept f) {
		if (!terminalFields.contains(f))
			terminalFields.add(f);
	}

	/** The field f takes the keys of the character screen (null: none does). */
	void setTerminalField(RemoteTerminalAccept f) {
		if (terminalField != null && terminalField != f)
			terminalField.setFocus(false);
		terminalField = f;
		if (f != null)
			lastTerminalField = f;
		if (f == null) {
			terminalFields.clear();
			return;
		}
		f.setFocus(true);
		if (charTerminal != null)
			charTerminal.requestFocusInWindow();
	}

	/** Tab: the next field of the character screen takes the keys (Shift+Tab, back: the one before). */
	void nextTerminalField(boolean back) {
		int i = terminalFields.indexOf(terminalField), n = terminalFields.size();
		if (n > 1)
			setTerminalField(terminalFields.get((i + (back ? n - 1 : 1)) % n));
	}

	/** AUTO: a field filled passes the keys to the next field (true); the last one passes none. */
	boolean autoNextTerminalField() {
		int i = terminalFields.indexOf(terminalField);
		if (i < 0 || i + 1 >= terminalFields.size())
			return false;
		setTerminalField(terminalFields.get(i + 1));
		return true;
	}

	public void setLayoutManager(String type, String defaults) {
	}

	public void unsetLayoutManager() {
	}

	public int getLastFocusOwnerID() {
		return lastFocusOwnerID;
	}

	public void setDockInfo(String t) {
		dockInfo = t;
	}

	public String getDockInfo() {
		return dockInfo;
	}

	public void setWindowProperty(String propName, String propValue) {
		windowProperties.put(propName, propValue);
	}

	public String getWindowProperty(String propName) {
		return windowProperties.get(propName);
	}

	protected Container getContentPane() {
		return panel;
	}

	// RemoteContainer: the program's calls on the window and on its controls by handle

	public int getTheObjectId() {
		return clientId;
	}

	public void finalize() {
	}

	public void unexport() {
	}

	public void add(int srvid) {
		add(srvid, null);
	}

	public void controlrequestFocus(int srvid, int lastfocusid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		if (c != null)
			c.requestFocus(getClientId(lastfocusid));
	}

	public void controlrestoreFocus(int srvid, int lastfocusid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		if (c != null)
			c.requestFocus(getClientId(lastfocusid), true);
	}

	public String controlsetValue(int srvid, final String val) {
		final RemoteBaseGUIControl c = getBGC(srvid);
		if (c == null)
			return null;
		return onEdt(new Callable<String>() {
			public String call() {
				initializecontrolnoSW(c);
				return c.setValue(val);
			}
		});
	}

	public String controlgetValue(int srvid) {
		final RemoteBaseGUIControl c = getBGC(srvid);
		// a control this client does not draw: the program keeps the value it gave
		if (c == null)
			return null;
		return onEdt(new Callable<String>() {
			public String call() {
				initializecontrolnoSW(c);
				return c.getValue();
			}
		});
	}

	public String controlgetProp(int srvid, final int key) {
		final RemoteBaseGUIControl c = getBGC(srvid);
		if (c == null || !c.isInitialized())
			return "";
		return onEdt(new Callable<String>() {
			public String call() {
				return c.getProp(key);
			}
		});
	}

	public String controlsetProp(int srvid, final String key, final String value, final int len) {
		final RemoteBaseGUIControl c = getBGC(srvid);
		if (c == null)
			return "";
		return onEdt(new Callable<String>() {
			public String call() {
				return c.setProp(ParamsValues.getParamValue(key), value, len);
			}
		});
	}

	public String controlgetTitle(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getTitle() : "";
	}

	public void controlsetElementAt(int srvid, int idx) {
		RemoteBaseGUIControl c = getBGC(srvid);
		if (c != null)
			c.setElementAt(idx);
	}

	public void controlsetElementAt(int srvid, int[] idxs) {
		RemoteBaseGUIControl c = getBGC(srvid);
		if (c != null)
			c.setElementAt(idxs);
	}

	public void controldestroyControlEditor(int srvid, int ceid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		if (c != null)
			c.destroyControlEditor(getClientId(ceid));
	}

	public float controlgetLine(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getLinePos() : 0;
	}

	public float controlgetColumn(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getColumnPos() : 0;
	}

	public float controlgetSizes(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getSizes() : 0;
	}

	public float controlgetLines(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getLines() : 0;
	}

	private RemoteJavaBean bean(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c instanceof RemoteJavaBean ? (RemoteJavaBean) c : null;
	}

	public int setProperty(int srvid, String propName, Object propVal) throws IOException {
		RemoteJavaBean b = bean(srvid);
		try {
			return b != null ? b.setProperty(propName, propVal) : -1;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public Object callMethod(int srvid, String methodName, String signature, Object[] parameters)
			throws IOException {
		RemoteJavaBean b = bean(srvid);
		try {
			return b != null ? b.callMethod(methodName, signature, parameters) : null;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public Object getProperty(int srvid, String propName) throws IOException {
		RemoteJavaBean b = bean(srvid);
		try {
			return b != null ? b.getProperty(propName) : null;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public void throwVetoException(int srvid, String excName, Object[] excArgs) {
		RemoteJavaBean b = bean(srvid);
		if (b != null)
			b.throwVetoException(excName, excArgs);
	}

	// Members the tree view uses

	private boolean dragFailed;

	/** The program refused the drag of one of the window's controls (status 4). */
	public void setDragFailed(boolean b) {
		dragFailed = b;
	}
}
