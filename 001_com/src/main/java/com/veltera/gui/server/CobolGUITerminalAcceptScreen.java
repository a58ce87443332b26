package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * Terminal accept control used for a whole screen; it contains
 * terminal-emulation child controls and works with implied decimals.
 */
public class CobolGUITerminalAcceptScreen extends AbstractCobolGUITerminalAccept {

	public CobolGUITerminalAcceptScreen(String sTitle, ICobolVar oberver, 
			CobolGUIEnvironment env) {
		super(sTitle, oberver, env);
	}  

	public boolean getContainsChildTES(){
       return true;
	}

	/** DISPLAY s2 UPON s: the screen stays what its item holds (CobolGUIEnvironment.addToScreen). */
	public CobolGUITerminalAcceptScreen endDisplay() {
		return this;
	}

	protected int getControlInfo() {
	    // Adds flag 1024 on top of whatever control info the parent class reports.
	    return super.getControlInfo() | 1024;
	}

	public BaseGUIControl getClone(DisplayWindow ventana) {
		BaseGUIControl control = superGetClone(ventana);
        /*
         * A clone taken from a destroyed screen that was never created on the
         * peer side is reset to a live but inactive state
         */
        if (destroyed && getControlPeerServerId()==0){
            control.destroyed =  false;
            control.setActiveDisplay(false);
        }
        return control;
    }

	public Object clone(DisplayWindow ventana) {
		CobolGUITerminalAcceptScreen clone = null;
		clone = (CobolGUITerminalAcceptScreen)super.clone(ventana);
		return clone;
	}
 
	/**
	 * Always true for this control, so values accepted through this screen are handled with
	 * implied decimals.
	 */
	public boolean isComponentImpliedDecimal(){
		return true;
	}
}
