package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.image.AImage;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Combobox;

/**
 * The ZK combo box of a combo box control, placed in pixels of its window. Its items are
 * Comboitems that read as their label; each may hold hidden data of the program.
 */
public class ZKComboBox extends Combobox implements ZKConstants {
	private static final long serialVersionUID = 1L;
	protected final ZKComponent zc = new ZKComponent(this);
	private boolean upper, lower;

	/** An item of the list, read as its label. */
	static class Item extends Comboitem {
		private static final long serialVersionUID = 1L;
		Object hiddenData;

		Item(String label) {
			super(label);
		}

		public String toString() {
			return getLabel();
		}
	}

	public void setMaxText(int n) {
		setMaxlength(n);
	}

	public void setUpper(boolean b) {
		upper = b;
	}

	public void setLower(boolean b) {
		lower = b;
	}

	public int getItemCount() {
		return getItems().size();
	}

	public void addItem(String s) {
		appendChild(new Item(s));
	}

	public void insertItemAt(String s, int idx) {
		insertBefore(new Item(s), idx < getItemCount() ? getItemAtIndex(idx) : null);
	}

	public void setEditable(boolean b) {
		setReadonly(!b);
	}

	public void removeAllItems() {
		getItems().clear();
		setText("");
	}

	public void modifyItemAt(int idx, String s) {
		getItemAtIndex(idx).setLabel(s);
	}

	public void modifyItemAt(int idx, AImage img) {
		getItemAtIndex(idx).setImageContent(img);
	}

	/** Marks an item whose image could not be had. */
	public void setBrokenImgItemAt(int idx) {
		getItemAtIndex(idx).setIconSclass("z-icon-ban");
	}

	public void setHiddenDataItemAt(int idx, Object data) {
		((Item) getItemAtIndex(idx)).hiddenData = data;
	}

	public Object getHiddenData(int idx) {
		return idx >= 0 && idx < getItemCount() ? ((Item) getItemAtIndex(idx)).hiddenData : null;
	}

	/** Selects the item at idx; -1 clears the selection. */
	public void select(int idx) {
		setSelectedIndex(idx);
	}

	public void selectAll() {
		select();
	}

	/** The text shown, in the case the control asks for. */
	public String getValueText() {
		String s = getText();
		return upper ? s.toUpperCase() : lower ? s.toLowerCase() : s;
	}

	/** Shows or hides the box, putting it on the window (its content) if it lies on none. */
	public void setVisible(boolean v, org.zkoss.zul.Window w) {
		if (getParent() == null)
			setParent(w instanceof BorderedFrame.MyWindow ? ((BorderedFrame.MyWindow) w).content : w);
		setVisible(v);
	}

	/** Takes the items (and their hidden data) of another combo box. */
	public void copyItems(ZKComboBox source) {
		for (int i = 0; i < source.getItemCount(); i++) {
			addItem(source.getItemAtIndex(i).getLabel());
			setHiddenDataItemAt(i, ((Item) source.getItemAtIndex(i)).hiddenData);
		}
	}

	/**
	 * The z-index goes in the style: one ZK holds as set by the program keeps the list the box
	 * opens at 1, under the frame the box lies on.
	 */
	public void setZIndex(int zIndex) {
		setStyle(getStyle() + "z-index:" + zIndex + ";");
	}

	public void setBounds(int x, int y, int w, int h) {
		zc.setBounds(x, y, w, h);
	}

	public Rectangle getBounds() {
		return zc.getBounds();
	}

	public void setLocation(int x, int y) {
		zc.setLocation(x, y);
	}

	public void setSize(int w, int h) {
		zc.setSize(w, h);
	}

	public void setSize(Dimension d) {
		zc.setSize(d.width, d.height);
	}

	public Dimension getSize() {
		return zc.getSize();
	}

	public Color getBackground() {
		return zc.bg;
	}

	public Color getForeground() {
		return zc.fg;
	}

	public void setBackground(Color color) {
		zc.setBackground(color);
	}

	public void setForeground(Color color) {
		zc.setForeground(color);
	}

	public void setFont(Font f) {
		zc.setFont(f);
	}

	public boolean isEnabled() {
		return !isDisabled();
	}

	public void setEnabled(boolean b) {
		setDisabled(!b);
	}

	public void requestFocus() {
		focus();
	}

	public Component getImageComponent() {
		return null;
	}

	public void destroy() {
	}
}
