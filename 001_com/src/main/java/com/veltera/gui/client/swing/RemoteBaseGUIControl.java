package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Dimension;
import java.util.concurrent.Callable;

import javax.swing.JComponent;

/**
 * A control of a program's window drawn by the Swing client. The program addresses it by its
 * handle (the server id) and sets its properties by id (ParamsValues); position and size are in
 * cells of the window. Properties given before the component exists are kept and applied when it
 * is made.
 */
public abstract class RemoteBaseGUIControl {

	public static final String eol = System.getProperty("line.separator");

	protected final GuiFactoryImpl gf;
	protected RemoteBaseGUIWindow parentWindow;
	protected JComponent component;
	private int serverId;
	protected float line = 1;
	protected float column = 1;
	protected float sizes;
	protected float lines;
	protected String title = "";
	protected String valueStr = "";
	protected int exceptionValue;
	protected int terminationValue;
	protected boolean enabled = true;
	protected boolean visible = true;
	protected String hint;
	protected boolean activeAccept;

	protected RemoteBaseGUIControl(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		this.gf = gf;
		this.parentWindow = parentWindow;
	}

	/** Makes the Swing component of the control. */
	protected abstract JComponent create();

	/** Shows the title and the value in the component. */
	protected abstract void show();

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
		return serverId;
	}

	void setServerId(int id) {
		serverId = id;
	}

	public JComponent getComponent() {
		return component;
	}

	/** Makes the component, once, and brings it to the properties set so far. */
	public void initialize() {
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				if (component == null) {
					component = create();
					show();
					component.setEnabled(enabled);
					component.setVisible(visible);
					if (hint != null)
						component.setToolTipText(hint);
				}
			}
		});
	}

	/** Puts the component at its line and column, with its size in cells. */
	void place() {
		if (component == null || parentWindow == null)
			return;
		float cw = parentWindow.getCellWidth();
		float ch = parentWindow.getCellHeight();
		Dimension pd = component.getPreferredSize();
		int w = sizes > 0 ? Math.round(sizes * cw) : pd.width;
		int h = lines > 0 ? Math.round(lines * ch) : Math.max(pd.height, Math.round(ch));
		component.setBounds(Math.round((column - 1) * cw), Math.round((line - 1) * ch), w, h);
	}

	/** Sends an event of the control to the program. */
	protected void fire(RemoteRecordAccept r) {
		if (parentWindow != null)
			parentWindow.fireEvent(serverId, r);
	}

	/** The ACCEPT of the window starts or ends: the control takes input or not. */
	public void setActiveAccept(boolean b) {
		activeAccept = b;
	}

	public Object setProp(final Integer id, final Object value, int max) {
		if (id == null)
			return "0";
		return RemoteBaseGUIWindow.onEdt(new Callable<Object>() {
			public Object call() {
				String v = value == null ? "" : value.toString();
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
					title = v;
					if (component != null)
						show();
					break;
				case "VALUE":
					valueStr = v;
					if (component != null)
						show();
					break;
				case "EXCEPTION-VALUE":
					exceptionValue = (int) toFloat(v);
					break;
				case "TERMINATION-VALUE":
					terminationValue = (int) toFloat(v);
					break;
				case "ENABLED":
					enabled = toFloat(v) != 0;
					if (component != null)
						component.setEnabled(enabled);
					break;
				case "VISIBLE":
					visible = toFloat(v) != 0;
					if (component != null)
						component.setVisible(visible);
					break;
				case "HINT":
					hint = v;
					if (component != null)
						component.setToolTipText(v);
					break;
				default:
					String r = propSet(id.intValue(), v);
					return r != null ? r : "0";
				}
				if (placed && component != null && component.getParent() != null)
					place();
				return "1";
			}
		});
	}

	public Object getProp(final int id) {
		return RemoteBaseGUIWindow.onEdt(new Callable<Object>() {
			public Object call() {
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
					return title;
				case "VALUE":
					return component != null ? read() : valueStr;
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
		});
	}

	public String setValue(String v) {
		setProp(ParamsValues.getParamValue("VALUE"), v, -1);
		return v;
	}

	public Object getValue() {
		return RemoteBaseGUIWindow.onEdt(new Callable<Object>() {
			public Object call() {
				return component != null ? read() : valueStr;
			}
		});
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
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				if (component != null)
					component.requestFocusInWindow();
			}
		});
	}

	public void destroyControlEditor(int id) {
	}

	public void destroy() {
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
}
