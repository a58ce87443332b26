/*
 * Answers monitor queries from a COBOL caller using the GUI factory's ScreenInfo. Op code 0
 * returns the monitor count and the main monitor's index; op code 1 fills a 16-byte record with
 * one monitor's usable and physical size and its usable origin. The Object[] entry point casts the
 * arguments to CobolVar for the private overload, which sets and returns RESULT: MONITOR_OK,
 * MONITOR_UNSUPPORTED when there is no screen data, no bounds or insets, or an unknown op code,
 * and MONITOR_BAD_ARG for missing or wrong-typed arguments.
 */
package com.veltera.lib_n;

import com.veltera.gui.Constants;
import com.veltera.gui.ScreenInfo;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;

public class C$MONITOR
	implements	Constants, 
	            VelteraCall
{
	public static final int GET_NO_MONITOR   = 0;
	public static final int GET_MONITOR_INFO     = 1;

	public static final int MONITOR_OK         =  1;
	public static final int MONITOR_UNSUPPORTED = 0;
	public static final int MONITOR_BAD_ARG         = -1;
	
	// Locals
	private int op_code; 

	// COBOL Parameters specific declarations
	private Memory CMONITOR_DATA$0 = Factory.getNotOptmzdMem(16);
	/**
	 * Layout over the caller's record: two-byte COMP-X fields at offsets 0, 2, 4 and 6 hold usable
	 * height, usable width, physical height and physical width, and four-byte COMP-N fields at 8
	 * and 12 hold start Y and start X.
	 */
	private PicX CMONITOR_DATA = Factory.getVarAlphanum(CMONITOR_DATA$0,0,16,false,null,null,null,"CMONITOR-DATA",false,false);
	private NumericVar CMONITOR_USABLE_SCREEN_HEIGHT = Factory.getVarCompX(CMONITOR_DATA,0,2,
			false,null,null,null,"CMONITOR-USABLE-SCREEN-HEIGHT", 
			false,5,0,false,false,false);
	private NumericVar CMONITOR_USABLE_SCREEN_WIDTH = Factory.getVarCompX(CMONITOR_DATA,2,2,
			false,null,null,null,"CMONITOR-USABLE-SCREEN-WIDTH", 
			false,5,0,false,false,false);
	private NumericVar CMONITOR_PHYSICAL_SCREEN_HEIGHT = Factory.getVarCompX(CMONITOR_DATA,4,2,
			false,null,null,null,"CMONITOR-PHYSICAL-SCREEN-HEIGHT", 
			false,5,0,false,false,false);
	private NumericVar CMONITOR_PHYSICAL_SCREEN_WIDTH = Factory.getVarCompX(CMONITOR_DATA,6,2,
			false,null,null,null,"CMONITOR-PHYSICAL-SCREEN-WIDTH", 
			false,5,0,false,false,false);
	private NumericVar CMONITOR_START_Y = Factory.getVarCompN(CMONITOR_DATA,8,4,
			false,null,null,null,"CMONITOR-START-Y", 
			false,0,0,true,false,false);
	private NumericVar CMONITOR_START_X = Factory.getVarCompN(CMONITOR_DATA,12,4,
			false,null,null,null,"CMONITOR-START-X", 
			false,0,0,true,false,false);

	private Memory RESULT$0 = Factory.getNotOptmzdMem(1);
	/**
	 * Status field returned to the caller, holding 1, 0 or -1 as in the MONITOR_ constants.
	 */
	private NumericVar RESULT = Factory.getVarDisplayAcu(RESULT$0,0,1,
		false,null,null,null,"RESULT", false,
		1,0,true,false,false);

	
	
	
	
	CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();

	/**
	 * @see VelteraCall#call(Object[]).
	 */
	public Object call(Object[] oparams ) {
		if( oparams == null )
			return call((CobolVar[])null);
		else {
			// Each element is cast to CobolVar, so an argument of any other type throws
			// ClassCastException; a null array goes on as null and yields MONITOR_BAD_ARG.
			CobolVar[] params = new CobolVar[oparams.length];
			for( int i = 0;i < oparams.length;i++ )
				params[i] = (CobolVar)oparams[i];
			return call(params);
		}
	}
	private CobolVar call(CobolVar[] parms) {
		if( parms != null && parms.length > 0 && parms[0] instanceof NumericVar) {

			op_code = (int)((NumericVar)parms[0]).integer();
			ScreenInfo screenInfo = null;
			try {
				screenInfo = ScreenUtility.getGuiFactory().getScreenInfo();
			} catch (IOException e) {
				// When the handler returns, screenInfo stays null and the result is
				// MONITOR_UNSUPPORTED.
				ScreenUtility.handleIOException(e);
			}
			if( screenInfo != null )
			{
				switch(op_code)
				{
				// number of monitors, index of main monitor
				case GET_NO_MONITOR:
					// The count needs a second argument; the third, for the main monitor's index,
					// is optional.
					if( parms.length > 1 ) {
						parms[1].set(screenInfo.getNumberOfMonitors());
						if( parms.length > 2 ) {
							parms[2].set(screenInfo.getIndexOfMainMonitor());
						}
						RESULT.set(MONITOR_OK);
					} else {
						// no cobol var ==> BAD_ARG
						RESULT.set(MONITOR_BAD_ARG);
					}
					break;
				case GET_MONITOR_INFO:
					if( parms.length > 2 &&  parms[1] instanceof NumericVar) {
						// parms[1] is the monitor index; the layout is linked to the third
						// argument before the subfields are set.
						CMONITOR_DATA.link(parms[2]);
						Rectangle rectangle = screenInfo.getPhysicalMonitorBounds((int)((NumericVar)parms[1]).integer());
						Insets insets = screenInfo.getInsetsMonitor((int)((NumericVar)parms[1]).integer());
						if( rectangle != null && insets != null ) {
							// The start is the origin plus the left or top inset, and the usable
							// size is the physical size minus both insets. Example: bounds x=1920,
							// y=0, 1920x1080 with a bottom inset of 40 and the others 0 give start
							// 1920,0, usable 1920x1040 and physical 1920x1080.
							CMONITOR_START_X.set(rectangle.getX()+insets.left);
							CMONITOR_START_Y.set(rectangle.getY()+insets.top);
							CMONITOR_USABLE_SCREEN_WIDTH.set(rectangle.getWidth()-insets.left-insets.right);
							CMONITOR_USABLE_SCREEN_HEIGHT.set(rectangle.getHeight()-insets.top-insets.bottom);
							CMONITOR_PHYSICAL_SCREEN_WIDTH.set(rectangle.getWidth());
							CMONITOR_PHYSICAL_SCREEN_HEIGHT.set(rectangle.getHeight());
							RESULT.set(MONITOR_OK);
						} else {
							RESULT.set(MONITOR_UNSUPPORTED);
						}
					} else {
						RESULT.set(MONITOR_BAD_ARG);
					}

					break;
				default:
					RESULT.set(MONITOR_UNSUPPORTED);
				}

			}
			else
				RESULT.set(MONITOR_UNSUPPORTED);

		} else {
			RESULT.set(MONITOR_BAD_ARG);
		}
		return RESULT;
	}

	public void finalize() {}

	public void perform(int arg0, int arg1) {}

}
