package com.veltera.gui.client.swing;

import com.veltera.gui.ColorCmp;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The Swing chips box: the chips the program adds (ITEM-TO-ADD), in the order of their texts
 * unless unsorted, each with a close mark. Chips are addressed by their place (0 for the first);
 * ITEM-TO-ADD answers the place of the new chip, 1 for the first. A press on a chip tells the
 * program (RemoteChipsBox.sendClicked); a press on its close mark asks the program, which closes
 * it (msgClose) when it agrees.
 */
public class ChipsBoxContainer extends JPanel {
	private static final long serialVersionUID = 1L;

	protected final RemoteChipsBox box;
	private final List<ChipsBoxElement> chips = new ArrayList<ChipsBoxElement>();
	private final Vector<NotifyMouseListener> notifyMouseListeners = new Vector<NotifyMouseListener>();
	private boolean unsorted;
	private int type = -1;
	private int chipsRadius = -1;
	private int borderWidth;
	private int rolloverBorderWidth;
	private int fontDimension;
	private int lastChip;
	private Image imageMouseEntered, imageMouseExited;

	public ChipsBoxContainer(RemoteChipsBox box) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		this.box = box;
	}

	Color color(int value, boolean rgb) {
		if (rgb)
			return new Color(value & 0xffffff);
		ColorCmp c = new ColorCmp(value);
		return box != null && c.isBackgroundSet() ? box.getColor(c.getBackground()) : null;
	}

	private ChipsBoxElement chip(int idx) {
		return idx >= 0 && idx < chips.size() ? chips.get(idx) : null;
	}

	/** Adds a chip; the answer is its place, 1 for the first. */
	public int itemToAdd(String text, int textWidth, int fontHeight, int radius) {
		ChipsBoxElement e = new ChipsBoxElement(this, text, imageMouseEntered, imageMouseExited);
		e.setEnabled(isEnabled());
		int i = chips.size();
		if (!unsorted)
			for (i = 0; i < chips.size() && chips.get(i).getText().compareTo(text) <= 0; i++)
				;
		chips.add(i, e);
		add(e, i);
		lastChip = i + 1;
		revalidate();
		repaint();
		return lastChip;
	}

	public void itemToDelete(int idx) {
		ChipsBoxElement e = chip(idx);
		if (e == null)
			return;
		chips.remove(e);
		remove(e);
		revalidate();
		repaint();
	}

	/** The program agreed to close the chip. */
	public void msgClose(int idx) {
		itemToDelete(idx);
	}

	public void resetList() {
		chips.clear();
		removeAll();
		revalidate();
		repaint();
	}

	/** The place (1 for the first) of the chip added last. */
	public int getLastChip() {
		return lastChip;
	}

	public int getItemCount() {
		return chips.size();
	}

	public String getItemText(int idx) {
		ChipsBoxElement e = chip(idx);
		return e != null ? e.getText() : "";
	}

	public void setItemText(int idx, String text, int textWidth, int fontHeight) {
		ChipsBoxElement e = chip(idx);
		if (e != null)
			e.setText(text);
	}

	public void setHiddenData(int idx, String v) {
		ChipsBoxElement e = chip(idx);
		if (e != null)
			e.hiddenData = v;
	}

	public void setHiddenData(int idx, byte[] v) {
		ChipsBoxElement e = chip(idx);
		if (e != null)
			e.hiddenData = v;
	}

	public Object getHiddenData(int idx) {
		ChipsBoxElement e = chip(idx);
		return e != null ? e.hiddenData : null;
	}

	public void setBitmap(int idx, int bitmapId, Image img) {
		ChipsBoxElement e = chip(idx);
		if (e != null) {
			e.bitmapId = bitmapId;
			e.setBitmap(img);
		}
	}

	public int getBitmap(int idx) {
		ChipsBoxElement e = chip(idx);
		return e != null ? e.bitmapId : -1;
	}

	public void setBitmapNumber(int idx, int n) {
		ChipsBoxElement e = chip(idx);
		if (e != null) {
			e.bitmapNumber = n;
			e.showBitmap();
		}
	}

	public int getBitmapNumber(int idx) {
		ChipsBoxElement e = chip(idx);
		return e != null ? e.bitmapNumber : -1;
	}

	public void setBitmapWidth(int idx, int w) {
		ChipsBoxElement e = chip(idx);
		if (e != null) {
			e.bitmapWidth = w;
			e.showBitmap();
		}
	}

	public int getBitmapWidth(int idx) {
		ChipsBoxElement e = chip(idx);
		return e != null ? e.bitmapWidth : -1;
	}

	/** The chip's color (a COLOR value, or RGB) when enabled or not, selected or not. */
	public void setCBColor(int idx, int color, boolean enabled, boolean notSelected, boolean rgb) {
		ChipsBoxElement e = chip(idx);
		if (e != null) {
			e.colors[enabled ? 1 : 0][notSelected ? 1 : 0] = color;
			e.colorsRgb[enabled ? 1 : 0][notSelected ? 1 : 0] = rgb;
			e.repaint();
		}
	}

	public int getCBColor(int idx, boolean enabled, boolean notSelected, boolean rgb) {
		ChipsBoxElement e = chip(idx);
		return e != null ? e.colors[enabled ? 1 : 0][notSelected ? 1 : 0] : -1;
	}

	public void setCBRolloverColor(int idx, int color, boolean enabled, boolean notSelected, boolean rgb) {
		ChipsBoxElement e = chip(idx);
		if (e != null) {
			e.rolloverColors[enabled ? 1 : 0][notSelected ? 1 : 0] = color;
			e.rolloverColorsRgb[enabled ? 1 : 0][notSelected ? 1 : 0] = rgb;
		}
	}

	public int getCBRolloverColor(int idx, boolean enabled, boolean notSelected, boolean rgb) {
		ChipsBoxElement e = chip(idx);
		return e != null ? e.rolloverColors[enabled ? 1 : 0][notSelected ? 1 : 0] : -1;
	}

	public void setCBBorderColor(int idx, Color c, int value, boolean rgb) {
		ChipsBoxElement e = chip(idx);
		if (e != null) {
			e.borderColor = c;
			e.borderColorValue = value;
			e.repaint();
		}
	}

	public int getCBBorderColor(int idx, boolean rgb) {
		ChipsBoxElement e = chip(idx);
		return e != null ? e.borderColorValue : 0;
	}

	public void setCBRolloverBorderColor(int idx, Color c, int value, boolean rgb) {
		ChipsBoxElement e = chip(idx);
		if (e != null) {
			e.rolloverBorderColor = c;
			e.rolloverBorderColorValue = value;
		}
	}

	public int getCBRolloverBorderColor(int idx, boolean rgb) {
		ChipsBoxElement e = chip(idx);
		return e != null ? e.rolloverBorderColorValue : 0;
	}

	public void setUnsorted(boolean b) {
		unsorted = b;
	}

	/** The kind of chips (CHIPS-TYPE). */
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** How round the chips are, 0 (square) to 100 (round ends). */
	public void setChipsRadius(int r) {
		chipsRadius = r;
		repaint();
	}

	public int getChipsRadius() {
		return chipsRadius;
	}

	public void setBorderWidth(int w) {
		borderWidth = w;
		repaint();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setRolloverBorderWidth(int w) {
		rolloverBorderWidth = w;
	}

	public int getRolloverBorderWidth() {
		return rolloverBorderWidth;
	}

	/** The height of the font the chips are written in. */
	public void setFontDimension(int h) {
		fontDimension = h;
	}

	public void setImageMouseEntered(Image img) {
		imageMouseEntered = img;
	}

	public void setImageMouseExited(Image img) {
		imageMouseExited = img;
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		for (ChipsBoxElement e : chips)
			e.setEnabled(b);
	}

	public void addNotifyMouseListener(NotifyMouseListener l) {
		notifyMouseListeners.add(l);
	}

	void chipPressed(ChipsBoxElement e) {
		if (box != null)
			box.sendClicked(chips.indexOf(e));
	}

	void closeRequested(ChipsBoxElement e) {
		if (box != null)
			box.sendClose(chips.indexOf(e));
	}
}
