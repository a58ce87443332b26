/*
 * Entry-field control for the remote AWT client. entryFieldInit builds one of two components: a
 * single-line PicobolMyTextField, or a multi-line PicobolTextArea when rows is 2 or more or a
 * scrollbar style is on. keyPressed applies most keystrokes itself: case folding, numeric
 * filtering, the length limit and secure masking, where the real characters live in secureText and
 * the component shows '*'. It fires change records to the parent window and moves focus on when
 * the field fills. setStyle and setRowsCols must run before initialize, because the component type
 * is fixed when it is built.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.VirtualKeyboard;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Vector;

public class RemoteEntryField
        extends RemoteBaseGUIControl {
    /**
     * Set only by entryFieldInit; every helper uses it to pick the cast of guiComponent, so it is
     * false until the component exists.
     */
    private boolean isTextArea;

    boolean isNumeric;

    boolean autoTermination;

    boolean notifyChange;

    boolean lower;

    boolean upper;

    boolean useReturn;

    boolean useTab;

    boolean readOnly;

    boolean secure;

    boolean noautosel;

    /**
     * -1 means unset: setRowsCols and setSize derive it only while it is still -1, and setProp key
     * 147 overrides it. A value of 0 or less disables the length check in keyPressed.
     */
    int maxText = -1;

    /**
     * Enter in a multi-row field is consumed once the line count reaches this; while it stays 0,
     * any count meets it.
     */
    int maxLines;

    int nLines = 1;

    /**
     * One-based linear caret position: setCursorPos treats 0 as 1, and setProp key 59 with -1
     * selects all instead.
     */
    int cursorPos = 0;

    /**
     * One-based row and column, resolved against getLineOffsets by setCursorRowColPos and
     * updateCursorProps.
     */
    int cursorRowPos = 0;

    int cursorColPos = 0;

    String selectionText = "";

    /**
     * Holds the real characters of a secure field while the component shows one '*' per character;
     * edits keep both at the same indexes.
     */
    StringBuffer secureText = new StringBuffer();

    /**
     * Clamped to at least 1 by setRowsCols; a value below 2 lets entryFieldInit choose the
     * single-line text field.
     */
    float rows;

    float cols;

    boolean hasHScrollbar;

    boolean hasVScrollbar;

    String textValue = "";

    private static final float DEFAULT_WIDTH_INSETS = 8.0F;

    /**
     * 3 * 0.2 = 0.6, so getDefaultHeight is 1.6 rows.
     */
    private static final float DEFAULT_HEIGHT_INSETS = 3 * ((float) 2.0 / 10);

    private int maxValue;

    private int minValue;

    /**
     * Number of decimal digits: check pads the text to this many, and keyPressed moves focus on
     * once they are typed.
     */
    private int autoDecimal;

    /**
     * setStyle maps style bit 4 to 0, bit 2 to 2 and bit 1 to 1.
     */
    private int alignment = 1;

    /**
     * Palette indexes for the colors shown while focused; -1 means none is configured.
     */
    private int configBcolor = -1;

    private int configFcolor = -1;

    private PropertyChangeListener pcListener;

    /**
     * Colors saved by setconfigBF so that restoreBF can put them back.
     */
    private Color savebg = null;

    private Color savefg = null;

    public RemoteEntryField(final GuiFactoryImpl gf) {
        super(gf);
        // Reads the configured colors once, then the listener keeps them current when the property
        // source changes. The listener is kept in pcListener so that destroy can remove it.
        configBcolor = gf.getCsProperty().get(
                "veltera.gui.curr_ef_bcolor", -1);
        configFcolor = gf.getCsProperty().get(
                "veltera.gui.curr_ef_fcolor", -1);
        gf.getCsProperty().addPropertyChangeListener(pcListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String key = evt.getPropertyName();
                if (gf != null
                        && key.equals("veltera.gui.curr_ef_bcolor"))
                    configBcolor = gf.getCsProperty()
                            .get(key, -1);
                else if (gf != null
                        && key.equals("veltera.gui.curr_ef_fcolor"))
                    configFcolor = gf.getCsProperty()
                            .get(key, -1);
            }
        });
    }

    @Override()
    public float getDefaultWidth() {
        return DEFAULT_WIDTH_INSETS;
    }

    /**
     * One text row plus 0.6 of vertical inset.
     */
    @Override()
    public float getDefaultHeight() {
        return 1 + DEFAULT_HEIGHT_INSETS;
    }

    @Override()
    public void focusLost(CobolFocusEvent cfe) {
        // The focus colors are undone on every focus loss; the selection is kept only when the
        // loss comes from a goto.
        restoreBF();
        if (!cfe.isGoto())
            clearSelection();
        super.focusLost(cfe);
    }

    @Override()
    protected boolean requestFocusLostComponent(RemoteBaseGUIControl opposite) {
        // Colors are restored only when focus moves to another control. The result is check's
        // result, and check may also pad the text.
        if (opposite != this)
            restoreBF();
        if (!check())
            return false;
        return true;
    }

    /**
     * A text area always passes. A numeric field with a nonzero min or max is checked against the
     * range after ',' becomes '.', and unparsable text passes: with min 1 and max 10, "12" fails
     * and "abc" passes. That branch returns before the autoDecimal padding.
     */
    private boolean check() {
        if (isTextArea)
            return true;
        PicobolMyTextField tf = (PicobolMyTextField) guiComponent;
        if (tf == null)
            return true;
        String text = tf.getText();
        if (isNumeric && (minValue != 0 || maxValue != 0)) {
            try {
                double n = Double.parseDouble(text.replace(',', '.'));
                if ((n < minValue) || (n > maxValue))
                    return false;
                else
                    return true;
            } catch (NumberFormatException nfe) {
                return true;
            }

        }
        if (autoDecimal > 0) {
            int idx = text.indexOf('.');
            if (idx == -1)
                idx = text.indexOf(',');
            if (idx > -1) {
                // diff is the count of characters after the separator, minus autoDecimal. For
                // autoDecimal 2 and "3.5": length 3, idx 1, diff = 3-1-1-2 = -1, so getAll('0', 1)
                // is appended. "3" gets "." plus getAll('0', 2), and longer fractions are left as
                // they are.
                int diff = text.length() - 1 - idx - autoDecimal;
                if (diff < 0)
                    tf.setText(text
                            + ScreenUtility.getAll('0', -diff));
            } else
                tf.setText(text + "." + ScreenUtility.getAll('0', autoDecimal));
        }
        return true;
    }

    /**
     * Reads the selection, text and caret once before any edit. The switch handles deletion, Tab,
     * Enter and navigation; Return set to true ends handling there, without the inherited handler.
     * Printable characters then go to the editing code below, and everything else goes to
     * super.keyPressed.
     */
    @Override()
    public void keyPressed(KeyEvent evt) {
        boolean Return = false;
        int key = evt.getKeyCode();
        boolean hasSelection = hasSelection();
        int selStart = -1, selEnd = -1;
        int secureLen = -1;
        // Taken before any edit, so the secure branches compare against the length before this
        // key.
        if (secure)
            secureLen = secureText.length();
        if (hasSelection) {
            selStart = getSelectionStart();
            selEnd = getSelectionEnd();

            // Orders the bounds so that substring and delete get start <= end whichever way the
            // selection was made.
            if (selStart > selEnd) {
                int tmp = selStart;
                selStart = selEnd;
                selEnd = tmp;
            }
        }
        String txt = getText();
        int len = txt.length();
        char keyChar = evt.getKeyChar();
        int cp = getCaretPosition();
        boolean bs = false;
        boolean changed = false;

        switch (key) {

        case KeyEvent.VK_BACK_SPACE:
            // Backspace falls through into the Delete case with bs set. Moving cp back one lets
            // the same deleteCharAt remove the character before the caret: "abc" with the caret at
            // 2 becomes "ac" with the caret at 1.
            bs = true;
        case KeyEvent.VK_DELETE:
            // a read-only field takes no key
            if (readOnly) {
                evt.consume();
                Return = true;
                break;
            }
            if (!hasSelection) {
                if (bs) {
                    // Backspace at the start of the text has nothing to remove.
                    if (cp == 0) {
                        evt.consume();

                        Return = true;
                        break;
                    }
                    cp--;
                }
            }
            if (hasSelection) {
                // The same range is removed from the hidden text, so it stays aligned with the
                // stars on screen.
                if (secure)
                    secureText.delete(selStart, selEnd);
                // A text area's content is not rewritten here.
                if (!isTextArea) {
                    setText(txt.substring(0, selStart)
                            + txt.substring(selEnd));
                    setCaretPosition(selStart);
                }
                changed = true;
            } else {
                if (cp < len) {
                    if (secure) {
                        // A caret inside the hidden text removes the real character and redraws
                        // one star fewer. Otherwise the shown text is edited directly.
                        if (cp < secureLen) {
                            secureText.deleteCharAt(cp);
                            if (!isTextArea) {
                                setText(ScreenUtility.getAll('*',
                                        secureLen - 1));
                            }
                        } else if (!isTextArea)
                            setText(new StringBuffer(txt).deleteCharAt(cp)
                                    .toString());

                    } else {
                        if (!isTextArea)
                            setText(new StringBuffer(txt).deleteCharAt(cp)
                                    .toString());
                    }

                    changed = true;
                }
                // setText does not keep the caret in a text field, so it is put back at the
                // deletion point.
                if (!isTextArea)
                    setCaretPosition(cp);
            }
            // Consumed whether or not anything was removed.
            evt.consume();

            if (changed && notifyChange) {
                try {
                    // cursorPos is refreshed from the caret before the change record is sent. An
                    // IOException from the send is printed and otherwise ignored.
                    updateCursorProp();
                    getParentBGW().controlfireevent(this,
                            new RemoteRecordAccept(6,
                                    0x60, 0x1004, (short) cursorPos, 0, true,
                                    true, true));
                } catch (IOException re) {
                    re.printStackTrace();
                }
            }
            Return = true;
            break;

        case KeyEvent.VK_TAB:
            // With useTab on, Tab ends here and never reaches super; a single-row field also
            // beeps. Otherwise Tab falls to the final else and is passed to super.keyPressed.
            if (useTab) {
                Return = true;
                if (rows < 2)
                    Toolkit.getDefaultToolkit().beep();
            }
            break;
        case KeyEvent.VK_ENTER:
            // Counts lines as newlines plus one. For "a\nb": nLines 1, then indexOf finds index 1,
            // so 2, then -1 ends the loop. The key is consumed once maxLines is reached, and in
            // both cases it stops here.
            if (!(rows < 2) && useReturn) {
                int idx = 0;
                nLines = 0;
                while (idx != -1) {
                    nLines++;
                    idx = txt.indexOf('\n', idx + 1);
                }
                if (nLines >= maxLines)
                    evt.consume();
                Return = true;
            } else
                Return = false;
            break;
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_PAGE_DOWN:
            // In a text field these keys go on: Up and Down are excluded by name below, and Page
            // Up and Page Down carry no character, so all four reach super.keyPressed.
            if (isTextArea)
                Return = true; // key events are processed by the text area
            break;
        case KeyEvent.VK_HOME:
        case KeyEvent.VK_END:
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_LEFT:
            // Home, End, Left and Right always stop here, in both kinds of component.
            Return = true;
        }
        if (Return)
            return;

        // Only printable keys reach the editing code here. Enter, Up, Down, Tab, Escape (27),
        // keys with no character and control characters (Ctrl+A) go to the inherited handler.
        if ((key != KeyEvent.VK_ENTER) && (key != KeyEvent.VK_UP)
                && (key != KeyEvent.VK_DOWN) && (key != KeyEvent.VK_TAB)
                && (key != 27)
                && (keyChar != KeyEvent.CHAR_UNDEFINED) && !Character.isISOControl(keyChar)) {
            // The field applies the character itself, so the event is consumed even when the
            // character is rejected.
            evt.consume();
            // Replacing a non-empty selection with one character never makes the text longer, so
            // no maxText check is made on this path.
            if (hasSelection) {
                try {
                    String newText = "";
                    // A numeric field accepts only the characters allowed by isDigit. Any other
                    // character is consumed and dropped, as every key in a read-only field.
                    if ((!isNumeric || isDigit(keyChar)) && !readOnly) {
                        if (!isTextArea) {
                            if (lower) {
                                keyChar = Character.toLowerCase(keyChar);
                            } else if (upper) {
                                keyChar = Character.toUpperCase(keyChar);
                            }
                            if (secure) {
                                // The hidden range is replaced by the real character, and only '*'
                                // goes into the shown text.
                                secureText.delete(selStart, selEnd);
                                secureText.insert(selStart, keyChar);
                                keyChar = '*';
                            }
                            newText = txt.substring(0, selStart) + keyChar
                                    + txt.substring(selEnd);
                            setText(newText);
                            setCaretPosition(selStart + 1);
                        }
                        if (notifyChange) {
                            updateCursorProp();
                            getParentBGW().controlfireevent(this,
                                    new RemoteRecordAccept(
                                            6, 0x60,
                                            0x1004, (short) cursorPos, 0, true,
                                            true, true));
                        }
                        // Filling the field by replacing a selection moves focus on when AUTO or
                        // PROMPT is set, in the same way as the insert path below.
                        if (maxText > 0 && maxText == newText.length()) {
                            // AUTO (AUTO-SKIP): filled, it goes on to the next field, as on Swing
                            if (autoTermination)
                                intKeyPressed(VirtualKeyboard
                                        .getStandardNext(), true, null);
                            else if (prompt)
                                intKeyPressed(VirtualKeyboard
                                        .getStandardNext(), true, null);
                        }

                        Return = true;
                    }
                } catch (IOException re) {
                    re.printStackTrace();
                }
            } else {
                try {
                    // Insertion needs room, or no limit at all, plus a character that passes the
                    // numeric filter, and a writable field.
                    if ((maxText <= 0 || len < maxText)
                            && (!isNumeric || isDigit(keyChar))
                            && !readOnly) {
                        if (!isTextArea) {
                            if (lower) {
                                keyChar = Character.toLowerCase(keyChar);
                            } else if (upper) {
                                keyChar = Character.toUpperCase(keyChar);
                            }
                            // In a secure field txt holds stars plus the real character and is not
                            // shown. The display is rebuilt as one star per hidden character.
                            txt = insertAt(txt, keyChar, cp);
                            if (secure) {
                                secureText.insert(cp, keyChar);
                                setText(ScreenUtility.getAll('*',
                                        secureText.length()));
                            } else
                                setText(txt);
                            // Leaves the caret just after the inserted character.
                            setCaretPosition(cp + 1);
                        }
                        ((RemoteDisplayWindow) parentWindow).stopTimer();
                        if (notifyChange) {
                            updateCursorProp();
                            getParentBGW().controlfireevent(this,
                                    new RemoteRecordAccept(
                                            6, 0x60,
                                            0x1004, (short) cursorPos, 0, true,
                                            true, true));
                        }
                        // len == maxText - 1 means this key filled the field. The focus then
                        // goes on to the next field (AUTO, AUTO-SKIP, as on Swing; PROMPT).
                        if (maxText > 0 && len == maxText - 1) {
                            if (autoTermination)
                                intKeyPressed(VirtualKeyboard
                                        .getStandardNext(), true, null);
                            else if (prompt)
                                intKeyPressed(VirtualKeyboard
                                        .getStandardNext(), true, null);
                        } else if (autoDecimal > 0) {
                            // Rereads the text after the insert. Once the digits after the
                            // separator reach autoDecimal, focus moves on: with autoDecimal 2,
                            // "1.25" gives diff = 4-1-1-2 = 0.
                            String t = getText();
                            int idx = t.indexOf('.');
                            if (idx == -1)
                                idx = t.indexOf(',');
                            if (idx > -1) {
                                int diff = t.length() - 1 - idx - autoDecimal;
                                if (diff >= 0)
                                    intKeyPressed(VirtualKeyboard
                                            .getStandardNext(), true, null);
                            }
                        }
                    }
                } catch (IOException re) {
                    re.printStackTrace();
                }
            }
        } else {
            // Non-printable keys, and Enter, Up, Down, Tab and Escape when not handled above, are
            // consumed and then given to the inherited handler.
            evt.consume();
            super.keyPressed(evt);
        }
    }

    /**
     * Returns -1 while no component exists, like getSelectionEnd and getCaretPosition.
     */
    private int getSelectionStart() {
        if (guiComponent == null)
            return -1;
        if (isTextArea)
            return ((TextArea) getComponent()).getSelectionStart();
        else
            return ((PicobolMyTextField) getComponent()).getSelectionStart();
    }

    private int getSelectionEnd() {
        if (guiComponent == null)
            return -1;
        if (isTextArea)
            return ((TextArea) getComponent()).getSelectionEnd();
        else
            return ((PicobolMyTextField) getComponent()).getSelectionEnd();
    }

    private boolean hasSelection() {
        if (guiComponent == null)
            return false;
        if (isTextArea) {
            PicobolTextArea c = (PicobolTextArea) getComponent();
            return c.getSelectionStart() != c.getSelectionEnd();
        } else {
            PicobolMyTextField c = (PicobolMyTextField) getComponent();
            return c.hasSelection();
        }
    }

    /**
     * "ac" with 'b' at 1 gives "abc".
     */
    private String insertAt(String s, char c, int at) {
        return new StringBuffer().append(s).insert(at, c).toString();
    }

    private int getCaretPosition() {
        if (guiComponent == null)
            return -1;
        if (isTextArea)
            return ((TextArea) getComponent()).getCaretPosition();
        else
            return ((PicobolMyTextField) getComponent()).getCaretPosition();
    }

    private void setCaretPosition(int pos) {
        if (guiComponent == null)
            return;
        if (isTextArea)
            ((TextArea) getComponent()).setCaretPosition(pos);
        else
            ((PicobolMyTextField) getComponent()).setCaretPosition(pos);
    }

    /**
     * The character filter for numeric fields. Signs, separators, space and '/' pass along with
     * digits, so "-1,5" can be typed; Character.isDigit also accepts non-ASCII Unicode digits.
     */
    private boolean isDigit(char c) {
        return Character.isDigit(c) || (c == '-') || (c == '+') || (c == '.')
                || (c == ',') || (c == ' ') || (c == '/');
    }

    @Override()
    public void displayProp() {
    }

    @Override()
    public int getGUIControlHeight(float h) {
        // Font height times rows, plus 2 pixels for a single-line field. A height of 16 and h of
        // 1.6 give (int) 25.6 = 25, then 27.
        int Return = (int) (font.getHeight() * h);
        if (!isTextArea)
            Return += 2;
        return Return;
    }

    @Override()
    public int getGUIControlWidth(float width) {
        int Return = 0;
        // Font width times columns, plus 8. Width 7 and 10 columns give 78; the float inset is
        // narrowed to int by the compound assignment.
        Return = (int) (font.getWidth() * width);
        Return += DEFAULT_WIDTH_INSETS;
        return Return;
    }

    @Override()
    public String getProp(int key) {
        // Keys 54, 59 and 60 first recompute row, column and position from the live caret. Key 147
        // reports an unset limit (-1) as "0", and key 216 returns the current selected text.
        switch (key) {
        case 54:
            updateCursorProps();
            return cursorColPos + "";
        case 59:
            updateCursorProps();
            return cursorPos + "";
        case 60:
            updateCursorProps();
            return cursorRowPos + "";
        case 147:
            return maxText == -1 ? "0" : maxText + "";
        case 216:
            return getSelectedText();
        default:
            return super.getProp(key);
        }
    }

    @Override()
    public String getTitle() {
        return null;
    }

    /**
     * A secure field returns the hidden characters, not the stars the component shows.
     */
    @Override()
    public String getValue() {
        if (secure)
            return secureText.toString();
        else
            return getText();
    }

    /**
     * For a secure field this is the string of stars.
     */
    private String getText() {
        if (guiComponent == null)
            return "";
        if (isTextArea) {
            return ((TextArea) getComponent()).getText();
        } else {
            return ((PicobolMyTextField) getComponent()).getText();
        }
    }

    @Override()
    public void initialize() {
        // Builds the component only once; later calls do nothing.
        if (guiComponent != null)
            return;
        entryFieldInit();
    }

    void entryFieldInit() {
        // Single-line only when rows is below 2 and neither scrollbar is requested. Otherwise the
        // scrollbar flags pick the TextArea scrollbar policy.
        if ((rows < 2) && (!hasHScrollbar) && (!hasVScrollbar)) {
            PicobolMyTextField tf = new PicobolMyTextField();
            guiComponent = tf;
            tf.addGUIKeyListener(this);
            tf.setAlignment(alignment);
            isTextArea = false;
        } else {
            int scrolls = TextArea.SCROLLBARS_NONE;
            if (hasVScrollbar && hasHScrollbar)
                scrolls = TextArea.SCROLLBARS_BOTH;
            else if (hasVScrollbar)
                scrolls = TextArea.SCROLLBARS_VERTICAL_ONLY;
            else if (hasHScrollbar)
                scrolls = TextArea.SCROLLBARS_HORIZONTAL_ONLY;
            guiComponent = new PicobolTextArea(this, textValue, (int) rows,
                    (int) cols, scrolls);
            guiComponent.addKeyListener(this);
            isTextArea = true;
        }
        super.intInitialize(); // must be invoked after allocating the
        // guiComponent
        intSetRowsCols(rows, cols);
        // Runs after the component exists because setText does nothing without one. It reapplies
        // case folding and masking to textValue.
        setValue(textValue);

        // A read-only style set before initialize could not reach the component, so it is applied
        // here.
        if (readOnly && guiComponent != null)
            if (isTextArea)
                ((PicobolTextArea) guiComponent).setEditable(false);
            else
                ((PicobolMyTextField) guiComponent).setEditable(false);
    }

    @Override()
    public void focusGained(CobolFocusEvent cfe) {
        // On a goto the focus colors are applied before the inherited focus handling.
        if (cfe.isGoto())
            setconfigBF();
        super.focusGained(cfe);
    }

    @Override
    protected void intFocusGained(boolean restore) {
        // Colors are applied unless focus is being restored. The caret is placed from the
        // one-based cursorPos, and the whole text is selected unless noautosel is set or focus
        // returns from this same control.
        if (!restore)
            setconfigBF();
        if (cursorPos > 0)
            setCaretPosition(cursorPos - 1);
        if (!noautosel) {
            RemoteDisplayWindow rdw = (RemoteDisplayWindow) parentWindow;
            if (rdw != null && rdw.getPreviousFocusOwner() != this)
                selectAll();
        }
    }

    private String getSelectedText() {
        if (guiComponent == null)
            return "";
        if (isTextArea) {
            return ((TextArea) getComponent()).getSelectedText();
        } else {
            return ((PicobolMyTextField) getComponent()).getSelectedText();
        }
    }

    private void selectAll() {
        if (guiComponent == null)
            return;
        if (isTextArea) {
            ((TextArea) getComponent()).selectAll();
        } else {
            ((PicobolMyTextField) getComponent()).selectAll();
        }
    }

    @Override()
    public boolean isSelfAct() {
        return false;
    }

    /**
     * A text area loses 0.3 of a row when it has that much: 2.6 becomes 2.3, and 0.2 stays 0.2.
     */
    @Override
    public float remInsets(float r) {
        float Return = r;
        if (isTextArea) {
            if (Return >= 0.3F)
                Return -= 0.3F;
        }
        return Return;
    }

    @Override()
    public void setBorder(boolean t) {
    }

    @Override()
    public void setElementAt(int[] idxs) {
    }

    @Override()
    public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
    }

    @Override()
    public String setProp(Integer key, String value, int length) {
        // The value is parsed as a double and truncated, so "12.9" gives 12. On a parse failure
        // intValue stays -1 and most keys return "0" without changing anything. Key 145 ignores
        // the failure and stores -1, key 216 keeps the raw string, and unknown keys go to
        // super.setProp.
        String Return = "0";
        int intValue = -1;
        boolean error = false;
        try {
            intValue = (int) Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            error = true;
        }
        switch (key.intValue()) {
        case 147:
            if (!error) {
                maxText = intValue;
                Return = "1";
            }
            break;
        case 148:
            if (!error) {
                maxValue = intValue;
                Return = "1";
            }
            break;
        case 152:
            if (!error) {
                minValue = intValue;
                Return = "1";
            }
            break;
        case 145:
            maxLines = intValue;
            Return = "1";
            break;
        case 3:
            if (!error) {
                // 147456 is 0x24000, so setStyle turns on isNumeric (0x20000) and autoTermination
                // (0x4000) as well.
                setStyle(147456, true);
                autoDecimal = intValue;
                Return = "1";
            }
            break;
        case 59:
            if (!error) {
                cursorPos = intValue;
                if (cursorPos == -1 && guiComponent != null)
                    selectAll();
                else
                    setCursorPos();
                Return = "1";
            }
            break;
        case 60:
            if (!error) {
                cursorRowPos = intValue;
                Return = "1";
            }
            break;
        // Positioning uses the stored row, so key 60 (row) must be set before key 54 (column) to
        // take effect.
        case 54:
            if (!error) {
                cursorColPos = intValue;
                setCursorRowColPos();
                Return = "1";
            }
            break;
        case 216:
            selectionText = value;
            Return = "1";
            break;
        default:
            return super.setProp(key, value, length);
        }
        return Return;
    }

    @Override()
    public void setRowsCols(float r, float c) {
        // Both values are clamped to at least 1, but the maxText test uses the unclamped arguments
        // and truncates each to int. With r 1.6 and c 20 the limit becomes 1 * 20 = 20, if it was
        // still unset.
        if (r < 1)
            rows = 1;
        else
            rows = r;
        if (c < 1)
            cols = 1;
        else
            cols = c;
        intSetRowsCols(rows, cols);

        if (maxText == -1 && r > 0 && c > 0)
            maxText = (int) r * (int) c;
    }

    @Override()
    public void setSize(int w, int h, boolean setOnComp) {
        super.setSize(w, h, setOnComp);
        // Derives the limit from pixel size only while it is unset: w 200, h 20 and a 8 x 16 font
        // give 1 line of 25 characters. Integer division can give 0 lines, which is raised to 1.
        if (maxText == -1) {
            int lines = h / font.getHeight();
            if (lines == 0)
                lines = 1;
            maxText = (w / font.getWidth()) * lines;
        }
    }

    /**
     * Does nothing before initialize; the text field takes fractional rows, while the TextArea
     * gets truncated ints.
     */
    private void intSetRowsCols(float r, float c) {

        if (guiComponent != null) {
            if (isTextArea) {
                ((TextArea) getComponent()).setRows((int) r);
                ((TextArea) getComponent()).setColumns((int) c);
            } else {
                ((PicobolMyTextField) getComponent()).setRows(r);
                ((PicobolMyTextField) getComponent()).setColumns((int) c);
            }
        }
    }

    @Override()
    public void setStyle(int s, boolean set) {
        // Each bit is tested on its own, so one call can change several flags. 0xe0 needs all
        // three of 0x20, 0x40 and 0x80. The vertical scrollbar affects only which component
        // entryFieldInit builds, so a change after initialize has no effect on the component.
        if ((s & 0xe0) == 0xe0)
            hasVScrollbar = set;
        if ((s & 0x20000) == 0x20000)
            isNumeric = set;
        if ((s & 0x8000) == 0x8000)
            notifyChange = set;
        // Setting lower clears upper, and setting upper clears lower; clearing one leaves the
        // other as it is.
        if ((s & 0x800) == 0x800) {
            lower = set;
            if (set)
                upper = !set;
        }
        if ((s & 0x400) == 0x400) {
            upper = set;
            if (set)
                lower = !set;
        }
        if ((s & 0x100) == 0x100)
            useReturn = set;
        if ((s & 0x200) == 0x200) {
            useTab = set;
        }
        if ((s & 0x2000) == 0x2000) {
            // Applied to the live component too, so read-only can be switched after initialize.
            readOnly = set;
            if (guiComponent != null)
                if (isTextArea)
                    ((PicobolTextArea) guiComponent).setEditable(!set);
                else
                    ((PicobolMyTextField) guiComponent).setEditable(!set);
        }
        if ((s & 0x10000) == 0x10000) {
            secure = set;
        }
        if ((s & 0x4000) == 0x4000) {
            autoTermination = set;
        }
        if ((s & 0x1000) == 0x1000) {
            noautosel = set;
        }
        // The alignment bits are tested in the order 4, 2, 1, so the last one present wins. s = 6
        // ends with alignment 2, and any value with bit 1 ends with 1.
        if ((s & 4) == 4) {
            alignment = 0;
            if (guiComponent != null && !isTextArea) {
                ((PicobolMyTextField) guiComponent).setAlignment(alignment);
            }
        }
        if ((s & 2) == 2) {
            alignment = 2;
            if (guiComponent != null && !isTextArea) {
                ((PicobolMyTextField) guiComponent).setAlignment(alignment);
            }
        }
        if ((s & 1) == 1) {
            alignment = 1;
            if (guiComponent != null && !isTextArea) {
                ((PicobolMyTextField) guiComponent).setAlignment(alignment);
            }
        }
    }

    @Override()
    public void setTitle(String v) {
    }

    @Override()
    public String setValue(String v) {
        // Keeps the raw value for entryFieldInit to reapply. The text is case-folded, and a secure
        // field stores the trimmed text as hidden characters and shows stars. For example "ab  "
        // stores "ab" and shows getAll('*', 2). The returned string is the folded, masked form.
        textValue = v;
        if (upper)
            v = v.toUpperCase();
        if (lower)
            v = v.toLowerCase();
        if (secure) {
            secureText = new StringBuffer(v.trim());
            v = ScreenUtility.getAll('*', v.trim().length());
        }
        setText(v.trim());
        return v;
    }

    private void clearSelection() {
        if (guiComponent != null) {
            if (isTextArea) {
                ((PicobolTextArea) guiComponent).select(0, 0);
            } else {
                ((PicobolMyTextField) guiComponent).unselect();
            }
        }
    }

    /**
     * Drops the selection before replacing the text. A text area gets its old caret back, and the
     * position is silently left alone if it no longer fits.
     */
    private void setText(String s) {
        if (guiComponent != null) {
            if (isTextArea) {
                PicobolTextArea ta = (PicobolTextArea) guiComponent;
                int cp = ta.getCaretPosition();
                ta.select(0, 0);
                ta.setText(s);
                try {
                    ta.setCaretPosition(cp);
                } catch (Exception e) {
                    // the old caret position may not fit the new text
                }
            } else {
                PicobolMyTextField tf = (PicobolMyTextField) guiComponent;
                tf.unselect();
                tf.setText(s);
            }
        }
    }

    /**
     * Row 0 means position 1. A row past the last line puts the caret after the end. For "ab\ncde"
     * the offsets are [0,2] and [3,7]: row 2, column 2 gives 3 + 2 = 5, which is caret 4, before
     * 'd'. A column beyond the line length goes to the line's end.
     */
    private void setCursorRowColPos() {
        if (guiComponent == null)
            return;
        if (cursorRowPos == 0) {
            cursorPos = 0;
            setCursorPos();
            return;
        }
        int rowIdxs[][] = getLineOffsets();
        if (rowIdxs.length == 0)
            return;
        cursorPos = 1; // row and col are base-1
        int currLine = 0;
        if (cursorRowPos > rowIdxs.length) {
            currLine = rowIdxs.length - 1;
            cursorPos = rowIdxs[currLine][1] + 1;
        } else {
            if (cursorRowPos > 0) {
                currLine = cursorRowPos - 1;
                cursorPos = rowIdxs[currLine][0];
            }
            int currLineLen = rowIdxs[currLine][1] - rowIdxs[currLine][0];
            if (cursorColPos > currLineLen)
                cursorPos += currLineLen + 1;
            else if (cursorColPos > 0)
                cursorPos += cursorColPos;
            else
                cursorPos++;
        }
        setCursorPos();
    }

    /**
     * Turns the one-based position into a zero-based caret. If the component rejects it with
     * IllegalArgumentException, the caret goes to the end of the text.
     */
    private void setCursorPos() {
        if (cursorPos == 0)
            cursorPos = 1;
        if (guiComponent != null) {
            try {
                setCaretPosition(cursorPos - 1);
            } catch (IllegalArgumentException iae) {
                setCaretPosition(getText().length());
            }
        }
    }

    private void updateCursorProps() {
        if (guiComponent != null) {
            int cp = getCaretPosition();
            cursorPos = cp + 1;
            int rowIdxs[][] = getLineOffsets();
            int curLine = 0;
            int i = 0;
            for (; (i < rowIdxs.length) && (cp > rowIdxs[i][1]); i++)
                curLine++;
            cursorRowPos = curLine + 1;
            cursorColPos = cp;
            if (curLine > 0)
                cursorColPos -= rowIdxs[curLine - 1][1];
            else
                cursorColPos++;
        }
    }

    /**
     * Updates only the linear position; this cheaper form is used before change records are sent.
     */
    private void updateCursorProp() {
        if (guiComponent != null) {
            int cp = getCaretPosition();
            cursorPos = cp + 1;
        }
    }

    /**
     * One [start, end] pair per line, where end is the newline's index, or length + 1 for the last
     * line. Empty text gives [[0,1]], and "ab\n" gives [[0,2],[3,4]], so a trailing newline adds
     * an empty line.
     */
    private int[][] getLineOffsets() {
        Vector lines = new Vector();
        String text = getText();
        int len = text.length();
        int offset = 0, end = 0, lineCount = 0;
        while (offset <= len) {
            end = text.indexOf('\n', offset);
            if (end < 0)
                end = len + 1;
            lineCount++;
            lines.addElement(new int[] { offset, end });
            offset = end + 1;
        }
        int[][] lineOffsets = new int[lineCount][2];
        lines.toArray(lineOffsets);
        return lineOffsets;
    }

    @Override()
    public boolean isInputField() {
        return true;
    }

    @Override
    protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) {
        // Prefers a positive sizes value, then ccOlen, then ccIlen when not -1, else the inherited
        // width.
        if (ps.sizes > 0)
            return ps.sizes;
        else if (ps.ccOlen != -1)
            return ps.ccOlen;
        else if (ps.ccIlen != -1)
            return ps.ccIlen;
        else
            return super.paramgetDefaultWidth(ps, origWidth);
    }

    @Override()
    public String getType() {
        if (isTextArea)
            return "textarea";
        else
            return "entryfield";
    }

    @Override
    public GuiFactoryImpl getGuiFactory() {
        return gf;
    }

    /**
     * Saves the current colors before overriding them, so restoreBF can undo the change. Only
     * configured colors (not -1) are touched.
     */
    private void setconfigBF() {
        if (guiComponent != null) {
            if (configBcolor != -1) {
                savebg = guiComponent.getBackground();
                guiComponent.setBackground(gf.getRemotePalette()
                        .getDefaultColor(configBcolor));
            }
            if (configFcolor != -1) {
                savefg = guiComponent.getForeground();
                guiComponent.setForeground(gf.getRemotePalette()
                        .getDefaultColor(configFcolor));
            }
        }
    }

    /**
     * Restores only a color that was configured and saved by setconfigBF.
     */
    private void restoreBF() {
        if (guiComponent != null) {
            if (configBcolor != -1 && savebg != null)
                guiComponent.setBackground(savebg);
            if (configFcolor != -1 && savefg != null)
                guiComponent.setForeground(savefg);
        }
    }

    @Override
    public void destroy() {
        // Removes the listener added in the constructor, so the property source no longer refers
        // to this control.
        if (gf != null && gf.getCsProperty() != null)
            gf.getCsProperty().removePropertyChangeListener(pcListener);
        pcListener = null;
        super.destroy();
    }
}
