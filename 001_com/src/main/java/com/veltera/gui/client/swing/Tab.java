package com.veltera.gui.client.swing;

import com.veltera.gui.client.TabChangeException;
import com.veltera.gui.client.TabClosableListener;
import com.veltera.gui.client.TabWillChangeEvent;
import com.veltera.gui.client.TabWillChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.DefaultSingleSelectionModel;

/**
 * The Swing tab control: a tabbed pane whose pages are panels the program's controls go in.
 * Before a page is selected the tab will-change listeners are asked; one that throws
 * TabChangeException keeps the page that was selected. Tabs may carry a bitmap of the strip set
 * by setImage (bitmap n, bitmapWidth wide).
 */
public class Tab extends JPanel {
	private static final long serialVersionUID = 1L;

	protected final RemoteTab remote;
	protected final TabNative tabbedPane;
	private final Vector<TabWillChangeListener> willChangeListeners = new Vector<TabWillChangeListener>();
	private Image image;
	private int bitmapWidth;
	private boolean textNoRotate;
	private boolean activeAccept;
	private Color tabBackground, tabForeground, activeTabBackground, activeTabForeground;

	public Tab(boolean yn0, boolean yn1, boolean yn2, boolean yn3, boolean yn4, boolean yn5, RemoteTab o) {
		super(new BorderLayout());
		remote = o;
		tabbedPane = new TabNative(yn0, yn1, yn2, yn3, yn4, yn5, false, null, null, o);
		tabbedPane.setModel(new DefaultSingleSelectionModel() {
			private static final long serialVersionUID = 1L;

			public void setSelectedIndex(int index) {
				if (index >= 0 && index != getSelectedIndex() && getSelectedIndex() >= 0)
					try {
						for (TabWillChangeListener l : new Vector<TabWillChangeListener>(willChangeListeners))
							l.stateWillChange(new TabWillChangeEvent(Tab.this, index));
					} catch (TabChangeException e) {
						return;
					}
				super.setSelectedIndex(index);
				colorTabs();
			}
		});
		add(tabbedPane, BorderLayout.CENTER);
	}

	public void mydoLayout() {
		doLayout();
		tabbedPane.doLayout();
	}

	public JPanel getBorderedPane() {
		return this;
	}

	public void setImage(Image img) {
		image = img;
	}

	public Image getImage() {
		return image;
	}

	public void setBitmapWidth(int width) {
		bitmapWidth = width;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	/** Adds a page at index (at the end when index is out of range); its index is returned. */
	public int addTab(RemoteTab remote, String title, int index, JTabbedPane source, int bmp, int iddle) {
		JPanel page = new JPanel(null);
		if (index < 0 || index > tabbedPane.getTabCount())
			index = tabbedPane.getTabCount();
		tabbedPane.insertTab(title, null, page, null, index);
		if (bmp > 0)
			setBitmapNumberAt(index, bmp);
		colorTabs();
		return index;
	}

	public int myremoveTabAt(int i) {
		if (i < 0 || i >= tabbedPane.getTabCount())
			return 0;
		tabbedPane.removeTabAt(i);
		return 1;
	}

	public int getSelectedIndex() {
		return tabbedPane.getSelectedIndex();
	}

	/** Tab index shows the bitmapNumber-th bitmap of the strip. */
	public void setBitmapNumberAt(int index, int bitmapNumber) {
		if (image == null || bitmapNumber <= 0 || index < 0 || index >= tabbedPane.getTabCount())
			return;
		int w = bitmapWidth > 0 ? bitmapWidth : image.getHeight(null);
		int h = image.getHeight(null);
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bi.getGraphics().drawImage(image, 0, 0, w, h, (bitmapNumber - 1) * w, 0, bitmapNumber * w, h, null);
		tabbedPane.setIconAt(index, new ImageIcon(bi));
	}

	public void setIconAt(int n, ImageIcon icon) {
		tabbedPane.setIconAt(n, icon);
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	public JTabbedPane getJTabbedPane() {
		return tabbedPane;
	}

	public String mygetTitleAt(int value) {
		return value >= 0 && value < tabbedPane.getTabCount() ? tabbedPane.getTitleAt(value) : "";
	}

	public void setEnabledAt(int pos, boolean enabled) {
		tabbedPane.setEnabledAt(pos, enabled);
	}

	public boolean isEnabledAt(int pos) {
		return tabbedPane.isEnabledAt(pos);
	}

	public void mysetTitleAt(int pos, String title, JTabbedPane source) {
		tabbedPane.setTitleAt(pos, title);
	}

	public int getTabCount() {
		return tabbedPane.getTabCount();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		tabbedPane.setEnabled(enabled);
	}

	public void setFont(java.awt.Font f) {
		super.setFont(f);
		if (tabbedPane != null)
			tabbedPane.setFont(f);
	}

	public void setTabPlacement(int placement) {
		tabbedPane.setTabPlacement(placement);
	}

	public void removeAllTabs() {
		tabbedPane.removeAll();
	}

	public void setMnemonicAt(int i, int mnemonic) {
		tabbedPane.setMnemonicAt(i, mnemonic);
	}

	public void setDisplayedMnemonicIndexAt(int i, int mnemonicIndex) {
		tabbedPane.setDisplayedMnemonicIndexAt(i, mnemonicIndex);
	}

	public void setTextNoRotate(boolean value) {
		textNoRotate = value;
	}

	public boolean isTextNoRotate() {
		return textNoRotate;
	}

	/** The page a row of the program (1 for the first) names, null when there is none. */
	public Integer getPosition(Integer row) {
		return row != null && row.intValue() >= 1 && row.intValue() <= getTabCount()
				? Integer.valueOf(row.intValue() - 1) : null;
	}

	public ImageIcon toGray(Icon icon) {
		if (!(icon instanceof ImageIcon))
			return null;
		return new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));
	}

