package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * This class defines controls whose text is 'plain', that is never colored
 * with the window colors.
 */

public abstract class PlainTextControl extends BaseGUIControl {

	
	public PlainTextControl(String type, ICobolVar theHandle, CobolGUIEnvironment cond){
		super(type, theHandle,cond);
	}
	
	/**
	 * Plain text controls never take the window colors.
	 */
	boolean applyWindowColor(){
		return false;
	}
}
