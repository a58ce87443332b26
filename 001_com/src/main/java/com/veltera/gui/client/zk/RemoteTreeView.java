package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.ScreenUtility;

import org.zkoss.zul.Treeitem;

/**
 * A tree view, drawn by PicobolTreeView: ITEM-TO-ADD adds a node under the node PARENT names, or
 * at the top, and answers the new node's handle (1, 2 ... in the order they are made);
 * ITEM-TO-DELETE takes a node off, RESET-LIST empties the tree. Its value is the handle of the
 * node selected, 0 when none.
 */
public class RemoteTreeView extends RemoteBaseGUIControl {

	private final java.util.Map<Integer, Treeitem> nodes = new java.util.HashMap<Integer, Treeitem>();
	private int counter;
	private int parent;
	private PicobolTreeView tree;

	public RemoteTreeView(GuiFactoryImpl gf) {
		super(gf);
	}

	/** The tree, made at the first call (nodes may be added before the display ends). */
	private PicobolTreeView tree() {
		if (tree == null)
			tree = new PicobolTreeView();
		return tree;
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(tree());
		intInitialize();
	}

	public boolean isInputField() {
		return true;
	}

	public float getDefaultWidth() {
		return 20;
	}

	public float getDefaultHeight() {
		return 5;
	}

	protected void show() {
		Treeitem n = nodes.get(Integer.valueOf((int) toFloat(valueStr)));
		if (n != null)
			tree().selectItem(n);
	}

	protected String read() {
		Treeitem n = tree().getSelectedItem();
		return n != null ? n.getValue().toString() : "0";
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-TO-ADD": {
			String t = ScreenUtility.rightTrim(value);
			if (t.length() == 0)
				return "0";
			Treeitem n = tree().addNode(nodes.get(Integer.valueOf(parent)), ++counter, t);
			nodes.put(Integer.valueOf(counter), n);
			return String.valueOf(counter);
		}
		case "PARENT":
			parent = (int) toFloat(value);
			return "1";
		case "ITEM-TO-DELETE": {
			Treeitem n = nodes.remove(Integer.valueOf((int) toFloat(value)));
			if (n != null)
				n.detach();
			return "1";
		}
		case "RESET-LIST":
			nodes.clear();
			tree().getTreechildren().getChildren().clear();
			return "1";
		default:
			return null;
		}
	}

	public String getType() {
		return "treeview";
	}
}
