/*
 * Frame counterpart of DebugDialog: Escape or the close button runs closeFrame, which saves the
 * bounds, disposes the frame and unregisters the Escape handler. openDialog shows the frame at the
 * given bounds, or positions it relative to the stored parent, since the frame itself is created
 * without an owner.
 */
package com.veltera.debugger.dialogs;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;

public class DebugFrame extends JFrame {
	private static final long serialVersionUID = 123L;
	private KeyEventPostProcessor keyEventPostProcessor;
	private boolean keyEventPostProcessorAdded;
	private Rectangle lastBounds;
	private JButton defaultButton;
	/**
	 * Used only for positioning in openDialog, because super(title) does not link the frame to
	 * this parent.
	 */
	private JFrame owner;

	public DebugFrame(JFrame parent, String title) {
		super(title);
		this.owner = parent;
		keyEventPostProcessor = new KeyEventPostProcessor() {
			public boolean postProcessKeyEvent(KeyEvent e) {
				if (e.getID() == KeyEvent.KEY_PRESSED
						&& e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					closeFrame();
				}
				return false;
			}
		};
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeFrame();
			}
		});
	}

	public Rectangle getLastBounds() {
		return lastBounds;
	}

	public void closeFrame() {
		lastBounds = getBounds();
		dispose();
		removeKeyEventPostProcessor();
	}

	/**
	 * Unlike DebugDialog.openDialog this returns nothing, since showing a frame does not block;
	 * read getLastBounds after closeFrame instead.
	 */
	public void openDialog(Rectangle lastBounds) {
		if (defaultButton != null) {
			getRootPane().setDefaultButton(defaultButton);
		}
		if (lastBounds != null) {
			setBounds(lastBounds);
		} else {
			setLocationRelativeTo(owner);
		}
		addKeyEventPostProcessor();
		super.setVisible(true);
	}

	protected void setDefaultButton(JButton ok) {
		defaultButton = ok;
	}

	protected void addKeyEventPostProcessor() {
		// The flag allows only one registration at a time, so repeated openDialog calls do not
		// stack handlers, and removal only happens when a handler was added.
		if (!keyEventPostProcessorAdded) {
			KeyboardFocusManager mf = KeyboardFocusManager
					.getCurrentKeyboardFocusManager();
			mf.addKeyEventPostProcessor(keyEventPostProcessor);
			keyEventPostProcessorAdded = true;
		}
	}

	protected void removeKeyEventPostProcessor() {
		if (keyEventPostProcessorAdded) {
			KeyboardFocusManager mf = KeyboardFocusManager
					.getCurrentKeyboardFocusManager();
			mf.removeKeyEventPostProcessor(keyEventPostProcessor);
			keyEventPostProcessorAdded = false;
		}
	}
}
