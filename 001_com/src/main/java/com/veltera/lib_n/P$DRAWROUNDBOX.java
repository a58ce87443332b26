package com.veltera.lib_n;

import com.veltera.rts.print.SpoolPrinterInterface;

import java.io.IOException;

/**
 * P$DRAWROUNDBOX Emette in stampa un rettangolo con gli angoli smussati
 * 
 * <p>Alle coordinate X, Y con larghezza e altezza nel sistema di 
 * riferimento indicato l'intrinseco disegna un rettangolo con
 * gli angoli smussati.</p>
 */
public class P$DRAWROUNDBOX extends P$DRAWBOX {
	/**
	 * Same checks and unit handling as the plain box; only the graph type differs.
	 */
	protected void drawBox(SpoolPrinterInterface thePrinter, 
			double x, double y, double x2, double y2, int unit, String shading) throws IOException {
		// Graph type 2: rounded rectangle
		thePrinter.drawGraph(2,x,y,x2,y2, unit, shading);
	}
}