	/** The control goes on page tabIdx (0 for the first). */
	public void add(RemoteBaseGUIControl ref, int panelIdx, int tabIdx, Hashtable alignmentTable) {
		if (tabIdx < 0 || tabIdx >= getTabCount() || ref.getGUIComponent() == null)
			return;
		((JPanel) tabbedPane.getComponentAt(tabIdx)).add(ref.getGUIComponent());
	}

	public void selectIndex(int value) {
		if (value >= 0 && value < getTabCount())
			tabbedPane.setSelectedIndex(value);
	}

	public void addTabWillChangeListener(TabWillChangeListener listener) {
		willChangeListeners.add(listener);
	}

	public void addKeyListener(java.awt.event.KeyListener keyListener) {
		tabbedPane.addKeyListener(keyListener);
	}

	public void destroy() {
		willChangeListeners.clear();
		removeAllTabs();
	}

	/** True when the pages hold controls of their own. */
	public boolean modifypanels() {
		for (Component c : tabbedPane.getComponents())
			if (c instanceof JPanel && ((JPanel) c).getComponentCount() > 0)
				return true;
		return false;
	}

	public void setTabBackgroundColor(Color color) {
		tabBackground = color;
		colorTabs();
	}

	public void setTabForegroundColor(Color color) {
		tabForeground = color;
		colorTabs();
	}

	public void setActiveTabBackgroundColor(Color color) {
		activeTabBackground = color;
		colorTabs();
	}

	public void setActiveTabForegroundColor(Color color) {
		activeTabForeground = color;
		colorTabs();
	}

	private void colorTabs() {
		if (tabbedPane == null)
			return;
		int sel = tabbedPane.getSelectedIndex();
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			Color b = i == sel && activeTabBackground != null ? activeTabBackground : tabBackground;
			Color f = i == sel && activeTabForeground != null ? activeTabForeground : tabForeground;
			tabbedPane.setBackgroundAt(i, b);
			tabbedPane.setForegroundAt(i, f);
		}
	}

	/** Borders of the tabs: the look and feel draws them. */
	public void setBorderWidth(int[] v) {
	}

	public void setBorderForegroundColor(Color c) {
	}

	public void setActiveBorderForegroundColor(Color c) {
	}

	public void setActiveBorderWidth(int[] v) {
	}

	public void addTabWidths(int width, int activeWidth, int bitmapWidth, Integer index) {
	}

	public void addTabClosableListener(TabClosableListener l) {
		tabbedPane.addTabClosableListener(l);
	}

	public void setImageMouseEntered(Image img) {
	}

	public void setImageMouseExited(Image img) {
	}

	/** Alignment of a page's title: the look and feel centres it. */
	public void setAlignmentAt(int index, String align) {
	}

	public void setActiveAccept(boolean b) {
		activeAccept = b;
	}

	public boolean getActiveAccept() {
		return activeAccept;
	}
}
