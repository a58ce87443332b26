/*
 * Sets the text of the first panel of the current output window's status bar from the first
 * parameter. When the window has no status bar yet, one is added and displayed first. Returns 1 if
 * there was an output window and 0 otherwise.
 */
package com.veltera.lib;

import com.veltera.gui.server.BaseGUIControl;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.IsResident;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.NumericVar;

/**
 * The status bar is that of the current output window, looked up at each call.
 */
public class C$SBAR implements IsResident, VelteraCall, RuntimeErrorsNumbers {
	/**
	 * The window is asked for its status bar on every call, so this only keeps the bar found or
	 * made last.
	 */
	private BaseGUIControl STATUS_BAR_HANDLE = null;
	public C$SBAR() {
	}

	public void finalize() {
	}

	public void perform(int enterHash, int exitHash) {
	}

	public Object call(Object params[]) {
		boolean ret = false;
		// A null parameter array returns 0 without touching the GUI.
		if (params == null)
			return Factory.getNumLiteral(ret ? 1 : 0, 1, 0, false);
		if (params.length >= 1) {
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow win = env.getOutputWindow();
			if (win != null) {
				STATUS_BAR_HANDLE = win.getStatusBar();

				if (STATUS_BAR_HANDLE == null) {
					// The window gains one line to make room for the new bar, which has one panel
					// and a background colour of 7.
					win.modifyLines(win.getLines() + 1);
					env.display(STATUS_BAR_HANDLE = ScrFactory.getGUIStatusBar("STATUS-BAR",( BaseGUIControl) null)
						.setOperationTime("DISPLAY")
						.setColorBackground(7)
						.setColorForeground(0)
						.setProp("PANEL-WIDTHS", Factory.getNumLiteral(-1L,1,0,false))
						.setProp("PANEL-STYLE", Factory.getNumLiteral(1L,1,0,false))
						.setProp("PANEL-ALIGNMENT", Factory.getStrLiteral("U"))
						.endDisplay());
				}
				// A single numeric parameter blanks the panel with a space. With any other first
				// parameter, or with more than one parameter, the panel shows the first parameter
				// as a string.
				if (params.length == 1 && params[0] instanceof NumericVar)
					ScrFactory.getGUIEnviroment()
						.modifyControl(STATUS_BAR_HANDLE)
						.modifyProp("PANEL-INDEX", Factory.getNumLiteral(1L,1,0,false))
						.modifyProp("PANEL-TEXT", Factory.getStrLiteral(" "))
						.endModify();
				else
					ScrFactory.getGUIEnviroment()
						.modifyControl(STATUS_BAR_HANDLE)
						.modifyProp("PANEL-INDEX", Factory.getNumLiteral(1L,1,0,false))
						.modifyProp("PANEL-TEXT", Factory.getStrLiteral(params[0].toString()))
						.endModify();
				ret = true;
			}
		}

		return Factory.getNumLiteral(ret ? 1 : 0, 1, 0, false);
	}
}
