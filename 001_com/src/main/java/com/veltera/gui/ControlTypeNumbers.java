/*
 * Integer codes, one per kind of control, declared in an interface so that its fields are
 * implicitly public, static and final.
 */
package com.veltera.gui;

public interface ControlTypeNumbers {
	/**
	 * NULL_TYPE and HEADER_TYPE share 0, so a code of 0 cannot tell them apart.
	 */
	static final int NULL_TYPE = 0;

	static final int HEADER_TYPE = 0;

	static final int LABEL = 1;

	static final int ENTRY_FIELD = 2;

	static final int PUSH_BUTTON = 3;

	static final int CHECK_BOX = 4;

	static final int RADIO_BUTTON = 5;

	static final int SCROLL_BAR = 6;

	static final int LIST_BOX = 7;

	static final int COMBO_BOX = 8;

	static final int FRAME = 9;

	static final int TAB = 10;

	static final int BAR = 11;

	static final int GRID = 12;

	static final int BITMAP = 13;

	static final int TREE_VIEW = 14;

	static final int WEB_BROWSER = 15;

	static final int OLE = 16;

	static final int STATUS_BAR = 17;

	static final int DATE_ENTRY = 18;

	static final int TERMINAL_ACCEPT = 19;

	static final int TERMINAL_DISPLAY = 20;

	static final int SLIDER = 21;

	static final int JAVA_BEAN = 22;

	static final int RIBBON = 23;

	static final int SCROLL_PANE = 24;

	static final int IWC_PANEL = 25;

	static final int CHIPS_BOX = 26;

	/**
	 * Codes from 1 run without gaps up to 27, so a new kind would take 28.
	 */
	static final int SPLIT_PANE = 27;
	
}
