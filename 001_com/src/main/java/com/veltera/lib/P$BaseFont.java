/*
 * Keeps the font state that font-setting calls share: the current spool printer, its vertical
 * resolution expressed per point, the attribute table being built, and a 56-byte LOGICALFONT
 * record with typed views over it. A subclass calls initPrinter first, so that luyFact matches the
 * printer before any heights are converted. It calls initializeGroup lazily, before linking the
 * record to caller data. The static helpers work out how much taller a font's line (ascent plus
 * descent) is than its nominal size, so that a requested height can be scaled down to a font size.
 */
package com.veltera.lib;

import com.veltera.gui.FontAttribute;
import com.veltera.rts.Factory;
import com.veltera.rts.print.LocalSpoolPrinter;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.IOException;
import java.util.Hashtable;

public abstract class P$BaseFont extends P$Base {

    /**
     * Codes compared against the value read from LF-PITCHVALUE; 0 selects no family.
     */
    protected static final int LF_PITCHDEFAULT = 0;
	protected static final int LF_PITCHFIXED = 1;
	protected static final int LF_PITCHVARIABLE = 2;
	protected PicX LOGICALFONT;
    protected NumericVar LF_HEIGHT;
    protected NumericVar LF_WIDTH;
    protected NumericVar LF_ESCAPEMENT;
    protected NumericVar LF_ORIENTATION;
    protected NumericVar LF_WEIGHTVALUE;
    protected PicX LF_ITALICVALUE;
    protected PicX LF_UNDERLINEVALUE;
    protected PicX LF_STRIKEOUTVALUE;
    protected NumericVar LF_CHARSETVALUE;
    protected NumericVar LF_OUTPRECISVALUE;
    protected NumericVar LF_CLIPPRECISVALUE;
    protected NumericVar LF_QUALITYVALUE;
    protected NumericVar LF_PITCHVALUE;
    protected NumericVar LF_FAMILYVALUE;
    protected PicX LF_FACENAME;
    protected SpoolPrinterInterface thePrinter;
    protected Hashtable attrs;
    protected boolean heightInChars;
    /**
     * Printer capability entry 5 divided by 72, used as dots per point; an entry of 300 gives
     * about 4.17.
     */
    protected double luyFact;
    
	/**
	 * Compares printers by reference and returns true only when the current printer differs from
	 * the cached one, recomputing luyFact at the same time. On the first call with a printer
	 * present, thePrinter is still null, so the printer counts as new. Callers use true to discard
	 * anything derived from the old resolution.
	 */
	protected boolean initPrinter() throws IOException {
		boolean newPrinter;
		LocalSpoolPrinter spoolPrinter = SpoolPrinterList.get().getCurrentSpoolPrinter();
		if (spoolPrinter != this.thePrinter) {
		    this.thePrinter = spoolPrinter;
		    this.luyFact = this.thePrinter.getCurrPrinterCapabilities()[5] / 72d;
		    newPrinter = true;
		} else {
		    newPrinter = false;
		}
		return newPrinter;
	}

	protected void initializeGroup() {
	    // LOGICALFONT is allocated on its own as 56 bytes; each later field is a view at a fixed
	    // offset inside it. The 2-byte numbers run from 0 to 23, one-byte flags sit at 10, 11 and
	    // 12, and the 31-byte face name at 25 ends exactly at 56.
	    LOGICALFONT = Factory.getVarAlphanum((byte[])null, 0, 56, false, null, null, null, "LOGICALFONT", true, false);

		LF_HEIGHT = Factory.getVarShort(LOGICALFONT, 0, 2 , false, null, null, null, "LF-HEIGHT", true, 5, 0, true, false, false);
		LF_WIDTH = Factory.getVarBinary(LOGICALFONT, 2, 2 , false, null, null, null, "LF-WIDTH", true, 5, 0, false, false, false, true);
		LF_ESCAPEMENT = Factory.getVarBinary(LOGICALFONT, 4, 2 , false, null, null, null, "LF-ESCAPEMENT", true, 5, 0, false, false, false, true);
		LF_ORIENTATION = Factory.getVarBinary(LOGICALFONT, 6, 2 , false, null, null, null, "LF-ORIENTATION", true, 5, 0, false, false, false, true);
		LF_WEIGHTVALUE = Factory.getVarBinary(LOGICALFONT, 8, 2 , false, null, null, null, "LF-WEIGHTVALUE", true, 3, 0, false, false, false, true);
		LF_ITALICVALUE = Factory.getVarAlphanum(LOGICALFONT, 10, 1, false, null, null, null, "LF-ITALICVALUE", true, false);
		LF_UNDERLINEVALUE = Factory.getVarAlphanum(LOGICALFONT, 11, 1, false, null, null, null, "LF-UNDERLINEVALUE", true, false);
		LF_STRIKEOUTVALUE = Factory.getVarAlphanum(LOGICALFONT, 12, 1, false, null, null, null, "LF-STRIKEOUTVALUE", true, false);
		LF_CHARSETVALUE = Factory.getVarBinary(LOGICALFONT, 13, 2 , false, null, null, null, "LF-CHARSETVALUE", true, 3, 0, false, false, false, true);
		LF_OUTPRECISVALUE = Factory.getVarBinary(LOGICALFONT, 15, 2 , false, null, null, null, "LF-OUTPRECISVALUE", true, 1, 0, false, false, false, true);
		LF_CLIPPRECISVALUE = Factory.getVarBinary(LOGICALFONT, 17, 2 , false, null, null, null, "LF-CLIPPRECISVALUE", true, 3, 0, false, false, false, true);
		LF_QUALITYVALUE = Factory.getVarBinary(LOGICALFONT, 19, 2 , false, null, null, null, "LF-QUALITYVALUE", true, 1, 0, false, false, false, true);
		LF_PITCHVALUE = Factory.getVarBinary(LOGICALFONT, 21, 2 , false, null, null, null, "LF-PITCHVALUE", true, 1, 0, false, false, false, true);
		LF_FAMILYVALUE = Factory.getVarBinary(LOGICALFONT, 23, 2 , false, null, null, null, "LF-FAMILYVALUE", true, 1, 0, false, false, false, true);
		LF_FACENAME = Factory.getVarAlphanum(LOGICALFONT, 25, 31, false, null, null, null, "LF-FACENAME", true, false);
	}

    /**
     * Uses the defaults table as-is when there is no printer, otherwise the printer's metrics for
     * it. It returns a fixed 1.1 when size, ascent or descent is missing.
     */
    static double getLogicalUnitYFactor(SpoolPrinterInterface printer, Hashtable defaults) throws IOException {
        Hashtable attrs;
        if (printer == null) {
            attrs = defaults;
        } else {
            attrs = printer.getFontMetrics(defaults);
        }
        Float sz = (Float) attrs.get(FontAttribute.SIZE);
        Float as = (Float) attrs.get(FontAttribute.ASCENT);
        Float de = (Float) attrs.get(FontAttribute.DESCENT);
        if (sz == null || as == null || de == null) {
            return 1.1;
        }
        return getLogicalUnitYFactor(sz.floatValue(), as.floatValue(), de.floatValue());
    }

    /**
     * lh reduces algebraically to sz, so the result is (ascent + descent) / size. For example,
     * ascent 9, descent 3 and size 10 give 12 / 10 = 1.2.
     */
    static double getLogicalUnitYFactor(double sz, double as, double de) {
        double lh = as + de;
        lh = lh - (lh - sz);
        return (as + de) / lh;
    }
    
}
