/*
 * Abstract base for the print font intrinsics. It remembers the current spool printer and a factor
 * for turning points into the printer's logical units. It also lays out a 56-byte LOGICALFONT
 * record as typed field views and turns font metrics into a correction factor for the size.
 * Subclasses call initPrinter before they read luyFact, and call initializeGroup once before
 * linking LOGICALFONT to a caller's record. They fill attrs while parsing parameters.
 */
package com.veltera.lib_n;

import com.veltera.gui.FontAttribute;
import com.veltera.rts.Memory;
import com.veltera.rts.print.LocalSpoolPrinter;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.IOException;
import java.util.Hashtable;

public abstract class P$BaseFont extends P$Base {
	// Pitch values
	protected final static int LF_PITCHDEFAULT=0;
	/**
	 * Pitch codes compared against LF-PITCHVALUE. SETFONT maps FIXED and VARIABLE to a family and
	 * does nothing for the default 0.
	 */
	protected final static int LF_PITCHFIXED=1;
	protected final static int LF_PITCHVARIABLE=2;

	/**
	 * Each view below sits at a fixed byte offset inside this parent, so it reads the caller's
	 * bytes only after LOGICALFONT has been linked to a record.
	 */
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

	/**
	 * The printer for which luyFact was last computed; initPrinter checks it by reference to
	 * notice that a different printer has become current.
	 */
	protected SpoolPrinterInterface thePrinter;
	/**
	 * Font attribute table rebuilt on each call by a subclass; it is later merged over the
	 * printer's default metrics.
	 */
	protected Hashtable attrs;
	/** 
	 * Logical Unit Y factor: vertical logical units of the current
	 * printer per point (vertical resolution / 72).
	 */
	protected double luyFact;
	/**
	 * Set by a subclass when the requested height is negative (given in characters); the metric
	 * size correction is then skipped.
	 */
	protected boolean heightInChars;

	/**
	 * Inizializza gli oggetti per la stampante corrente
	 * @throws IOException
	 * @return true se la stampate è cambiata
	 */
	protected boolean initPrinter() throws IOException {
		LocalSpoolPrinter currentSpoolPrinter = SpoolPrinterList.get().getCurrentSpoolPrinter();
		boolean res = false;
		
		// This is a reference comparison, so the factor is recomputed only when another printer
		// object becomes current; repeated calls on the same printer keep luyFact and return
		// false.
		if (currentSpoolPrinter != thePrinter) {
			// Example: a printer reporting 600 vertical units per inch gives luyFact = 600 / 72 ≈
			// 8.33, so a height of 100 logical units becomes 12 points.
			thePrinter = currentSpoolPrinter;
			
			// Compute the factor (capability 5: vertical logical units per inch)
			luyFact = thePrinter.getCurrPrinterCapabilities()[5]/72.;
			res=true;
		}
		return res;
	}
	
	protected void initializeGroup() {
			// The offsets and lengths fill the record without gaps: 2-byte numeric and 1-byte flag
			// fields up to offset 25, then a 31-byte face name ending at byte 56. This matches the
			// 56-byte check in SETFONT.
			LOGICALFONT=Factory.getVarAlphanum((Memory)null,0,56,false,null,null,null,"LOGICALFONT",true,false);
			LF_HEIGHT=Factory.getVarShort(LOGICALFONT,0,2,false,null,null,null,"LF-HEIGHT",true,5,0,true,false,false);
			LF_WIDTH=Factory.getVarBinary(LOGICALFONT,2,2,false,null,null,null,"LF-WIDTH",true,5,0,false,false,false,true);
			LF_ESCAPEMENT=Factory.getVarBinary(LOGICALFONT,4,2,false,null,null,null,"LF-ESCAPEMENT",true,5,0,false,false,false,true);
			LF_ORIENTATION=Factory.getVarBinary(LOGICALFONT,6,2,false,null,null,null,"LF-ORIENTATION",true,5,0,false,false,false,true);
			LF_WEIGHTVALUE=Factory.getVarBinary(LOGICALFONT,8,2,false,null,null,null,"LF-WEIGHTVALUE",true,3,0,false,false,false,true);
			LF_ITALICVALUE=Factory.getVarAlphanum(LOGICALFONT,10,1,false,null,null,null,"LF-ITALICVALUE",true,false);
			LF_UNDERLINEVALUE=Factory.getVarAlphanum(LOGICALFONT,11,1,false,null,null,null,"LF-UNDERLINEVALUE",true,false);
			LF_STRIKEOUTVALUE=Factory.getVarAlphanum(LOGICALFONT,12,1,false,null,null,null,"LF-STRIKEOUTVALUE",true,false);
			LF_CHARSETVALUE=Factory.getVarBinary(LOGICALFONT,13,2,false,null,null,null,"LF-CHARSETVALUE",true,3,0,false,false,false,true);
			LF_OUTPRECISVALUE=Factory.getVarBinary(LOGICALFONT,15,2,false,null,null,null,"LF-OUTPRECISVALUE",true,1,0,false,false,false,true);
			LF_CLIPPRECISVALUE=Factory.getVarBinary(LOGICALFONT,17,2,false,null,null,null,"LF-CLIPPRECISVALUE",true,3,0,false,false,false,true);
			LF_QUALITYVALUE=Factory.getVarBinary(LOGICALFONT,19,2,false,null,null,null,"LF-QUALITYVALUE",true,1,0,false,false,false,true);
			LF_PITCHVALUE=Factory.getVarBinary(LOGICALFONT,21,2,false,null,null,null,"LF-PITCHVALUE",true,1,0,false,false,false,true);
			LF_FAMILYVALUE=Factory.getVarBinary(LOGICALFONT,23,2,false,null,null,null,"LF-FAMILYVALUE",true,1,0,false,false,false,true);
			LF_FACENAME=Factory.getVarAlphanum(LOGICALFONT,25,31,false,null,null,null,"LF-FACENAME",true,false);
	}

	/**
	 * With no printer, attrs itself is read as the metrics; otherwise the printer is asked for the
	 * metrics of attrs. If SIZE, ASCENT or DESCENT is missing, the fixed factor 1.1 is returned.
	 */
	static double getLogicalUnitYFactor(SpoolPrinterInterface thePrinter, Hashtable attrs) throws IOException {
		Hashtable res = thePrinter == null ? attrs : thePrinter.getFontMetrics(attrs);
		Float sz  = (Float)res.get(FontAttribute.SIZE);
		Float asc = (Float)res.get(FontAttribute.ASCENT);
		Float des = (Float)res.get(FontAttribute.DESCENT);
		if (sz == null || asc == null || des == null) {
			return 1.1;
		}
		return getLogicalUnitYFactor(sz.floatValue(), asc.floatValue(), des.floatValue());
	}

	/**
	 * fs equals the default line space, so the adjusted line space reduces to sz and the result is
	 * (asc + des) / sz. For example, sz 10, asc 9 and des 3 give 12 / 10 = 1.2.
	 */
	static double getLogicalUnitYFactor(double sz, double asc, double des) {
		double defaultlinespace = asc + des;
		double fs = defaultlinespace;
		double adjustedlinespace = defaultlinespace - (fs - sz);
		return defaultlinespace / adjustedlinespace;
	}
}
