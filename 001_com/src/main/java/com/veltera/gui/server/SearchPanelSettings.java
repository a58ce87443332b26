/*
 * Presents the search-panel flags of a tree view, grid or list box as named boolean properties.
 * The control is found through the id object of the given numeric variable. Each getter reads one
 * index of the control's boolean array, and each setter passes that index to
 * setSearchPanelSetting. The indices are: filter 0, filter button 1, navigation 2, clean 3, case
 * sensitive 4, case-sensitive button 5.
 */
package com.veltera.gui.server;

import com.veltera.rts.INumericVar;

public class SearchPanelSettings {
	private final BaseGUIControl bgc;
	
	/**
	 * A null variable, or an id of any other type, raises IllegalArgumentException with the
	 * variable's string form as the message.
	 */
	public SearchPanelSettings(INumericVar categoryId) {
		if (categoryId == null)
			throw new IllegalArgumentException(""+categoryId);
		
		Object id;
		if ((id = categoryId.getId()) instanceof CobolGUITreeView)
			bgc = (CobolGUITreeView)id;
		else if ((id = categoryId.getId()) instanceof CobolGUIGrid)
			bgc = (CobolGUIGrid)id;
		else if ((id = categoryId.getId()) instanceof CobolGUIListBox)
			bgc = (CobolGUIListBox)id;
		else
			throw new IllegalArgumentException(""+categoryId);
	}
	
	/**
	 * A missing or too-short array reads as false; for example, with an array of length 3, get(4)
	 * returns false.
	 */
	private boolean get(int bit) {
		final boolean[] searchPanelSettings = bgc.getSearchPanelSettings();
		if (searchPanelSettings != null && searchPanelSettings.length > bit)
			return searchPanelSettings[bit];
		else
			return false;
	}
	
	private void set(int bit, boolean b) {
		bgc.setSearchPanelSetting((short)bit, b);
	}
	
	public boolean isFilterEnabled() {
		return get(0);
	}
	
	public void setFilterEnabled(boolean b) {
		set(0,b);
	}
	
	public boolean isShowFilterButton() {
		return get(1);
	}
	
	public void setShowFilterButton(boolean b) {
		set(1,b);
	}
	
	public boolean isCaseSensitiveEnabled() {
		return get(4);
	}
	
	public void setCaseSensitiveEnabled(boolean b) {
		set(4,b);
	}
	
	public boolean isShowCaseSensitiveButton() {
		return get(5);
	}
	
	public void setShowCaseSensitiveButton(boolean b) {
		set(5,b);
	}
	
	public boolean isShowCleanButton() {
		return get(3);
	}
	
	public void setShowCleanButton(boolean b) {
		set(3,b);
	}
	
	public boolean isShowNavigationButtons() {
		return get(2);
	}
	
	public void setShowNavigationButtons(boolean b) {
		set(2,b);
	}
}
