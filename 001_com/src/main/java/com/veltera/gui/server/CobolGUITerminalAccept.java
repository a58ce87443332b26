/*
 * Presents a terminal-accept control that always reports terminal emulation and child
 * terminal-emulation support. It sets an extra control-info bit when national data is used, and
 * clones itself together with its remote counterpart. setOptionCR records the CR option and also
 * turns on auto.
 */
package com.veltera.gui.server;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;

import java.io.IOException;

public class CobolGUITerminalAccept extends AbstractCobolGUITerminalAccept implements TerminalEmulation {

	public CobolGUITerminalAccept(String nameControl, ICobolVar hwndVar, CobolGUIEnvironment statusEnv) {
		super(nameControl, hwndVar, statusEnv);
	}
	
	public final boolean isTerminalEmulation(){
		return true;
	}
	
	public boolean getContainsChildTE() {
		return true;
	}
	
	protected int getControlInfo()  {
		int res = super.getControlInfo();
		if (this.isUsingNational()) {
			// Adds bit 0x800 to the base flags only when national data is in use.
			res |= 0x00000800;
		}
		return res;
	}
	
	public Object clone(DisplayWindow p_Display) {
		AbstractCobolGUITerminalAccept ctrlClone = null;
		try {
			// The local clone is made first and then cloned remotely for the same display; if
			// either throws IOException it is handled, and null returns if the local clone failed.
			ctrlClone = (AbstractCobolGUITerminalAccept)super.clone(p_Display);
			ctrlClone.remoteClone(p_Display);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}		
		return ctrlClone;
	}

	public boolean isComponentImpliedDecimal() {
		return true;
	}

    public BaseGUIControl setOptionCR(boolean flag) {
        compilerOptionCR = flag;
        // Auto is switched on whatever the flag's value.
        setAuto(true);
        return this;
    }
}
