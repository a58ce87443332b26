/*
 * Stands in for a subwindow as a SubWindow that ignores requests: setters and visibility changes
 * return the same object so chained calls keep working, event handlers report 0, and queries for
 * erase fields or the control font give null. The one visible effect is on the handle variable
 * passed to setHandle, which is set to 0.
 */
package com.veltera.gui.server;

import com.veltera.gui.RemoteRecordAccept;
import com.veltera.rts.CobValue;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.types.CobolVar;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

/**
 * Null Pattern class for subwindows: every operation does nothing.
 *
 */
public class NullSubWindow extends SubWindow {
	/**
	 * Get an instance of a NullSubWindow.
	 * 
	 * @return null window.
	 */
	public static NullSubWindow getInstance() {
		// A fresh instance is made on each call, so two null subwindows are never the same object.
		return new NullSubWindow();
	}
	
	public BaseGUIWindow setModal(boolean val) {
		return this;
	}

	public BaseGUIWindow setHandle(CobolVar var) {
		return setHandle((ICobolVar)var);
	}
	/**
	 * Writing 0 leaves the caller's handle variable holding no window instead of its old value; a
	 * null variable is skipped.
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
	 * Key, AWT and fired record events all return 0 without reading their arguments.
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
	 * Callers must be ready for null here, since no erase field positions are kept.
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
	 * No control font is kept, so this returns null rather than a standard font.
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
	 * The empty body means child graphics are never removed for this subwindow.
	 */
	protected void deleteChildGraphics(BaseGUIControl control) {
	}

}
