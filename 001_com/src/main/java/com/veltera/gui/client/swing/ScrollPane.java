/*
 * A JScrollPane that forwards colour, enablement, font, listener, focus and tooltip calls to the
 * component it wraps, so callers can treat the pane as that component. The pane and its scroll
 * bars are made non-focusable, so focus goes to the content.
 */
package com.veltera.gui.client.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class ScrollPane extends JScrollPane {

	/**
	 * The wrapped view; when it is null, every forwarded call falls back to the pane itself.
	 */
	private Component comp = null;

	public ScrollPane(Component comp) {
		super(comp);
		this.comp = comp;
		// super is called directly because the setFocusable override below would forward to comp
		// instead.
		super.setFocusable(false);
		JScrollBar vbar = getVerticalScrollBar();
		if(vbar != null) {
			vbar.setFocusable(false);
		}
		vbar = getHorizontalScrollBar();
		if(vbar != null) {
			vbar.setFocusable(false);
		}
	}

	public void setBackground(Color c) {
		if(comp == null) {
			super.setBackground(c);
		} else {
			comp.setBackground(c);
		}
	}

	public Color getBackground() {
		if(comp == null) {
			return super.getBackground();
		} else {
			return comp.getBackground();
		}
	}

	public void setForeground(Color c) {
		if(comp == null) {
			super.setForeground(c);
		} else {
			comp.setForeground(c);
		}
	}

	public Color getForeground() {
		if(comp == null) {
			return super.getForeground();
		} else {
			return comp.getForeground();
		}
	}

	/**
	 * Disabling covers the pane, both bars, wheel scrolling and the content, but isEnabled reports
	 * only the content's state when there is content.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		getVerticalScrollBar().setEnabled(b);
		getHorizontalScrollBar().setEnabled(b);
		setWheelScrollingEnabled(b);
		if(comp != null) {
			comp.setEnabled(b);
		}
	}

	public boolean isEnabled() {
		if(comp == null) {
			return super.isEnabled();
		} else {
			return comp.isEnabled();
		}
	}

	public void setFont(Font f) {
		if(comp == null) {
			super.setFont(f);
		} else {
			comp.setFont(f);
		}
	}

	public Font getFont() {
		if(comp == null) {
			return super.getFont();
		} else {
			return comp.getFont();
		}
	}

	/**
	 * Listeners sit on the content, so events from it reach them; removal takes the same path, so
	 * add and remove stay paired.
	 */
	public void addKeyListener(KeyListener kl) {
		if(comp == null) {
			super.addKeyListener(kl);
		} else {
			comp.addKeyListener(kl);
		}
	}

	public void removeKeyListener(KeyListener kl) {
		if(comp == null) {
			super.removeKeyListener(kl);
		} else {
			comp.removeKeyListener(kl);
		}
	}

	public void addFocusListener(FocusListener fl) {
		if(comp == null) {
			super.addFocusListener(fl);
		} else {
			comp.addFocusListener(fl);
		}
	}

	public void removeFocusListener(FocusListener fl) {
		if(comp == null) {
			super.removeFocusListener(fl);
		} else {
			comp.removeFocusListener(fl);
		}
	}

	public void addMouseListener(MouseListener ml) {
		if(comp == null) {
			super.addMouseListener(ml);
		} else {
			comp.addMouseListener(ml);
		}
	}

	public void removeMouseListener(MouseListener ml) {
		if(comp == null) {
			super.removeMouseListener(ml);
		} else {
			comp.removeMouseListener(ml);
		}
	}

	public void setFocusable(boolean b) {
		if(comp == null) {
			super.setFocusable(b);
		} else {
			comp.setFocusable(b);
		}
	}

	public void requestFocus() {
		if(comp == null) {
			super.requestFocus();
		} else {
			comp.requestFocus();
		}
	}

	public boolean requestFocusInWindow() {
		if(comp == null) {
			return super.requestFocusInWindow();
		} else {
			return comp.requestFocusInWindow();
		}
	}

	/**
	 * The tooltip is set only when the content is a JComponent; otherwise the call is ignored and
	 * the pane itself gets no tooltip.
	 */
	public void setToolTipText(String s) {
		if(comp != null && comp instanceof JComponent) {
			((JComponent)comp).setToolTipText(s);
		}
	}
}
