/*
 * Displays a text field of a character screen. It keeps the value and style flags, and when made
 * visible writes the value on the parent window's main window. A style bit turns on line-drawing
 * mode, in which letters are drawn as box characters, one column at a time. setProp turns STYLE
 * and the color properties into style flags and foreground and background colors; any other key is
 * passed to the superclass. A field given no color of its own with REVERSE-VIDEO takes the
 * terminal's colors swapped, and a field drawn before its properties changed is drawn again.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.ColorCmp;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.client.VelteraLayout;
import com.veltera.gui.client.Justification;
import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public class RemoteTerminalDisplay extends RemoteBaseGUIControl {

    protected boolean isNumeric;

    protected boolean isUnderline;

    protected boolean isBlink;

    protected boolean isBold;

    /**
     * Set by setAll; getValue clears it once the value is expanded.
     */
    private boolean isAll;

    protected Justification just = Justification.Left;

    /**
     * Only ever turned on, by style bit 0x800; clear turns it off.
     */
    private boolean graphics;

    /**
     * May be null; getValue and setVisible pass null on as it is.
     */
    private String value;

    /**
     * A component whose painting, sizing and placing calls do nothing and which never reports an
     * active accept; initialize uses it when the field has no component, so drawing happens only
     * through setVisible.
     */
    static class MyComponent extends Component implements PicobolWidget {
        public void setActiveAccept(boolean v) {
        }

        public void asyncProcessEvent(AWTEvent e) {
        }

        public boolean getActiveAccept() {
            return false;
        }

        public void setSelfAct(boolean v) {
        }

        public boolean getSelfAct() {
            return false;
        }

        public void paint(Graphics g) {
        }

        public void setSize(int w, int h) {
        }

        public void setLocation(int x, int y) {
        }

        public void setBounds(int x, int y, int w, int h) {
        }
    }

    public RemoteTerminalDisplay(GuiFactoryImpl gf) {
        super(gf);
        temporary = true;
    }

    public void initialize() {
        if (getComponent() == null) {
            setComponent(new MyComponent());
        }
        intInitialize();
    }

    protected void intFocusGained(boolean onlyVisual) {
    }

    public void displayProp() {
    }

    /**
     * Always one line tall; the width is the given cell count truncated.
     */
    public int getGUIControlHeight(float hight) {
        return 1;
    }

    public int getGUIControlWidth(float width) {
        return (int) width;
    }

    public float getDefaultWidth() {
        return 0;
    }

    public float getDefaultHeight() {
        return 0;
    }

    public String getTitle() {
        return getValue();
    }

    private static String justRight(String str, int n) {
        StringBuffer sb = new StringBuffer();
        String app = "";
        if (str != null) {
            app = str.trim();
        }
        for (int i = app.length(); i < n; i++) {
            sb.append(' ');
        }
        sb.append(app);
        return sb.toString();
    }

    private String justCentered(String str, int n) {
        StringBuffer sb = new StringBuffer();
        String app = "";
        if (str != null) {
            app = str.trim();
        }
        n /= 2;
        for (int i = app.length() / 2; i < n; i++) {
            sb.append(' ');
        }

        sb.append(app);
        return sb.toString();
    }

    /**
     * Repeats str and cuts it to n, e.g. "ab" with n 5 gives "ababa". The do-while runs at least
     * once; an empty str is returned as-is.
     */
    private static String fillAll(String str, int n) {

        if (str.length() == 0) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        do {
            sb.append(str);
        } while (sb.length() < n);

        sb.setLength(n);
        return sb.toString();
    }

    /**
     * The ALL expansion happens once, on the first read after setAll(true) that finds a value, and
     * it overwrites the stored value.
     */
    public String getValue() {
        // E.g. value "ab" with length 5 becomes "ababa" and stays so; setting a new value later is
        // not expanded unless setAll(true) is called again.
        if (isAll && value != null) {
            value = fillAll(value, getLength());
            isAll = false;
        }
        return value;
    }

    public void setTitle(String s) {
        setValue(s);
    }

    public boolean isSelfAct() {
        return false;
    }

    public void setBorder(boolean b) {
    };

    public void setImage(int w, int h, int idImage, int nImages) {
    };

    public void setElementAt(int[] idxs) {
    }

    /**
     * Only stores the value; nothing is drawn until setVisible(true). Always returns null.
     */
    public String setValue(String v) {
        value = v;
        return null;
    }

    public void setRowsCols(float rows, float cols) {
    }

    public void setRows(float rows) {
    }

    public void setCols(float cols) {
    }

    public boolean isInputField() {
        return false;
    }

    public void handleResponse(int response, int requestBitSet) {
    }

    public void handleResponse(int response, RemoteRecordAccept souce) {
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Single-character strings drawn in place of the letters displayGraphics maps; each is drawn
     * with the grattr bit added.
     */
    private final static String HLINE = new String(new char[] { 3 });

    private final static String VLINE = new String(new char[] { 12 });

    private final static String ULCORNER = new String(new char[] { 6 });

    private final static String URCORNER = new String(new char[] { 5 });

    private final static String LLCORNER = new String(new char[] { 10 });

    private final static String LRCORNER = new String(new char[] { 9 });

    private final static String BTEE = new String(new char[] { 11 });

    private final static String TTEE = new String(new char[] { 7 });

    private final static String LTEE = new String(new char[] { 14 });

    private final static String RTEE = new String(new char[] { 13 });

    private final static String PLUS = new String(new char[] { 15 });

    /**
     * E.g. "lqk" with max 5 draws the ULCORNER, HLINE and URCORNER strings with the grattr bit,
     * then two spaces with grattr 0; each column's repaint area is handed to the window.
     */
    private static void displayGraphics(RemoteDisplayWindow rdw, int col,
            int line, String str, int max, Color color, int attr,
            Color backGroundColor, Justification just) {
        // The loop takes one substring per column; columns past the end of str (or all, with no
        // value) are drawn as spaces.
        for (int i = 0; i < max; i++) {
            // attribute bit marking a line-drawing character
            int grattr = 536870912;
            String ch = str != null && i < str.length() ? str.substring(i, i + 1) : " ";
            switch (ch.charAt(0)) {
            case 'q':
            case 'Q':
                ch = HLINE;
                break;
            case 'x':
            case 'X':
                ch = VLINE;
                break;
            case 'l':
            case 'L':
                ch = ULCORNER;
                break;
            case 'k':
            case 'K':
                ch = URCORNER;
                break;
            case 'm':
            case 'M':
                ch = LLCORNER;
                break;
            case 'j':
            case 'J':
                ch = LRCORNER;
                break;
            case 'v':
            case 'V':
                ch = BTEE;
                break;
            case 'w':
            case 'W':
                ch = TTEE;
                break;
            case 't':
            case 'T':
                ch = LTEE;
                break;
            case 'u':
            case 'U':
                ch = RTEE;
                break;
            case 'n':
            case 'N':
                ch = PLUS;
                break;
            default:
                grattr = 0;
                break;
            }

            // Each column is drawn as its own call at col + i, still passing max and the field's
            // justification.
            Rectangle repArea = rdw.mainWindow.display(col + i, line, ch, max,
                    color, attr + grattr, backGroundColor, just);
            rdw.setDoRepaint(repArea);
        }
    }

    /**
     * Only true draws anything. With noecho an empty string goes in place of the value; either way
     * the field's length, colors and justification are passed.
     */
    public void setVisible(boolean b) {
        if (b) {
            RemoteDisplayWindow rdw = (RemoteDisplayWindow) parentWindow;
            String val;
            if (getNoecho()) {
                val = "";
            } else {
                val = getValue();
            }
            // isUnderline adds this attribute value; no other flag adds an attribute here.
            int attr = isUnderline ? 33554432 : 0;
            if (graphics) {
                RemoteTerminalDisplay.displayGraphics(rdw, getColumn(),
                        getLine(), val, getLength(), getColorForeground(),
                        attr, getColorBackground(), just);
            } else {
                Rectangle repArea = rdw.mainWindow.display(getColumn(),
                        getLine(), val, getLength(), getColorForeground(),
                        attr, getColorBackground(), just);
                rdw.setDoRepaint(repArea);
            }
        }
    }

    /**
     * Each bit applies modius to its flag, except justification and graphics.
     */
    public void setStyle(int flag, boolean modius) {
        if ((flag & 0x100) == 0x100) {
            setIsNumeric(modius);
        }
        if ((flag & 0x1000) == 0x1000) {
            setUnderline(modius);
        }
        if ((flag & 0x8) == 0x8) {
            setBlink(modius);
        }
        if ((flag & 0x80000) == 0x80000) {
            setAll(modius);
        }
        if ((flag & 0x80) == 0x80) {
            setNoecho(modius);
        }
        // Later calls win: with 0x410 set, Right is set first and then Center replaces it. Bit
        // 0x20 lands in setJust's default case and gives Left.
        if ((flag & 0x400) == 0x400) {
            setJust(0x400);
        }
        if ((flag & 0x20) == 0x20) {
            setJust(0x20);
        }
        if ((flag & 0x10) == 0x10) {
            setJust(0x10);
        }
        if ((flag & 0x800) == 0x800) {
            graphics = true;
        }

    }

    public void setIsNumeric(boolean flag) {
        isNumeric = flag;
    }

    public void setNoecho(boolean flag) {
        super.setNoecho(flag);
    }

    public void setUnderline(boolean flag) {
        isUnderline = flag;
    }

    public void setBold(boolean flag) {
        isBold = flag;
    }

    public void setBlink(boolean flag) {
        isBlink = flag;
    }

    public void setAll(boolean flag) {
        isAll = flag;
    }

    /**
     * 0x10 maps to Center, 0x400 to Right, any other code to Left.
     */
    public void setJust(int just) {
        switch (just) {
        case 0x10:
            this.just = Justification.Center;
            break;
        case 0x400:
            this.just = Justification.Right;
            break;
        default:
            this.just = Justification.Left;
            break;
        }
    }

    public void focusGained(CobolFocusEvent cfe) {
        super.focusGained(cfe);
    };

    public void focusLost(CobolFocusEvent cfe) {
        super.focusLost(cfe);
    };

    /**
     * Built anew from the stored x, y, width and height on every call.
     */
    public Rectangle getBounds() {
        return new Rectangle(x, y, width, height);
    }

    protected float paramgetDefaultHeight(ParamElementSize ps, int origHeight) {
        return super.paramgetDefaultHeight(ps, origHeight);
    }

    /**
     * A positive size wins. If sizes are not in cells, sizes is returned as is even when 0 or
     * less. Then come title length, ccPIClen and ccOlen; -1 means unset.
     */
    protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) {
        if (ps.sizes > 0) {
            return ps.sizes;
        }
        if (!ps.sizesInCells) {
            return ps.sizes;
        }
        if (ps.title != null) {
            return ps.title.length();
        }
        if (ps.ccPIClen != -1) {
            return ps.ccPIClen;
        }
        if (ps.ccOlen != -1) {
            return ps.ccOlen;
        }
        return super.paramgetDefaultWidth(ps, origWidth);
    }

    public Dimension loadDimension0() {
        return null;
    }

    /**
     * Resets every display flag, the justification and the value after the superclass reset.
     */
    protected void clear() {
        super.clear();
        isNumeric = false;
        isUnderline = false;
        isBlink = false;
        isBold = false;
        isAll = false;
        just = Justification.Left;
        value = null;
        graphics = false;
    }

    protected int getLayoutData(VelteraLayout l) {
        return 0;
    }

    public String getType() {
        return "terminaldisplay";
    }

    /** The COLOR value and the COBOL colors (FOREGROUND-COLOR, BACKGROUND-COLOR) given. */
    private int colorValue;
    /**
     * -1 means the property was not given; only the low three bits are used.
     */
    private int foreColor = -1;
    private int backColor = -1;
    private boolean reverse;

    /**
     * STYLE gives the style bits (setStyle), COLOR, FOREGROUND-COLOR and BACKGROUND-COLOR the
     * colors, taken from the palette; with REVERSE-VIDEO (0x400000) and no color of its own the
     * field takes the screen's colors swapped.
     */
    public String setProp(Integer key, String value, int length) {
        // A null key gives an empty name, which falls to the default branch and goes to the
        // superclass.
        String name = key == null ? "" : ParamsValues.getParamName(key.intValue());
        int v = (int) toFloat(value == null ? "" : value);
        switch (name) {
        case "STYLE":
            setStyle(v, true);
            reverse = (v & 0x400000) != 0;
            break;
        case "COLOR":
            colorValue = v;
            break;
        case "FOREGROUND-COLOR":
            foreColor = v;
            break;
        case "BACKGROUND-COLOR":
            backColor = v;
            break;
        default:
            return super.setProp(key, value, length);
        }
        // A FOREGROUND-COLOR or BACKGROUND-COLOR fills only an empty part of COLOR. E.g. COLOR 0,
        // FOREGROUND-COLOR 4 and BACKGROUND-COLOR 1 give cv = 5 | (2 << 5) = 69; a COLOR of 3
        // keeps its foreground 3.
        int cv = colorValue;
        if (foreColor >= 0 && (cv & 0x1f) == 0)
            cv |= (foreColor & 7) + 1;
        if (backColor >= 0 && (cv & 0x3e0) == 0)
            cv |= ((backColor & 7) + 1) << 5;
        ColorCmp c = new ColorCmp(cv);
        // Null unless the parent is a display window with a main window and character terminal, in
        // which case the reverse fallback below cannot apply.
        com.veltera.gui.client.TerminalModel tm = parentWindow instanceof RemoteDisplayWindow
                && ((RemoteDisplayWindow) parentWindow).mainWindow != null
                && ((RemoteDisplayWindow) parentWindow).mainWindow.getCharTerminal() != null
                ? ((RemoteDisplayWindow) parentWindow).mainWindow.getCharTerminal().getTerminalModel()
                : null;
        // Both colors are recomputed on every one of the four properties, so their order does not
        // matter; with no color given and no reverse, a color is null.
        colorForeground = c.isForegroundSet()
                ? gf.getRemotePalette().getColor(ColorCmp.getRealColor(c.getForeground(), c.getForeHighIntensity()))
                : reverse && tm != null ? tm.getBackColor() : null;
        colorBackground = c.isBackgroundSet()
                ? gf.getRemotePalette().getColor(ColorCmp.getRealColor(c.getBackground(), c.getBackHighIntensity()))
                : reverse && tm != null ? tm.getForeColor() : null;
        // drawn already (VISIBLE came first): drawn again in its colors
        if (parentWindow != null && getValue() != null && (getComponent() != null || !isInputField()))
            setVisible(true);
        return "1";
    }
}
