/*
 * Dispatches palette requests chosen by the function code in the first argument and returns a
 * RETURN-CODE holding a WPERR value, a color count or a support level. For most codes the second
 * argument is linked as a four-byte record holding color id or flags, red or user color id, green
 * and blue, so reading or setting those fields works on the caller's own data. Code 8 instead
 * links two color tables and passes paired RGB triples to the palette. Missing arguments and
 * unknown codes yield WPERR_BAD_ARG.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.ScrFactory;
import com.veltera.gui.server.ServerPalette;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.awt.Color;

public class W$PALETTE implements VelteraCall {

	public static final int WPALETTE_SUPPORTED = 1;
	public static final int WPALETTE_NUM_COLORS = 2;
	public static final int WPALETTE_GET_COLOR = 3;
	public static final int WPALETTE_SET_COLOR = 4;
	public static final int WPALETTE_UPDATE = 5;
	public static final int WPALETTE_CHOOSE_COLOR = 6;
	public static final int WPALETTE_SET_USER_COLOR = 7;
	public static final int WPALETTE_MAP_COLORS = 8;
	public static final int WPALETTE_RESET_COLORS = 9;
	
	/**
	 * Result codes: success is positive, and failures are zero or negative.
	 */
	public static final int WPERR_SUCCESS = 1;
	public static final int WPERR_UNSUPPORTED = 0;
	public static final int WPERR_BAD_ARG = -1;
	public static final int WPERR_CANCELLED = -2;
	
	public static final int WPAL_PALETTE_SUPPORTED = 1;
	public static final int WPAL_FULL_SUPPORT = 2;
	
	/**
	 * One object per instance is returned on every path, so each call overwrites the value from
	 * the previous one.
	 */
	private NumericVar RESULT = Factory.getVarBinary(Factory.getMem(8), 0, 8, false, null, null, null, "RETURN-CODE", false, 18, 0, true, false, false);


	/**
	 * Relinked to the caller's second argument on each call; the subfields below overlay its
	 * bytes.
	 */
	private PicX WPALETTE_DATA = Factory.getVarAlphanum(Factory.getMem(4), 0, 4, false, null, null, null, "WPALETTE-DATA", false, false);

	private NumericVar WPAL_COLOR_ID = Factory.getVarCompX(WPALETTE_DATA, 0, 1, false, null, null, null, "WPAL-COLOR-ID", false, 1, 0, false, false, false);
	/**
	 * WPAL-FLAGS shares byte 0 with WPAL-COLOR-ID; choose color reads it as flags, while the other
	 * functions read it as a 1-based color id.
	 */
	private NumericVar WPAL_FLAGS = Factory.getVarCompX(WPAL_COLOR_ID, 0, 1, false, null, null, null, "WPAL-FLAGS", false, 1, 0, false, false, false);
	{
		WPAL_FLAGS.setAsRedefines();
	}
	private NumericVar WPAL_RED = Factory.getVarCompX(WPALETTE_DATA, 1, 1, false, null, null, null, "WPAL-RED", false, 1, 0, false, false, false);
	/**
	 * WPAL-USER-COLOR-ID shares byte 1 with WPAL-RED, and only set user color reads it.
	 */
	private NumericVar WPAL_USER_COLOR_ID = Factory.getVarCompX(WPAL_RED, 1, 1, false, null, null, null, "WPAL-USER-COLOR-ID", false, 1, 0, false, false, false);
	{
		WPAL_USER_COLOR_ID.setAsRedefines();
	}
	private NumericVar WPAL_GREEN = Factory.getVarCompX(WPALETTE_DATA, 2, 1, false, null, null, null, "WPAL-GREEN", false, 1, 0, false, false, false);
	private NumericVar WPAL_BLUE = Factory.getVarCompX(WPALETTE_DATA, 3, 1, false, null, null, null, "WPAL-BLUE", false, 1, 0, false, false, false);
	

	/**
	 * Created with no storage, it gets data only when map colors links it to the caller's table;
	 * each 3-byte entry is one red, green, blue triple.
	 */
	private PicX WPALETTE_ORIGINAL_COLORS = Factory.getVarAlphanum(Factory.getMem(0), 0, 0, false, null, null, null, "WPALETTE-ORIGINAL-COLORS", false, false);

	private PicX WPAL_ORIGINAL_COLOR = Factory.getVarAlphanum(WPALETTE_ORIGINAL_COLORS, 0, 3, false, null, new int[] { 0 },  new int[] { 0 }, "WPAL-ORIGINAL-COLOR", false, false);

	private NumericVar WPAL_ORIGINAL_RED = Factory.getVarCompX(WPAL_ORIGINAL_COLOR, 0, 1, false, null, new int[] { 0 }, new int[] { 0 }, "WPAL-ORIGINAL-RED", false, 2, 0, false, false, false);
	private NumericVar WPAL_ORIGINAL_GREEN = Factory.getVarCompX(WPAL_ORIGINAL_COLOR, 1, 1, false, null, new int[] { 0 }, new int[] { 0 }, "WPAL-ORIGINAL-GREEN", false, 2, 0, false, false, false);
	private NumericVar WPAL_ORIGINAL_BLUE = Factory.getVarCompX(WPAL_ORIGINAL_COLOR, 2, 1, false, null, new int[] { 0 }, new int[] { 0 }, "WPAL-ORIGINAL-BLUE", false, 2, 0, false, false, false);
	
	private PicX WPALETTE_NEW_COLORS = Factory.getVarAlphanum(Factory.getMem(0), 0, 0, false, null, null, null, "WPALETTE-NEW-COLORS", false, false);
	
	private PicX WPAL_NEW_COLOR = Factory.getVarAlphanum(WPALETTE_NEW_COLORS, 0, 3, false, null, new int[] { 0 }, new int[] { 0 }, "WPAL-NEW-COLOR", false, false);
	
	private NumericVar WPAL_NEW_RED = Factory.getVarCompX(WPAL_NEW_COLOR, 0, 1, false, null, new int[] { 0 }, new int[] { 0 }, "WPAL-NEW-RED", false, 2, 0, false, false, false);
	private NumericVar WPAL_NEW_GREEN = Factory.getVarCompX(WPAL_NEW_COLOR, 1, 1, false, null, new int[] { 0 }, new int[] { 0 }, "WPAL-NEW-GREEN", false, 2, 0, false, false, false);
	private NumericVar WPAL_NEW_BLUE = Factory.getVarCompX(WPAL_NEW_COLOR, 2, 1, false, null, new int[] { 0 }, new int[] { 0 }, "WPAL-NEW-BLUE", false, 2, 0, false, false, false);

	{
		// The entries and fields of both tables are set up as dynamic once per instance, before
		// any call links the tables.
		WPAL_ORIGINAL_RED.setInDynamic(null); 
		WPAL_ORIGINAL_GREEN.setInDynamic(null); 
		WPAL_ORIGINAL_BLUE.setInDynamic(null);		
		WPAL_ORIGINAL_COLOR.setDynamic(null, 0, false, null);

		WPAL_NEW_RED.setInDynamic(null); 
		WPAL_NEW_GREEN.setInDynamic(null);
		WPAL_NEW_BLUE.setInDynamic(null);
		WPAL_NEW_COLOR.setDynamic(null, 0, false, null);
	}	
	
	public W$PALETTE() {
	}

	public void finalize() {}

	public void perform(int numInstr, int row) {}

	public Object call(Object[] p) {
		if (p != null && p.length > 0) {
			CobolVar param0 = (CobolVar)p[0];

			int functionId = ((NumericVar)param0).toint();
			// Code 8 is excluded because its second argument is the original-color table, not the
			// four-byte record.
			if (p.length > 1 && functionId != 8) {
				WPALETTE_DATA.link((CobolVar)p[1]);
			}
			
			switch (functionId) {
			case WPALETTE_SUPPORTED :
				RESULT.set(ScreenUtility.isWD2() ? WPAL_PALETTE_SUPPORTED : WPAL_FULL_SUPPORT);
				break;
			case WPALETTE_NUM_COLORS :
				// A count of zero or less is reported as WPERR_CANCELLED.
				int nColors = ServerPalette.getNumColors();
				if (nColors > 0) {
					RESULT.set(nColors);
				} else {
					RESULT.set(WPERR_CANCELLED);
				}
				break;
			case WPALETTE_GET_COLOR :
				if (p.length > 1) {
					// The record holds a 1-based id while palette indexes start at 0, so an id of
					// 5 reads entry 4; a null color gives WPERR_BAD_ARG.
					Color color = ServerPalette.getColor(WPAL_COLOR_ID.toint() - 1);
					if (color != null) {
						WPAL_RED.set(color.getRed());
						WPAL_GREEN.set(color.getGreen());
						WPAL_BLUE.set(color.getBlue());
						RESULT.set(WPERR_SUCCESS);
					} else
						RESULT.set(WPERR_BAD_ARG);
				} else
					RESULT.set(WPERR_BAD_ARG);
				break;
			case WPALETTE_SET_COLOR :
				if (p.length > 1) {
					// Writes the record's RGB bytes into the same 0-based entry; a false result
					// gives WPERR_BAD_ARG.
					if (ServerPalette.setColor(WPAL_COLOR_ID.toint() - 1, WPAL_RED.toint(),WPAL_GREEN.toint(),WPAL_BLUE.toint()))
						RESULT.set(WPERR_SUCCESS);
					else
						RESULT.set(WPERR_BAD_ARG);
				} else
					RESULT.set(WPERR_BAD_ARG);
				break;
			case WPALETTE_UPDATE :
				// Always answers 0, the same value as WPERR_UNSUPPORTED.
				RESULT.set(0);
				break;
			case WPALETTE_CHOOSE_COLOR :
				// wpaletteData <- wpalFlags, wpalRed, wpalGreen, wpalBlue
				if (p.length > 1) {
					int flags = 0;
					int red = 0;
					int green = 0;
					int blue = 0;
					flags = WPAL_FLAGS.toint();
					red = WPAL_RED.toint();
					green = WPAL_GREEN.toint();
					blue = WPAL_BLUE.toint();
					// The GUI environment is refreshed before the chooser opens; a returned color
					// overwrites the record's RGB bytes, and null gives WPERR_UNSUPPORTED.
					ScrFactory.getGUIEnviroment().refreshCurrent();
					Color color = ServerPalette.chooseColor(flags, red, green,blue);
					if (color != null) {
						WPAL_RED.set(color.getRed());
						WPAL_GREEN.set(color.getGreen());
						WPAL_BLUE.set(color.getBlue());
						RESULT.set(WPERR_SUCCESS);
					} else
						RESULT.set(WPERR_UNSUPPORTED);
				} else
					RESULT.set(WPERR_BAD_ARG);
				break;
			case WPALETTE_SET_USER_COLOR :
				if (p.length > 1) {
					// Maps the 0-based palette entry to the user color id held in byte 1.
					if (ServerPalette.setUserColor(WPAL_COLOR_ID.toint() - 1, WPAL_USER_COLOR_ID.toint()))
						RESULT.set(WPERR_SUCCESS);
					else
						RESULT.set(WPERR_BAD_ARG);
				} else
					RESULT.set(WPERR_BAD_ARG);
				break;
			case WPALETTE_MAP_COLORS :
				// ogni occurs contiene
				//group
				//wpal-original-color pic x
				//02 wpal-original-red pic 99 comp-x
				//02 wpal-original-green comp-x pic 99
				//02 wpal-original-blue pic 99 comp-x
				//end-group.
				if ((p.length == 3)) {
					// Both tables are linked here because the record link was skipped for this
					// code; exactly three arguments are required.
					WPALETTE_ORIGINAL_COLORS.link((CobolVar)p[1]);
					WPALETTE_NEW_COLORS.link((CobolVar)p[2]);						
					try {
						int wpalOriginalColor0 = WPAL_ORIGINAL_COLOR.getDynamicCapacity(new int[] {});
						int wpalNewColor0 = WPAL_NEW_COLOR.getDynamicCapacity(new int[] {});
						// Only as many pairs as the shorter table holds are sent: 4 original
						// entries and 3 new ones give dim 3 and two arrays of 9 values. An empty
						// table gives WPERR_BAD_ARG.
						int dim = Math.min(wpalOriginalColor0, wpalNewColor0);
						if (dim > 0) {
		
							int[] original = new int[3 * dim];
							int[] converted = new int[3 * dim];
							int x = 0;
							// Entries are 1-based; each pass puts red, green and blue, masked to
							// 0..255, at the same positions in both arrays.
							for (int i = 1; i <= dim; i++) {
								original[x] =  WPAL_ORIGINAL_RED.at(i).toint() & 0xFF;
								converted[x++] = WPAL_NEW_RED.at(i).toint() & 0xFF;
	
								original[x] =  WPAL_ORIGINAL_GREEN.at(i).toint() & 0xFF;
								converted[x++] = WPAL_NEW_GREEN.at(i).toint() & 0xFF;
								
								original[x] =  WPAL_ORIGINAL_BLUE.at(i).toint() & 0xFF ;
								converted[x++] = WPAL_NEW_BLUE.at(i).toint() & 0xFF;
							}
							// A false result from the palette maps to WPERR_UNSUPPORTED rather
							// than WPERR_BAD_ARG.
							if (ServerPalette.setUserRgbColors(original, converted)) {
								RESULT.set(WPERR_SUCCESS);
							} else {
								RESULT.set(WPERR_UNSUPPORTED);
							}
						} else {
							RESULT.set(WPERR_BAD_ARG);
						}					
					} catch (VelteraRuntimeException e) {
						// Runtime errors while reading the tables are reported as WPERR_BAD_ARG.
						RESULT.set(WPERR_BAD_ARG);
					}
				} else {
					RESULT.set(WPERR_BAD_ARG);
				}
				break;
			case WPALETTE_RESET_COLORS :
				if (ServerPalette.resetUserRgbColors())
					RESULT.set(WPERR_SUCCESS);
				else
					RESULT.set(WPERR_BAD_ARG);
				break;
			default:
				RESULT.set(WPERR_BAD_ARG);
			}
		} else {
			// A null or empty argument array gives WPERR_BAD_ARG without touching the record.
			RESULT.set(WPERR_BAD_ARG);
		}
		return RESULT;
	}

}
