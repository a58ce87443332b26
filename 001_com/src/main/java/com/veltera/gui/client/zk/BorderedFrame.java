package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;
import org.zkoss.zul.Div;
import org.zkoss.zul.Menubar;
import org.zkoss.zul.Window;

/**
 * The frame of a window of the ZK client (RemoteDisplayWindow): a ZK window on the program's
 * page, with its menu bar, its tool bars and the area its controls lie on. The window's events
 * go to the program through push.
 */
public class BorderedFrame {

	/** The ZK window, with the colours and font the program gives it. */
	public static class MyWindow extends Window {
		private static final long serialVersionUID = 1L;
		private Color background = Color.white;
		private Color foreground = Color.black;
		final Div content = new Div();

		public void setFont(Font f) {
			if (f != null)
				content.setStyle(content.getStyle() + ZkUtility.fontToStr(f));
		}

		public void setBackground(Color c) {
			background = c;
			content.setStyle(content.getStyle() + "background:" + ZkUtility.intToStrHEX(c) + ";");
		}

		public Color getBackground() {
			return background;
		}

		public void setForeground(Color c) {
			foreground = c;
			content.setStyle(content.getStyle() + "color:" + ZkUtility.intToStrHEX(c) + ";");
		}

		public Color getForeground() {
			return foreground;
		}

		public void requestFocus() {
			focus();
		}

		public void setSize(int w, int h) {
			setWidth(w + "px");
			setHeight(h + "px");
		}
	}

	private final RemoteDisplayWindow dw;
	private final MyWindow window = new MyWindow();
	private final Div toolPanel = new Div();
	private final int type;
	private Menubar menuBar;
	private ZKVelteraLayout layout;
	private Dimension initialSize = new Dimension();
	private int x, y;
	private boolean activeAccept;
	private boolean active;
	private boolean modal;
	private boolean resizable;
	private boolean enabled = true;
	private String dockInfo;
	private Image icon;
	private Component defaultButton;
	/** What the program's text is measured with: the window's font. */
	public Object frc;

	/**
	 * A window of the given type (2 and 5 dialogs, 3 and 6 main windows), on the page of its
	 * owner's window or on the program's page.
	 */
	public BorderedFrame(RemoteDisplayWindow dw, BorderedFrame owner, int type) {
		this.dw = dw;
		this.type = type;
		window.setBorder("normal");
		window.setPosition("center,top");
		window.content.setStyle("position:relative;");
		window.appendChild(toolPanel);
		window.appendChild(window.content);
		dw.frame = window;
		dw.content = window.content;
		Page page = owner != null ? owner.window.getPage() : dw.getFirstDskPg();
		if (page != null)
			window.setPage(page);
	}

	public Window getJFrame() {
		return window;
	}

	public MyWindow getMyWindow() {
		return window;
	}

	public MyWindow getWindow() {
		return window;
	}

	/** Sends an event of the window to the program. */
	public void push(CobolEventCouple cc) {
		cc.sendToServer();
	}

	/** Sends an event ahead of others (a timeout). */
	public void pushWithPriority(CobolEventCouple cc) {
		cc.sendToServer();
	}

	public ZKVelteraLayout getLayout() {
		return layout;
	}

	public void setLayout(ZKVelteraLayout l) {
		layout = l;
	}

	public Dimension getInitialSize() {
		return initialSize;
	}

	/** The button the Enter key presses. */
	public void setDefaultButton(Component c) {
		defaultButton = c;
	}

	public Component getDefaultButton() {
		return defaultButton;
	}

	public void add(Component c) {
		c.setParent(window.content);
	}

	public void remove(Component c) {
		if (c != null && c.getParent() == window.content)
			c.detach();
	}

	public List<Component> getChildren() {
		return window.content.getChildren();
	}

	/** The client area is w by h pixels, cols by lines cells of the window's font. */
	public void setInitD(int w, int h, float cols, float lines, LocalFontCmp font) {
		int cw = Math.round(cols * dw.getCellWidth());
		int ch = Math.round(lines * dw.getCellHeight());
		initialSize = new Dimension(cw, ch);
		window.content.setWidth(cw + "px");
		window.content.setHeight(ch + "px");
		if (font != null) {
			frc = font;
			window.setFont(font.getFont());
		}
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		window.setPosition("nocenter");
		window.setLeft(x + "px");
		window.setTop(y + "px");
	}

	public Dimension getSize() {
		return new Dimension(ZkUtility.strSFXToInt(window.content.getWidth(), "px"),
				ZkUtility.strSFXToInt(window.content.getHeight(), "px"));
	}

	public Rectangle getBounds() {
		Dimension d = getSize();
		return new Rectangle(x, y, d.width, d.height);
	}

	public void setTitle(String t) {
		window.setTitle(t);
	}

	public String getTitle() {
		return window.getTitle();
	}

	public void setTitleBar(boolean b) {
		if (!b)
			window.setTitle(null);
	}

	public void setBackground(Color c) {
		window.setBackground(c);
	}

	public void setForeground(Color c) {
		window.setForeground(c);
	}

	public void setAutoResize(boolean b) {
	}

	public void setResizable(boolean r) {
		resizable = r;
		window.setSizable(r);
		window.setMaximizable(r && (type == 3 || type == 6));
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setVisible(boolean b) {
		window.setVisible(b);
		if (b && modal)
			window.doHighlighted();
	}

	public void setActive(boolean a) {
		active = a;
	}

	public void setModal(boolean m) {
		modal = m;
	}

	public boolean isModal() {
		return modal;
	}

	/** 6 maximized, 0 normal. */
	public void setState(int s) {
		window.setMaximized(s == 6);
	}

	public void setActiveAccept(boolean a) {
		activeAccept = a;
	}

	public boolean isActiveAccept() {
		return activeAccept;
	}

	public void setDockInfo(String i) {
		dockInfo = i;
	}

	public String getDockInfo() {
		return dockInfo;
	}

	public void setIcon(Image i) {
		icon = i;
	}

	public void setJMenuBar(Menubar mb) {
		if (menuBar != null)
			menuBar.detach();
		menuBar = mb;
		if (mb != null)
			window.insertBefore(mb, toolPanel);
	}

	public void addToolBar(RemoteDisplayToolBar tb) {
		tb.getPanel().setParent(toolPanel);
	}

	public void removeToolBar(RemoteDisplayToolBar tb) {
		tb.getPanel().detach();
	}

	/** The character screen's scroll: a ZK window holds no character screen. */
	public void scroll(int flg, int col, int line) {
	}

	public void dispose() {
		window.detach();
	}
}
