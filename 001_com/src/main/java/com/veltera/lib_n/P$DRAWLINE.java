/*
 * Intrinsic that draws a straight line between two points on the current spool printer. call takes
 * X1, Y1, a parameter starting with A, a unit letter, X2 and Y2, optionally followed by another
 * A-prefixed parameter and a repeated unit letter. It maps the letter to a unit code, converts
 * device units using the printer resolution and issues graph type 3 with no shading.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;

import java.io.IOException;

/**
 * P$DRAWLINE Emette in stampa una linea
 * 
 * <p>Alle coordinate  X1, Y1 e X2 e Y2  nel sistema di 
 * riferimento indicato l'intrinseco disegna una linea retta.</p>
 */
public class P$DRAWLINE extends P$Base {

	public Object call(Object[] parameter) {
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
		double x2 = ((ICobolVar)parameter[4]).todouble();
		double y2 = ((ICobolVar)parameter[5]).todouble();
		// The seventh parameter must start with A. Only when it is present is an eighth checked,
		// and that one must repeat the unit letter.
		if (parameter!=null && parameter.length>6) {
			s = parameter[6].toString().toUpperCase();
			if (s.length()==0 || s.charAt(0)!='A') {
				return INVALID_PARAMETERS;
			}
			if (parameter!=null && parameter.length>7) {
				s = parameter[7].toString().toUpperCase();
				if (s.length()>0) {
					char c = s.charAt(0);
					if (dt != c) {
						return INVALID_PARAMETERS;
					}
				} else {
					return INVALID_PARAMETERS;
				}
			}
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
			if (unit == 4 || unit == 0) {
				// Capabilities: [4] horizontal resolution, [5] vertical resolution, [6] current unit
				int[] iprnPc = thePrinter.getCurrPrinterCapabilities();
				if (unit == 0) {
					unit = iprnPc[6];
				}
				// Each axis uses its own resolution. At 600 by 300 dots per inch, the point (600,
				// 300) becomes (72, 72).
				if (unit == 4) {
					x1 = x1 * 72 / iprnPc[4];
					y1 = y1 * 72 / iprnPc[5];
					x2 = x2 * 72 / iprnPc[4];
					y2 = y2 * 72 / iprnPc[5];
				}
			}
			// Graph type 3: line
			thePrinter.drawGraph(3,x1,y1,x2,y2,unit,null);
			return SUCCESS;
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return ERROR;
	}

	/**
	 * Both methods are empty, so an instance holds nothing to release and perform does nothing.
	 */
	public void finalize() {
	}

	public void perform(int from,int to) {
	}
}
