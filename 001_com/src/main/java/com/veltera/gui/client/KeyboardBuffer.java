package com.veltera.gui.client;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The keyboard of the client while the program runs: between two ACCEPTs the keys typed are kept
 * (type-ahead) and the window shows the wait cursor, and when the next ACCEPT enables the keyboard
 * they are handed to it in order. It also follows the mouse for W$MOUSE: where it was last seen,
 * over which component, and which buttons are down.
 */
public class KeyboardBuffer {
	private static final List<KeyEvent> buffer = new ArrayList<KeyEvent>();
	private static boolean enabled = true;
	private static boolean bufferOn = true;
	private static boolean inputStatus;
	private static Window disabledWindow;
	private static Timer cursorTimer;
	private static int lastCursorX = -1;
	private static int lastCursorY = -1;
	private static Component lastMouseEventSource;
	private static boolean leftDown;
	private static boolean middleDown;
	private static boolean rightDown;
	private static boolean installed;

	private KeyboardBuffer() {
	}

	private static synchronized void install() {
		if (installed) {
			return;
		}
		installed = true;
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
				new KeyEventDispatcher() {
					public boolean dispatchKeyEvent(KeyEvent e) {
						return keep(e);
					}
				});
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (event instanceof MouseEvent) {
					mouse((MouseEvent) event);
				}
			}
		}, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/** Keeps a key while the keyboard is disabled; true when it was kept. */
	private static synchronized boolean keep(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED || e.getID() == KeyEvent.KEY_TYPED) {
			inputStatus = true;
		}
		if (enabled || !bufferOn) {
			return false;
		}
		buffer.add(e);
		return true;
	}

	private static synchronized void mouse(MouseEvent e) {
		lastCursorX = e.getX();
		lastCursorY = e.getY();
		lastMouseEventSource = e.getComponent();
		int m = e.getModifiersEx();
		leftDown = (m & InputEvent.BUTTON1_DOWN_MASK) != 0;
		middleDown = (m & InputEvent.BUTTON2_DOWN_MASK) != 0;
		rightDown = (m & InputEvent.BUTTON3_DOWN_MASK) != 0;
	}

	/**
	 * The program waits for input in window (null: in no window of its own): the wait cursor goes
	 * and the keys typed meanwhile are handed to the window's focus owner.
	 */
	public static void enable(Window window) {
		install();
		List<KeyEvent> pending;
		synchronized (KeyboardBuffer.class) {
			enabled = true;
			if (cursorTimer != null) {
				cursorTimer.cancel();
				cursorTimer = null;
			}
			if (disabledWindow != null) {
				disabledWindow.setCursor(Cursor.getDefaultCursor());
				disabledWindow = null;
			}
			pending = new ArrayList<KeyEvent>(buffer);
			buffer.clear();
		}
		Component target = window != null ? window.getFocusOwner() : null;
		for (KeyEvent e : pending) {
			Component c = target != null ? target : e.getComponent();
			c.dispatchEvent(new KeyEvent(c, e.getID(), e.getWhen(), e.getModifiersEx(),
					e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
		}
	}

	/**
	 * The program runs on: keys typed are kept, and after delay milliseconds the window shows the
	 * wait cursor.
	 */
	public static void disable(final Window window, int delay) {
		install();
		synchronized (KeyboardBuffer.class) {
			enabled = false;
			disabledWindow = window;
			if (window == null) {
				return;
			}
			if (delay <= 0) {
				window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				return;
			}
			cursorTimer = new Timer(true);
			cursorTimer.schedule(new TimerTask() {
				public void run() {
					synchronized (KeyboardBuffer.class) {
						if (!enabled && disabledWindow == window) {
							window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						}
					}
				}
			}, delay);
		}
	}

	public static synchronized boolean isEnabled() {
		return enabled;
	}

	/** Keys typed from now on set the input status. */
	public static synchronized void enableInputStatus() {
		install();
		inputStatus = !buffer.isEmpty();
	}

	/** True when keys were typed since enableInputStatus, or are waiting in the buffer. */
	public static synchronized boolean getInputStatus() {
		return inputStatus || !buffer.isEmpty();
	}

	/** Keys are not kept, while a dialog of the client itself takes them. */
	public static synchronized void setBufferOff() {
		bufferOn = false;
	}

	public static synchronized void setBufferOn() {
		bufferOn = true;
	}

	/** Types text into component, as if the user did. */
	public static void insertString(Component component, String text) {
		long when = System.currentTimeMillis();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			KeyEvent e = new KeyEvent(component, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, ch);
			if (!keep(e)) {
				component.dispatchEvent(e);
			}
		}
	}

	public static synchronized int getLastCursorX() {
		return lastCursorX;
	}

	public static synchronized int getLastCursorY() {
		return lastCursorY;
	}

	public static synchronized Component getLastMouseEventSource() {
		return lastMouseEventSource;
	}

	public static synchronized boolean isLeftButtonDown() {
		return leftDown;
	}

	public static synchronized boolean isMiddleButtonDown() {
		return middleDown;
	}

	public static synchronized boolean isRightButtonDown() {
		return rightDown;
	}
}
