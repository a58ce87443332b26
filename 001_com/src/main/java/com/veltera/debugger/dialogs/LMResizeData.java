/*
 * Constraint for LMResize: action is a mask of these flags combined with |, and origBounds is
 * filled in when the component is added.
 */
package com.veltera.debugger.dialogs;

import java.awt.Rectangle;

public class LMResizeData {
	public static final int RESIZE_X = 1;
	public static final int MOVE_X = 2;
	public static final int RESIZE_Y = 4;
	public static final int MOVE_Y = 8;
	public static final int RESIZE_BOTH = RESIZE_X | RESIZE_Y;
	public static final int MOVE_BOTH = MOVE_X | MOVE_Y;
	Rectangle origBounds;
	int action;
	
	public LMResizeData(int action) {
		this.action = action;
	}
}
