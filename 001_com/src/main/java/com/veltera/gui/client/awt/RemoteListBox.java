/*
 * Drives a list box control whose contents and settings arrive as numbered property calls, keeping
 * a Vector of ListItem entries that stays index for index in step with the rows of the on-screen
 * PicobolMyListBox. Items and settings received before initialize builds the component wait in
 * fields (initItems, valueStr, selectionIndex, sortOrder, thumbPosition) and are applied once it
 * exists. Each added item passes through additem, which cuts its raw data at the dataColumns
 * offsets and fits each piece to a displayColumns width with getColumnString. It then places the
 * row by insertionIndex, by sort order or at the end. Selection changes, double clicks and paged
 * navigation are reported to the parent window through controlfireevent, with row indexes sent
 * 1-based.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.PagedListBoxEvent;
import com.veltera.gui.PagedListBoxListener;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.types.CobolVar;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public class RemoteListBox
        extends RemoteBaseGUIControl {
    /**
     * Holds one entry: its raw bytes when it came from a byte property, the text decoded from them
     * or given directly, and optional hidden data that is stored and read back but never shown.
     */
    private static class ListItem {
        /**
         * Taken from CobolVar.encoding and also used by additem when it cuts byte items into
         * columns.
         */
        static final String encoding = CobolVar.encoding;

        byte[] bytes;

        String text;

        String hiddendata;

        ListItem(String text) {
            this.text = text;
        }

        /**
         * Decodes the bytes at once. If the encoding is not supported the text becomes empty while
         * the bytes are kept, so additem still measures the item by its byte length.
         */
        ListItem(byte[] bytes) {
            this.bytes = bytes;
            try {
                this.text = new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                this.text = "";
            }
        }

        /**
         * Returns an item without trailing spaces. For byte items it counts the spaces at the end
         * of the decoded text and drops that many bytes, which assumes each trailing space is one
         * byte: text "AB  " gives i = 1, diff = 4 - 1 - 1 = 2 and a 2-byte copy. With no trailing
         * space the same object is returned, and an all-space item becomes empty. Text items go
         * through ScreenUtility.rightTrim into a new item, which carries no hidden data.
         */
        ListItem rightTrim() {
            if (bytes != null) {
                int i = text.length() - 1;
                for (; i >= 0 && text.charAt(i) == ' '; i--) {
                }
                int diff = text.length() - 1 - i;
                ListItem Return;
                if (diff > 0) {
                    byte[] newBytes = new byte[bytes.length - diff];
                    System.arraycopy(bytes, 0, newBytes, 0, newBytes.length);
                    Return = new ListItem(newBytes);
                } else {
                    Return = this;
                }
                return Return;
            } else {
                return new ListItem(ScreenUtility.rightTrim(text));
            }
        }

        public String toString() {
            return text;
        }

        public void setHiddenData(String hiddendata) {
            this.hiddendata = hiddendata;
        }

        public String getHiddenData() {
            return hiddendata;
        }
    }

    private static final float DEFAULT_INSETS = 0.8F;

    /**
     * Set from style bit 0x200; when true, responseOnAction reports selection changes to the
     * parent window.
     */
    boolean notifySelChange = false;

    /**
     * Set from style bit 0x100; when true, a double click reports the selected row.
     */
    boolean notifyDblClik = false;

    /**
     * Set from style bit 0x1; when true, additem appends instead of searching for a sorted
     * position.
     */
    boolean unsorted = false;

    /**
     * Passed to the component at creation and checked in keyPressed, where F4 is consumed only in
     * paged mode with this false.
     */
    boolean noSearch = false;

    /**
     * 1-based position for the next item added; 0 or less lets additem choose by sort order or
     * append. Adding an item after the component exists resets it to 0, so a position applies to
     * one item.
     */
    int insertionIndex = 0;

    /**
     * 0-based index recorded after each selection event. It is compared with the new index so that
     * selecting the same row again is not reported, and additem restores it in paged mode.
     */
    int lastselected = -1;

    /**
     * 1-based selection requested through key 212, with -1 meaning none; initialize also applies
     * it.
     */
    int selectionIndex = -1;

    /**
     * 1-based index of the item read or replaced through keys 132 and 115; values outside
     * 1..items.size() make those keys do nothing.
     */
    int queryIndex;

    int resetList;

    /**
     * 1-based item to scroll into view; setThumbPosition applies it only when it names an existing
     * item.
     */
    int thumbPosition;

    /**
     * Set from style bit 0x400. In this mode additem keeps at most rows items, and navigation
     * requests from the component are sent to the parent window.
     */
    boolean paged = false;

    /**
     * Visible rows and character columns; cols also caps the display width in additem. setSize
     * derives both from the pixel size when they are not set.
     */
    int rows;

    int cols;

    /**
     * -1 means no sort order was given, so none is passed to the component.
     */
    int sortOrder = -1;

    /**
     * Items received before initialize creates the component; initialize adds them in order and
     * then empties this.
     */
    Vector initItems = new Vector();

    /**
     * Original ListItem for every row, at the same index as the row in the component. Because of
     * this, getValue and getProp return the unformatted text rather than the column-formatted row.
     */
    Vector items = new Vector();

    /**
     * 0-based end offsets of the data columns within an item's raw data, as stored by
     * addDataColumn.
     */
    Vector dataColumns = new Vector();

    /**
     * Display end positions per column; the last column ends at cols.
     */
    Vector displayColumns = new Vector();

    /**
     * Upper-case alignment codes per column; only the first letter, R, C or L, is examined.
     */
    Vector alignments = new Vector();

    /**
     * Padding per column, already divided by 10; it is subtracted from the column width and
     * appended after the column text.
     */
    Vector separators = new Vector();

    /**
     * Only the size is used for formatting: every column whose index is below it gets a "|" after
     * it. The size is also passed to the component at creation.
     */
    Vector dividers = new Vector();

    /**
     * Value from setValue, kept so that initialize can select it once items exist.
     */
    String valueStr = "";

    /**
     * Current item in the listbox
     */
    ListItem curritem = null;

    public RemoteListBox(GuiFactoryImpl gf) {
        super(gf);
    }

    public void displayProp() {
    }

    public float getDefaultHeight() {
        return DEFAULT_INSETS;
    }

    public float getDefaultWidth() {
        return 8F;
    }

    /**
     * Converts a height in rows to pixels, e.g. 0.8 rows with a 20-pixel font height gives 16.
     */
    public int getGUIControlHeight(float height) {
        return (int) (font.getHeight() * height);
    }

    public int getGUIControlWidth(float width) {
        return (int) (font.getWidth() * width);
    }

    /**
     * Hides the component's text field whenever focus leaves, and never refuses the focus change.
     */
    protected boolean requestFocusLostComponent(
            RemoteBaseGUIControl opposite) {
        if (guiComponent != null)
            ((PicobolMyListBox) guiComponent).hideTextField();
        return true;
    }

    /**
     * Reads values from the component or from the queried item. Keys not handled here go to the
     * superclass, and before initialize every key returns an empty string.
     */
    public String getProp(int key) {
        if (guiComponent == null)
            return "";
        PicobolMyListBox list = (PicobolMyListBox) guiComponent;
        switch (key) {
        case 132:
            // queryIndex is 1-based, so index 3 reads items element 2; the text comes from items,
            // not from the formatted row.
            if (queryIndex > 0 && queryIndex <= items.size()) {
                return items.elementAt(queryIndex - 1).toString();
            } else {
                return "";
            }

        case 210:
            return list.getSearchText();

        case 212:
            // Converts the 0-based selection to 1-based while leaving -1 for no selection, e.g.
            // row 0 reports "1".
            int selIdx = list.getSelectedIndex();
            if ( selIdx > -1 )
                selIdx++;
            return Integer.toString(selIdx);
            
        case 115:
            // Returns the hidden data stored on the queried item, or an empty string when the
            // index is out of range or no data was set.
            if (items != null && queryIndex > 0 && queryIndex <= items.size()) {
            	ListItem li = (ListItem) items.elementAt(queryIndex - 1);
				if (li!=null && li.getHiddenData()!=null)
					return li.getHiddenData();
				else
					return "";
            } else {
                return "";
            }
            
        default:
            return super.getProp(key);
        }
    }

    public String getTitle() {
        return null;
    }

    /**
     * Uses the component's selected row to index items, which works because items and the
     * component's rows share indexes.
     */
    public String getValue() {
        if (guiComponent == null)
            return "";
        PicobolMyListBox list = (PicobolMyListBox) guiComponent;
        int selIdx = -1;
        if ((selIdx = list.getSelectedIndex()) >= 0) {
            return items.elementAt(selIdx).toString();
        } else
            return "";
    }

    public void mouseClicked(MouseEvent evt) {
        // A double click reports the selected row 1-based; with no selection, -1 becomes 0.
        if (evt.getClickCount() == 2) {
            if (notifyDblClik) {
                int currselected = ((PicobolMyListBox) guiComponent)
                        .getSelectedIndex();
                try {
                    if (guiComponent != null)
                        getParentBGW().controlfireevent(this,
                                new RemoteRecordAccept(16, 18,
                                        (short) (currselected + 1)));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Segnala eventi
     */
    public void keyPressed(KeyEvent evt) {
        // Page and arrow keys return before the superclass sees them, leaving navigation to the
        // component.
        switch (evt.getKeyCode()) {
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_PAGE_DOWN:
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
            return;
        // F4 is kept from the superclass only in paged mode with search on; otherwise it falls out
        // of the switch and is passed on.
        case KeyEvent.VK_F4:
            if (paged && !noSearch)
                return;
        }
        super.keyPressed(evt);
    }

    /**
     * Handles item events from the component. The parent window's timer is stopped on every event,
     * selected or not. When notifySelChange is on, only a selection that differs from lastselected
     * is reported, and lastselected is updated even when nothing is reported.
     */
    private void responseOnAction(int state) {
        if (guiComponent == null)
            return;
        try {
            PicobolMyListBox list = (PicobolMyListBox) guiComponent;
            ((RemoteDisplayWindow) parentWindow).stopTimer();
            if (state == ItemEvent.SELECTED) {
                int currselected = list.getSelectedIndex();
                if (notifySelChange
                        && currselected != lastselected)
                    getParentBGW().controlfireevent(this,
                            new RemoteRecordAccept(6, 96, 4099,
                                    (short) (currselected + 1), 0, false,
                                    true, true));
                lastselected = list.getSelectedIndex();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the component only once, so later calls return at the first line.
     */
    public void initialize() {
        if (guiComponent != null)
            return;
        guiComponent = new PicobolMyListBox(gf, rows, cols,
                paged, noSearch, dividers.size());
        PicobolMyListBox list = ((PicobolMyListBox) guiComponent);

        // When a cell width or height is set, the font object itself is passed to the component;
        // otherwise only its AWT font is.
        if (font.getCellWidth() > 0 || font.getCellHeight() > 0)
            list.setFont(font);
        else
            list.setFont(font.getFont());

        list.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                responseOnAction(e.getStateChange());
            }
        });
        list.addKeyListener(this);
        super.intInitialize();
        // Paged mode turns each navigation request from the component into its own event code for
        // the parent window. Search sends only the length of the search text; getProp key 210 can
        // read the text itself.
        if (paged) {
            list.addListener(new PagedListBoxListener() {
                public void search(PagedListBoxEvent e) {
                    try {
                        if (guiComponent != null)
                            getParentBGW().controlfireevent(RemoteListBox.this,
                                    new RemoteRecordAccept(6, 96, 4107,
                                            (short) e.getSearchText().length(),
                                            0, false, true, true));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                public void firstItem(PagedListBoxEvent e) {
                    try {
                        if (guiComponent != null)
                            getParentBGW().controlfireevent(RemoteListBox.this,
                                    new RemoteRecordAccept(6, 96, 4105,
                                            false, true, true));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                public void lastItem(PagedListBoxEvent e) {
                    try {
                        if (guiComponent != null)
                            getParentBGW().controlfireevent(RemoteListBox.this,
                                    new RemoteRecordAccept(6, 96, 4106,
                                            false, true, true));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                public void prevItem(PagedListBoxEvent e) {
                    try {
                        if (guiComponent != null)
                            getParentBGW().controlfireevent(RemoteListBox.this,
                                    new RemoteRecordAccept(6, 96, 4102,
                                            false, true, true));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                public void nextItem(PagedListBoxEvent e) {
                    try {
                        if (guiComponent != null)
                            getParentBGW().controlfireevent(RemoteListBox.this,
                                    new RemoteRecordAccept(6, 96, 4101,
                                            false, true, true));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                public void prevPage(PagedListBoxEvent e) {
                    try {
                        if (guiComponent != null)
                            getParentBGW().controlfireevent(RemoteListBox.this,
                                    new RemoteRecordAccept(6, 96, 4104,
                                            false, true, true));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                public void nextPage(PagedListBoxEvent e) {
                    try {
                        if (guiComponent != null)
                            getParentBGW().controlfireevent(RemoteListBox.this,
                                    new RemoteRecordAccept(6, 96, 4103,
                                            false, true, true));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }

        // Queued items are added only now, because additem formats them and places them in the
        // component. They all use the insertionIndex current at this moment.
        if (initItems.size() > 0) {
            for (Enumeration en = initItems.elements(); en.hasMoreElements();)
                additem((ListItem) en.nextElement());
            initItems.clear();
        }
        // The remaining settings are applied after the items, because selection, value matching
        // and scrolling need existing rows. selectionIndex is 1-based, hence the minus one.
        if (sortOrder != -1)
            list.setSortOrder(sortOrder);
        if (selectionIndex > 0)
            list.select(selectionIndex - 1);
        if (valueStr != null && valueStr.length() > 0)
            setValue(valueStr);

        setThumbPosition();
    }

    protected void intFocusGained(boolean refresh) {
    }

    public boolean isSelfAct() {
        return false;
    }

    public void setBorder(boolean t) {
    }

    /**
     * Sets the item for later reads and writes through queryIndex and curritem; an out-of-range
     * index changes queryIndex but leaves curritem as it was.
     */
    public void setElementAt(int idx) {
        queryIndex = idx;
        setCurrentItem(idx);
    }

    public void setElementAt(int[] idxs) {
        // Only the first index is used, so the array must hold at least one element.
        setElementAt(idxs[0]);
    }

    public void setImage(int viewWidth, int viewHeight, int imageId,
            int strip) {
    }

    /**
     * Aggiunge una DataColumn
     * @param intValue
     */
    private void setDataColumns(int intValue) {
        // Zero clears all data columns; any other value goes to addDataColumn.
        if (intValue == 0) {
            removeDataColumns();
        } else {
            addDataColumn(intValue);
        }
    }

    /**
     * Aggiunge una DisplayColumn
     * @param intValue
     */
    private void setDisplayColumns(int intValue) {
        // Zero clears all display columns; any other value goes to addDisplayColumn.
        if (intValue == 0) {
            removeDisplayColumns();
        } else {
            addDisplayColumn(intValue);
        }
    }

    /**
     * Aggiunge una separazione
     * @param intValue
     */
    private void setSeparation(int intValue) {
        // -1 clears, unlike the data and display setters, which clear on 0; here 0 adds a
        // separation of zero.
        if (intValue == -1) {
            removeSeparations();
        } else {
            addSeparation(intValue);
        }
    }

    /**
     * Aggiunge una divisione
     * @param intValue
     */
    private void setDividers(int intValue) {
        // -1 clears all dividers; any other value, 0 included, adds one divider.
        if (intValue == -1) {
            removeDividers();
        } else {
            addDivider(intValue);
        }
    }

    /**
     * Applies each value in order, so a clearing value followed by others rebuilds the list. For
     * key 63, {0, 5, 10} clears the data columns and adds offsets 4 and 9. Unknown keys are
     * ignored and the result is always "1".
     */
    public String setProp(int key, int[] values) {
        int i = 0;
        switch (key) {

        case 63:
            for (i = 0; i < values.length; i++) {
                setDataColumns(values[i]);
            }
            break;

        case 67:
            for (i = 0; i < values.length; i++) {
                setDisplayColumns(values[i]);
            }
            break;

        case 71:
            for (i = 0; i < values.length; i++) {
                setDividers(values[i]);
            }
            break;

        case 217:
            for (i = 0; i < values.length; i++) {
                setSeparation(values[i]);
            }
            break;
        }
        return "1";
    }

    public String setProp(Integer key, String[] values) {
        String Return = "0";
        int i = 0;
        if (values == null)
            return "0";

        switch (key.intValue()) {

        // Replaces all items. Selection notices are switched off while removeAll and the adds run,
        // so repopulating does not report a selection change, and the flag is restored afterwards.
        // Items here are not right-trimmed, empty strings are skipped by additem, and curritem
        // ends as the last value.
        case 129:
            boolean notifySelChangeSave = notifySelChange;
            notifySelChange = false;
            removeAll();
            for (i = 0; i < values.length; i++) {
                curritem = new ListItem(values[i]);
                if (guiComponent == null)
                    initItems.add(curritem);
                else
                    additem(curritem);
            }
            notifySelChange = notifySelChangeSave;
            Return = "1";
            break;

        // These keys pass each value to the single-string setProp. Their results are discarded, so
        // the array call reports "0" for them.
        case 63:
            for (i = 0; i < values.length; i++) {
                setProp(key, values[i], values[i].length());
            }
            break;

        case 67:
            for (i = 0; i < values.length; i++) {
                setProp(key, values[i], values[i].length());
            }
            break;

        case 71:
            for (i = 0; i < values.length; i++) {
                setProp(key, values[i], values[i].length());
            }
            break;

        case 2:
            for (i = 0; i < values.length; i++) {
                setProp(key, values[i], values[i].length());
            }
            break;

        case 217:
            for (i = 0; i < values.length; i++) {
                setProp(key, values[i], values[i].length());
            }
            break;
        }
        return Return;
    }

    public String setProp(Integer key, byte[] value, int len) {
        String Return = "0";
        ListItem item;
        switch (key.intValue()) {
        case 129:
            // The byte item is right-trimmed and becomes curritem even when empty, so hidden data
            // sent next attaches to it. An empty item is not added.
            item = new ListItem(value).rightTrim();
            curritem = item;
            if (curritem.text.length() > 0) {
                if (guiComponent == null)
                    initItems.add(item);
                else {
                    additem(item);
                    // Resetting insertionIndex makes a given position apply to one added item
                    // only; queued items keep it until initialize.
                    insertionIndex = 0;
                }
            }
            Return = "1";
            break;

        case 132:
            // Replaces the queried entry with the bytes as given, untrimmed. When queryIndex is
            // out of range nothing changes, but "1" is still returned.
            if (queryIndex > 0 && queryIndex <= items.size()) {
                removeitem(queryIndex - 1);
                curritem = new ListItem(value);
                additem(curritem, queryIndex - 1);
            }
            Return = "1";
            break;
        }
        return Return;
    }

    /**
     * Parses the value as an integer first. Keys that need a number do nothing and return "0" when
     * parsing fails, while the text keys 2, 132, 115 and 129 ignore the result. Keys not listed go
     * to the superclass.
     */
    public String setProp(Integer key, String value, int len) {
        String Return = "0";
        int intValue = -1;
        boolean error = false;
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            error = true;
        }

        switch (key.intValue()) {

        case 2:
            // A blank value clears all alignments; otherwise the trimmed code is appended for the
            // next column.
            String v = value.trim();
            if (v.length() == 0)
                removeAlignments();
            else
                addAlignment(v);
            Return = "1";
            break;

        case 190:
            if (!error) {
                resetList = intValue;
                // Any nonzero value empties both the list and the queue; curritem is cleared
                // either way.
                if (resetList != 0) {
                    removeAll();
                }
                curritem = null;
                Return = "1";
            }
            break;

        case 177:
            if (!error) {
                queryIndex = intValue;
                setCurrentItem(intValue);
                Return = "1";
            }
            break;

        case 124:
            if (!error) {
                insertionIndex = intValue;
                Return = "1";
            }
            break;

        case 132:
            if (queryIndex > 0 && queryIndex <= items.size()) {
                // Same replacement as the byte form, but the text is right-trimmed first.
                v = ScreenUtility.rightTrim(value);
                removeitem(queryIndex - 1);
                curritem = new ListItem(v);
                additem(curritem, queryIndex - 1);
            }
            Return = "1";
            break;

        case 130:
            if (!error) {
                // The index is 1-based: 0 or a negative value is ignored, and the value must not
                // exceed items.size().
                if (intValue > 0) {
                    removeitem(intValue - 1);
                }
                Return = "1";
            }
            break;

        case 115:
            // Attaches hidden data to the item most recently added, replaced or queried; with no
            // current item it returns "0".
            if (curritem != null) {
                curritem.setHiddenData(value);
                Return = "1";
            }
            break;
            
        case 63:
            if (!error) {
                setDataColumns(intValue);
                Return = "1";
            }
            break;

        case 67:
            if (!error) {
                setDisplayColumns(intValue);
                Return = "1";
            }
            break;

        case 71:
            if (!error) {
                setDividers(intValue);
                Return = "1";
            }
            break;

        case 217:
            if (!error) {
                setSeparation(intValue);
                Return = "1";
            }
            break;

        case 238:
            if (!error) {
                // Scrolls at once when the component exists; otherwise initialize applies the
                // value.
                thumbPosition = intValue;
                setThumbPosition();
                Return = "1";
            }
            break;

        case 224:
            if (!error) {
                sortOrder = intValue;
                setSortOrder();
                Return = "1";
            }
            break;

        case 212:
            if (!error) {
                // -1 removes the selection. Other values are 1-based and select that row unless it
                // is already selected.
                selectionIndex = intValue;
                if (selectionIndex == -1)
                    deselect();
                else
                    select();
                Return = "1";
            }
            break;

        case 129:
            // Same as the byte form of key 129, but on text trimmed with ScreenUtility.rightTrim.
            ListItem item = new ListItem(value).rightTrim();
            curritem = item;
            if (curritem.text.length() > 0) {
                if (guiComponent == null)
                    initItems.add(item);
                else {
                    additem(item);
                    insertionIndex = 0;
                }
            }
            Return = "1";
            break;

        default:
            return super.setProp(key, value, len);
        }
        return Return;
    }

    public void setRowsCols(float rows, float cols) {
        // Fractions are dropped, e.g. 4.9 rows becomes 4.
        this.rows = (int) rows;
        this.cols = (int) cols;
    }

    public void setSize(int w, int h, boolean setOnComp) {
        super.setSize(w, h, setOnComp);
        // Only missing counts are derived from the pixel size, e.g. a height of 100 with a
        // 16-pixel font height gives 6 rows; counts already set are kept.
        if (rows <= 0)
            rows = h / font.getHeight();
        if (cols <= 0)
            cols = w / font.getWidth();
    }

    public void setFont(int fi) {
        // Replaces the registered font with a plain monospaced one of the same size, keeping its
        // cell width and height. Column padding built from spaces lines up only in a fixed-width
        // font.
        fontId = fi;
        LocalFontCmp tmpFont = (LocalFontCmp) gf.getClient().getId(fi);
        font = new AwtFontCmp(gf, new Font("monospaced", Font.PLAIN,
                tmpFont.getFont().getSize()));
        font.setCellWidth(tmpFont.getCellWidth());
        font.setCellHeight(tmpFont.getCellHeight());

        if (guiComponent != null)
            guiComponent.setFont(font.getFont());

    }

    /**
     * Ignores the name and style, registers a plain monospaced font of the given size with the
     * client and returns its new id.
     */
    public int setFont(String n, int st, int sz) {
        fontId = gf.getClient().setId(
                font = new AwtFontCmp(gf, new Font("monospaced", Font.PLAIN,
                        sz)));

        if (guiComponent != null)
            guiComponent.setFont(font.getFont());

        return fontId;
    }

    /**
     * Each listed bit sets its flag to set and leaves the others alone, e.g. s = 0x600 with set
     * true turns on notifySelChange and paged. paged and noSearch are also passed to the component
     * when initialize creates it.
     */
    public void setStyle(int s, boolean set) {
        if ((s & 0x00000200) == 512)
            notifySelChange = set;
        if ((s & 0x00000100) == 256)
            notifyDblClik = set;
        if ((s & 0x00000001) == 1)
            unsorted = set;
        if ((s & 0x00000400) == 1024)
            paged = set;
        if ((s & 0x00002000) == 8192)
            noSearch = set;
    }

    public void setTitle(java.lang.String v) {
    }

    /**
     * Keeps the value for initialize and returns null until the component exists. After that, the
     * right-trimmed value must match the start of an existing item, ignoring case; otherwise the
     * selection is cleared and null is returned.
     */
    public String setValue(java.lang.String v) {
    	valueStr = v;
		if (guiComponent != null) {
			/*
			 * The value with which the guicomp is initialized has to correspond to an existing item 
			 */
			v = ScreenUtility.rightTrim(v);
			if (v.length() > 0 && items.size() > 0 && select(v)) {
				return v;
			} else {
				deselect();
				return null;
			}
		}
		return null;
    }

    /**
     * Clears the queue as well, so items sent before initialize are dropped too.
     */
    private void removeAll() {
        items.clear();
        initItems.clear();
        if (guiComponent != null)
            ((PicobolMyListBox) guiComponent).removeAllitems();
    }

    /**
     * idx is 0-based and must name an existing item. Both the item and the component row are
     * removed, keeping their indexes aligned.
     */
    private void removeitem(int idx) {
        items.removeElementAt(idx);
        if (guiComponent != null)
            ((PicobolMyListBox) guiComponent).removeitem(idx);
    }

    private void deselect() {
        if (guiComponent != null) {
            PicobolMyListBox list = (PicobolMyListBox) guiComponent;
            int selIdx = list.getSelectedIndex();
            if (selIdx != -1) {
                list.deselect(selIdx);
            }
        }
    }

    private void select() {
        if (guiComponent != null) {
            PicobolMyListBox list = (PicobolMyListBox) guiComponent;
            int selIdx = list.getSelectedIndex();
            // selectionIndex is 1-based, so the comparison adds one to the 0-based selection; the
            // row is selected only when the two differ.
            if (selIdx + 1 != selectionIndex) {
                list.select(selectionIndex - 1);
            }
        }
    }

    /**
     * Selects the first item, in items order, whose text starts with v ignoring case; with "Apple"
     * and "apricot", "AP" selects row 0. The loop counter matches the component row because both
     * lists share indexes.
     */
    private boolean select(String v) {
        if (guiComponent != null) {
            PicobolMyListBox list = (PicobolMyListBox) guiComponent;
            v = v.toLowerCase();
            Enumeration en = items.elements();
            for (int i = 0; en.hasMoreElements(); i++) {
                ListItem item = (ListItem) en.nextElement();
                if (item.toString().toLowerCase().startsWith(v)) {
                    list.select(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Add an element at the insertionIndex position
     * @param item to add.
     */
    private void additem(ListItem item) {
        additem(item, insertionIndex);
    }

    // splits the item data into columns and adds the resulting row
    private void additem(ListItem item, int insertionIdx) {
        // Length counts bytes for byte items, so dataColumns offsets index bytes there and
        // characters for text items. Empty items are never added.
        int len;
        if (item.bytes != null)
            len = item.bytes.length;
        else
            len = item.text.length();
        int i = 0;
        if (len == 0)
            return;
        // One more column than there are display boundaries. With no displayColumns the text is
        // added unchanged and no column formatting happens.
        int nColumns = displayColumns.size() + 1;
        // se nColumns è 1 -> solo 1 colonna
        if (nColumns == 1) {
            additem(item.text, insertionIdx, item);
        } else {
            int sepSize = separators.size();
            // With no separations given and a factory separation of 10 or more, each column gets
            // that value divided by 10, e.g. 25 gives 2. The values stay in separators for later
            // items.
            if (sepSize == 0 && gf.getColumnSeparation() >= 10) {
                for (i = 0; i < nColumns; i++) {
                    separators.addElement(new Integer(gf
                            .getColumnSeparation() / 10));
                }
                sepSize = nColumns;
            }

            int begin = 0, end = 0, dis_begin = 0, dis_end = 0;
            int disColSize = displayColumns.size();
            int dataColSize = dataColumns.size();
            String s = "";
            String columns[] = new String[nColumns];

            // Each pass takes the data from begin to end and the display width from dis_begin to
            // dis_end. For text "ABCDEFGH", dataColumns [3], displayColumns [5] and cols 12,
            // column 0 is "ABC" with width 5 - 0 - 1 = 4 and column 1 is "DEFGH" with width 12 - 5
            // - 1 = 6. Offsets must ascend, or the cut fails.
            for (i = 0; i < nColumns; i++) {

                // set end as end of data column (or end of data if array is
                // shorter)
                if (i < dataColSize) {
                    end = ((Integer) dataColumns.elementAt(i)).intValue();
                } else {
                    end = len;
                }

                s = "";
                // if we haven't yet reached end of data
                if (begin < len) {
                    // if we have to cut the string
                    if (end < len) {
                        if (item.bytes != null) {
                            try {
                                s = new String(item.bytes, begin, end - begin,
                                        ListItem.encoding);
                            } catch (UnsupportedEncodingException e) {
                                s = "";
                            }
                        } else {
                            s = item.text.substring(begin, end);
                        }
                    } else {
                        // append trailing spaces
                        if (item.bytes != null) {
                            try {
                                s = new String(item.bytes, begin,
                                        item.bytes.length - begin,
                                        ListItem.encoding);
                            } catch (UnsupportedEncodingException e) {
                                s = "";
                            }
                        } else {
                            s = item.text.substring(begin);
                        }

                        // Pads by end - len when a data column reaches past the data; for the last
                        // column end equals len, so the count is zero.
                        s = s + ScreenUtility.allSpaces(end - len);
                    }
                } else {

                    // Data already used up: the column is padded to its data width so that later
                    // columns keep their places.
                    s = ScreenUtility.allSpaces(end - begin);
                }

                if (i < disColSize) {
                    dis_end = ((Integer) displayColumns.elementAt(i))
                            .intValue();
                } else {
                    dis_end = cols;
                }

                // copy data column to display column
                if (dis_end > cols)
                    dis_end = cols;
                // A column whose display end does not pass the previous one gets no text. The
                // joining loop below stops at the first such column, dropping it and all later
                // columns.
                if (dis_end > dis_begin) {
                    columns[i] = getColumnString(s, i, dis_end - dis_begin
                            - 1);
                }

                // Both ends carry over as the next column's start.
                begin = end;
                dis_begin = dis_end;
            }

            String itemText = "";
            for (i = 0; i < columns.length; i++) {
                if (columns[i] != null)
                    itemText = itemText + columns[i];
                else
                    break;
            }
            additem(itemText, insertionIdx, item);
        }
    }

    private void additem(String text, int insertionIdx,
            ListItem origItem) {
        PicobolMyListBox list = (PicobolMyListBox) guiComponent;
        int index = 0;
        int n = 0;

        int end = items.size();
        // Works out a 1-based position. A given insertionIdx is used as is. Otherwise unsorted
        // lists append, and sorted lists place the item after the last existing item whose raw
        // text is not greater: with "APPLE" and "PEAR", "BANANA" stops at n = 1 and gets index 2.
        // The comparison uses the original text, not the formatted row.
        if (insertionIdx <= 0) {
            if (unsorted)
                index = end + 1;
            else {
                for (; n < end
                        && origItem.toString().compareTo(
                                items.elementAt(n).toString()) >= 0; n++)
                    ;
                index = n + 1;
            }
        } else {
            index = insertionIdx;
        }

        int selIdx = -1;
        // In paged mode the list holds at most rows items. An item at the top pushes out the last
        // one, an item lower down pushes out the first one, and the current selection is saved
        // first so it can be restored.
        if (paged) {
            if (index == 1 && end == rows && end > 0) {
                if (list != null) {
                    selIdx = list.getSelectedIndex();
                    list.removeitem(end - 1);
                }
                items.remove(end - 1);
            }
            if (index > 1 && end == rows) {
                if (list != null) {
                    selIdx = list.getSelectedIndex();
                    list.removeitem(0);
                }
                items.remove(0);
            }
        }
        // In paged mode the last reported selection is selected again if it is still in range;
        // otherwise a selection saved before a removal is restored.
        if (list != null) {
            list.add(text, index - 1);
            if (paged && lastselected >= 0
                    && lastselected < list.getItemCount())
                list.select(lastselected);
            else if (selIdx >= 0)
                list.select(selIdx);
        }
        // An index past the end appends, keeping items in step with the component rows.
        if (index - 1 >= items.size())
            items.add(origItem);
        else
            items.add(index - 1, origItem);
    }

    /**
     * Fits one column's data into columnLength characters. A separation for the column is taken
     * off the width here and appended as padding at the end, and a "|" follows when the column
     * index is below the divider count.
     */
    private String getColumnString(String s, int i, int columnLength) {
        int sepVal = 0;
        int sepSize = separators.size();
        int alignSize = alignments.size();
        int divSize = dividers.size();

        if (i < sepSize) {
            sepVal = ((Integer) separators.elementAt(i)).intValue();
            columnLength -= sepVal;
        }
        String trimmed = ScreenUtility.rightTrim(s);
        int trimLen = trimmed.length();
        // diff above zero means the text is too long. With an alignment, alignDiff measures the
        // trimmed text instead, so trailing spaces do not count as overflow: s "ABC  " in width 4
        // gives diff 1 but alignDiff -1, and goes to alignment.
        int diff = s.length() - columnLength;
        int alignDiff = diff;
        if (i < alignSize) {
            alignDiff = alignDiff - s.length() + trimLen;
        }
        if (diff >= 0 && (alignDiff >= 0 || i >= alignSize)) // se la
        // stringa
        // è +
        // lunga
        // della
        // colonna
        {
            // Text longer than the column is cut to columnLength characters.
            if (diff > 0)
                s = s.substring(0, s.length() - diff);
        } else // se stringa + corta : alignment
        {
            if (i < alignSize) {
                String alStr = (String) alignments.elementAt(i);
                int n;
                if (alStr.startsWith("R")) // right
                {
                    s = ScreenUtility.allSpaces(-alignDiff) + trimmed;
                } else if (alStr.startsWith("C")) // center
                {
                    // Center puts the odd extra space on the left, e.g. "ABC" in width 10 gives
                    // alignDiff -7, so 4 spaces go before and 3 after.
                    n = -alignDiff / 2;
                    if (-alignDiff % 2 == 1)
                        n++;
                    s = ScreenUtility.allSpaces(n)
                            + trimmed
                            + ScreenUtility.allSpaces(-alignDiff / 2);
                } else if (alStr.startsWith("L")) // left
                {
                    s = trimmed + ScreenUtility.allSpaces(-alignDiff);
                } else {
                    // An unknown code pads the untrimmed text by the shortfall of the trimmed
                    // text.
                    s = s + ScreenUtility.allSpaces(-alignDiff);
                }
            } else
                // no alignment for this column -> left by default
                s = s + ScreenUtility.allSpaces(-diff);
        }
        if (i < sepSize) {
            s = s + ScreenUtility.allSpaces(sepVal);
        }
        if (i < divSize) {
            s = s + "|";
        }
        return s;
    }

    /**
     * Scrolls so the 1-based thumbPosition item is visible; out-of-range values and a missing
     * component are ignored.
     */
    private void setThumbPosition() {
        if (guiComponent != null) {
            PicobolMyListBox list = (PicobolMyListBox) guiComponent;
            int count = items.size();
            if (thumbPosition > 0 && thumbPosition <= count)
                list.makeVisible(thumbPosition - 1);
        }
    }

    /**
     * Converts a 1-based column start to a 0-based end offset for the previous column, e.g. 4
     * becomes 3, so the first column covers offsets 0 to 2. Values of 1 or less and repeats are
     * ignored, and additem expects the stored values in ascending order.
     */
    public void addDataColumn(int i) {
        if (i > 1) {
            Integer I = new Integer(i - 1);
            if (!dataColumns.contains(I))
                dataColumns.addElement(I);
        }
    }

    /**
     * Same conversion as addDataColumn, applied to display positions.
     */
    public void addDisplayColumn(int i) {
        if (i > 1) {
            Integer I = new Integer(i - 1);
            if (!displayColumns.contains(I))
                displayColumns.addElement(I);
        }
    }

    /**
     * Every call adds one entry, repeats included; only the count matters to the formatting.
     */
    public void addDivider(int i) {
        dividers.addElement(new Integer(i));
    }

    public void addAlignment(String s) {
        // Stored upper case, so lower-case r, c and l also work.
        alignments.addElement(s.toUpperCase());
    }

    public void addSeparation(int i) {
        // Integer division: 25 becomes 2, and any value under 10 becomes 0.
        separators.addElement(new Integer(i / 10));
    }

    private void removeDataColumns() {
        dataColumns.clear();
    }

    private void removeDisplayColumns() {
        displayColumns.clear();
    }

    private void removeAlignments() {
        alignments.clear();
    }

    private void removeSeparations() {
        separators.clear();
    }

    private void removeDividers() {
        dividers.clear();
    }

    private void setSortOrder() {
        // Before initialize nothing is sent here; initialize passes sortOrder on when it is not
        // -1.
        if (guiComponent != null)
            ((PicobolMyListBox) guiComponent).setSortOrder(sortOrder);
    }

    public boolean isInputField() {
        return true;
    }

    protected float paramgetDefaultHeight(ParamElementSize ps,
            int origHeight) {
        // Default height of five rows when sized from parameters.
        return 5F;
    }

    protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) {
        // Uses the first width given: a positive sizes value, then ccOlen, then ccIlen, where -1
        // means not given. Failing all three, the superclass decides.
        if (ps.sizes > 0) {
            return ps.sizes;
        } else if (ps.ccOlen != -1) {
            return ps.ccOlen;
        } else if (ps.ccIlen != -1) {
            return ps.ccIlen;
        } else {
            return super.paramgetDefaultWidth(ps, origWidth);
        }
    }

	public String getType() {
		return "listbox";
	}

    /**
     * Moves curritem to the 1-based item when it exists; otherwise curritem is left unchanged.
     */
    private void setCurrentItem(int idx) {
        if (items != null && items.size() > 0 && idx > 0 && idx <= items.size())
            curritem = (ListItem) items.elementAt(idx - 1);
    }

}
