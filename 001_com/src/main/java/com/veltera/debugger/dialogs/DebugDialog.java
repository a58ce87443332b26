/*
 * Base dialog that closes on Escape or on the window close button and remembers its bounds at
 * closing, so a caller can reopen it in the same place. openDialog sets the default button and the
 * placement and registers the Escape handler before showing the dialog. closeDialog records the
 * bounds, disposes the dialog and removes the handler, and the keyEventPostProcessorAdded flag
 * keeps adding and removing paired.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.GraphUtilities;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class DebugDialog extends JDialog {
	private static final long serialVersionUID = 123L;
	private KeyEventPostProcessor keyEventPostProcessor;
	private boolean keyEventPostProcessorAdded;
	private Rectangle lastBounds;
	private JButton defaultButton;
	protected String commandString;

	public DebugDialog(JFrame owner, String title, boolean modal) {
		super(owner, title, modal);
		// The post-processor is registered with the application-wide KeyboardFocusManager and sees
		// key events after dispatch; returning false lets later processing of the event continue.
		keyEventPostProcessor = new KeyEventPostProcessor() {
			public boolean postProcessKeyEvent(KeyEvent e) {
				if (e.getID() == KeyEvent.KEY_PRESSED
						&& e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					closeDialog();
				}
				return false;
			}
		};
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});
	}

	public String getCommandString() {
		return commandString;
	}

	protected void addKeyEventPostProcessor() {
		if (!keyEventPostProcessorAdded) {
			KeyboardFocusManager mf = KeyboardFocusManager
					.getCurrentKeyboardFocusManager();
			mf.addKeyEventPostProcessor(keyEventPostProcessor);
			keyEventPostProcessorAdded = true;
		}
	}

	public void closeDialog() {
		// The bounds are read before dispose so that openDialog and getLastBounds can return them.
		lastBounds = getBounds();
		dispose();
		removeKeyEventPostProcessor();
	}

	public Rectangle getLastBounds() {
		return lastBounds;
	}

	protected void removeKeyEventPostProcessor() {
		if (keyEventPostProcessorAdded) {
			KeyboardFocusManager mf = KeyboardFocusManager
					.getCurrentKeyboardFocusManager();
			mf.removeKeyEventPostProcessor(keyEventPostProcessor);
			keyEventPostProcessorAdded = false;
		}
	}

	/**
	 * centers relative to the owner. if the given bounds are not null uses them
	 * 
	 * @return the bounds the dialog had when it was last closed
	 */
	public Rectangle openDialog(Rectangle lastBounds) {
		// For a modal dialog setVisible blocks until closeDialog runs, so the returned field holds
		// the bounds at closing; the parameter of the same name only chooses the starting
		// placement.
		if (defaultButton != null) {
			getRootPane().setDefaultButton(defaultButton);
		}
		if (lastBounds != null) {
			setBounds(lastBounds);
		} else {
			setLocationRelativeTo(getOwner());
		}
		addKeyEventPostProcessor();
		setVisible(true);

		return this.lastBounds;
	}

	protected void setDefaultButton(JButton ok) {
		defaultButton = ok;
	}

	public static void setFirstFocusedComponent(final JComponent component) {
		GraphUtilities.setFirstFocusedComponent(component);
	}

	/** Gives the buttons of a row the size of the largest of them. */
	protected void setButtonsPreferredSizes(AbstractButton[] buttons) {
		// Two passes: first find the largest width and height, then apply them to every button, so
		// buttons of 80x25 and 95x23 both become 95x25.
		int w = 0, h = 0;
		for (AbstractButton b : buttons) {
			w = Math.max(w, b.getPreferredSize().width);
			h = Math.max(h, b.getPreferredSize().height);
		}
		for (AbstractButton b : buttons)
			b.setPreferredSize(new java.awt.Dimension(w, h));
	}
}
