package com.veltera.preview;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

/**
 * A button showing an image (or the part imagePortion of it). A flat button shows its frame
 * only while the mouse is over it; a two-state (bistate) button stays pressed until clicked
 * again and tells its item listeners. A click is an ActionEvent with the action command.
 */
public class PictureButton extends Component implements ItemSelectable {
	private static final long serialVersionUID = 1L;

	private Image image;
	private final Rectangle imagePortion;
	private final boolean flat;
	private final boolean bistate;
	private boolean state;
	private boolean pressed;
	private boolean over;
	private String actionCommand;
	private transient ActionListener actionListener;
	private transient ItemListener itemListener;

	public PictureButton(Image image, Rectangle imagePortion, boolean flat, boolean bistate) {
		this.image = image;
		this.imagePortion = imagePortion;
		this.flat = flat;
		this.bistate = bistate;
		setFocusable(true);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK
				| AWTEvent.ITEM_EVENT_MASK);
	}

	/** The button shows another image. */
	public void updateImage(Image img) {
		image = img;
		repaint();
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean s) {
		state = s;
		repaint();
	}

	public void setActionCommand(String cmd) {
		actionCommand = cmd;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public synchronized void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	public synchronized void addItemListener(ItemListener l) {
		itemListener = AWTEventMulticaster.add(itemListener, l);
	}

	public synchronized void removeItemListener(ItemListener l) {
		itemListener = AWTEventMulticaster.remove(itemListener, l);
	}

	/** The button itself while it is pressed (two-state), else none. */
	public Object[] getSelectedObjects() {
		return state ? new Object[] { this } : null;
	}

	public Dimension getPreferredSize() {
		int w = imagePortion != null ? imagePortion.width : image != null ? image.getWidth(this) : 16;
		int h = imagePortion != null ? imagePortion.height : image != null ? image.getHeight(this) : 16;
		return new Dimension(Math.max(w, 0) + 6, Math.max(h, 0) + 6);
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		boolean down = pressed || (bistate && state);
		if (image != null) {
			int iw = imagePortion != null ? imagePortion.width : image.getWidth(this);
			int ih = imagePortion != null ? imagePortion.height : image.getHeight(this);
			int x = (w - iw) / 2 + (down ? 1 : 0);
			int y = (h - ih) / 2 + (down ? 1 : 0);
			if (imagePortion != null)
				g.drawImage(image, x, y, x + iw, y + ih, imagePortion.x, imagePortion.y,
						imagePortion.x + iw, imagePortion.y + ih, this);
			else
				g.drawImage(image, x, y, this);
		}
		if (!flat || over || down) {
			g.setColor(down ? Color.gray : Color.white);
			g.drawLine(0, 0, w - 1, 0);
			g.drawLine(0, 0, 0, h - 1);
			g.setColor(down ? Color.white : Color.gray);
			g.drawLine(w - 1, 0, w - 1, h - 1);
			g.drawLine(0, h - 1, w - 1, h - 1);
		}
	}

	protected void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			if (isEnabled()) {
				pressed = true;
				repaint();
			}
			break;
		case MouseEvent.MOUSE_RELEASED:
			if (pressed && contains(e.getPoint())) {
				if (bistate) {
					state = !state;
					post(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
				}
				post(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
			}
			pressed = false;
			repaint();
			break;
		case MouseEvent.MOUSE_ENTERED:
			over = true;
			repaint();
			break;
		case MouseEvent.MOUSE_EXITED:
			over = false;
			repaint();
			break;
		}
		super.processMouseEvent(e);
	}

	private void post(AWTEvent e) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}

	protected void processEvent(AWTEvent e) {
		if (e instanceof ActionEvent) {
			ActionListener l = actionListener;
			if (l != null)
				l.actionPerformed((ActionEvent) e);
		} else if (e instanceof ItemEvent) {
			ItemListener l = itemListener;
			if (l != null)
				l.itemStateChanged((ItemEvent) e);
		} else {
			super.processEvent(e);
		}
	}
}
