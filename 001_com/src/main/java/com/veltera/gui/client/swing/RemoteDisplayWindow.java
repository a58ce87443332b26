package com.veltera.gui.client.swing;

import com.veltera.gui.Events;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * A window opened by DISPLAY ... WINDOW, drawn as a frame. Closing it from its title bar is an
 * event of the window (record type 21) the program decides on: the frame stays until the
 * program destroys it.
 */
public class RemoteDisplayWindow extends RemoteBaseGUIWindow implements RemoteContainer {

	private JFrame frame;

	public RemoteDisplayWindow(final GuiFactoryImpl gf, Events events) {
		super(gf, events);
		onEdt(new Runnable() {
			public void run() {
				frame = new JFrame();
				frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				if (gf.getIcon() != null)
					frame.setIconImage(gf.getIcon());
				frame.getContentPane().setLayout(new java.awt.BorderLayout());
				frame.getContentPane().add(panel, java.awt.BorderLayout.CENTER);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// CMD-CLOSE: it ends the ACCEPT
						fireEvent(0, new RemoteRecordAccept(21, WindowEvent.WINDOW_CLOSING, 1, false, true, false));
					}
				});
			}
		});
	}

	public Window getWindow() {
		return frame;
	}

	public JFrame getFrame() {
		return frame;
	}

	/** While a debugger holds the program its window takes no input. */
	public void debugSetEnabled(Boolean b) {
		setEnabled(b.booleanValue());
	}

	/** The menu bar of the window. */
	private RemoteMenu menu;

	public RemoteMenu getMenu() {
		return menu;
	}

	/** The menu becomes the window's menu bar; null removes the bar. */
	public void setMenu(RemoteMenu m) {
		if (menu != null && menu != m)
			menu.setParentWindow(null);
		menu = m;
		if (m != null)
			m.setParentWindow(this);
		menuChanged();
	}

	/** The menu bar is drawn again as the menu now is. */
	void menuChanged() {
		onEdt(new Runnable() {
			public void run() {
				frame.setJMenuBar(menu != null ? menu.toMenuBar() : null);
				frame.revalidate();
				frame.repaint();
			}
		});
	}

	/** A pop-up menu shown at pixel x, y of the window. */
	public void showPopup(final RemoteMenu m, final int x, final int y) {
		m.setParentWindow(this);
		onEdt(new Runnable() {
			public void run() {
				m.toPopup().show(panel, x, y);
			}
		});
	}
}
