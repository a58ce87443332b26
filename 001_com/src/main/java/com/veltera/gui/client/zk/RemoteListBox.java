package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

/**
 * A list box, drawn by PicobolListBox: ITEM-TO-ADD adds an item in its sorted place (at the end
 * when UNSORTED), ITEM-TO-DELETE removes item n, RESET-LIST empties it, SELECTION-INDEX selects
 * item n (1 for the first); QUERY-INDEX n and then ITEM-VALUE read item n back. Its value is the
 * selected item. NOTIFY-DBLCLICK: a double click raises an event; PAGED: the program fills the
 * list a page at a time, the paging buttons and the search box raising events.
 */
public class RemoteListBox extends RemoteBaseGUIControl {

	private int queryIndex;
	private boolean notifyDblClick;
	private boolean paged;
	private boolean noSearch;
	private boolean unsorted;

	public RemoteListBox(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		PicobolListBox l = new PicobolListBox(gf, this, paged, noSearch);
		setComponent(l);
		l.setFontCmp(font);
		l.setUnsorted(unsorted);
		intInitialize();
	}

	/** STYLE bits: UNSORTED 1, NOTIFY-DBLCLICK 0x100, PAGED 0x400, NO-SEARCH 0x2000. */
	public void setStyle(int s, boolean set) {
		if ((s & 1) != 0)
			unsorted = set;
		if ((s & 0x100) != 0)
			notifyDblClick = set;
		if ((s & 0x400) != 0)
			paged = set;
		if ((s & 0x2000) != 0)
			noSearch = set;
	}

	public boolean getNotifydblclick() {
		return notifyDblClick;
	}

	/** A double click: the event with the number of the item (0 for none). */
	public void mouseClicked() {
		fire(new RemoteRecordAccept(16, 18, (short) (list().getSelectedIndex() + 1)));
	}

	/**
	 * A paging button (4101 ... 4106) or the search box (4107, with the text typed) of a paged
	 * list box: the program is to give the list the page.
	 */
	public void fireEvents(int code, String text) {
		if (text != null)
			fire(new RemoteRecordAccept(6, 96, code, (short) text.length(), 0, false, true, true));
		else
			fire(new RemoteRecordAccept(6, 96, code, false, true, true));
	}

	public boolean isInputField() {
		return true;
	}

	private PicobolListBox list() {
		return (PicobolListBox) guiComponent;
	}

	protected void show() {
		if (valueStr.length() > 0)
			list().setSelectedValue(valueStr);
	}

	protected String read() {
		return list().getSelectedIndex() >= 0 ? list().getSelectedValue() : "";
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-TO-ADD":
			list().addItem(new ZKListBox.ZKListItem(value));
			return String.valueOf(list().getItemCount());
		case "ITEM-TO-DELETE": {
			int n = (int) toFloat(value);
			if (n < 1 || n > list().getItemCount())
				return "0";
			list().removeItem(n - 1);
			return "1";
		}
		case "RESET-LIST":
			list().removeAllItems();
			return "1";
		case "QUERY-INDEX":
			queryIndex = (int) toFloat(value);
			return "1";
		case "SELECTION-INDEX": {
			int n = (int) toFloat(value);
			if (n < 1 || n > list().getItemCount())
				return "0";
			list().select(n - 1);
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
					? list().getItemAt(queryIndex - 1) : "";
		case "SELECTION-INDEX":
			return String.valueOf(list().getSelectedIndex() + 1);
		case "NUM-ROWS":
			return String.valueOf(list().getItemCount());
		default:
			return null;
		}
	}
}
