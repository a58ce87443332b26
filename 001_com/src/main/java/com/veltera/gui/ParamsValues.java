package com.veltera.gui;

import java.util.HashMap;
import java.util.Map;

/**
 * The ids server and client give the properties of controls (MODIFY, INQUIRE, the attributes of
 * a control's declaration) and the commands of a batch sent to a client window
 * (RemoteContainer.sendParams): a batch element's type is one of these ids.
 */
public final class ParamsValues {

	// Commands of a batch: a control starts with CONTROL (par1 the control type, value its
	// server id), its properties follow, END_CONTROL adds it to the window.
	public static final short CONTROL = 2001;
	public static final short END_CONTROL = 2002;
	/** ACCEPT starts on the window: its controls take input, value is the control to focus. */
	public static final short ACCEPT = 2003;
	/** The ACCEPT is over: the controls stop taking input. */
	public static final short END_ACCEPT = 2004;
	/** The control whose server id is the value is destroyed. */
	public static final short DESTROY_CONTROL = 2005;

	private static final Map<String, Integer> ids = new HashMap<String, Integer>();
	private static final Map<Integer, String> names = new HashMap<Integer, String>();

	private static void put(String name, int id) {
		ids.put(name, Integer.valueOf(id));
		names.put(Integer.valueOf(id), name);
	}

	static {
		// ids the controls read in their own switches
		put("GROUP", 103);
		put("GROUP-VALUE", 104);
		put("LABELS-INCREMENT", 134);
		put("MAJOR-TICK-SPACING", 141);
		put("MAX-VAL", 148);
		put("MINOR-TICK-SPACING", 151);
		put("MIN-VAL", 152);
		put("PAGE-SIZE", 162);
		put("BORDER-COLOR", 325);
		put("BORDER-COLOR-RGB", 326);
		put("ROLLOVER-BORDER-COLOR", 427);
		put("ROLLOVER-BORDER-COLOR-RGB", 428);
		// position, size and the common attributes of every control
		put("LINE", 1001);
		put("COLUMN", 1002);
		put("SIZE", 1003);
		put("LINES", 1004);
		put("TITLE", 1005);
		put("VALUE", 1006);
		put("EXCEPTION-VALUE", 1007);
		put("TERMINATION-VALUE", 1008);
		put("ENABLED", 1009);
		put("VISIBLE", 1010);
		put("HINT", 1011);
		put("SELF-ACT", 1012);
		put("MAX-TEXT", 147);
		put("NOTIFY", 1014);
		// list boxes and grids
		put("ITEM-TO-ADD", 129);
		put("ITEM-TO-DELETE", 130);
		put("RESET-LIST", 190);
		put("ITEM-VALUE", 132);
		put("QUERY-INDEX", 177);
		put("SELECTION-INDEX", 212);
		put("MASS-UPDATE", 142);
		put("RECORD-TO-ADD", 1030);
		put("RECORD-TO-DELETE", 1031);
		put("RESET-GRID", 1032);
		put("NUM-ROWS", 1033);
		put("NUM-COL-HEADINGS", 1034);
		put("DATA-COLUMNS", 63);
		put("DISPLAY-COLUMNS", 67);
		put("X", 1037);
		put("Y", 1038);
		put("CELL-DATA", 1039);
		put("RECORD-DATA", 1040);
		put("CURSOR-X", 1041);
		put("CURSOR-Y", 1042);
		put("HEADING", 1043);
		put("CELL-COLOR", 1044);
		put("CELL-COLUMNS-SPAN", 1045);
		// java beans: the class of the bean
		put("CLSID", 1050);
		// tab controls, status bars, images
		put("BITMAP-HANDLE", 10);
		put("BITMAP-NUMBER", 12);
		put("BITMAP-WIDTH", 20);
		put("EVENT-LIST", 83);
		put("INSERTION-INDEX", 124);
		put("RESET-TABS", 191);
		put("TAB-TO-ADD", 235);
		put("TAB-TO-DELETE", 236);
		put("PANEL-INDEX", 166);
		put("PANEL-STYLE", 167);
		put("PANEL-WIDTHS", 168);
		put("PANEL-TEXT", 170);
		put("PANEL-ALIGNMENT", 171);
		put("FONT", 1060);
		put("POP-UP", 1061);
		put("STYLE", 1062);
		put("BACKGROUND-COLOR", 1063);
		put("FOREGROUND-COLOR", 1064);
		put("COLOR", 1065);
		put("FOREGROUND-COLOR-RGB", 1069);
		put("BACKGROUND-COLOR-RGB", 1070);
		// the key of a push button (KEY)
		put("KEY", 1067);
		// an input field of the character screen: the character of its empty places (PROMPT
		// char), the place of the cursor in it (CURSOR of the ACCEPT, from 1)
		put("PROMPT-CHAR", 1066);
		put("CURSOR", 1068);
		// the node of a tree view (the item of a chips box or combo box) and its text, the
		// parent node of a tree view item, list data
		put("ITEM", 127);
		put("ITEM-TEXT", 128);
		put("PARENT", 172);
		put("HIDDEN-DATA", 115);
		put("LABEL-OFFSET", 133);
	}

	private ParamsValues() {
	}

	/** The id of a property name (upper case, as COBOL writes it); null when it has none. */
	public static Integer getParamValue(String name) {
		if (name == null)
			return null;
		name = name.trim();
		// a property the program names by its id
		if (name.length() > 0 && name.chars().allMatch(Character::isDigit))
			return Integer.valueOf(name);
		return ids.get(name.toUpperCase());
	}

	/** The name of a property id; "" when it has none. */
	public static String getParamName(int id) {
		String s = names.get(Integer.valueOf(id));
		return s == null ? "" : s;
	}
}
