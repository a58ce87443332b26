/*
 * Draws a straight line on the current spool printer from a program call. It uses the same checks,
 * unit letters and dot-to-point conversion as the box call, but parameters 4 and 5 are the
 * absolute end point rather than an extent.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;

import java.io.IOException;

public class P$DRAWLINE extends P$Base
{
	/**
	 * Parameters: 0 and 1 are the start, 2 must start with 'A', 3 is the unit letter, 4 and 5 are
	 * the end. Optional 6 must start with 'A', and optional 7 is a unit letter that must match
	 * parameter 3.
	 */
	public Object call(Object[] parms) {
		if (parms == null || parms.length <= 5) {
			return INVALID_PARAMETERS;
		}
		String param1;
		double x1 = ((ICobolVar)parms[0]).todouble();
		double y1 = ((ICobolVar)parms[1]).todouble();
		param1 = parms[2].toString().toUpperCase();
		if (param1.length() == 0 || param1.charAt(0) != 'A') 
			return INVALID_PARAMETERS;
		String units_s = parms[3].toString().toUpperCase();
		if (units_s.length() <=0) 
			return INVALID_PARAMETERS;
		char units = units_s.charAt(0);
		double x2 = ((ICobolVar)parms[4]).todouble();
		double y2 = ((ICobolVar)parms[5]).todouble();
		
		if (parms != null && parms.length > 6)
		{
			param1 = parms[6].toString().toUpperCase();
			if (param1.charAt(0) != 'A')
				return INVALID_PARAMETERS;
			if (parms != null && parms.length > 7)
			{
				String units_s1 = parms[7].toString().toUpperCase();
				if (units_s1.length() <=0) return INVALID_PARAMETERS;
				char units1 = units_s1.charAt(0);
				if (units != units1) return INVALID_PARAMETERS;
			}
		}
			
		try
		{
			SpoolPrinterInterface spoolPrinter = SpoolPrinterList.get().getCurrentSpoolPrinter();
			int theUnit;
			// C, I, M and D map to 1, 2, 3 and 4; other letters return INVALID_PARAMETERS.
			switch(units)
			{
			case 'C': theUnit = 1; break;
			case 'M': theUnit = 3; break;
			case 'I': theUnit = 2; break;
			case 'D': theUnit = 4; break;
			default: return INVALID_PARAMETERS;
			}
			// unit 4 (device dots) is converted to points, unit 0 takes the printer's user units
			if (theUnit == 4 ||
					theUnit == 0)
			{
				int[] printerData = spoolPrinter.getCurrPrinterCapabilities();
				if (theUnit == 0)
					theUnit = printerData[6];
				if (theUnit == 4)
				{
					// Same conversion as the box call: 72 times the dot value over the axis
					// resolution.
					x1 *= 72; x1 /= printerData[4];
					y1 *= 72; y1 /= printerData[5];
					x2 *= 72; x2 /= printerData[4];
					y2 *= 72; y2 /= printerData[5];
				}
			}
			// graph type 3 = line
			spoolPrinter.drawGraph(3, 
					x1, y1, x2, y2, theUnit, null);
		} catch (IOException ex)
		{
			ScreenUtility.handleIOException(ex);
			return ERROR;
		}
		return SUCCESS;
	}
    
    /**
     * Empty bodies satisfy the base class; this call keeps no state to release or perform.
     */
    public void finalize() {}
    public void perform(int _p, int _lvl) {}
}
