/*
 * Declares the operations callers use to drive a tab container without knowing its concrete class;
 * PicobolTab and PicobolTabAccordion both implement it. It covers adding and removing tabs,
 * titles, icons and bitmaps, selection, enabling, colours, border widths, mnemonics and listener
 * registration.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.TabClosableListener;
import com.veltera.gui.client.TabWillChangeListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public interface PicobolTabInterface {
	
	/**
	 * Interface methods are implicitly public and abstract, so members declared with and without
	 * those modifiers here behave alike.
	 */
	public abstract void mydoLayout();

	public abstract JPanel getBorderedPane();

	public abstract void setImage(Image img);

	public abstract Image getImage();

	public abstract void setBitmapWidth(int width);
	
	public abstract int getBitmapWidth();

	public abstract int addTab(RemoteTab remote, String title, int index, JTabbedPane source, int bmp, int iddle);

	public abstract int myremoveTabAt(int i);

	/**
	 * These signatures match java.awt.Component methods of the same name, so an implementing class
	 * that extends Component satisfies them through its inherited methods.
	 */
	public abstract void setFont(Font font);

	public abstract Font getFont();

	public abstract int getSelectedIndex();

	public abstract void setBitmapNumberAt(int xh, int vh);

	public abstract void setIconAt(int n, ImageIcon icon);

	public abstract JTabbedPane getTabbedPane();

	public abstract String mygetTitleAt(int value);

	public abstract void setEnabledAt(int pos, boolean enabled);
   
	public abstract boolean isEnabledAt(int pos);

	public abstract void mysetTitleAt(int pos, String title, JTabbedPane source);

	public abstract int getTabCount();

	public abstract void setBackground(Color bg);
	
	public abstract Color getBackground();
	
	public abstract void setForeground(Color color);

	public abstract Color getForeground();
	
	public abstract void setEnabled(boolean enabled);
	
	public abstract void setVisible(boolean visible);
	
	public abstract void setTabPlacement(int placement);

	public abstract void removeAllTabs();

	public abstract void setMnemonicAt(int i, int mnemonic);

	public abstract void setDisplayedMnemonicIndexAt(int i, int mnemonicIndex);

	public abstract JTabbedPane getJTabbedPane();

	public abstract void setTextNoRotate(boolean value);

	public abstract void setToolTipText(String tooltip);

	Integer getPosition(Integer row);
	
	public abstract ImageIcon toGray(Icon icon);

	/**
	 * The raw Hashtable carries no element types, so each implementation decides what keys and
	 * values alignmentTable must hold.
	 */
	public abstract void add(RemoteBaseGUIControl ref, int panelIdx, int tabIdx,
			Hashtable alignmentTable);

	void selectIndex(int value);

	void addTabWillChangeListener(TabWillChangeListener listener);

	void addKeyListener(KeyListener keyListener);

	void destroy();

	boolean modifypanels();
	
	/**
	 * PicobolTab implements this as a no-op, so callers cannot rely on alignment taking effect for
	 * every implementation.
	 */
	abstract void setAlignmentAt(int index, String align);
	
	void setTabBackgroundColor(Color color);
	
	void setTabForegroundColor(Color color);
	
	void setActiveTabBackgroundColor(Color color);	
	
	void setActiveTabForegroundColor(Color color);
	
	/**
	 * Border widths are passed as int arrays; their expected length and order are set by the
	 * implementation.
	 */
	void setBorderWidth(int[] v);

	void setBorderForegroundColor(Color c);

	void setActiveBorderForegroundColor(Color c);

	void setActiveBorderWidth(int[] v);

	abstract void addTabWidths(int width, int activeWidth, int bitmapWidth, Integer index);
	
	void addTabClosableListener(TabClosableListener l);
	
	void setImageMouseEntered(Image img);
	
	public void setImageMouseExited(Image img);

}
