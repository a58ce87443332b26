/*
 * Reuses the box call's parameter checks and unit conversion, overriding only drawBox so that
 * graph type 2, a rounded box, is drawn instead of type 1.
 */
package com.veltera.lib;

import com.veltera.rts.print.SpoolPrinterInterface;

import java.io.IOException;

public class P$DRAWROUNDBOX extends P$DRAWBOX
{
	protected void drawBox(
			SpoolPrinterInterface spoolPrinter,
			double x1, double y1, double x2, double y2, int unit, String groupName)
			throws IOException {
		// graph type 2 = rounded box
		spoolPrinter.drawGraph(2, x1, y1, x2, y2, unit, groupName);
	}

}
