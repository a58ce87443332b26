package com.veltera.gui.client;

/**
 * String types of the controls.
 */
public interface ControlTypes {

    /** The name of the java bar control */
    public final static String BAR = "bar";
    /** The name of the java horizontal bar control */
    public final static String HBAR = "hbar";
    /** The name of the java vertical bar control */
    public final static String VBAR = "vbar";
    /** The name of the java bitmap control */
    public final static String BITMAP = "bitmap";
    /** The name of the java checkBox control */
    public final static String CHECKBOX = "checkbox";
    /** The name of the java combobox control */
    public final static String COMBOBOX = "combobox";
    /** The name of the java dateentry control */
    public final static String DATEENTRY = "dateentry";
    /** The name of the java entryfield control */
    public final static String ENTRYFIELD = "entryfield";
    /** The name of the java textarea control */
    public final static String TEXTAREA = "textarea";
    /** The name of the java spinner control */
    public final static String SPINNER = "spinner";
    /** The name of the java frame control */
    public final static String FRAME = "frame";
    /** The name of the java grid control */
    public final static String GRID = "grid";
    /** The name of the java generic bean control */
    public final static String JAVABEAN = "javabean";
    /** The name of the java label control */
    public final static String LABEL = "label";
    /** The name of the java listbox control */
    public final static String LISTBOX = "listbox";
    /** The name of the java pushbutton control */
    public final static String PUSHBUTTON =  "pushbutton";
    /** The name of the java radiobutton control */
    public final static String RADIOBUTTON = "radiobutton";
    /** The name of the java horizontal scrollbar control */
    public final static String HSCROLLBAR = "hscrollbar";
    /** The name of the java vertical scrollbar control */
    public final static String VSCROLLBAR = "vscrollbar";
    /** The name of the java horizontal slider control */
    public final static String HSLIDER = "hslider";
    /** The name of the java vertical slider control */
    public final static String VSLIDER = "vslider";
    /** The name of the tab control */
    public final static String TAB = "tab";
    /** The name of the treeview control */
    public final static String TREEVIEW = "treeview";
    /** The name of the web browser control */
    public final static String WEBBROWSER = "webbrowser";
    /** The name of the embedded panel scroll control */
    public final static String SCROLL_PANE = "scrollpane";
    /** The name of the IWC panel control */
    public static final String IWC_PANEL = "iwcpanel";
    /** The name of the chipsbox control */
    public static final String CHIPSBOX = "chipsbox";
    /** The name of the splitpane control */
    public static final String SPLIT_PANE = "splitpane";
    /** The name of the status bar control */
    public static final String STATUSBAR = "statusbar";
    /** The name of the group control */
    public static final String GROUP = "group";
    /** The name of the terminal-display control */
    public static final String TERMINALDISPLAY = "terminaldisplay";
    /** The name of the terminal-accept control */
    public static final String TERMINALACCEPT = "terminalaccept";

}
