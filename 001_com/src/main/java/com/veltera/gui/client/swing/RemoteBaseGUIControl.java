package com.veltera.gui.client.swing;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.Events;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.gui.client.LocalImage;
import com.veltera.gui.client.PicobolWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A control of a program's window drawn by the Swing client. The program addresses it by its
 * handle (the server id, srvid) and sets its properties by id (ParamsValues); position and size
 * are in cells of the window. Properties given before the component exists are kept and applied
 * when it is made (intInitialize). A control either makes its component in create() and shows
 * its title and value in show(), or makes it in its own initialize() and calls intInitialize().
 * Its events go to the program as CobolEventCouple (pushEvent), the answer comes back to
 * handleResponse.
 */
public abstract class RemoteBaseGUIControl extends BaseRemoteObject
		implements KeyListener, MouseListener, OutAcceptListener, DragGestureListener, Cloneable {

	public static final String eol = System.getProperty("line.separator");

	protected final GuiFactoryImpl gf;
	protected RemoteBaseGUIWindow parentWindow;
	/** The tool bar the control lies on, null when it lies on a window. */
	protected RemoteDisplayToolBar parentToolbar;
	protected PicobolWidget guiComponent;
	/** The program's handle of the control. */
	protected int srvid;
	protected float line = 1;
	protected float column = 1;
	protected float sizes;
	protected float lines;
	protected boolean sizesInPixel;
	protected boolean linesInPixel;
	/** Bounds in pixels, once the control is placed. */
	protected int x, y, width, height;
	protected String title = "";
	protected String valueStr = "";
	protected int exceptionValue;
	protected int terminationValue;
	protected boolean enabled = true;
	protected boolean visible = true;
	protected String hint;
	protected boolean activeAccept;
	/** The control draws bitmaps (style BITMAP) rather than text. */
	protected boolean bitmapStyle;
	/** The control's font, null for the window's. */
	protected LocalFontCmp font;
	/** The widths of the border (top, left, bottom, right), null for none set. */
	protected java.util.Vector<Integer> borderWidths;
	/** The next event of the component is the control's own doing: it is not sent. */
	protected boolean skipNextEvent;
	protected boolean protectedField;
	/** The program is told of the mouse over the control (style NOTIFY-MOUSE). */
	protected boolean notifymouse;
	private boolean selfAct;
	/** The STYLE bits the control was given last (those its kind draws when it is made). */
	protected int styleBits;
	private String name;
	private Color foreground, background;
	/** The pop-up menu of the control (POP-UP), null for none. */
	private RemoteMenu popup;

	protected RemoteBaseGUIControl(GuiFactoryImpl gf) {
		this(gf, null);
	}

	protected RemoteBaseGUIControl(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		this.gf = gf;
		this.parentWindow = parentWindow;
	}

	/**
	 * Makes the Swing component of the control, a PicobolWidget (controls that make it in
	 * initialize() need not).
	 */
	protected JComponent create() {
		return getGUIComponent();
	}

	/** Shows the title and the value in the component. */
	protected void show() {
	}

	/** The value the user left in the control, as the program reads it. */
	protected String read() {
		return valueStr;
	}

	/** A property of the control type; null when the type has none of that id. */
	protected String propSet(int id, String value) {
		return null;
	}

	/** The value of a property of the control type; null when the type has none of that id. */
	protected String propGet(int id) {
		return null;
	}

	public int getServerId() {
		return srvid;
	}

	void setServerId(int id) {
		srvid = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The component as the widget it is, null when it is no PicobolWidget. */
	public PicobolWidget getComponent() {
		return guiComponent;
	}

	/** The component as the Swing component it is. */
	public JComponent getGUIComponent() {
		return (JComponent) guiComponent;
	}

	protected void setComponent(PicobolWidget c) {
		guiComponent = c;
	}

	public boolean isInitialized() {
		return guiComponent != null;
	}

	public Events getEvents() {
		return parentWindow != null ? parentWindow.getEvents() : null;
	}

	/** The window (or tool bar) the control lies on. */
	public RemoteBaseGUIWindow getParentBGW() {
		return getContainer();
	}

	public RemoteBaseGUIWindow getContainer() {
		return parentToolbar != null ? parentToolbar : parentWindow;
	}

	public void setParentWindow(RemoteBaseGUIWindow w) {
		parentWindow = w;
		windowFont();
	}

	/** The window of that client id becomes the control's. */
	public void setParentWindow(int winID) {
		Object o = gf.getClient().getId(winID);
		parentWindow = o instanceof RemoteBaseGUIWindow ? (RemoteBaseGUIWindow) o : null;
		windowFont();
	}

	/** A control given no font writes in its window's. */
	private void windowFont() {
		if (font == null && parentWindow != null)
			font = new LocalFontCmp(gf, parentWindow.getPanel().getFont());
	}

	public void setParentToolbar(RemoteDisplayToolBar toolbar) {
		parentToolbar = toolbar;
	}

	/** The control this one lies upon: controls of this client lie on their window. */
	public RemoteBaseGUIControl getUponCtrl() {
		return null;
	}

	/** Makes the component, once, and brings it to the properties set so far. */
	public void initialize() {
		if (guiComponent == null) {
			guiComponent = (PicobolWidget) create();
			intInitialize();
		}
	}

	/** The component just made takes the properties given so far. */
	protected void intInitialize() {
		show();
		if (font != null)
			guiComponent.setFont(font.getFont());
		paintColors(getGUIComponent());
		guiComponent.setEnabled(enabled);
		guiComponent.setVisible(visible);
		if (hint != null)
			getGUIComponent().setToolTipText(hint);
		if (popup != null)
			setPopupMenu(popup);
	}

	/** The colors given go to the component and what it holds (an entry field's text box). */
	private void paintColors(JComponent c) {
		if (background != null) {
			c.setBackground(background);
			c.setOpaque(true);
		}
		if (foreground != null)
			c.setForeground(foreground);
		for (java.awt.Component k : c.getComponents())
			if (k instanceof JComponent)
				paintColors((JComponent) k);
	}

	/** Puts the component at its line and column, with its size in cells. */
	void place() {
		if (guiComponent == null || parentWindow == null)
			return;
		float cw = parentWindow.getCellWidth();
		float ch = parentWindow.getCellHeight();
		Dimension pd = guiComponent.getPreferredSize();
		width = sizes > 0 ? (sizesInPixel ? Math.round(sizes) : getGUIControlWidth(sizes)) : pd.width;
		height = lines > 0 ? (linesInPixel ? Math.round(lines) : getGUIControlHeight(lines))
				: Math.max(pd.height, Math.round(ch));
		x = Math.round((column - 1) * cw);
		y = Math.round((line - 1) * ch);
		getGUIComponent().setBounds(x, y, width, height);
		// what it holds (an entry field's text box) is laid out to the new size
		getGUIComponent().validate();
	}

	/** The control is placed again after its size changed. */
	protected void updateLayoutManager() {
		place();
	}

	/** Sets the size in pixels; store: the component takes it now. */
	public void setSize(int width, int height, boolean store) {
		this.width = width;
		this.height = height;
		if (guiComponent != null && store)
			guiComponent.setSize(width, height);
	}

	public Rectangle getBounds() {
		return guiComponent != null ? guiComponent.getBounds() : new Rectangle(x, y, width, height);
	}

	/** The width of a control given no SIZE (paramEls of its DISPLAY), in cells. */
	protected float paramgetDefaultWidth(ParamElementSize paramEls, int rw) {
		return paramEls.sizes;
	}

	/** Sends an event of the control to the program. */
	protected void fire(RemoteRecordAccept r) {
		pushEvent(new CobolEventCouple(this, r));
	}

	/** Sends the event to the program; its answer comes back to the receiver. */
	protected boolean pushEvent(CobolEventCouple couple) {
		return couple.sendToServer();
	}

	/** The event of a kind (4 an action of the user) goes to the program. */
	protected boolean pushEvent(CobolEventCouple couple, int kind) {
		return pushEvent(couple);
	}

	/** The ACCEPT of the window starts or ends: the control takes input or not. */
	public void setActiveAccept(boolean b) {
		activeAccept = b;
		if (guiComponent != null)
			guiComponent.setActiveAccept(b);
	}

	public boolean getActiveAccept() {
		return activeAccept;
	}

	public boolean isSelfAct() {
		return selfAct;
	}

	public void setSelfAct(boolean b) {
		selfAct = b;
		if (getComponent() != null)
			getComponent().setSelfAct(b);
	}

	/** A protected field shows its value and takes no input. */
	public boolean isProtectedField() {
		return protectedField;
	}

	/** A click on the control waits for the program's answer before focus moves: not here. */
	public boolean hasClickOverrideFocusChange() {
		return false;
	}

	public boolean isInputField() {
		return false;
	}

	/** A style of the control set (enabled) or reset. */
	public void setStyle(int style, boolean enabled) {
	}

	public void setTitle(String t) {
		title = t;
		if (guiComponent != null)
			show();
	}

	public void setVisible(boolean b) {
		visible = b;
		if (guiComponent != null)
			guiComponent.setVisible(b);
	}

	public boolean isVisible() {
		return visible;
	}

	public String setProp(Integer id, String value, int max) {
		if (id == null)
			return "0";
		String v = value == null ? "" : value;
		boolean placed = false;
		switch (ParamsValues.getParamName(id.intValue())) {
		case "LINE":
			line = toFloat(v);
			placed = true;
			break;
		case "COLUMN":
			column = toFloat(v);
			placed = true;
			break;
		case "SIZE":
			sizes = toFloat(v);
			placed = true;
			break;
		case "LINES":
			lines = toFloat(v);
			placed = true;
			break;
		case "TITLE":
			setTitle(v);
			break;
		case "VALUE":
			// an item's value comes padded to its size
			setValue(ScreenUtility.rightTrim(v));
			break;
		case "EXCEPTION-VALUE":
			exceptionValue = (int) toFloat(v);
			break;
		case "TERMINATION-VALUE":
			terminationValue = (int) toFloat(v);
			break;
		case "ENABLED":
			enabled = toFloat(v) != 0;
			if (guiComponent != null)
				guiComponent.setEnabled(enabled);
			break;
		case "VISIBLE":
			setVisible(toFloat(v) != 0);
			break;
		case "HINT":
			hint = v;
			if (guiComponent != null)
				getGUIComponent().setToolTipText(v);
			break;
		case "FONT": {
			Object f = gf.getClient().getId((int) toFloat(v));
			if (!(f instanceof LocalFontCmp))
				return "0";
			font = (LocalFontCmp) f;
			if (guiComponent != null)
				guiComponent.setFont(font.getFont());
			break;
		}
		case "COLOR":
		case "FOREGROUND-COLOR":
		case "BACKGROUND-COLOR": {
			Color[] c = getColors(com.veltera.gui.ColorCmp.ofProperty(ParamsValues.getParamName(id.intValue()),
					(int) toFloat(v)));
			if (c[0] != null)
				background = c[0];
			if (c[1] != null)
				foreground = c[1];
			if (guiComponent != null)
				paintColors(getGUIComponent());
			// the kind keeps it too (the text of the character screen reads its reverse bit)
			propSet(id.intValue(), v);
			break;
		}
		case "FOREGROUND-COLOR-RGB":
		case "BACKGROUND-COLOR-RGB":
			if (ParamsValues.getParamName(id.intValue()).startsWith("F"))
				foreground = getForegroundColor((int) toFloat(v), true);
			else
				background = getBackgroundColor((int) toFloat(v), true);
			if (guiComponent != null)
				paintColors(getGUIComponent());
			break;
		case "POP-UP":
			// the program's id of the menu, -1 for none: the menu its window would open
			popup = parentWindow != null ? parentWindow.menu((int) toFloat(v)) : null;
			if (guiComponent != null)
				setPopupMenu(popup);
			break;
		default:
			String r = propSet(id.intValue(), v);
			if (r == null && "STYLE".equals(ParamsValues.getParamName(id.intValue()))) {
				// the bits that changed (DISPLAY, MODIFY) are set or taken off by the kind
				int old = styleBits;
				styleBits = (int) toFloat(v);
				setStyle(styleBits & ~old, true);
				setStyle(old & ~styleBits, false);
				return "1";
			}
			return r != null ? r : "0";
		}
		if (placed && guiComponent != null && guiComponent.getParent() != null)
			place();
		return "1";
	}

	public String getProp(int id) {
		switch (ParamsValues.getParamName(id)) {
		case "LINE":
			return String.valueOf(line);
		case "COLUMN":
			return String.valueOf(column);
		case "SIZE":
			return String.valueOf(sizes);
		case "LINES":
			return String.valueOf(lines);
		case "TITLE":
			return getTitle();
		case "VALUE":
			return getValue();
		case "EXCEPTION-VALUE":
			return String.valueOf(exceptionValue);
		case "ENABLED":
			return enabled ? "1" : "0";
		case "VISIBLE":
			return visible ? "1" : "0";
		default:
			String r = propGet(id);
			return r != null ? r : "";
		}
	}

	public String setValue(String v) {
		valueStr = v == null ? "" : v;
		if (guiComponent != null)
			show();
		return v;
	}

	public String getValue() {
		return guiComponent != null ? read() : valueStr;
	}

	/** True when value (or ctrlValue, a control's value) is the group value of the control. */
	public boolean haveSameGroupValue(String value, int ctrlValue) {
		return (int) toFloat(value) == ctrlValue;
	}

	public String getTitle() {
		return title;
	}

	public float getSizes() {
		return sizes;
	}

	public float getLines() {
		return lines;
	}

	public float getLinePos() {
		return line;
	}

	public float getColumnPos() {
		return column;
	}

	/** The item of a list or row of a grid the program points at. */
	public void setElementAt(int idx) {
	}

	public void setElementAt(int[] idxs) {
	}

	public void requestFocus(int lastFocusId) {
		requestFocus(lastFocusId, false);
	}

	public void requestFocus(int lastFocusId, boolean restore) {
		if (guiComponent != null)
			guiComponent.requestFocusInWindow();
	}

	public void destroyControlEditor(int id) {
	}

	public void destroy() {
	}

	// Colors, images and borders

	/** The background and the foreground of a COLOR value (null where it sets none). */
	public Color[] getColors(int color) {
		ColorCmp c = new ColorCmp(color);
		return new Color[] {
				c.isBackgroundSet() ? gf.getRemotePalette().getDefaultColor(c.getBackground()) : null,
				c.isForegroundSet() ? gf.getRemotePalette().getDefaultColor(c.getForeground()) : null };
	}

	/** A background color: an RGB value (rgb) or a palette index. */
	public Color getBackgroundColor(int i, boolean rgb) {
		return rgb ? new Color(i & 0xffffff) : gf.getRemotePalette().getDefaultColor(i);
	}

	public Color getForegroundColor(int i, boolean rgb) {
		return rgb ? new Color(i & 0xffffff) : gf.getRemotePalette().getDefaultColor(i);
	}

	/** The image the program loaded under that handle (W$BITMAP), null for none. */
	public Image getLocalImage(int id) {
		Object o = gf.getClient().getId(id);
		return o instanceof LocalImage ? ((LocalImage) o).getImage() : null;
	}

	/** BORDER-WIDTH: one width for all sides, or "(top, left, bottom, right)". */
	protected void handleBorderWidths(String s) {
		String[] p = s.replace("(", "").replace(")", "").trim().split("[ ,]+");
		java.util.Vector<Integer> w = new java.util.Vector<Integer>();
		for (int i = 0; i < 4; i++)
			w.add(Integer.valueOf((int) toFloat(p[Math.min(i, p.length - 1)])));
		borderWidths = w;
	}

	/** The pop-up menu of the control (MENU property). */
	public void setPopupMenu(RemoteMenu menu) {
		if (guiComponent != null) {
			getGUIComponent().setComponentPopupMenu(menu != null ? menu.toPopup() : null);
			// what it holds (an entry field's text box) opens it too
			for (java.awt.Component k : getGUIComponent().getComponents())
				if (k instanceof JComponent)
					((JComponent) k).setInheritsPopupMenu(true);
		}
	}

	/** Where a pop-up menu of the control opens for the mouse event: at the mouse. */
	public Point getReferencedPopupLocation(MouseEvent e) {
		return e.getPoint();
	}

	/** The key of the control's mnemonic was pressed. */
	protected void processMnemonic(char ch) {
		if (guiComponent != null)
			guiComponent.requestFocusInWindow();
	}

	// What a kind of control answers in its own way

	/** The properties the kind shows once displayed: none beyond those set. */
	public void displayProp() {
	}

	/** The width (cells) of a control given no SIZE: its component's. */
	public float getDefaultWidth() {
		return 0;
	}

	/** The height (lines) of a control given no LINES. */
	public float getDefaultHeight() {
		return 1;
	}

	/** The height in pixels of rows lines of the window. */
	public int getGUIControlHeight(float rows) {
		return parentWindow != null ? Math.round(rows * parentWindow.getCellHeight()) : 0;
	}

	/** The width in pixels of cols cells of the window. */
	public int getGUIControlWidth(float cols) {
		return parentWindow != null ? Math.round(cols * parentWindow.getCellWidth()) : 0;
	}

	public void setRowsCols(float rows, float cols) {
		lines = rows;
		sizes = cols;
	}

	public void setCols(float cols) {
		sizes = cols;
	}

	public void setRows(float rows) {
		lines = rows;
	}

	/** A property whose value is no text (HIDDEN-DATA of a chip), null for none. */
	public Object getPropObject(int id) {
		return null;
	}

	/** A property given as bytes: the kinds that take one answer it. */
	public String setProp(Integer id, byte[] v, int len) {
		return "0";
	}

	/** A property given several values: the kinds that take one answer it. */
	public String setProp(Integer id, String[] v) {
		return "0";
	}

	/** The control gets the focus (temporary: taken back soon, as by a menu). */
	protected void intFocusGained(boolean temporary) {
	}

	/** The control is drawn boxed or not. */
	public void setBorder(boolean b) {
	}

	/** An image (a handle the program loaded) drawn at x, y of the control. */
	public void setImage(int x, int y, int imageId, int flags) {
	}

	/** FONT given as a handle. */
	public void setFont(int fontId) {
		setProp(ParamsValues.getParamValue("FONT"), String.valueOf(fontId), -1);
	}

	public Rectangle getRealBounds() {
		return getBounds();
	}

	public Rectangle getBoundsWithoutDefaultWidth() {
		return getBounds();
	}

	public void adjustBounds(Rectangle r) {
	}

	/** The kind of the control, as ControlTypes names it. */
	public String getType() {
		return "";
	}

	/** A grid cell drawn by this control starts being edited. */
	public void startCellEditing() {
	}

	/** A copy of the control to draw a grid cell with. */
	public RemoteBaseGUIControl renderClone() {
		return renderClone(false, null);
	}

	/** This kind is not drawn in grid cells: no copy. */
	public RemoteBaseGUIControl renderClone(boolean isincopy, Dimension rendererSize) {
		return null;
	}

	public Dimension getRendererSize() {
		return guiComponent != null ? guiComponent.getSize() : new Dimension(width, height);
	}

	/** The control takes mouse presses while a grid cell it draws is not edited. */
	protected boolean mustreceivepressed() {
		return false;
	}

	/** The value that stands for the text shown (the same text, for most kinds). */
	public String getCorrespondingValue(String text) {
		return text;
	}

	public JComponent getDragDropComponent() {
		return getGUIComponent();
	}

	/** The width of the border side i (top, left, bottom, right), 0 when none is set. */
	protected int getBorder(int i) {
		return borderWidths != null && i < borderWidths.size() ? borderWidths.get(i).intValue() : 0;
	}

	/** Tells the program of the mouse over the control: the message and its data. */
	protected void sendMsgNotifyMouse(int msg, int data1, int data2, boolean wait) {
		pushEvent(new CobolEventCouple(this, new RemoteRecordAccept(7, 0, msg, (short) data1,
				data2, false, false, wait)));
	}

	/** Mouse data of a widget, for the control that asked to be told (NOTIFY-MOUSE). */
	public void sendNotifyMouseData(Object source, NotifyMouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	// Keys, out-of-accept events, drag

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/** An event of the component outside an ACCEPT: not kept, the component handles it. */
	public boolean bufferedOutAcceptEvent(OutAcceptEvent e) {
		return false;
	}

	/** The user starts dragging the control: this client drags no controls. */
	public void dragGestureRecognized(DragGestureEvent dge) {
	}

	// Titles and images the widgets use

	public static boolean isHtml(String s) {
		return s != null && s.trim().toLowerCase().startsWith("<html>");
	}

	public static String buildTitle(String s) {
		return buildTitle(s, -1, false);
	}

	public static String buildTitle(String s, int mnemonicIdx, boolean center) {
		return buildTitle(s, mnemonicIdx, center, false, false, false);
	}

	/**
	 * The title as a label shows it: as it is when it is plain, one line and has no mnemonic;
	 * else as HTML, lines broken where it has line ends (multiline), its mnemonic underlined,
	 * centred (center), at the top (vtop), bold (bold).
	 */
	public static String buildTitle(String s, int mnemonicIdx, boolean center, boolean bold,
			boolean multiline, boolean vtop) {
		if (s == null || isHtml(s) || (mnemonicIdx < 0 && !multiline && !center && !bold))
			return s;
		StringBuilder b = new StringBuilder("<html>");
		if (center)
			b.append("<center>");
		if (bold)
			b.append("<b>");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String t = c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;"
					: multiline && c == '\n' ? "<br>" : c == '\r' ? "" : String.valueOf(c);
			b.append(i == mnemonicIdx ? "<u>" + t + "</u>" : t);
		}
		if (bold)
			b.append("</b>");
		if (center)
			b.append("</center>");
		return b.append("</html>").toString();
	}

	/**
	 * The radio button's circle drawn large, selected or not, and its disabled form, to be
	 * scaled to the button's height.
	 */
	public static Image[] getDefaultScalableRadioButtonImages(boolean selected) {
		Image[] r = new Image[2];
		for (int k = 0; k < 2; k++) {
			BufferedImage bi = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bi.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.white);
			g.fillOval(4, 4, 56, 56);
			g.setColor(k == 0 ? Color.darkGray : Color.lightGray);
			g.setStroke(new BasicStroke(4));
			g.drawOval(4, 4, 56, 56);
			if (selected)
				g.fillOval(20, 20, 24, 24);
			g.dispose();
			r[k] = bi;
		}
		return r;
	}

	/** The image scaled by scale (16 pixels high: the size of a radio button's circle). */
	public static Image getScaledImage(Image img, float scale) {
		int h = Math.max(1, Math.round(16 * scale));
		return img.getScaledInstance(h, h, Image.SCALE_SMOOTH);
	}

	/** The editing shortcuts (cut, copy, paste, select all, undo, redo) do nothing in the keymap. */
	public static void disableDefaultShortcuts(javax.swing.text.Keymap km) {
		javax.swing.Action none = new javax.swing.AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
			}
		};
		int mask = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		for (int k : new int[] { java.awt.event.KeyEvent.VK_X, java.awt.event.KeyEvent.VK_C,
				java.awt.event.KeyEvent.VK_V, java.awt.event.KeyEvent.VK_A, java.awt.event.KeyEvent.VK_Z,
				java.awt.event.KeyEvent.VK_Y })
			km.addActionForKeyStroke(javax.swing.KeyStroke.getKeyStroke(k, mask), none);
	}

	/**
	 * A control character typed (below a space) goes into the text when it is one of the accepted
	 * ones; the text component would drop it otherwise.
	 */
	public static void checkControlCharacter(java.awt.event.KeyEvent e, char[] accepted,
			javax.swing.text.JTextComponent c) {
		char ch = e.getKeyChar();
		if (ch >= ' ' || accepted == null || !c.isEditable())
			return;
		for (char a : accepted)
			if (a == ch) {
				c.replaceSelection(String.valueOf(ch));
				e.consume();
				return;
			}
	}

	static float toFloat(String s) {
		try {
			return Float.parseFloat(ScreenUtility.rightTrim(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The control's own foreground colour is set: a grid cell it draws keeps it. */
	public boolean isForegroundSet() {
		return foreground != null;
	}

	public boolean isBackgroundSet() {
		return background != null;
	}

	public boolean isFontSet() {
		return font != null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The control draws the grid cells of its column (a copy made by renderClone). */
	public boolean usedToRender() {
		return false;
	}

	/** A grid cell is about to be drawn with the control. */
	public void startCellRendering() {
	}

	/** The control, drawing or editing a grid cell, shows the cell's text. */
	public void putEditorValue(String v) {
		setValue(v);
	}

	// Members the tree view uses

	/** The DRAG-MODE of the control (0 none). */
	protected int dragmode;

	/**
	 * Whether the program has an event procedure for the control, so that the control asks it
	 * before it changes: the server of this build sends none, the control changes at once.
	 */
	protected boolean hasProcedure() {
		return false;
	}

	/** The background and foreground of a COLOR value written as text; rgb[0] tells RGB. */
	public Color[] getFieldColors(String s, boolean[] rgb) {
		rgb[0] = false;
		try {
			return getColors(Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			return new Color[2];
		}
	}

	/** Tells the program the mouse left the control. */
	protected void sendMsgNotifyMouse(int msg) {
		sendMsgNotifyMouse(msg, 0, 0, true);
	}

	/** The mouse left the widget: the control restores what it showed under it. */
	public void sendNotifyMouseData(NotifyMouseEvent e) {
	}

	/** The control gets the focus of its window. */
	public void focusGained(com.veltera.gui.CobolFocusEvent e) {
	}

	/** An action of the program the control does not take goes to its window. */
	protected void setAction(int action) {
		if (parentWindow != null)
			parentWindow.setAction(action);
	}

	/**
	 * Whether the client's settings leave the event out: veltera.gui.exclude_events 1 leaves out
	 * the events of veltera.gui.events_list, 0 all the others, -1 (default) none.
	 */
	protected boolean isExcludedEvent(int e) {
		int mode;
		try {
			mode = Integer.parseInt(gf.getCsProperty().get("veltera.gui.exclude_events", "-1").trim());
		} catch (NumberFormatException x) {
			return false;
		}
		String list = gf.getCsProperty().get("veltera.gui.events_list", null);
		boolean found = false;
		if (list != null) {
			for (String t : list.split(",")) {
				try {
					if ((int) Float.parseFloat(t.trim()) == e)
						found = true;
				} catch (NumberFormatException x) {
				}
			}
		}
		return mode == 1 ? found : mode == 0 && list != null && !found;
	}

	/** The fonts the control has besides its own, for the zoom of the window. */
	protected void addZoomLayoutDataFonts(com.veltera.gui.client.ZoomLayout.ZoomLayoutData data) {
	}
}
