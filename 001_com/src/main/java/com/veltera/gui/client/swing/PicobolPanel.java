/*
 * Panel that wraps one PicobolWidget and forwards most of its own state to it. Active-accept,
 * colours, enabled state, font, key, focus and mouse listeners, focusability and focus requests
 * all go to the wrapped widget once it is set. The panel makes itself non-focusable. Self-act is
 * ignored, and a tool tip is applied only when the widget is a JComponent.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**************************************************************************************************************************
 * This class takes the place of JPanel and it contains a single component.
 *
 */
public class PicobolPanel extends JPanel implements PicobolWidget {

	/**
	 * Still null while the JPanel constructor runs, since it is assigned after super(layout). The
	 * null checks send any overridden calls made during that time to the panel itself.
	 */
	private PicobolWidget comp;

	public PicobolPanel(PicobolWidget comp) {
		this(comp, null);
	}

	/**
	 * With no layout given, a GridLayout of one row and any number of columns lets the single
	 * child fill the panel. comp is cast to Component, so it must be one.
	 */
	public PicobolPanel(PicobolWidget comp, LayoutManager layout) {
		super(layout);
		if (layout == null) {
			// default layout: gridlayout da 1 riga e n colonne per farlo
			// espandere
			// a dimensioni superiori del compnente
			super.setLayout(new GridLayout(1, 0));
		}
		add((Component) comp);
		this.comp = comp;
		// super.setFocusable is used because the overridden setFocusable would now forward to the
		// widget instead of the panel.
		super.setFocusable(false);
	}

	/**
	 * There is no null check here, so comp must be non-null.
	 */
	public void setActiveAccept(boolean value) {
		comp.setActiveAccept(value);
	}

	public void asyncProcessEvent(AWTEvent se) {
	}

	public boolean getActiveAccept() {
		return comp.getActiveAccept();
	}

	public void setBackground(Color bg) {
		if (comp == null) {
			super.setBackground(bg);
		} else {
			comp.setBackground(bg);
		}
	}

	public Color getBackground() {
		if (comp == null) {
			return super.getBackground();
		} else {
			return comp.getBackground();
		}
	}

	public void setForeground(Color fg) {
		if (comp == null) {
			super.setForeground(fg);
		} else {
			comp.setForeground(fg);
		}
	}

	public Color getForeground() {
		if (comp == null) {
			return super.getForeground();
		} else {
			return comp.getForeground();
		}
	}

	public void setEnabled(boolean enabled) {
		if (comp == null) {
			super.setEnabled(enabled);
		} else {
			comp.setEnabled(enabled);
		}
	}

	public boolean isEnabled() {
		if (comp == null) {
			return super.isEnabled();
		} else {
			return comp.isEnabled();
		}
	}

	public void setFont(Font font) {
		if (comp == null) {
			super.setFont(font);
		} else {
			comp.setFont(font);
		}
	}

	public Font getFont() {
		if (comp == null) {
			return super.getFont();
		} else {
			return comp.getFont();
		}
	}

	public void addKeyListener(KeyListener l) {
		if (comp == null) {
			super.addKeyListener(l);
		} else {
			comp.addKeyListener(l);
		}
	}

	public void removeKeyListener(KeyListener l) {
		if (comp == null) {
			super.removeKeyListener(l);
		} else {
			comp.removeKeyListener(l);
		}
	}

	public void addFocusListener(FocusListener l) {
		if (comp == null) {
			super.addFocusListener(l);
		} else {
			comp.addFocusListener(l);
		}
	}

	public void removeFocusListener(FocusListener l) {
		if (comp == null) {
			super.removeFocusListener(l);
		} else {
			comp.removeFocusListener(l);
		}
	}

	public void addMouseListener(MouseListener l) {
		if (comp == null) {
			super.addMouseListener(l);
		} else {
			comp.addMouseListener(l);
		}
	}

	public void removeMouseListener(MouseListener l) {
		if (comp == null) {
			super.removeMouseListener(l);
		} else {
			comp.removeMouseListener(l);
		}
	}

	public void setSelfAct(boolean bool) {
	}

	public boolean getSelfAct() {
		return false;
	}

	public void setFocusable(boolean bool) {
		if (comp == null) {
			super.setFocusable(bool);
		} else {
			comp.setFocusable(bool);
		}
	}

	public void requestFocus() {
		if (comp == null) {
			super.requestFocus();
		} else {
			comp.requestFocus();
		}
	}

	public boolean requestFocusInWindow() {
		if (comp == null) {
			return super.requestFocusInWindow();
		} else {
			return comp.requestFocusInWindow();
		}
	}
	
	/**
	 * If the widget is not a JComponent, the text is dropped; the panel itself never gets a tool
	 * tip.
	 */
	public void setToolTipText(String text) {
		if (comp != null && comp instanceof JComponent) {
			((JComponent)comp).setToolTipText(text);
		}
	}
}
