/*
 * Declares the operations a browser component offers: navigation by URL, back, forward, refresh
 * and stop, printing and saving, setting content and value, selecting and copying, status queries,
 * and registration of Cobol and search-key event listeners. Only setPopupMenuEnabled has a body, a
 * default that does nothing.
 */
package com.veltera.gui.client.swing;

import java.net.URL;

public interface PicobolWebBrowser {
	
	/**
	 * The modifier flags are distinct bits that combine with bitwise OR, so Ctrl plus Shift is 1 |
	 * 4 = 5; interface fields are implicitly public static final.
	 */
	int    CTRL_DOWN_MASK  = 1;
	int    ALT_DOWN_MASK   = 2;
	int    SHIFT_DOWN_MASK = 4;


	void   addCobolEventListener(CobolEventListener cel) ;

	void   removeCobolEventListener(CobolEventListener cel) ;

	void   addSearchKeyEventListener(SearchKeyEventListener skel);

	void   removeSearchKeyEventListener(SearchKeyEventListener skel);

	URL getURL();
	
	String getURLString();

	void setURL(URL location);

	boolean isBusy();

	String getStatusText();

	String getProgress();

	void back();

	void forward();

	void refresh();

	void stop();

	void abortOpenURL();
	
	void doOpenURL();
	
	void destroy();
	
	void printContent(boolean bShowUI);
	
	void printNoPrompt(final boolean printNoPrompt);
	
	void saveAs(boolean bShowUI);
	
	void saveAsNoPrompt(boolean saveAsNoPrompt);

	void setFileName(String fileName);
	
	void setValue(String value);
	
	void setContent(String value);
	
	void setNoMsgBeforeNavigate(boolean noMsgBeforeNavigate);
	
	void selectAll();
	
	void copySelection();
	
	String getTitle();

	/**
	 * Implementations that have no popup menu can leave this method out.
	 */
	default void setPopupMenuEnabled(boolean enabled) {
		// does nothing by default
	}
	
}
