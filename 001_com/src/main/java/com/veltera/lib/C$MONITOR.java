/*
 * Reports monitor geometry taken from the GUI factory's ScreenInfo. Op 0 writes the monitor count
 * and, optionally, the main monitor's index into the arguments. Op 1 maps the 16-byte
 * CMONITOR-DATA layout onto the caller's args[2] and fills it with one monitor's physical size and
 * the area left after its insets. RESULT comes back as MONITOR_OK, MONITOR_UNSUPPORTED or
 * MONITOR_BAD_ARG.
 */
package com.veltera.lib;

import com.veltera.gui.Constants;
import com.veltera.gui.ScreenInfo;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;

public class C$MONITOR implements Constants, VelteraCall {	
	public static final int GET_NO_MONITOR = 0;
	public static final int GET_MONITOR_INFO = 1;
	public static final int MONITOR_OK = 1;
	public static final int MONITOR_UNSUPPORTED = 0;
	public static final int MONITOR_BAD_ARG = -1;

	private int op_code;
	/**
	 * Layout: four 2-byte COMP-X sizes at offsets 0 to 7, followed by two 4-byte COMP-N origin
	 * coordinates at offsets 8 and 12.
	 */
	private byte[] cmonitorDataBytes = Factory.getMem(16); 

	private PicX CMONITOR_DATA = Factory.getVarAlphanum(cmonitorDataBytes, 0, 16, false, null, null, null, "CMONITOR-DATA", false, false); 
	private NumericVar CMONITOR_USABLE_SCREEN_HEIGHT = Factory.getVarCompX(CMONITOR_DATA, 0, 2, false, null, null, null, "CMONITOR-USABLE-SCREEN-HEIGHT", false, 5, 0, false, false, false); 
	private NumericVar CMONITOR_USABLE_SCREEN_WIDTH = Factory.getVarCompX(CMONITOR_DATA, 2, 2, false, null, null, null, "CMONITOR-USABLE-SCREEN-WIDTH", false, 5, 0, false, false, false); 
	private NumericVar CMONITOR_PHYSICAL_SCREEN_HEIGHT = Factory.getVarCompX(CMONITOR_DATA, 4, 2, false, null, null, null, "CMONITOR-PHYSICAL-SCREEN-HEIGHT", false, 5, 0, false, false, false); 
	private NumericVar CMONITOR_PHYSICAL_SCREEN_WIDTH = Factory.getVarCompX(CMONITOR_DATA, 6, 2, false, null, null, null, "CMONITOR-PHYSICAL-SCREEN-WIDTH", false, 5, 0, false, false, false); 
	private NumericVar CMONITOR_START_Y = Factory.getVarCompN(CMONITOR_DATA, 8, 4, false, null, null, null, "CMONITOR-START-Y", false, 0, 0, true, false, false); 
	private NumericVar CMONITOR_START_X = Factory.getVarCompN(CMONITOR_DATA, 12, 4, false, null, null, null, "CMONITOR-START-X", false, 0, 0, true, false, false); 
	byte[] resultBytes = Factory.getMem(1);
	/**
	 * One instance of RESULT is reused and returned by every call.
	 */
	NumericVar RESULT = Factory.getVarDisplayAcu(resultBytes, 0, 1, false, null, null, null, "RESULT", false, 1, 0, true, false, false); 

	CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
	
	public Object call(Object[] args) {
		return args == null ? call((CobolVar[]) null) : call(cast(args));
	}

	private static CobolVar[] cast(Object[] args) {
		CobolVar[] vars = new CobolVar[args.length];
		for (int i = 0; i < args.length; i++) {
			vars[i] = (CobolVar) args[i];
		}
		return vars;
	}

	private CobolVar call( CobolVar[] args ) {
		// A missing or non-numeric op code is a bad argument, not an unsupported case.
		if (args == null || args.length <= 0 || !(args[0] instanceof NumericVar)) {
			RESULT.set( MONITOR_BAD_ARG ); 
		} else {
			this.op_code = ((NumericVar) args[0]).integer();
			ScreenInfo info = null;
			try {
				info = ScreenUtility.getGuiFactory().getScreenInfo();
			} catch (IOException e) {
				// After the handler runs, info stays null and the call reports
				// MONITOR_UNSUPPORTED.
				ScreenUtility.handleIOException( e );
			}
			if (info == null) {
				RESULT.set(MONITOR_UNSUPPORTED);
			} else {
				switch ( this.op_code ) {
				case GET_NO_MONITOR:
					// Op 0 needs somewhere to write the count, so a missing args[1] is a bad
					// argument.
					if ( args.length > 1 ) {
						args[1].set( info.getNumberOfMonitors() );
						if (args.length > 2) {
							args[2].set(info.getIndexOfMainMonitor());
						}
						RESULT.set( MONITOR_OK );
					} else {
						RESULT.set( MONITOR_BAD_ARG );
					}
					break;
				case GET_MONITOR_INFO:
					if (args.length > 2 && (args[1] instanceof NumericVar)) {
						// link must run before the field sets below, so the values land in the
						// caller's record instead of the private buffer.
						CMONITOR_DATA.link( args[2] );
						Rectangle phyMon = info.getPhysicalMonitorBounds(((NumericVar) args[1]).integer());
						Insets insets = info.getInsetsMonitor(((NumericVar) args[1]).integer());						
						if (phyMon == null || insets == null) {
							RESULT.set( MONITOR_UNSUPPORTED );
						} else {						
							// Example: bounds at x 1920, y 0, size 1920 by 1080, with insets of
							// top 0, left 0, right 0 and bottom 40. This gives start 1920,0,
							// usable size 1920 by 1040 and physical size 1920 by 1080.
							CMONITOR_START_X.set( phyMon.getX() + insets.left);
							CMONITOR_START_Y.set( phyMon.getY() + insets.top);
							CMONITOR_USABLE_SCREEN_WIDTH.set( phyMon.getWidth() - insets.left - insets.right );
							CMONITOR_USABLE_SCREEN_HEIGHT.set( phyMon.getHeight() - insets.top - insets.bottom );
							CMONITOR_PHYSICAL_SCREEN_WIDTH.set( phyMon.getWidth() );
							CMONITOR_PHYSICAL_SCREEN_HEIGHT.set( phyMon.getHeight() );
							RESULT.set( MONITOR_OK );
						}						
					} else {
						RESULT.set( MONITOR_BAD_ARG );
					}
					break;
				default:
					// An unknown op code reports MONITOR_UNSUPPORTED, not MONITOR_BAD_ARG.
					RESULT.set(MONITOR_UNSUPPORTED);
					break;
				}
			}
		}
		return RESULT;
	}

	public void perform(int entry, int section) {
	}

	public void finalize() {
	}
}
