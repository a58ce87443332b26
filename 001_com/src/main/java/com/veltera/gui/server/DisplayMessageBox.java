package com.veltera.gui.server;

import com.veltera.gui.Events;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;

import java.io.IOException;

/**
 * A message box: the client shows it over the active window and answers with the button
 * pressed, 1 for OK or YES, 2 for NO, 3 for CANCEL.
 */
public class DisplayMessageBox {

	/** The record type of the client's answer. */
	static final int MSGBOX_ANSWER = 22;

	private final CobolGUIEnvironment env;
	private String text = "";
	private String title = "";
	/** 1 OK, 2 YES and NO, 3 OK and CANCEL, 4 YES, NO and CANCEL. */
	private int type = 1;
	/** 1 information (or question), 2 warning, 3 error. */
	private int icon = 1;
	/** The button that has the focus: 2 NO, 3 CANCEL, any other OK or YES. */
	private int defButton = -1;
	/** Hundredths of a second after which the box closes by itself, 0 for never. */
	private long timeout;

	public DisplayMessageBox(CobolGUIEnvironment env) {
		this.env = env;
	}

	public DisplayMessageBox setText(String text) {
		this.text = text;
		return this;
	}

	public DisplayMessageBox setTitle(String title) {
		this.title = title;
		return this;
	}

	public DisplayMessageBox setType(int type) {
		this.type = type;
		return this;
	}

	public DisplayMessageBox setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public DisplayMessageBox setDefault(int defButton) {
		this.defButton = defButton;
		return this;
	}

	// DISPLAY MESSAGE BOX: the compiled statement gives its values as items or literals.

	public DisplayMessageBox setTitle(ICobolVar title) {
		return setTitle(title.toString());
	}

	public DisplayMessageBox setType(ICobolVar type) {
		return setType(type.toint());
	}

	public DisplayMessageBox setIcon(ICobolVar icon) {
		return setIcon(icon.toint());
	}

	public DisplayMessageBox setDefault(ICobolVar defButton) {
		return setDefault(defButton.toint());
	}

	/**
	 * BEFORE TIME: hundredths of a second after which the box closes by itself; null for none.
	 */
	public DisplayMessageBox setAcceptTimeout(ICobolVar timeout) {
		this.timeout = timeout != null ? timeout.tolong() : 0;
		return this;
	}

	/** CENTERED: the box is always shown in the middle of the screen. */
	public DisplayMessageBox setAttributes(String attributes) {
		return this;
	}

	/** Compiled with -cp: the giving item is set through ICobolVar in either case. */
	public DisplayMessageBox isCp(boolean cp) {
		return this;
	}

	/**
	 * Shows the box and waits for the answer, which goes into giving; 0 when no client can show
	 * it.
	 */
	public DisplayMessageBox show(ICobolVar giving) {
		int answer = 0;
		GuiFactory gf = ScreenUtility.getGuiFactory();
		if (gf != null) {
			DisplayWindow win = env.getGlobActiveWindow();
			int winId = win != null && !win.isDestroyed() ? win.getTheObjectId() : -1;
			Answer events = new Answer();
			try {
				gf.getMessageBox(events, winId, -1, text, title, type, icon, defButton, -1, -1,
						timeout);
				answer = events.get();
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
		if (giving != null) {
			giving.set(answer);
		}
		return this;
	}

	/**
	 * Receives the client's answer; the client may send it before or after getMessageBox
	 * returns.
	 */
	private static class Answer implements Events {
		private static final long serialVersionUID = 1L;
		private int button;
		private boolean answered;

		public synchronized int fireevent(RemoteRecordAccept r) {
			if (r.getRecordType() == MSGBOX_ANSWER) {
				button = r.getKeyStatus();
				answered = true;
				notifyAll();
			}
			return 0;
		}

		public int fireJavaBeanEvent(int eventID, RemoteRecordAccept r) {
			return 0;
		}

		public int controlfireevent(int screenHandle, RemoteRecordAccept r) {
			return fireevent(r);
		}

		synchronized int get() {
			while (!answered) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return button;
		}

		public void finalize() {
		}

		public void unexport() {
		}
	}
}
