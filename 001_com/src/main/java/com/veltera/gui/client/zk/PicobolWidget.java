package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.zk.ui.Component;

/**
 * A ZK component a control draws itself with: it keeps whether the control is in the ACCEPT
 * being run (active accept) and whether it was activated by itself, and is placed in pixels of
 * its window.
 */
public interface PicobolWidget {

	public void setActiveAccept(boolean b);

	public boolean getActiveAccept();

	public void setSelfAct(boolean b);

	public boolean getSelfAct();

	public Component getImageComponent();

	public void setFontCmp(LocalFontCmp lfc);

	public void setBounds(int x, int y, int w, int h);

	public Rectangle getBounds();

	public boolean setVisible(boolean visible);

	public void setSclass(String sclass);

	public void setZclass(String zclass);

	public void setLocation(int x, int y);

	public void setSize(int w, int h);

	public void setSize(Dimension d);

	public Dimension getSize();

	public Color getBackground();

	public Color getForeground();

	public void setBackground(Color color);

	public void setForeground(Color color);

	public void setFont(Font f);

	public boolean isEnabled();

	public void setEnabled(boolean b);

	public void requestFocus();

	public void destroy();
}
