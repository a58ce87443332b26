/*
 * Intrinsic that draws a rectangle on the current spool printer from a corner, a width and a
 * height given in a chosen unit. call checks the parameters, maps the unit letter to a unit code
 * and converts device units to 1/72-inch units using the printer resolution. It then passes both
 * corners to drawBox, which subclasses override to draw other box shapes. An optional seventh
 * parameter must repeat the unit letter, and an optional eighth is passed on as shading.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;

import java.io.IOException;

/**
 * P$DRAWBOX Emette in stampa un rettangolo
 * 
 * <p>Alle coordinate X, Y con larghezza e altezza nel sistema di 
 * riferimento indicato l'intrinseco disegna un rettangolo.</p>
 */
public class P$DRAWBOX extends P$Base {

	public Object call(Object[] parameter) {
		// Six parameters are required: X, Y, a third parameter that must start with A, the unit
		// letter, the width and the height.
		if (parameter == null || parameter.length<=5) {
			return INVALID_PARAMETERS;
		}
		char dt = 'D';
		double x1 = ((ICobolVar)parameter[0]).todouble();
		double y1 = ((ICobolVar)parameter[1]).todouble();
		String s = parameter[2].toString().toUpperCase();
		if (s.length()==0 || s.charAt(0)!='A') {
			return INVALID_PARAMETERS;
		}
		s = parameter[3].toString().toUpperCase();
		if (s.length()>0) {
			dt = s.charAt(0);
		} else {
			return INVALID_PARAMETERS;
		}
		double w = ((ICobolVar)parameter[4]).todouble();
		double h = ((ICobolVar)parameter[5]).todouble();
		// A second unit letter, when present, must equal the first; an empty one is also rejected.
		if (parameter!=null && parameter.length>6) {
			s = parameter[6].toString().toUpperCase();
			if (s.length()>0) {
				char c = s.charAt(0);
				if (dt != c) {
					return INVALID_PARAMETERS;
				}
			} else {
				return INVALID_PARAMETERS;
			}
		}
		String shading = null;
		if (parameter!=null && parameter.length>7) {
			shading = parameter[7].toString().toUpperCase();
		}

		try {
			SpoolPrinterInterface    thePrinter = SpoolPrinterList.get().getCurrentSpoolPrinter();
			int unit = 0;
			// Unit codes: 1=chars, 2=inches, 3=millimeters, 4=device units
			switch (dt) {
			case 'D':
				unit  = 4;
				break;
			case 'M':
				unit  = 3;
				break;
			case 'C':
				unit  = 1;
				break;
			case 'I':
				unit  = 2;
				break;
			default:
				return INVALID_PARAMETERS;
			}
			// Device units are scaled by 72 over the resolution of each axis. For example, at 300
			// horizontal dots per inch, x = 150 becomes 150 * 72 / 300 = 36.
			if (unit == 4 || unit == 0) {
				// Capabilities: [4] horizontal resolution, [5] vertical resolution, [6] current unit
				int[] iprnPc = thePrinter.getCurrPrinterCapabilities();
				if (unit == 0) {
					unit = iprnPc[6];
				}
				if (unit == 4) {
					x1 = x1 * 72 / iprnPc[4];
					y1 = y1 * 72 / iprnPc[5];
					w = w * 72 / iprnPc[4];
					h = h * 72 / iprnPc[5];
				}
			}
			// The far corner is the near corner plus width and height, added after conversion so
			// that both corners share one unit.
			drawBox(thePrinter, x1, y1, x1+w, y1+h, unit, shading);
			return SUCCESS;
		} catch (IOException e) {
			// An I/O failure is reported through ScreenUtility, and the method then returns ERROR
			// instead of SUCCESS.
			ScreenUtility.handleIOException(e);
		}
		return ERROR;
	}

	protected void drawBox(SpoolPrinterInterface thePrinter, 
			double x, double y, double x2, double y2, int unit, String shading) throws IOException {
		// Graph type 1: rectangle
		thePrinter.drawGraph(1,x,y,x2,y2, unit, shading);
	}
}
