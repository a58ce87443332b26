/*
 * Wraps an AWT Frame or modal Dialog, chosen by a type number, around a tool panel on top and a
 * scroll pane that holds a main panel with a character terminal, and passes drawing calls on to
 * that terminal. The inner window classes send pack, setVisible and processEvent back to this
 * object, which reaches the plain AWT behaviour through the MyWindow "my" methods. Events other
 * than activation and iconify changes are put on a shared list and handled in arrival order by a
 * daemon thread started in initialize; that thread ends after the window's own WINDOW_CLOSED
 * event. setInitD must run before status-bar moves are tracked, because it installs the
 * scroll-pane listeners and records the height they measure from.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.CobolFocusable;
import com.veltera.gui.Constants;
import com.veltera.gui.IsguiWorker;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.VelteraLayout;
import com.veltera.gui.client.Justification;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.gui.client.PicobolWidget;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalModel;
import com.veltera.rts.ErrorBox;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class BorderedFrame implements Runnable, Constants {

	/**
	 * Value used for the independent-icon property when the factory's properties do not set it.
	 */
	public static final boolean DEF_INDEPENDENT_ICON = false;

	/**
	 * Event queue shared with the run thread: processEvent adds at the front and run takes from
	 * the back, so events are handled oldest first; every access holds this list's monitor.
	 */
	private LinkedList fifo = new LinkedList();
	private Window component;
	private MainPanel mainPanel;
	private BorderedPanel toolPanel;
	private BorderedPanel statusPanel;
	private BorderedScrollPane panelScroll;
	RemoteDisplayWindow parentDW;
	BorderLayout mainLayout = new BorderLayout(0, 0);

	/**
	 * Frame type from the constructor; 8 is stored as 5, so both build the same modal dialog.
	 */
	private int type;

	/**
	 * Scroll-pane height at the last status-bar move; the next resize shifts the bar by the
	 * difference between the new height and this one.
	 */
	private int spHeight;
	/**
	 * While true, setResizable calls are ignored and pack caps the window at the screen size.
	 */
	private boolean autoResize;
	private boolean listenersInstalled;
	private boolean isActiveAccept;
	private boolean isActive;
	/**
	 * Set false for type 2 and by setTitle; setTitleBar never changes it for type 2.
	 */
	private boolean isUndecorated = true;
	/**
	 * All-zero insets, used to tell that the scroll pane's insets are not known yet because no
	 * peer exists.
	 */
	private static Insets nullInsets = new Insets(0, 0, 0, 0);
	private Terminal charTerminal;
	/**
	 * Bounds of the default screen, read once at construction; pack uses them as the cap when
	 * autoResize is on.
	 */
	private Dimension maximumSize;

	/**
	 * Probed once when the class loads, by reflection.
	 */
	private static final boolean isJ9 = isJ9();

	// true when the Dialog(Dialog, String, boolean) constructor is unavailable
	private static boolean isJ9() {
		// getConstructor throws when no public constructor has that exact parameter list, which
		// the catch below turns into true.
		try {
			Dialog.class.getConstructor(new Class[] { Dialog.class,
					String.class, Boolean.TYPE });
			return false;
		} catch (Exception ex) {
			return true;
		}

	}

	private PropertyChangeListener pcListener;

	/**
	 * Whether a visible frame shows the factory's icon: always for type 6, otherwise read from the
	 * property and updated by pcListener.
	 */
	private boolean independentwithicon;

	private GuiFactoryImpl gf;
	
	/**
	 * Frame whose pack, setVisible and processEvent go through the outer object; the my* methods
	 * reach Frame's own versions.
	 */
	private class MyFrame extends Frame implements MyWindow {
		private boolean isDestroyed;

		public void pack() {
			BorderedFrame.this.pack();
		}

		public void setVisible(boolean b) {
			BorderedFrame.this.setVisible(b);
		}

		public void myPack() {
			super.pack();
		}

		public void mySetVisible(boolean b) {
			super.setVisible(b);
		}

		public void processEvent(AWTEvent awte) {
			BorderedFrame.this.processEvent(awte);
		}

		public void myProcessEvent(AWTEvent awte) {
			super.processEvent(awte);
		}

		public void dispose() {
			isDestroyed = true;
			super.dispose();
		}

		public boolean isDestroyed() {
			return isDestroyed;
		}

		/**
		 * Paints directly, skipping the background clear that the default update does first.
		 */
		public void update(Graphics g) {
			paint(g);
		}

		/**
		 * Keeps only owned windows built by this class, in their original order; returns an empty
		 * array when there are none.
		 */
		public Window[] getOwnedWindows() {
			Window[] Return = new Window[0];
			Window[] wl = super.getOwnedWindows();
			Vector vect = new Vector();
			for (int i = 0; i < wl.length; i++) {
				if (wl[i] instanceof MyWindow) {
					vect.add(wl[i]);
				}
			}
			if (vect.size() > 0) {
				Return = new Window[vect.size()];
				for (int i = 0; i < vect.size(); i++) {
					Return[i] = (Window) vect.elementAt(i);
				}
			}
			return Return;
		}

	}

	private class MyDialog extends Dialog implements MyWindow {
		private boolean isDestroyed;

		/**
		 * With no owner, a new hidden Frame becomes the owner; the dialog is modal either way.
		 */
		MyDialog() {
			super(new Frame(), true);
		}

		MyDialog(Frame p) {
			super(p, true);
			setCursor(p.getCursor());
		}

		/**
		 * This is the constructor that isJ9 probes for.
		 */
		MyDialog(Dialog p) {
			super(p, "", true);
			setCursor(p.getCursor());
		}

		public void processEvent(AWTEvent awte) {
			BorderedFrame.this.processEvent(awte);
		}

		public void myProcessEvent(AWTEvent awte) {
			super.processEvent(awte);
		}

		/**
		 * Left empty on purpose, so a menu bar passed to a dialog has no effect.
		 */
		public void setMenuBar(MenuBar mb) {
			// dialogs carry no menu bar
		}

		public void pack() {
			BorderedFrame.this.pack();
		}

		public void setVisible(boolean b) {
			BorderedFrame.this.setVisible(b);
		}

		public void myPack() {
			super.pack();
		}

		public void mySetVisible(boolean b) {
			super.setVisible(b);
		}

		public void dispose() {
			isDestroyed = true;
			super.dispose();
		}

		public boolean isDestroyed() {
			return isDestroyed;
		}

		public void update(Graphics g) {
			paint(g);
		}

		public Window[] getOwnedWindows() {
			Window[] Return = new Window[0];
			Window[] wl = super.getOwnedWindows();
			Vector vect = new Vector();
			for (int i = 0; i < wl.length; i++) {
				if (wl[i] instanceof MyWindow) {
					vect.add(wl[i]);
				}
			}
			if (vect.size() > 0) {
				Return = new Window[vect.size()];
				for (int i = 0; i < vect.size(); i++) {
					Return[i] = (Window) vect.elementAt(i);
				}
			}
			return Return;
		}

	}

	public BorderedFrame(RemoteDisplayWindow dw, BorderedFrame owner,
			int frameType) {
		this.type = frameType;
		parentDW = dw;
		gf = parentDW.getGuiFactory();
		Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		maximumSize = new Dimension(r.width, r.height);
		// Types 2, 3, 6 and 7 make a frame, and only type 2 is decorated from the start; types 5
		// and 8 make a modal dialog.
		switch (type) {
		case 2:
			isUndecorated = false;
			/* No break */
		case 3:
		case 6:
		case 7:
			component = new MyFrame();
			break;
		case 8:
			type = 5;
			/* No break */
		case 5:
			// The owner is chosen in turn: no owner gives a self-owned dialog, a frame owner is
			// used directly, and a dialog owner is used only when the dialog-owner constructor
			// exists.
			if (owner == null) {
				component = new MyDialog();
			} else if (owner.component instanceof Frame) {
				component = new MyDialog((Frame) owner.component);
			} else if (isJ9) {
				component = new MyDialog();
			} else {
				component = new MyDialog((Dialog) owner.component);
			}
			// Each modal dialog is counted with its display window.
			if (parentDW != null) {
				parentDW.addParentModalChildrenCount();
			}
			break;
		default:
			break;
		}
		// an independent window takes its keys while a floating (modal) one is open
		if (type == 2)
			component.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		// The terminal is created before initialize, which adds it to the main panel.
		charTerminal = new Terminal(gf);
		initialize(dw);
	}

	public boolean isFrame() {
		return (component instanceof Frame);
	}

	public boolean isDialog() {
		return (component instanceof Dialog);
	}

	public Dialog getDialog() {
		if (component instanceof Dialog) {
			return (Dialog) component;
		} else {
			return null;
		}

	}

	public Window getWindow() {
		return component;
	}

	public void setFixedAutoResizeDim(boolean fixedAutoResizeDim) {
		mainPanel.setExpandable(autoResize && !fixedAutoResizeDim);
	}

	private void initialize(RemoteDisplayWindow dw) {

		// The default icon is loaded from a class resource only for frames, and only while the
		// factory has no icon yet.
		if (gf.haveDefaultIcon()) {
			if (this.component instanceof Frame && gf.getIcon() == null) {
				gf.setIcon(this.component.getToolkit().getImage(
						getClass().getResource("veltera.gif")));
			}
		}

		ScreenUtility.disableFocusTraversalKeys(component);

		// Runs while autoResize is still false, so the call reaches the window.
		this.setResizable(false);
		component.setLayout(mainLayout);

		toolPanel = new BorderedPanel(dw, true);
		mainPanel = new MainPanel(dw, true);
		// The main panel is the scroll pane's only child and scrolls inside it.
		panelScroll = new BorderedScrollPane(mainPanel,
				ScrollPane.SCROLLBARS_AS_NEEDED);
		component.add(BorderLayout.NORTH, toolPanel);
		component.add(BorderLayout.CENTER, panelScroll);

		// Keeps the status bar as wide as the main panel whenever the panel is resized; its height
		// stays as it was.
		mainPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Container c = (Container) e.getSource();
				int newWidth = c.getSize().width;
				if (statusPanel != null) {
					Dimension d = statusPanel.getSize();
					statusPanel.setSize(newWidth, d.height);
					statusPanel.doLayout();
				}
			}
		});

		// Null layout: children are placed by their own bounds, such as the terminal at 0,0 in
		// setInitD.
		mainPanel.setLayout(null);
		mainPanel.add(charTerminal);
		toolPanel.setLayout(new BorderLayout(0, 0));
		// Stretches every tool bar to the tool panel's new width while keeping each bar's own
		// height.
		toolPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Container c = (Container) e.getSource();
				int newWidth = c.getSize().width;
				Component[] tools = c.getComponents();
				for (int i = 0; i < tools.length; i++) {
					Dimension d = tools[i].getSize();
					tools[i].setSize(newWidth, d.height);
				}
			}
		});

		if (this.component instanceof Frame) {
			if (type == 6) {
				independentwithicon = true;
			} else {
				independentwithicon = gf.getCsProperty().get(
						"veltera.gui.independent.icon",
						DEF_INDEPENDENT_ICON);
			}
			// Re-reads the property on each change and sets the icon at once when it turns on;
			// turning it off leaves the current icon in place.
			pcListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String key = evt.getPropertyName();
					if (gf != null
							&& key.equals("veltera.gui.independent.icon")) {
						independentwithicon = gf.getCsProperty().get(
								"veltera.gui.independent.icon",
								DEF_INDEPENDENT_ICON);
						if (independentwithicon) {
							((Frame) component).setIconImage(gf.getIcon());
						}
					}
				}
			};
			gf.getCsProperty().addPropertyChangeListener(pcListener);
		}

		// The tool panel starts at zero size; addToolBar adds each bar's height to it.
		toolPanel.setSize(0, 0);

		// Started last, once the window and panels exist; as a daemon it does not keep the JVM
		// alive.
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.setName("Picobol-" + t.getName());
		t.start();
	}

	/**
	 * Loop of the per-window event thread: events on the window itself get the window's normal AWT
	 * processing, other events are sent by the type of their source, and an exception from a
	 * handler is shown in an error box and the loop goes on.
	 */
	public void run() {
		while (true) {
			AWTEvent awte;
			synchronized (fifo) {
				while (fifo.isEmpty()) {
					try {
						// A spurious or interrupted wake waits again until an event is queued;
						// the loop ends only after WINDOW_CLOSED.
						fifo.wait();
					} catch (InterruptedException ex) {
						// keep waiting for the next event
					}
				}

				// The back of the list holds the oldest event, because processEvent inserts at the
				// front.
				awte = (AWTEvent) fifo.removeLast();
			}

			Object src = awte.getSource();
			if (src == component) {
				((MyWindow) component).myProcessEvent(awte);
				// Checked after processing, so the close event is still delivered before the
				// thread ends.
				if (awte.getID() == WindowEvent.WINDOW_CLOSED) {
					return;
				}
			} else {
				try {
					// Focus events are tested first and their source must be CobolFocusable;
					// events from a source of any other type are dropped.
					if (awte instanceof CobolFocusEvent) {
						((CobolFocusable) src)
								.processCobolFocusEvent((CobolFocusEvent) awte);
					} else if (src instanceof PicobolWidget) {
						((PicobolWidget) src).asyncProcessEvent(awte);
					} else if (src instanceof PicobolMenuComponent) {
						((PicobolMenuComponent) src).asyncProcessEvent(awte);
					}
				} catch (Exception _e) {
					ErrorBox.show(_e);
				}
			}
		}
	}

	public void setActiveAccept(boolean active) {
		isActiveAccept = active;
	}

	public boolean isActiveAccept() {
		return isActiveAccept;
	}

	public void setActive(boolean active) {
		isActive = active;
		if (isActive && component.isVisible()) {
			// The posted event comes back through processEvent and is queued for the run thread
			// like any other window event.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
					new WindowEvent(component, WindowEvent.WINDOW_GAINED_FOCUS));
		}
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Ignored while autoResize is on, which keeps an auto-resizing window resizable.
	 */
	public void setResizable(boolean resizable) {
		if (!autoResize) {
			((MyWindow) component).setResizable(resizable);
		}
	}

	/**
	 * Only frames store an icon; setVisible applies it when independentwithicon is set.
	 */
	public void setIcon(Image icn) {
		if (component instanceof Frame) {
			gf.setIcon(icn);
		}
	}

	/**
	 * Activation and iconify events are processed at once on the calling thread; all other events
	 * are queued, and the waiting run thread is woken.
	 */
	protected void processEvent(AWTEvent e) {
		int id = e.getID();
		if (id == WindowEvent.WINDOW_ACTIVATED
				|| id == WindowEvent.WINDOW_ICONIFIED
				|| id == WindowEvent.WINDOW_DEICONIFIED) {
			((MyWindow) component).myProcessEvent(e);
		} else {
			synchronized (fifo) {
				fifo.addFirst(e);
				fifo.notify();
			}
		}
	}

	void setInitD(int w, int h) {
		setInitD(w, h, false);
	}

	/**
	 * Sizes the scroll pane to w by h plus its insets. If the insets are still zero, the window's
	 * peers are made to read them, then taken down: the pack below makes them again at the sizes
	 * set. A peer takes the size the X server answers, and the answer to the size it was made or
	 * packed at (the pane's 100x100) can come after the real one's; the scroll pane's peer, laid
	 * out in between, kept a view of that size, the rest grey with scroll bars.
	 * Resizability is turned on only for the duration of the call when doresizable asks for it.
	 */
	public void setInitD(int w, int h, boolean doresizable) {
		// The resizable state from before the call, so it can be restored after sizing.
		boolean isresized = this.isResizable();
		if (doresizable && !isresized) {
			setResizable(true);
		}
		toolPanel.setSize(w, toolPanel.getHeight());
		Insets is = panelScroll.getInsets();
		if (is.equals(nullInsets)) {
			component.addNotify();
			is = panelScroll.getInsets();
			component.removeNotify();
		}
		// Example: w=640, h=400 with insets of 2 on each side gives a 644x404 scroll pane.
		panelScroll.setSize(w + is.right + is.left, h + is.top + is.bottom);
		mainPanel.setInitD(w, h);
		// The scroll-pane height is recorded once (and when a status bar is added), as the
		// baseline for status-bar moves.
		if (!listenersInstalled) {
			spHeight = h + is.top + is.bottom;
			installListeners();
		}

		if (doresizable && !isresized) {
			this.setResizable(false);
		}
		pack();

		// Recorded after pack, so the layout keeps the main panel's final size.
		VelteraLayout lm = (VelteraLayout) mainPanel.getLayout();
		if (lm != null) {
			lm.setOriginalContainerSize(mainPanel.getSize());
		}

	}

	public void setInitD(int w, int h, float cols, float lines,
			LocalFontCmp font) {
		// The terminal is sized to w by h at the origin before the window around it is sized.
		charTerminal.init(cols, lines, font, w, h);
		charTerminal.setBounds(0, 0, w, h);
		setInitD(w, h, true);
	}

	/**
	 * The guard makes the listeners install only once, however often setInitD runs.
	 */
	private void installListeners() {
		if (listenersInstalled) {
			return;
		}
		listenersInstalled = true;
		panelScroll.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				ScrollPane c = (ScrollPane) e.getSource();
				if (statusPanel != null) {
					int oldY = statusPanel.getLocation().y;
					int newHeight = c.getSize().height;
					// Example: bar at y=380, spHeight 404, new height 504 puts the bar at y=480,
					// and 504 becomes the new baseline.
					statusPanel.setLocation(0, oldY - spHeight + newHeight);
					spHeight = newHeight;
				}
			}
		});

		panelScroll.getVAdjustable().addAdjustmentListener(
				new AdjustmentListener() {
					// Last scroll value seen by this listener, starting at 0 like a fresh scroll
					// bar.
					int lastValue = 0;

					public void adjustmentValueChanged(AdjustmentEvent e) {
						if (statusPanel != null && component.isVisible()) {
							// Moves the bar by the change in scroll value, so it stays at the
							// bottom of the view: a change from 0 to 50 moves it 50 pixels down
							// the panel.
							int newY = statusPanel.getLocation().y
									+ e.getValue() - lastValue;
							lastValue = e.getValue();
							statusPanel.setLocation(0, newY);
						}
					}
				});
	}

	public MainPanel getPanel() {
		return mainPanel;
	}

	public BorderedPanel getToolPanel() {
		return toolPanel;
	}

	public BorderedScrollPane getPanelScroll() {
		return panelScroll;
	}

	/**
	 * The tool panel grows by toolHeight, and the bar is placed at its bottom at the panel's
	 * current width.
	 */
	public void addToolBar(Panel tb, int toolHeight) {
		Dimension d = toolPanel.getSize();
		toolPanel.setSize(d.width, d.height + toolHeight);
		toolPanel.add(BorderLayout.SOUTH, tb);
		tb.setSize(d.width, toolHeight);
		pack();
	}

	/**
	 * The tool panel shrinks by the bar's current height, not by the height it was added with.
	 */
	public void removeToolBar(Panel tb) {
		Dimension d = toolPanel.getSize();
		toolPanel.setSize(d.width, d.height - tb.getSize().height);
		toolPanel.remove(tb);
		pack();
	}

	/**
	 * Anchors the bar to the bottom of the main panel and inserts it before the last child, so it
	 * is not added after the terminal. The bar is placed by the panel's size of now, so the
	 * scroll pane's height of now is the baseline of its moves (a resize still on its way, as
	 * C$SBAR's added line, does not move it a second time, below the bottom).
	 */
	public void addStatusBar(BorderedPanel sb, int h) {
		statusPanel = sb;
		Dimension d = mainPanel.getSize();
		statusPanel.setBounds(0, d.height - h, d.width, h);
		spHeight = panelScroll.getHeight();
		// With only the terminal present (one child), index 0 puts the bar before it.
		int numelem = mainPanel.getComponentCount();
		if (numelem > 0) {
			mainPanel.add(statusPanel, numelem - 1);
		} else {
			mainPanel.add(statusPanel);
		}
		pack();
	}

	public void removeStatusBar() {
		if (statusPanel != null) {
			mainPanel.remove(statusPanel);
			statusPanel = null;
			pack();
		}
	}

	/**
	 * The scroll pane's size is kept across the menu-bar change, so pack grows the window instead
	 * of shrinking the view.
	 */
	public void setMenuBar(MenuBar jmb) {
		Dimension oldSize = panelScroll.getSize();
		((MyWindow) component).setMenuBar(jmb);
		panelScroll.setSize(oldSize);
		pack();
	}

	/**
	 * autoResize is cleared first so that setResizable(true) reaches the window; the new value is
	 * stored only afterwards.
	 */
	public void setAutoResize(boolean as) {
		autoResize = false;
		if (as) {
			setResizable(true);
		}
		autoResize = as;
	}

	/**
	 * The window packs to its children's current sizes, since the panels report their size as
	 * preferred; with autoResize the result is capped, for example 2000x900 on a 1920x1080 screen
	 * becomes 1920x900.
	 */
	public void pack() {
		((MyWindow) component).myPack();

		if (this.autoResize) {
			Dimension d = this.component.getSize();
			if (d.width > maximumSize.width) {
				d.width = maximumSize.width;
			}
			if (d.height > maximumSize.height) {
				d.height = maximumSize.height;
			}
			this.component.setSize(d);
		}
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// A frame gets the factory icon when independentwithicon is set; a dialog copies its
			// owner's first icon through reflection, and any failure there is ignored.
			if (component instanceof Frame) {
				if (independentwithicon) {
					((Frame) component).setIconImage(gf.getIcon());
				}
			} else if (component instanceof Dialog) {
				Dialog dialog = (Dialog) component;
				Window owner = dialog.getOwner();
				if (owner != null) {
					try {
						List iconImages = (List) owner.getClass().getMethod(
								"getIconImages").invoke(owner);
						if (!iconImages.isEmpty()) {
							dialog.getClass().getMethod("setIconImage",
									new Class[] { Image.class }).invoke(dialog,
									new Object[] { iconImages.get(0) });
						}
					} catch (Exception e) {
						// Ignore
					}
				}
			}
		}
		// Showing a modal dialog is deferred to the AWT event thread, so this call returns at once
		// instead of blocking until the dialog closes; hiding the dialog and showing a frame
		// happen directly.
		if (component instanceof Dialog
				&& ((Dialog) component).isModal() && visible) {
			setVisibleSeparateThread();
		} else {
			((MyWindow) component).mySetVisible(visible);
		}
	}
	
	private void setVisibleSeparateThread() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				((MyWindow) component).mySetVisible(true);
			}			
		};
		EventQueue.invokeLater(r);
	}

	public Rectangle getBounds() {
		return component.getBounds();
	}

	public void setEnabled(boolean enabled) {
		component.setEnabled(enabled);
	}

	public void debugSetEnabled(final boolean enabled) {
		new IsguiWorker(true) {
			@Override
			public void launch() {
				component.setEnabled(enabled);
			}
		}.start();
	}

	public boolean isEnabled() {
		return component.isEnabled();
	}

	public Component getFocusOwner() {
		return component.getFocusOwner();
	}

	public void setBackground(Color color) {
		charTerminal.setBackground(color);
	}

	public void setBackColor(Color color) {
		charTerminal.setBackColor(color);
	}

	public void setForeground(Color color) {
		charTerminal.setForeColor(color);
	}

	public void box(int x, int y, int w, int h, Color fore, int attr,
			Color back, String[] titles, int[] tPoss, boolean vert) {
		charTerminal.getTerminalModel().box(x, y, w, h, fore, attr, back,
				titles, tPoss, true, vert);
	}

	public void keisen(int keisenCmd, int x, int y, int w, int h, int keisenAttr) {
		charTerminal.getTerminalModel().keisen(keisenCmd, x, y, w, h, keisenAttr);
	}

	public Rectangle display(int x, int y, String s, int len, Color fore,
			int attrs, Color back, Justification just) {
		return charTerminal.display(x, y, s, len, fore, attrs, back, just);
	}

	public Terminal getCharTerminal() {
		return charTerminal;
	}

	/**
	 * flg 1 clears from (col,line) to the bottom, optionally with a new back color; 2 clears to
	 * the end of that line; 3 erases everything, optionally with a new background; any other value
	 * only repaints.
	 */
	public void erase(int flg, int col, int line, Color bgColor) {
		TerminalModel tm = charTerminal.getTerminalModel();
		switch (flg) {
		case 1:
			tm.move(col, line);
			if (bgColor != null) {
				tm.setBackColor(bgColor);
			}
			tm.clrtobot();
			break;
		case 2:
			tm.move(col, line);
			tm.clrtoeol();
			break;
		case 3:
			if (bgColor != null) {
				tm.setBackground(bgColor);
			}
			tm.erase();
			break;
		}
		charTerminal.repaint();
	}

	/**
	 * Writes the string at the terminal's cursor, adds a line break when eol is set, then
	 * repaints.
	 */
	public void display(String str, boolean eol) {
		TerminalModel tm = charTerminal.getTerminalModel();
		tm.addstr(str.toCharArray());
		if (eol) {
			tm.crlf();
		}
		charTerminal.repaint();
	}

	/**
	 * True for every dialog, since each dialog this class builds is modal.
	 */
	public boolean isModal() {
		return (component instanceof Dialog);
	}

	public void setTitle(String t) {
		isUndecorated = false;
		((MyWindow) component).setTitle(t);
	}

	/**
	 * Type 2 stays decorated whatever is asked.
	 */
	public void setTitleBar(boolean titleBar) {
		if (type != 2) {
			isUndecorated = !titleBar;
		}
	}

	public void setLocation(int x, int y) {
		component.setLocation(x, y);
	}

	public boolean isResizable() {
		return ((MyWindow) component).isResizable();
	}

	public String getTitle() {
		return ((MyWindow) component).getTitle();
	}

	public Insets getInsets() {
		return component.getInsets();
	}

	public Dimension getSize() {
		return component.getSize();
	}

	public void setState(int state) {
		if (component instanceof Frame) {
			((Frame) component).setExtendedState(state);
		}
	}

	public void dispose() {
		// The property listener is removed before the window is disposed; the terminal is then
		// ended and its reference cleared.
		if (component instanceof Frame && pcListener != null) {
			gf.getCsProperty().removePropertyChangeListener(pcListener);
		}
		this.getWindow().dispose();
		charTerminal.end();
		charTerminal = null;
	}

	/**
	 * Lets the outer class call the routed methods or the plain AWT ones without caring whether
	 * the window is a frame or a dialog.
	 */
	interface MyWindow {
		void myPack();

		void mySetVisible(boolean visible);

		void setResizable(boolean resizable);

		void setTitle(String title);

		public String getTitle();

		boolean isResizable();

		void setMenuBar(MenuBar menuBar);

		void processEvent(AWTEvent event);

		void myProcessEvent(AWTEvent event);

		boolean isDestroyed();
	}
	
}
