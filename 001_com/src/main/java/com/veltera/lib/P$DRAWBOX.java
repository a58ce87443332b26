/*
 * Draws a box on the current spool printer from a program call. It checks the parameters and maps
 * a unit letter to a unit code. Device-dot coordinates are turned into points using the printer's
 * resolution. The box is given as an origin plus an extent, and the two resulting corners are
 * handed to drawBox, which subclasses override to change the shape drawn.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;

import java.io.IOException;

public class P$DRAWBOX extends P$Base
{
	/**
	 * Passes both corners through unchanged; this is the only step a subclass replaces.
	 */
	protected void drawBox( 
			SpoolPrinterInterface spoolPrinter, 
			double x1, double y1, double x2, double y2,
			int unit, String units_s) throws IOException {
		// graph type 1 = box
		spoolPrinter.drawGraph(1, x1, y1, x2, y2, unit, units_s);
	}

	/**
	 * Parameters: 0 and 1 are the origin, 2 must start with 'A', 3 is the unit letter, 4 and 5 are
	 * width and height. Optional 6 is a second unit letter that must equal the first, and optional
	 * 7 is a name passed on to drawBox. Fewer than six parameters give INVALID_PARAMETERS.
	 */
	public Object call(Object[] parms) 
	{
		if (parms != null && parms.length > 5)
		{
			String param1, param;
			param = null;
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
				String units_s1 = parms[6].toString().toUpperCase();
				if (units_s1.length() <=0) return INVALID_PARAMETERS;
				char units1 = units_s1.charAt(0);
				if (units != units1) return INVALID_PARAMETERS;
			}
			if (parms != null && parms.length > 7)
				param = parms[7].toString().toUpperCase();
			
			try
			{
				SpoolPrinterInterface spoolPrinter = SpoolPrinterList.get().getCurrentSpoolPrinter();
				int theUnit;
				// C, I, M and D map to 1, 2, 3 and 4; any other letter is rejected, so theUnit is
				// never 0 after this switch.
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
						// Dots become points by multiplying by 72 and dividing by the resolution
						// for that axis; 600 dots at 300 per inch gives 144.
						x1 *= 72; x1 /= printerData[4];
						y1 *= 72; y1 /= printerData[5];
						x2 *= 72; x2 /= printerData[4];
						y2 *= 72; y2 /= printerData[5];
					}
				}
				
				// The far corner is origin plus extent; x1 = 10 with width 50 gives a right edge
				// at 60.
				drawBox(spoolPrinter, x1, y1, x1+x2, y1+y2, theUnit, param);
					
			} catch (IOException ex)
			{
				// An I/O failure is reported through the screen utility and the call returns ERROR
				// instead of SUCCESS.
				ScreenUtility.handleIOException(ex);
				return ERROR;
			}
			return SUCCESS;
		} 
		else 
		{
			return INVALID_PARAMETERS;
		}
	}


}
