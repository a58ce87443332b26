/*
 * Sets the fill shade for later boxes on the current spool printer. It reads a colour from
 * parameter 0 with getColor and passes its red, green, blue and alpha components on.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;

import java.awt.Color;
import java.io.IOException;

public class P$SETBOXSHADE extends P$Base {
    public Object call(Object[] parms) {

        // At least one parameter is needed to read the colour from.
        if (parms == null || parms.length < 1)
            return INVALID_PARAMETERS;

        Color color = getColor(parms, 0);

        try {
            SpoolPrinterInterface pr = SpoolPrinterList.get()
                    .getCurrentSpoolPrinter();

            pr.setBoxShade(color.getRed(), color.getGreen(), color.getBlue(),
                    color.getAlpha());

        } catch (IOException ex) {
            // An I/O failure is reported and ERROR is returned.
            ScreenUtility.handleIOException(ex);
            return ERROR;
        }
        return SUCCESS;
    }

}
