/*
 * Acts as a BaseGUIWindow that carries out no window work. Setters, modifiers and property getters
 * return the same object for chaining, event methods return 0, and erase-field and font queries
 * return null. Caller state is touched in two places only: setHandle stores 0 into the given
 * variable, and endModify and endInquire call the inherited clear(), while endDisplay does
 * neither.
 */
package com.veltera.gui.server;

import com.veltera.gui.RemoteRecordAccept;
import com.veltera.rts.CobValue;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.types.CobolVar;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

/**
 * This class implements a window that does nothing.
 * </p>
 * Pattern Null Object 
 */
public class NullWindow extends BaseGUIWindow {

	/**
	 * Each call builds a new window; code that compares null windows by identity will not find two
	 * of them equal.
	 */
	public static NullWindow getInstance() {
		return new NullWindow();
	}

	public BaseGUIWindow setModal(boolean val) {
		return this;
	}

	public BaseGUIWindow setHandle(CobolVar var) {
		return setHandle((ICobolVar)var);
	}
	/**
	 * A non-null handle variable is set to 0, so it reads as 0 afterwards rather than keeping its
	 * old value; a null variable is ignored.
	 */
	public BaseGUIWindow setHandle(ICobolVar var) {
		if (var != null) {
			var.set(0);
		}
		return this;
	}
	public BaseGUIWindow setStyle(String s) {
		return this;
	}
	public void destroy(BaseGUIControl control) {
	}

	
	public BaseGUIWindow unsetStyle(String s) {
		return this;
	}
	public BaseGUIWindow setBoxed(boolean val) {
		return this;
	}
	public BaseGUIWindow setShadow(boolean val) {
		return this;
	}
	public BaseGUIWindow setTitlePosition(int position) {
		return this;
	}
	public BaseGUIWindow setResizable(boolean val) {
		return this;
	}
	public BaseGUIWindow setLabelOffset(float offset) {
		return this;
	}
	public BaseGUIWindow setWithSystemMenu(boolean arg) {
		return this;
	}
	public BaseGUIWindow setMinSize(float val) {
		return this;
	}
	public BaseGUIWindow setMaxSize(float val) {
		return this;
	}
	public BaseGUIWindow setMinLines(float val) {
		return this;
	}
	public BaseGUIWindow setMaxLines(float val) {
		return this;
	}
	public BaseGUIWindow setEnabled(boolean val) {
		return this;
	}
	public BaseGUIWindow setAction(float val) {
		return this;
	}
	public BaseGUIWindow setIcon(INumericVar num) {
		return this;
	}
	/**
	 * Key events are ignored and reported as 0, the same value the AWT and record-accept event
	 * methods return.
	 */
	public int event(KeyEvent evt, int code, String text) {
		return 0;
	}
	public BaseGUIWindow modifyVisible(float val) {
		return this;
	}
	public int event(AWTEvent evt) {
		return 0;
	}
	public int fireevent(RemoteRecordAccept event) {
		return 0;
	}
	public BaseGUIWindow modifyVisible(boolean val) {
		return this;
	}
	public BaseGUIWindow modifyVisible(CobolVar var) {
		return this;
	}
	public BaseGUIWindow modifyVisible(CobValue arg) {
		return this;
	}
	public BaseGUIWindow modifyVisible(ICobolVar var) {
		return this;
	}
	public void setErase(int mode, BaseGUIControl control, int line, int col) {
	}
	
	/**
	 * No erase field is recorded, so callers get null and must check for it before reading
	 * positions.
	 */
	public int[] loadEraseField(BaseGUIControl control) {
		return null;
	}
	BaseGUIWindow componentendDisplay() {
		return this;
	}
	BaseGUIWindow componentcheck() {
		return this;
	}
	void componentsetFont() {
	}
	/**
	 * Returns null, not a standard font, so a caller asking this window for its control font gets
	 * nothing to apply.
	 */
	FontCmp componentgetControlFont() {
		return null;
	}
	
	void componentsetAutoResize(boolean val) {
	}
	void componentsetAutoMinimize(boolean val) {
		
	}
	void componentsetForeground(int n) {
			
	}
	void componentsetBackground(int n) {
		
	}
	void componentsetControlFont(FontCmp cf) {
	
	}
	void componentsetAcceptDisplayFont(FontCmp cf) {
		
	}
	
	void componentsetTitleBar(boolean y) {
	}
	void componentsetTitle(String c) {
	}
	void componentsetSize(float col , float line) {
	}
	void componentsetAtColumn(float c) {
		
	}
	void componentsetAtLine(float c) {
		
	}
	void componentsetAtLocation() {
	}
	/**
	 * The inquiry getters, from here through getWindowProperty, leave the passed variable
	 * untouched: it keeps whatever value it held before the call, and the window itself is
	 * returned.
	 */
	public BaseGUIWindow getLines(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getLines(CobValue arg) {
		return this;
	}
	public BaseGUIWindow getLines(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getColumns(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getColumns(CobValue arg) {
		return this;
	}
	public BaseGUIWindow getColumns(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getAtLine(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getAtLine(CobValue arg) {
		return this;
	}
	public BaseGUIWindow getAtLine(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getAtColumn(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getAtColumn(CobValue arg) {
		return this;
	}
	public BaseGUIWindow getAtColumn(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getTitle(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getTitle(CobValue var) {
		return this;
	}
	public BaseGUIWindow getTitle(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getPopupMenu(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getPopupMenu(CobValue arg) {
		return this;
	}
	public BaseGUIWindow getPopupMenu(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getToolTipText(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getToolTipText(CobValue arg) {
		return this;
	}
	public BaseGUIWindow getToolTipText(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getScreenLine(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getScreenLine(CobValue arg) {
		return this;
	}
	public BaseGUIWindow getScreenLine(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getScreenColumn(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getScreenColumn(CobValue arg) {
		return this;
	}
	public BaseGUIWindow getScreenColumn(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getVisible(CobolVar var) {
		return this;
	}
	public BaseGUIWindow getVisible(CobValue arg) {
		return this;
	}
	public BaseGUIWindow getVisible(ICobolVar var) {
		return this;
	}
	public BaseGUIWindow getMassUpdate(ICobolVar var) {
		return this;
	}
	/**
	 * The property name is not looked at, so unknown names behave the same as known ones.
	 */
	public BaseGUIWindow getWindowProperty(String name, ICobolVar var) {
		return this;
	}
	public BaseGUIWindow setPopupArea(CobolVar arg) {
		return this;
	}
	public BaseGUIWindow setPopupArea(ICobolVar arg) {
		return this;
	}
	/**
	 * Ending a modify block still runs the inherited clear(), so whatever state clear() resets in
	 * BaseGUIWindow is reset here too.
	 */
	public BaseGUIWindow endModify() {
		clear();
		return this;
	}
	/**
	 * The same reset happens after an inquire; endDisplay, in contrast, does nothing.
	 */
	public BaseGUIWindow endInquire() {
		clear();
		return this;
	}
	public BaseGUIWindow endDisplay() {
		return this;
	}

	
	
 	/**
 	 * Position within a parent is reported as 0 on both axes, here and in getSubAtColumn.
 	 */
 	float getSubAtLine() {
 		return 0f;
 	}

 	float getSubAtColumn() {
 		return 0f;
 	}
	/**
	 * The empty body throws nothing despite the IOException in its signature, so graphics for
	 * child controls are never removed.
	 */
	protected void deleteChildGraphics(BaseGUIControl control) throws IOException {
	}
}
