/*
 * Hides or shows the main display window, as chosen by the numeric first argument. Value 0 hides
 * it and values 1 through 9 show it. The call does nothing when there is no argument, no main
 * window, or any other value. The result is always the numeric literal 0.
 */
package com.veltera.lib;

import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

public class C$SHOW implements VelteraCall {

	// Show states accepted as the first argument
    public static final int SW_HIDE = 0;
	public static final int SW_SHOWNORMAL = 1;
	public static final int SW_SHOWMINIMIZED = 2;
	public static final int SW_SHOWMAXIMIZED = 3;
	public static final int SW_SHOWNOACTIVATE = 4;
	public static final int SW_SHOW = 5;
	public static final int SW_MINIMIZE = 6;
	public static final int SW_SHOWMINNOACTIVE = 7;
	public static final int SW_SHOWNA = 8;
	public static final int SW_RESTORE = 9;	
	public CobolVar call(CobolVar[] args) {
		if ( args == null || args.length < 1 ) {
			return(Factory.getNumLiteral(0,1,0,false));
		}
		// A null result from the search means there is no main window; the call then does nothing
		// and still returns 0.
		DisplayWindow window = ScrFactory.getGUIEnviroment().searchMainWindow();
		if ( window != null) {
			// All nine show states give the same result: the window is made visible. For example,
			// 2 (minimized) and 9 (restore) both call setVisible(true).
			switch (args[0].toint()){
		  	case SW_HIDE:
				((DisplayWindow)window).setVisible(false);
				((DisplayWindow)window).displaysetVisible();
		  		break;
			case SW_SHOWNORMAL:
		  	case SW_SHOWMINIMIZED:
		  	case SW_SHOWMAXIMIZED:
		  	case SW_SHOWNOACTIVATE:
		  	case SW_SHOW:
		  	case SW_MINIMIZE:
		  	case SW_SHOWMINNOACTIVE:
		  	case SW_SHOWNA:
		  	case SW_RESTORE: 
		  		((DisplayWindow)window).setVisible(true);
		  		((DisplayWindow)window).displaysetVisible();
		  		break;
			}		
		}
		return(Factory.getNumLiteral(0,1,0,false));
	}
	/**
	 * Copies the generic arguments into a CobolVar array for the typed overload. A null array is
	 * passed on as null, so it reaches the no-argument branch.
	 */
	public Object call(Object[] args) {
		if ( args == null ) 
			return(this.call((CobolVar[])null));
		CobolVar[] arg = new CobolVar[args.length];
		for (int i = 0; i < args.length; i++) {
			arg[ i ] = (CobolVar)args[ i ];
		}
		return(this.call(arg));
	}
	public void perform(int a, int b) {}
	public void finalize() {}
}
