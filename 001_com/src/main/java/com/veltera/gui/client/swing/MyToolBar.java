/*
 * Declares as an interface the container and component methods a toolbar must offer: layout and
 * font, adding and removing children, colors, screen position, bounds and size, tooltip text and
 * mouse listeners. Each signature matches a method of java.awt.Container, java.awt.Component or
 * JComponent, so a class extending a Swing container such as JToolBar already has all of them.
 */
package com.veltera.gui.client.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;

interface MyToolBar {

	public void setLayout(LayoutManager layout);

	public void setFont(Font font);

	public Component add(Component comp);

	public Component add(Component comp, int index);

	public Component add(String name, Component comp);

	public void add(Component comp, Object constraints);

	public int getComponentCount();

	public Component[] getComponents();

	public void remove(Component comp);

	public void setBackground(Color c);

	public void setForeground(Color c);

	public Color getBackground();

	public Color getForeground();

	public Point getLocationOnScreen();

	public Rectangle getBounds(Rectangle rv);

	public void setToolTipText(String text);

	public void setSize(int width, int height);

	public void setLocation(int x, int y);

	public Dimension getSize();

	public void addMouseListener(MouseListener l);

	public void removeMouseListener(MouseListener l);
}
