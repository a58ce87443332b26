package com.veltera.gui.client.awt;

import com.veltera.gui.client.TabChangeException;
import com.veltera.gui.client.TabWillChangeEvent;
import com.veltera.gui.client.TabWillChangeListener;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The AWT tab control: a row of tabs drawn over a framed page. A click on another enabled tab
 * asks the will-change listeners first; one that throws TabChangeException keeps the tab that
 * was selected (the program then selects it by setSelectionIndex).
 */
public class Tab extends Container {
	private static final long serialVersionUID = 1L;

	private static class Page {
		String title;
		Image icon;
		boolean enabled = true;
		int x, width;

		Page(String t) {
			title = t;
		}
	}

	private final List<Page> pages = new ArrayList<Page>();
	private final List<TabWillChangeListener> listeners = new ArrayList<TabWillChangeListener>();
	private int selected = -1;

	public Tab() {
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void addTabWillChangeListener(TabWillChangeListener l) {
		listeners.add(l);
	}

	/** Adds a tab at the end; its index. */
	public int addTab(String title) {
		return addTab(title, pages.size());
	}

	/** Adds a tab at idx (at the end when idx is out of range); its index. */
	public int addTab(String title, int idx) {
		if (idx < 0 || idx > pages.size())
			idx = pages.size();
		pages.add(idx, new Page(title));
		if (selected < 0)
			selected = 0;
		else if (idx <= selected && pages.size() > 1)
			selected++;
		repaint();
		return idx;
	}

	public void removeTab(int idx) {
		if (idx < 0 || idx >= pages.size())
			return;
		pages.remove(idx);
		if (selected >= pages.size() || idx < selected)
			selected--;
		if (selected < 0 && pages.size() > 0)
			selected = 0;
		repaint();
	}

	public void removeAllTabs() {
		pages.clear();
		selected = -1;
		repaint();
	}

	public int getTabCount() {
		return pages.size();
	}

	public String getTitleAt(int idx) {
		return pages.get(idx).title;
	}

	public void setTitleAt(int idx, String t) {
		pages.get(idx).title = t;
		repaint();
	}

	public void setIconAt(int idx, Image img) {
		pages.get(idx).icon = img;
		repaint();
	}

	public void setEnabledAt(int idx, boolean b) {
		pages.get(idx).enabled = b;
		repaint();
	}

	public void setSelectionIndex(int idx) {
		if (idx >= 0 && idx < pages.size()) {
			selected = idx;
			repaint();
		}
	}

	public int getSelectionIndex() {
		return selected;
	}

	private int tabHeight() {
		return getFontMetrics(getFont()).getHeight() + 6;
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getY() < tabHeight()) {
			for (int i = 0; i < pages.size(); i++) {
				Page p = pages.get(i);
				if (e.getX() >= p.x && e.getX() < p.x + p.width && p.enabled && i != selected) {
					try {
						for (TabWillChangeListener l : new ArrayList<TabWillChangeListener>(listeners))
							l.stateWillChange(new TabWillChangeEvent(this, i));
						setSelectionIndex(i);
					} catch (TabChangeException ex) {
					}
					break;
				}
			}
		}
		super.processMouseEvent(e);
	}

	public Dimension getPreferredSize() {
		return new Dimension(100, tabHeight() * 3);
	}

	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics(getFont());
		int th = tabHeight();
		int x = 2;
		g.setFont(getFont());
		for (int i = 0; i < pages.size(); i++) {
			Page p = pages.get(i);
			int iw = p.icon != null ? p.icon.getWidth(this) + 4 : 0;
			p.x = x;
			p.width = fm.stringWidth(p.title) + iw + 12;
			int top = i == selected ? 0 : 2;
			g.setColor(getBackground() != null ? getBackground() : Color.lightGray);
			g.fillRect(p.x, top, p.width, th - top);
			g.setColor(Color.white);
			g.drawLine(p.x, top, p.x + p.width - 1, top);
			g.drawLine(p.x, top, p.x, th);
			g.setColor(Color.darkGray);
			g.drawLine(p.x + p.width - 1, top, p.x + p.width - 1, th);
			if (p.icon != null)
				g.drawImage(p.icon, p.x + 6, top + (th - top - p.icon.getHeight(this)) / 2, this);
			g.setColor(p.enabled ? getForeground() : Color.gray);
			g.drawString(p.title, p.x + 6 + iw, top + 3 + fm.getAscent());
			x += p.width;
		}
		g.setColor(Color.white);
		g.drawLine(0, th, getWidth() - 1, th);
		g.drawLine(0, th, 0, getHeight() - 1);
		g.setColor(Color.darkGray);
		g.drawLine(getWidth() - 1, th, getWidth() - 1, getHeight() - 1);
		g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
		if (selected >= 0) {
			Page p = pages.get(selected);
			g.setColor(getBackground() != null ? getBackground() : Color.lightGray);
			g.drawLine(p.x + 1, th, p.x + p.width - 2, th);
		}
		super.paint(g);
	}
}
