/*
 * Shows an exception message and its stack trace in an AWT window and blocks the caller until the
 * window closes. A constructor picks the window: a Dialog owned by the given Frame or Dialog, or a
 * standalone Frame. initialize then fills the window and centres it. show makes it visible, waits
 * on this object until the windowClosed listener notifies it, then prints the trace to standard
 * output.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.KeyboardBuffer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AWTErrorBox {
	
	private String	trace;
	private Window	window;
	/**
	 * True when Dialog has no (Dialog, String, boolean) constructor; the check runs once, when the
	 * class loads.
	 */
	private static final boolean isJ9 = isJ9();
	private GuiFactoryImpl gf;

	private static boolean isJ9() {
		try {
			Dialog.class.getConstructor(Dialog.class, String.class, Boolean.TYPE);
			return false;
		} catch (Exception e) {
			return true;
		}
	}
	
	public AWTErrorBox(GuiFactoryImpl gf, String msg, String trace, Frame owner) {
		this.window = new Dialog(owner, "Exception caught!");
		initialize(gf, msg, trace);
	}
	
	public AWTErrorBox(GuiFactoryImpl gf, String msg, String trace, Dialog owner) {
		// With isJ9 set, a new, never-shown Frame owns the dialog in place of the Dialog passed
		// in.
		if (isJ9) {
			window = new Dialog(new Frame(), "Exception caught!");
		} else {
			window = new Dialog(owner, "Exception caught!");
		}
		initialize(gf, msg, trace);
	}
	
	public AWTErrorBox(GuiFactoryImpl gf, String msg, String trace) {
		this.window = new Frame("Exception caught!");
		initialize(gf, msg, trace);
	}
	
	private void initialize(GuiFactoryImpl gf, String msg, String trace) {

		this.trace = trace;
		this.gf = gf;

		// Both the OK button and the title-bar close end in dispose, which raises windowClosed,
		// the only event that wakes show.
		window.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent evt) {
				synchronized (AWTErrorBox.this) {
					AWTErrorBox.this.notify();
				}
			}

			public void windowClosing(WindowEvent evt) {
				window.dispose();
			}
		});

		Font font = new Font("dialog", Font.PLAIN, 11);

		Label l = new Label(msg, Label.CENTER);
		l.setFont(font);
		window.add(l, BorderLayout.NORTH);

		TextArea t = new TextArea(trace);
		t.setFont(font);
		t.setEditable(false);
		window.add(t, BorderLayout.CENTER);

		Panel pb = new Panel();
		pb.setLayout(new FlowLayout());
		final Button b = new Button("OK");
		b.setFont(font);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				window.dispose();
			}
		});
		pb.add(b);
		window.add(pb, BorderLayout.SOUTH);

		window.pack();
		b.setSize(b.getPreferredSize());
		b.requestFocus();
		Dimension d = window.getSize();

		// centro la finestra
		Dimension screen = window.getToolkit().getScreenSize();
		// A 1200-pixel-wide box on a 1024-pixel screen gives x = -88, which is clamped to 0.
		int x = (screen.width - d.width) / 2;
		int y = (screen.height - d.height) / 2;
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		window.setLocation(x, y);
	}

	public void show() {
		KeyboardBuffer.enable(null); 
		
		window.setVisible(true);
		// An interrupt ends the wait early, and the thread's interrupt flag is set again for the
		// caller.
		synchronized (this) {
			try {
				wait();
			} catch (InterruptedException _e) {
				Thread.currentThread().interrupt();
			}
		}
		
		System.out.println(trace);
	}
}
