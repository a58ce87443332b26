package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;

import java.awt.Rectangle;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

/**
 * A list box: ITEM-TO-ADD appends an item, ITEM-TO-DELETE removes item n, RESET-LIST empties
 * it, SELECTION-INDEX selects item n (1 for the first); QUERY-INDEX n and then ITEM-VALUE read
 * item n back. Its value is the selected item.
 */
public class RemoteListBox extends RemoteBaseGUIControl {

	private int queryIndex;

	public RemoteListBox(GuiFactoryImpl gf) {
		super(gf);
	}

	private class List extends Listbox implements PicobolWidget {
		private static final long serialVersionUID = 1L;
		private final ZKComponent zc = new ZKComponent(this);

		public void setActiveAccept(boolean b) {
			zc.activated = b;
		}

		public boolean getActiveAccept() {
			return zc.activated;
		}

		public void setSelfAct(boolean b) {
			zc.selfAct = b;
		}

		public boolean getSelfAct() {
			return zc.selfAct;
		}

		public Component getImageComponent() {
			return zc.getImageComponent();
		}

		public void setFontCmp(LocalFontCmp lfc) {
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

		public void setSize(java.awt.Dimension d) {
			zc.setSize(d.width, d.height);
		}

		public java.awt.Dimension getSize() {
			return zc.getSize();
		}

		public java.awt.Color getBackground() {
			return zc.bg;
		}

		public java.awt.Color getForeground() {
			return zc.fg;
		}

		public void setBackground(java.awt.Color color) {
			zc.setBackground(color);
		}

		public void setForeground(java.awt.Color color) {
			zc.setForeground(color);
		}

		public void setFont(java.awt.Font f) {
			zc.setFont(f);
		}

		public void requestFocus() {
			focus();
		}

		public void destroy() {
		}

		public boolean isEnabled() {
			return !isDisabled();
		}

		public void setEnabled(boolean b) {
			setDisabled(!b);
		}
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(new List());
		intInitialize();
	}

	public boolean isInputField() {
		return true;
	}

	private Listbox list() {
		return (Listbox) guiComponent;
	}

	protected void show() {
		if (valueStr.length() > 0)
			for (Listitem li : list().getItems())
				if (valueStr.equals(li.getLabel()))
					list().setSelectedItem(li);
	}

	protected String read() {
		Listitem li = list().getSelectedItem();
		return li != null ? li.getLabel() : "";
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-TO-ADD":
			list().appendItem(value, value);
			return String.valueOf(list().getItemCount());
		case "ITEM-TO-DELETE": {
			int n = (int) toFloat(value);
			if (n < 1 || n > list().getItemCount())
				return "0";
			list().removeItemAt(n - 1);
			return "1";
		}
		case "RESET-LIST":
			list().getItems().clear();
			return "1";
		case "QUERY-INDEX":
			queryIndex = (int) toFloat(value);
			return "1";
		case "SELECTION-INDEX": {
			int n = (int) toFloat(value);
			if (n < 1 || n > list().getItemCount())
				return "0";
			list().setSelectedIndex(n - 1);
			return "1";
		}
		default:
			return null;
		}
	}

	protected String propGet(int id) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-VALUE":
			return queryIndex >= 1 && queryIndex <= list().getItemCount()
					? list().getItemAtIndex(queryIndex - 1).getLabel() : "";
		case "SELECTION-INDEX":
			return String.valueOf(list().getSelectedIndex() + 1);
		case "NUM-ROWS":
			return String.valueOf(list().getItemCount());
		default:
			return null;
		}
	}
}
