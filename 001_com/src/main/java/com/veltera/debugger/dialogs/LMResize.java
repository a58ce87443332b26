/*
 * Places components at the absolute bounds they had when added, then on later layouts moves or
 * stretches flagged ones by how much the container's size has changed from a baseline.
 * addLayoutComponent stores each component's bounds in its LMResizeData. The first layoutContainer
 * call with a positive size only records that baseline, and later calls add the width and height
 * change to the stored bounds on each flagged axis. Preferred, minimum and maximum sizes all reach
 * the farthest child edge plus margins.
 */
package com.veltera.debugger.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class LMResize implements LayoutManager2 {
	/**
	 * Baseline size, taken from the first layout with positive width and height; all shifts are
	 * measured against it.
	 */
	private Dimension origContainerSize;
	private ConcurrentHashMap<Component, LMResizeData> constraintsTable = new ConcurrentHashMap<Component,LMResizeData>();
	/**
	 * Set at the start of each layoutContainer pass, before the getNew helpers read them.
	 */
	private int currContainerWidth;
	private int currContainerHeight;
	private int hMargin, vMargin, hPad, vPad;
	/**
	 * When false, a resized or moved axis is clamped so it never goes below its original size or
	 * position.
	 */
	private boolean noMinX=true;
	private boolean noMinY=true;

	public LMResize() {
	}

	public LMResize(int hMargin, int vMargin, int hPad, int vPad) {
		this(hMargin, vMargin, hPad, vPad,true,true);
	}

	public LMResize(int hMargin, int vMargin, int hPad, int vPad, boolean noMinX, boolean noMinY) {
		this.hMargin = hMargin;
		this.vMargin = vMargin;
		this.hPad = hPad;
		this.vPad = vPad;
		this.noMinX = noMinX;
		this.noMinY = noMinY;
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, null);
	}

	public void removeLayoutComponent(Component comp) {
		constraintsTable.remove(comp);
	}

	public Dimension preferredLayoutSize(Container parent) {
		Component[] components = parent.getComponents();
		int w = 0, h = 0;
		for (int i = 0; i < components.length; i++) {
			Rectangle r = components[i].getBounds();
			w = Math.max(w, r.x + r.width);
			h = Math.max(h, r.y + r.height);
		}
		// Margins are added only on the right and bottom: a farthest right edge of 380 with
		// hMargin 10 gives width 390.
		return new Dimension(w + hMargin, h + vMargin);
	}

	private int getNewWidth(Rectangle r) {
		return r.width + currContainerWidth - origContainerSize.width;
	}

	private int getNewHeight(Rectangle r) {
		return r.height + currContainerHeight - origContainerSize.height;
	}

	private int getNewX(Rectangle r) {
		return r.x + currContainerWidth - origContainerSize.width;
	}

	private int getNewY(Rectangle r) {
		return r.y + currContainerHeight - origContainerSize.height;
	}

	private void setOriginalContainerSize(Dimension size) {
		if (size != null && size.width > 0 && size.height > 0) {
			origContainerSize = size;
		}
	}
	
	public void layoutContainer(Container parent) {
		// A zero-size parent leaves the baseline unset, so the next call tries again; nothing
		// moves until a baseline exists.
		if (origContainerSize == null) {
			setOriginalContainerSize(parent.getSize());
			return;
		}
		Dimension newSize = parent.getSize();
		currContainerWidth = newSize.width;
		currContainerHeight = newSize.height;
		Iterator i = constraintsTable.keySet().iterator();
		while (i.hasNext()) {
			Component c = (Component) i.next();
			LMResizeData lmrd = constraintsTable.get(c);
			int w, h, x, y;
			Rectangle r = c.getBounds();
			// Flagged axes use the stored bounds plus the size change: with a baseline width of
			// 400 and a current width of 450, an original width of 200 becomes 250. With noMinX
			// false and a current width of 350, the 150 is raised back to 200. Unflagged axes keep
			// the current bounds.
			if ((lmrd.action & LMResizeData.RESIZE_X) == LMResizeData.RESIZE_X)
				w = noMinX?getNewWidth(lmrd.origBounds):Math.max(lmrd.origBounds.width,getNewWidth(lmrd.origBounds));
			else
				w = r.width;
			if ((lmrd.action & LMResizeData.RESIZE_Y) == LMResizeData.RESIZE_Y)
				h = noMinY?getNewHeight(lmrd.origBounds):Math.max(lmrd.origBounds.height,getNewHeight(lmrd.origBounds));
			else
				h = r.height;
			if ((lmrd.action & LMResizeData.MOVE_X) == LMResizeData.MOVE_X)
				x = noMinX?getNewX(lmrd.origBounds):Math.max(lmrd.origBounds.x,getNewX(lmrd.origBounds));
			else
				x = r.x;
			if ((lmrd.action & LMResizeData.MOVE_Y) == LMResizeData.MOVE_Y)
				y = noMinY?getNewY(lmrd.origBounds):Math.max(lmrd.origBounds.y,getNewY(lmrd.origBounds));
			else
				y = r.y;
			// Components with action 0 never change, so they are never reset.
			if (w != r.width || h != r.height || x != r.x || y != r.y)
				c.setBounds(x, y, w, h);
		}	
	}

	/**
	 * Bounds are read now, so the component needs its final setBounds before it is added. Null
	 * constraints register it with action 0.
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints == null)
			constraints = new LMResizeData(0);
		if (!(constraints instanceof LMResizeData))
			throw new IllegalArgumentException("LMResizeData object required.");
		((LMResizeData) constraints).origBounds = comp.getBounds();
		constraintsTable.put(comp, (LMResizeData) constraints);
	}

	public Dimension maximumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}

	public Dimension minimumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.0f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.0f;
	}

	public void invalidateLayout(Container target) {
	}

	/**
	 * Utility methods for Dialog components layout
	 */
	static int getRight(Component c) {
		Rectangle r = c.getBounds();
		return r.x + r.width;
	}

	static int getBottom(Component c) {
		Rectangle r = c.getBounds();
		return r.y + r.height;
	}
	
	static int getTop(Component c) {
		return c.getLocation().y;
	}
	
	static int getLeft(Component c) {
		return c.getLocation().x;
	}

	Dimension getPreferredSize(Component c) {
		Dimension d = c.getPreferredSize();
		d.width += hPad;
		d.height += vPad;

		return d;
	}
}
