package com.veltera.lib_n;

import com.veltera.gui.server.BaseGUIControl;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.IsResident;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;

/**
 * 
 * This system routine creates a status bar in the current output window
 * when it has none, adding one line to the window, and sets the text of
 * its first panel.
 * 
 * <pre> Usage:
 *  
 *    CALL "C$SBAR" USING VALUE " Status bar text"
 * 
 * </pre>
 * 
 * A single numeric parameter clears the panel text.
 */


public class C$SBAR implements IsResident, VelteraCall, RuntimeErrorsNumbers{
    /**
     * The status bar of the output window, looked up at each call; created when that window has
     * none.
     */
    private BaseGUIControl STATUS_BAR_HANDLE = null; 

    /**
     * call method
     * @param args Object args passed 
     * @return Object 1 if an output window exists, otherwise 0
     */ 
	public Object call(Object[] args) {
		int ret_val = 0;
		if (args == null)
			return Factory.getNumLiteral(ret_val, 1, 0, false);
		
		if (args.length < 1){
			ret_val = 0;
		} else {
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow disp_win = env.getOutputWindow();
			if (disp_win != null){
				STATUS_BAR_HANDLE = disp_win.getStatusBar();
				
				// The window gets one extra line before the bar is displayed, so the bar does not
				// take a line of existing content.
				if (STATUS_BAR_HANDLE == null){	// first status bar creation
					disp_win.modifyLines((float)(disp_win.getLines() + 1));
					env.display(STATUS_BAR_HANDLE=ScrFactory
								.getGUIStatusBar("STATUS-BAR", (BaseGUIControl)null)
								.setOperationTime("DISPLAY")
								.setColorBackground (7)
								.setColorForeground (0)
								.setProp("PANEL-WIDTHS", Factory.getNumLiteral(-1L, 1, 0, false))
								.setProp("PANEL-STYLE", Factory.getNumLiteral(1L, 1, 0, false))
								.setProp("PANEL-ALIGNMENT", Factory.getStrLiteral("U"))
								.endDisplay() );

				}
				
				// a single numeric parameter clears the panel text
				if (args.length == 1 && (args[0] instanceof NumericVar)){
                                     ScrFactory.getGUIEnviroment().modifyControl(STATUS_BAR_HANDLE)
                                      .modifyProp("PANEL-INDEX", Factory.getNumLiteral(1L, 1, 0, false))
                                      .modifyProp("PANEL-TEXT", Factory.getStrLiteral(" "))
                                      .endModify();
				} else {
				    ScrFactory.getGUIEnviroment().modifyControl(STATUS_BAR_HANDLE)
	                                  .modifyProp("PANEL-INDEX", Factory.getNumLiteral(1L, 1, 0, false))
	                                  .modifyProp("PANEL-TEXT", Factory.getStrLiteral(args[0].toString()))
	                                  .endModify();
				}
				
				// Returns 1 only when an output window exists and the panel was updated.
				ret_val = 1;
			} else {
				ret_val = 0;
			}
		}
		return Factory.getNumLiteral(ret_val, 1, 0, false);
	}
	
	public void finalize() {	
	}
	
	public void perform(int firstError, int endProgram) {
	}

}
