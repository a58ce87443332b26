package com.veltera.gui.client;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A component a client control draws itself with. Besides the component methods the controls
 * call through it, it keeps whether the control is in the ACCEPT being run (active accept) and
 * whether it was activated by itself, and takes the events the control hands on to it.
 */
public interface PicobolWidget {

	public void setActiveAccept(boolean b);

	public boolean getActiveAccept();

	public void setSelfAct(boolean b);

	public boolean getSelfAct();

	public void asyncProcessEvent(AWTEvent evt);

	public void addFocusListener(FocusListener l);

	public void removeFocusListener(FocusListener l);

	public void addKeyListener(KeyListener l);

	public void removeKeyListener(KeyListener l);

	public void addMouseListener(MouseListener l);

	public void removeMouseListener(MouseListener l);

	public void addMouseMotionListener(MouseMotionListener l);

	public Color getBackground();

	public void setBackground(Color c);

	public Color getForeground();

	public void setForeground(Color c);

	public Font getFont();

	public void setFont(Font f);

	public boolean isEnabled();

	public void setEnabled(boolean b);

	public void setFocusable(boolean b);

	public void requestFocus();

	public boolean requestFocusInWindow();

	public Dimension getPreferredSize();

	public java.awt.Rectangle getBounds();

	public java.awt.Container getParent();

	public Dimension getSize();

	public void setSize(int width, int height);

	public boolean isVisible();

	public void setVisible(boolean b);
}
