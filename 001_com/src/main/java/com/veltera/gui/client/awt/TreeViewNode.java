package com.veltera.gui.client.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A row of the AWT TreeView: its text, its image of the view's strip, its children. The view's
 * own root is a node that is not drawn: the nodes made on the view hang under it. Rows are
 * drawn one under the other, each level indented by one image width plus the button.
 */
public class TreeViewNode {
	private static final int BUTTON = 9;

	private final TreeView tv;
	private final TreeViewNode parent;
	private final int id;
	private final String text;
	private final Vector children = new Vector();
	private int imgNumber;
	private boolean expanded;
	private boolean hasChildren;
	private Rectangle lastPosition = new Rectangle();

	/** The root of the view (not drawn, always expanded). */
	TreeViewNode(TreeView tv) {
		this.tv = tv;
		parent = null;
		id = -1;
		text = "";
		expanded = true;
	}

	/** A node at the top of the view. */
	public TreeViewNode(TreeView tv, int id, String text) {
		this(tv.getRoot(), id, text);
	}

	public TreeViewNode(TreeViewNode parent, int id, String text) {
		this.tv = parent.tv;
		this.parent = parent;
		this.id = id;
		this.text = text;
		parent.children.addElement(this);
		tv.update();
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public TreeViewNode setImgNumber(int n) {
		imgNumber = n;
		return this;
	}

	public TreeViewNode getParent() {
		return parent == null || parent.parent == null ? null : parent;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** The node shows the button to expand it before its children are loaded. */
	public boolean hasChildren() {
		return hasChildren || children.size() > 0;
	}

	public void setHasChildren(boolean b) {
		hasChildren = b;
	}

	public Enumeration childrenElements() {
		return children.elements();
	}

	public void expand() {
		expanded = true;
	}

	public void collapse() {
		if (parent != null)
			expanded = false;
	}

	/** The node is taken off its parent; false for the root. */
	public boolean delete() {
		if (parent == null)
			return false;
		parent.children.removeElement(this);
		return true;
	}

	public void empty() {
		children.removeAllElements();
	}

	public void sort() {
		Collections.sort(children, (a, b) -> ((TreeViewNode) a).text.compareTo(((TreeViewNode) b).text));
		tv.update();
	}

	public void reverse() {
		Collections.reverse(children);
		tv.update();
	}

	public TreeViewNode getById(int n) {
		if (parent != null && id == n)
			return this;
		for (Enumeration en = children.elements(); en.hasMoreElements();) {
			TreeViewNode f = ((TreeViewNode) en.nextElement()).getById(n);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The first node drawn, null when the view is empty. */
	public TreeViewNode getTopmost() {
		return parent == null ? (children.isEmpty() ? null : (TreeViewNode) children.firstElement()) : this;
	}

	public TreeViewNode getNextSibling() {
		if (parent == null)
			return null;
		int i = parent.children.indexOf(this);
		return i + 1 < parent.children.size() ? (TreeViewNode) parent.children.elementAt(i + 1) : null;
	}

	/** The row drawn under this one, null at the last. */
	public TreeViewNode getNextVisible() {
		if (expanded && !children.isEmpty())
			return (TreeViewNode) children.firstElement();
		for (TreeViewNode n = this; n != null && n.parent != null; n = n.parent) {
			TreeViewNode s = n.getNextSibling();
			if (s != null)
				return s;
		}
		return null;
	}

	/** The row drawn over this one, null at the first. */
	public TreeViewNode getPrevVisible() {
		if (parent == null)
			return null;
		int i = parent.children.indexOf(this);
		if (i == 0)
			return parent.parent == null ? null : parent;
		TreeViewNode n = (TreeViewNode) parent.children.elementAt(i - 1);
		while (n.expanded && !n.children.isEmpty())
			n = (TreeViewNode) n.children.lastElement();
		return n;
	}

	/** Where the node was drawn last, in the view's coordinates. */
	public Rectangle getLastPosition() {
		return lastPosition;
	}

	private int level() {
		int l = -1;
		for (TreeViewNode n = parent; n != null; n = n.parent)
			l++;
		return l;
	}

	private int indent() {
		return level() * (tv.getImgWidth() + 4) + 2;
	}

	private int rowHeight() {
		FontMetrics fm = tv.getFontMetrics(tv.getFont());
		return Math.max(fm.getHeight(), tv.getImage() != null ? tv.getImgHeight() : 0) + 2;
	}

	/** The size of the row itself. */
	public Dimension getPreferredSize() {
		if (parent == null)
			return new Dimension(0, 0);
		FontMetrics fm = tv.getFontMetrics(tv.getFont());
		int w = indent() + BUTTON + 4 + (tv.getImage() != null ? tv.getImgWidth() + 2 : 0)
				+ fm.stringWidth(text) + 4;
		return new Dimension(w, rowHeight());
	}

	/** Draws the node at y[0] and its open children under it; y[0] goes past them. */
	public void paint(Graphics2D g, int[] y, Rectangle vis) {
		if (parent != null) {
			int h = rowHeight();
			int x = indent();
			lastPosition = new Rectangle(0, y[0], getPreferredSize().width, h);
			if (y[0] + h >= vis.y && y[0] <= vis.y + vis.height) {
				FontMetrics fm = g.getFontMetrics(tv.getFont());
				int mid = y[0] + h / 2;
				g.setColor(Color.gray);
				if (tv.hasLines() && parent.parent != null)
					TreeView.drawLine(g, x - tv.getImgWidth() / 2 - 2, mid, x, mid);
				if (tv.hasButtons() && hasChildren()) {
					g.drawRect(x, mid - BUTTON / 2, BUTTON - 1, BUTTON - 1);
					g.setColor(Color.black);
					g.drawLine(x + 2, mid, x + BUTTON - 3, mid);
					if (!expanded)
						g.drawLine(x + BUTTON / 2, mid - BUTTON / 2 + 2, x + BUTTON / 2, mid + BUTTON / 2 - 2);
				}
				x += BUTTON + 4;
				Image strip = tv.getImage();
				if (strip != null) {
					if (imgNumber > 0) {
						int iw = tv.getImgWidth();
						g.drawImage(strip, x, y[0] + 1, x + iw, y[0] + 1 + iw, (imgNumber - 1) * iw, 0,
								imgNumber * iw, iw, tv);
					}
					x += tv.getImgWidth() + 2;
				}
				if (tv.isSelected(this) && (tv.hasFocus() || tv.hasShowSelAlways())) {
					g.setColor(Color.blue.darker());
					g.fillRect(x - 1, y[0], fm.stringWidth(text) + 3, h);
					g.setColor(Color.white);
				} else
					g.setColor(tv.getForeground());
				g.setFont(tv.getFont());
				g.drawString(text, x + 1, y[0] + (h - fm.getHeight()) / 2 + fm.getAscent());
			}
			y[0] += h;
		}
		if (expanded)
			for (Enumeration en = children.elements(); en.hasMoreElements();)
				((TreeViewNode) en.nextElement()).paint(g, y, vis);
	}

	/**
	 * The event of a click at (x, y) of the view: on the button the change to make (expanded
	 * when the node is closed), on the row its selection; null when no row is hit.
	 */
	public TreeViewEvent click(int x, int y, int[] top) {
		if (parent != null) {
			int h = rowHeight();
			if (y >= top[0] && y < top[0] + h) {
				int bx = indent();
				if (tv.hasButtons() && hasChildren() && x >= bx && x < bx + BUTTON + 2)
					return expanded ? new TreeViewEvent(tv).collapsed(this)
							: new TreeViewEvent(tv).expanded(this);
				return new TreeViewEvent(tv).selected(this);
			}
			top[0] += h;
		}
		if (expanded)
			for (Enumeration en = children.elements(); en.hasMoreElements();) {
				TreeViewEvent e = ((TreeViewNode) en.nextElement()).click(x, y, top);
				if (e != null)
					return e;
			}
		return null;
	}

	public String toString() {
		return text;
	}
}
