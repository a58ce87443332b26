/*
 * A drop-down list control on a remote display, backed by a PicobolChoice widget. Until initialize
 * runs, item text is kept in initItems. Initialize then builds the widget, copies that text across
 * and reapplies the stored value. A parallel items list holds a ComboItem for each entry, carrying
 * optional hidden data. Properties are read and written by numeric key through getProp and
 * setProp. In those calls, queryIndex acts as a 1-based cursor that some keys set and others read.
 * Selection changes and double clicks are sent to the parent window as events when the matching
 * style bits are on.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class RemoteComboBox extends RemoteBaseGUIControl {

	private static final float DEFAULT_INSETS = 0.8f;
	/**
	 * Used both as the default width in columns and as a pixel padding added in
	 * getGUIControlWidth.
	 */
	private static final float DEFAULT_WIDTH_INSETS = 8;

	/**
	 * Set by style bit 0x200; responseOnAction fires a selection event only while this is true.
	 */
	boolean notifySelChange;

	/**
	 * Set by style bit 0x100; gates the double-click event in mouseClicked.
	 */
	boolean notifyDblClik;

	/**
	 * setStyle keeps textToUpper and textToLower from both being true; the case change applies to
	 * widget text only, not to ComboItem text.
	 */
	boolean textToUpper;
	boolean textToLower;
	/**
	 * Set by style bit 1; when false, additem places items in case-insensitive order.
	 */
	boolean unsorted;
	boolean dropList;
	boolean dropDown;
	boolean staticList;

	/**
	 * One entry of items, pairing the item text with hidden data written through key 115.
	 */
	private static class ComboItem {

		String text;

		String hiddendata;

		ComboItem(String text) {

			this.text = text;
		}

		public String toString() {

			return text;
		}

		public void setHiddenData(String text) {

			hiddendata = text;
		}

		public String getHiddenData() {

			return hiddendata;
		}

	}

	/**
	 * 1-based position for the next additem, set by key 124; additem resets it to 0 after one use,
	 * and 0 or less means automatic placement.
	 */
	int insertionIndex = 0;

	/**
	 * 0-based index of the last selection seen, so that reselecting the same entry fires no event.
	 */
	int lastselected = -1;

	int resetCombo;

	/**
	 * Holds item text before the widget exists; initialize empties it after copying.
	 */
	Vector initItems = new Vector();

	/**
	 * Kept in the same index order as the widget's entries, so index i in both refers to the same
	 * item.
	 */
	Vector items = new Vector();

	String valueStr = "";

	int cols;

	/**
	 * 1-based cursor; 0 or a value past the item count makes item-level keys do nothing.
	 */
	int queryIndex;

	ComboItem curritem = null;

	public RemoteComboBox(GuiFactoryImpl gf) {

		super(gf);
	}

	public void displayProp() {

	}

	public float getDefaultHeight() {

		return 1.8f;
	}

	/**
	 * Counts from the widget once it exists, otherwise from the buffer, so additem and removeitem
	 * work in both phases.
	 */
	private int getItemCount() {

		if (guiComponent != null) {
			return ((PicobolChoice) guiComponent).getItemCount();
		}
		return initItems.size();
	}

	public float getDefaultWidth() {

		return DEFAULT_WIDTH_INSETS;
	}

	public int getGUIControlHeight(float height) {

		return (int) (font.getHeight() * getDefaultHeight());
	}

	/**
	 * Also records the column count. Example: width 10 with font width 7 gives 70 + 8 + 14 = 92
	 * pixels.
	 */
	public int getGUIControlWidth(float width) {

		cols = (int) width;

		int result = (int) (font.getWidth() * width);

		result += DEFAULT_WIDTH_INSETS;

		result += 2 * font.getWidth();

		return result;
	}

	public String getProp(int key) {

		PicobolChoice cb = (PicobolChoice) guiComponent;

		// Returns the text at queryIndex, or null when there is no widget or the cursor is out of
		// range.
		if ((key == 132) || (key == 128)) {
			if ((cb != null) && (queryIndex > 0)
					&& (queryIndex <= cb.getItemCount()))
				return cb.getItem(queryIndex - 1).toString();
			else
				return null;
		}

		if (key == 177) {
			return Integer.toString(queryIndex);
		}

		// Converts the widget's 0-based selection to 1-based, so no selection (-1) reports 0.
		if (key == 127) {
			return Integer.toString(cb.getSelectedIndex() + 1);
		}

		// When queryIndex is out of range, this falls through to the base class.
		if (key == 115) {
			if (items != null && queryIndex > 0 && queryIndex <= items.size()) {
				ComboItem ci = (ComboItem) items.elementAt(queryIndex - 1);
				if (ci != null && ci.getHiddenData() != null) {
					return ci.getHiddenData();
				} else {
					return "";
				}
			}

		}

		return super.getProp(key);
	}

	public String getTitle() {

		return "";
	}

	public String getValue() {

		if (guiComponent == null) {
			return "";
		}

		PicobolChoice cb = (PicobolChoice) guiComponent;
		if (cb.getSelectedIndex() >= 0) {
			return cb.getSelectedItem();
		}
		return "";
	}

	/**
	 * Once the widget exists this does nothing. The buffered items are appended in order because
	 * additem already placed them, and setValue runs last so the stored value can find its entry.
	 */
	public void initialize() {

		if (guiComponent != null) {
			return;
		}

		guiComponent = new PicobolChoice(cols);

		guiComponent.addKeyListener(this);

		PicobolChoice cb = (PicobolChoice) guiComponent;

		cb.addItemListener(new java.awt.event.ItemListener() {

			public void itemStateChanged(java.awt.event.ItemEvent e) {

				responseOnAction(e.getStateChange());
			}

		});

		super.intInitialize();

		Enumeration en = initItems.elements();

		while (en.hasMoreElements()) {
			additem0((String) en.nextElement());
		}
		initItems.clear();

		setValue(valueStr);
	}

	/**
	 * Stops the parent's timer on every state change. The event carries the 1-based index, and
	 * lastselected updates even with notification off, so comparisons always use the real last
	 * selection.
	 */
	private void responseOnAction(int state) {

		if (guiComponent == null) {
			return;
		}

		try {

			((RemoteDisplayWindow) parentWindow).stopTimer();

			if (state == ItemEvent.SELECTED) {
				int currselected = ((PicobolChoice) guiComponent)
						.getSelectedIndex();
				if (notifySelChange && (currselected != lastselected)) {

					getParentBGW().controlfireevent(
							this,
							new RemoteRecordAccept(6, 96, 4099,
									(short) (currselected + 1), 0, false, true,
									true));

				}

				lastselected = ((PicobolChoice) getComponent())
						.getSelectedIndex();

			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	public void mouseClicked(MouseEvent evt) {

		if (guiComponent == null) {
			return;
		}

		// Fires the double-click event with the 1-based selected index; a failed send is only
		// printed.
		if (evt.getClickCount() == 2 && notifyDblClik) {

			int currselected = ((PicobolChoice) guiComponent)
					.getSelectedIndex();

			try {
				getParentBGW().controlfireevent(
						this,
						new RemoteRecordAccept(16,
								18, (short) (currselected + 1)));
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}

	}

	public void keyPressed(KeyEvent evt) {

		int key = evt.getKeyCode();

		// Arrow keys are consumed here and never reach the base key handler.
		switch (key) {

		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
			evt.consume();
			break;
		default:
			super.keyPressed(evt);
			break;
		}

	}

	protected void intFocusGained(boolean restore) {

	}

	public boolean isSelfAct() {

		return false;
	}

	public void setBorder(boolean t) {

	}

	public void setElementAt(int idx) {

		queryIndex = idx;
	}

	/**
	 * Only the first element is used.
	 */
	public void setElementAt(int idx[]) {

		setElementAt(idx[0]);
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {

	}

	public String setProp(Integer key, String[] values) {

		String result = "0";
		if (values == null) {
			return result;
		}

		switch (key.intValue()) {
		/* LIST BOX FROM ARRAY OF STRINGS */

		case 129: {

			// Notification is paused while refilling, so that selections made by insertitem for a
			// match with valueStr fire no event.
			boolean notifySelChangeSave = notifySelChange;

			notifySelChange = false;

			removeAll();

			for (int i = 0; i < values.length; i++) {
				additem(ScreenUtility.rightTrim(values[i]));
			}

			notifySelChange = notifySelChangeSave;

			// Reports the 1-based position of the last item added.
			result = "" + queryIndex;
			break;
		}

		}

		return result;
	}

	public String setProp(Integer key, String value, int length) {

		PicobolChoice cb = (PicobolChoice) guiComponent;
		String result = "0";
		int intValue = -1;
		boolean error = false;

		// On a parse failure, keys that need a number return "0" and change nothing.
		try {
			intValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			error = true;
		}

		switch (key.intValue()) {

		// Stores hidden data on the item at queryIndex; returns "1" even when the cursor is out of
		// range.
		case 115: {
			if ((cb != null) && (items != null) && (queryIndex > 0)
					&& (queryIndex <= items.size())) {
				ComboItem ci = (ComboItem) items.elementAt(queryIndex - 1);
				if (ci != null) {
					ci.setHiddenData(value);
				}
			}

			result = "1";
			break;
		}
		case 127:
		case 177: {
			if (!error) {

				queryIndex = intValue;
				result = "1";
			}
			break;
		}
		// Replaces the text in the widget and swaps in a new ComboItem, so any hidden data on that
		// entry is dropped.
		case 128:
		case 132: {
			if ((cb != null) && (queryIndex > 0)
					&& (queryIndex <= cb.getItemCount())) {
				String v = ScreenUtility.rightTrim(value);
				cb.modifyItemAt(queryIndex - 1, v);
				curritem = new ComboItem(v);
				if ((queryIndex > 0) && (queryIndex <= items.size())) {
					items.remove(queryIndex - 1);
					items.insertElementAt(curritem, queryIndex - 1);
				}
			}

			result = "1";
			break;
		}
		// Clamps to 1..count. With count 3, a value of 7 becomes 3 and 0 becomes 1; with no items
		// it ends at 0, meaning automatic placement.
		case 124: {
			if (!error) {
				insertionIndex = intValue;
				if (insertionIndex < 1) {
					insertionIndex = 1;
				}

				if (insertionIndex > getItemCount()) {
					insertionIndex = getItemCount();
				}
				result = "1";
			}
			break;
		}
		// Blank values are ignored, and the result then repeats the unchanged queryIndex.
		case 129: { // Add

			String v = value.trim();
			if (v.length() > 0) {
				additem(ScreenUtility.rightTrim(v));
			}
			result = "" + queryIndex;
			break;
		}
		/* remove the item at the given 1-based index */
		case 130: {
			if (!error) {
				if (intValue > 0) {
					removeitem(intValue - 1);
				}
				result = "1";
			}

			break;
		}
		// Any nonzero value empties the list.
		case 190: {
			if (!error) {
				resetCombo = intValue;
				if (resetCombo != 0) {
					removeAll();
				}
				result = "1";
			}

			break;
		}

		default: {
			return super.setProp(key, value, length);
		}

		}

		return result;

	}

	/**
	 * Computes a 1-based index. When sorted, it is the first position whose text compares greater,
	 * ignoring case. Example: with "apple" and "cherry", "banana" stops at n=1, giving index 2.
	 * With no greater item it appends. queryIndex ends on the new item.
	 */
	private void additem(String origItem) {

		PicobolChoice cb = (PicobolChoice) guiComponent;

		origItem = origItem.trim();

		if (origItem.length() == 0) {
			return;
		}

		int index = 0;

		if (insertionIndex <= 0) {
			int end = getItemCount();
			if (!unsorted) {
				int n;

				for (n = 0; n < end; n++) {
					String compareItem = cb != null ? cb.getItem(n) : initItems
							.elementAt(n).toString();
					if (origItem.compareToIgnoreCase(compareItem) < 0)
						break;
				}

				index = n + 1;
			} else {
				index = end + 1;
			}
		} else {
			index = insertionIndex;
			insertionIndex = 0;
		}

		if (cb != null) {
			insertitem(origItem, index - 1);
		} else {
			initItems.add(index - 1, origItem);
		}

		queryIndex = index;

		ComboItem it = new ComboItem(origItem);
		items.insertElementAt(it, queryIndex - 1);

	}

	/**
	 * Selects the new entry when it equals the right-trimmed valueStr, ignoring case; the
	 * comparison uses the text before any case change.
	 */
	private void insertitem(String s, int idx) {

		PicobolChoice cb = (PicobolChoice) guiComponent;

		if (textToUpper) {
			cb.insert(s.toUpperCase(), idx);
		} else {
			if (textToLower) {
				cb.insert(s.toLowerCase(), idx);
			} else {
				cb.insert(s, idx);
			}
		}
		if (ScreenUtility.rightTrim(valueStr).equalsIgnoreCase(s)) {
			lastselected = idx;
			cb.select(idx);
		}

	}

	/**
	 * Appends with the case change but without sorting or selecting, since the buffer order is
	 * already final.
	 */
	private void additem0(String s) {

		PicobolChoice cb = (PicobolChoice) guiComponent;

		if (textToUpper) {
			cb.add(s.toUpperCase());
		} else {
			if (textToLower) {
				cb.add(s.toLowerCase());
			} else {
				cb.add(s);
			}
		}
		ComboItem it = new ComboItem(s);
		items.add(it);

	}

	/**
	 * Indices at or beyond the count are ignored.
	 */
	private void removeitem(int idx) {

		if (idx < getItemCount()) {

			if (guiComponent != null) {
				((PicobolChoice) guiComponent).remove(idx);
			} else {
				initItems.removeElementAt(idx);
			}

			items.removeElementAt(idx);

		}
	}

	public void setRowsCols(float r, float c) {

		cols = (int) c;
	}

	/**
	 * Each bit present in s sets or clears its own flag, and one call may carry several bits.
	 */
	public void setStyle(int s, boolean set) {

		if ((s & 0x200) == 0x200) {
			notifySelChange = set;
		}

		if ((s & 0x100) == 0x100) {
			notifyDblClik = set;
		}

		if ((s & 0x800) == 0x800) {
			textToUpper = set;
			textToLower = textToLower && !set;
		}

		if ((s & 0x1000) == 0x1000) {
			textToLower = set;
			textToUpper = textToUpper && !set;
		}

		if ((s & 1) == 1) {
			unsorted = set;
		}

		if ((s & 0) == 0) {
			dropDown = set;
		}

		if ((s & 4) == 4) {
			dropList = set;
		}

		if ((s & 2) == 2) {
			staticList = set;
		}

	}

	public void setTitle(String v) {

	}

	public void setSize(int w, int h, boolean setOnComp) {

		super.setSize(w, h, setOnComp);

		// Derives columns from pixels only when none were set; for example, width 140 with font
		// width 7 gives 20.
		if (cols <= 0) {
			cols = w / font.getWidth();
		}

	}

	/**
	 * The value is kept even before the widget exists and is applied at initialize; a value that
	 * is blank after trimming leaves the selection as it was.
	 */
	public String setValue(String v) {

		valueStr = v;

		if (guiComponent != null) {
			PicobolChoice cb = (PicobolChoice) guiComponent;
			if (cb.getItemCount() > 0) {
				String tmpstr = ScreenUtility.rightTrim(v);
				if (tmpstr.length() > 0) {
					setSelectedItem(tmpstr);
				}
			}
		}

		return valueStr;
	}

	/**
	 * Selects the first entry whose text starts with s, ignoring case, so "BA" matches "Banana";
	 * it returns false if no entry matches or select throws.
	 */
	private boolean setSelectedItem(String s) {

		PicobolChoice cb = (PicobolChoice) guiComponent;

		s = s.toUpperCase();

		int n = cb.getItemCount();

		boolean result = false;

		for (int i = 0; i < n; i++) {

			String it = cb.getItem(i).toString().toUpperCase();

			if (it.startsWith(s)) {

				lastselected = i;

				result = true;

				try {
					cb.select(i);
				} catch (IllegalArgumentException iae) {
					System.out.println("client RemoteComboBox:ILLEGAL ["
							+ iae + "] i [" + i + "]");
					result = false;
				}

				return result;
			}

		}

		return false;
	}

	/**
	 * Clears the widget or the buffer, and always the parallel items list, keeping both the same
	 * length.
	 */
	private void removeAll() {

		if (guiComponent != null) {
			((PicobolChoice) guiComponent).removeAll();
		} else {
			initItems.clear();
		}

		items.clear();
	}

	public boolean isInputField() {
		return true;
	}

	/**
	 * Width comes from the first usable source, in the order sizes, then ccOlen, then ccIlen, then
	 * the base class.
	 */
	protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) {
		if (ps.sizes > 0)
			return ps.sizes;
		if (ps.ccOlen != -1)
			return ps.ccOlen;
		if (ps.ccIlen != -1)
			return ps.ccIlen;
		return super.paramgetDefaultWidth(ps, origWidth);
	}

	public String getType() {
		return "combobox";
	}

}
