package com.veltera.gui.client.awt;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.ScreenUtility;

/**
 * A tree view, drawn by PicobolTreeView: ITEM-TO-ADD adds a node under the node PARENT
 * names, or at the top, and answers the new node's handle (1, 2 ... in the order they
 * are made); ITEM-TO-DELETE takes a node off, RESET-LIST empties the tree. Its value is the
 * handle of the node selected, 0 when none.
 */
public class RemoteTreeView extends RemoteBaseGUIControl {

	private int counter;
	private int parent;
	private String valueStr = "";

	public RemoteTreeView(GuiFactoryImpl gf) {
		super(gf);
	}

	private PicobolTreeView tree() {
		return (PicobolTreeView) guiComponent;
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		PicobolTreeView tv = new PicobolTreeView();
		tv.addKeyListener(this);
		guiComponent = tv;
		intInitialize();
	}

	public void displayProp() {
	}

	public int getGUIControlWidth(float w) {
		return Math.round(w * parentWindow.getCellWidth());
	}

	public int getGUIControlHeight(float h) {
		return Math.round(h * parentWindow.getCellHeight());
	}

	public float getDefaultWidth() {
		return 20;
	}

	public float getDefaultHeight() {
		return 5;
	}

	public String getTitle() {
		return "";
	}

	public void setTitle(String t) {
	}

	public String getValue() {
		if (guiComponent == null)
			return valueStr;
		TreeViewNode n = tree().getSelected();
		return n != null ? String.valueOf(n.getId()) : "0";
	}

	public String setValue(String v) {
		valueStr = v == null ? "" : v;
		int id = (int) toFloat(valueStr);
		if (guiComponent != null && id > 0)
			tree().select(id);
		return v;
	}

	public String setProp(Integer key, String value, int length) {
		switch (ParamsValues.getParamName(key.intValue())) {
		case "ITEM-TO-ADD": {
			String t = ScreenUtility.rightTrim(value == null ? "" : value);
			if (guiComponent == null || t.length() == 0)
				return "0";
			TreeViewNode p = parent > 0 ? tree().getById(parent) : null;
			TreeViewNode n = p != null ? new TreeViewNode(p, ++counter, t)
					: new TreeViewNode(tree(), ++counter, t);
			return String.valueOf(n.getId());
		}
		case "PARENT":
			parent = (int) toFloat(value);
			return "1";
		case "ITEM-TO-DELETE":
			if (guiComponent != null)
				tree().delete((int) toFloat(value));
			return "1";
		case "RESET-LIST":
			if (guiComponent != null) {
				tree().getRoot().empty();
				tree().repaint();
			}
			return "1";
		default:
			return super.setProp(key, value, length);
		}
	}


	public boolean isSelfAct() {
		return false;
	}

	public void setBorder(boolean b) {
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
		if (guiComponent != null)
			tree().setImage(getLocalImage(imageId));
	}

	public void setElementAt(int[] idxs) {
	}

	public void setRowsCols(float r, float c) {
	}

	public boolean isInputField() {
		return true;
	}

	public String getType() {
		return "treeview";
	}
}
