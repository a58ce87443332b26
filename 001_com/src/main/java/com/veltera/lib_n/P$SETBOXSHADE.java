/*
 * Intrinsic that sets the colour later used by the print drawing intrinsics. It builds a colour
 * from the parameters starting at index 0 and sends its red, green, blue and alpha components to
 * the current spool printer.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;

import java.awt.Color;
import java.io.IOException;

/**
 * P$SETBOXSHADE Composizione RGB per grafica
 * 
 * <p>Imposta il colore successivamente usato
 * dall'intrinseco di disegno di stampa.</p>
 */
public class P$SETBOXSHADE extends P$Base {
	
	public Object call(Object[] parameter) {
		
		if(parameter==null || parameter.length<1 ) {
			return INVALID_PARAMETERS;
		}
		Color color = getColor(parameter,0);
		
		try {
			SpoolPrinterInterface thePrinter = SpoolPrinterList.get().getCurrentSpoolPrinter();
			// Alpha is passed along with the three channels, each in the 0 to 255 range that
			// java.awt.Color returns.
			thePrinter.setBoxShade(color.getRed(),color.getGreen(),color.getBlue(),color.getAlpha());
			return SUCCESS;
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return ERROR;
	}
}
