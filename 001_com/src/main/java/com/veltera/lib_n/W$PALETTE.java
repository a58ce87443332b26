/*
 * Runs palette operations chosen by an opcode in the first parameter, mostly through
 * ServerPalette, and returns RESULT holding either a WPERR status or a count. For most opcodes the
 * second parameter is linked as the 4-byte WPALETTE-DATA record. Its bytes are read as color id or
 * flags, red or user color id, green and blue, and results are written back through the same link.
 * WPALETTE_MAP_COLORS instead links the second and third parameters as lists of 3-byte RGB
 * entries. The constructor's redefines and dynamic setup must exist before call links any data.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.ScrFactory;
import com.veltera.gui.server.ServerPalette;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.awt.Color;

public class W$PALETTE implements VelteraCall {
    /**
     * Opcode values matched by the switch in call.
     */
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
     * Status values stored in RESULT; positive means success and negative means a bad argument or
     * a cancellation.
     */
    public static final int WPERR_SUCCESS = 1;
    public static final int WPERR_UNSUPPORTED = 0;
    public static final int WPERR_BAD_ARG = -1;
    public static final int WPERR_CANCELLED = -2;

    /**
     * Levels reported by WPALETTE_SUPPORTED.
     */
    public static final int WPAL_PALETTE_SUPPORTED = 1;
    public static final int WPAL_FULL_SUPPORT = 2;

    /**
     * RESULT is an 8-byte binary RETURN-CODE that is reused by every call and returned itself, so
     * callers see the latest value.
     */
    private NumericVar RESULT = Factory.getVarBinary(
            Factory.getMem(8), 0, 8, false,
            null, null, null,
            "RETURN-CODE", false, 18, 0, true, false, false);
    /**
     * The record's own 4 bytes are used until call links the caller's data in their place.
     */
    private PicX        WPALETTE_DATA = Factory.getVarAlphanum(
            Factory.getMem(4), 0, 4, false,
            null, null, null,
            "WPALETTE-DATA", false, false);
    /**
     * Byte 0 holds the color id; WPAL_FLAGS overlays the same byte and is read only by
     * WPALETTE_CHOOSE_COLOR.
     */
    private NumericVar  WPAL_COLOR_ID = Factory.getVarCompX(
            WPALETTE_DATA, 0, 1, false,
            null, null, null,
            "WPAL-COLOR-ID", false, 1, 0, false, false, false);
    private NumericVar   WPAL_FLAGS = Factory.getVarCompX(
            WPAL_COLOR_ID, 0, 1, false,
            null, null, null,
            "WPAL-FLAGS", false, 1, 0, false, false, false);
    /**
     * Byte 1 holds red; WPAL_USER_COLOR_ID overlays it and is read only by
     * WPALETTE_SET_USER_COLOR.
     */
    private NumericVar   WPAL_RED = Factory.getVarCompX(
            WPALETTE_DATA, 1, 1, false,
            null, null, null,
            "WPAL-RED", false, 1, 0, false, false, false);
    private NumericVar   WPAL_USER_COLOR_ID = Factory.getVarCompX(
            WPAL_RED, 1, 1, false,
            null, null, null,
            "WPAL-USER-COLOR-ID", false, 1, 0, false, false, false);
    private NumericVar WPAL_GREEN = Factory.getVarCompX(
            WPALETTE_DATA, 2, 1, false,
            null, null, null,
            "WPAL-GREEN", false, 1, 0, false, false, false);
    private NumericVar WPAL_BLUE = Factory.getVarCompX(
            WPALETTE_DATA, 3, 1, false,
            null, null, null,
            "WPAL-BLUE", false, 1, 0, false, false, false);
    /**
     * This has zero length of its own; its storage comes from the second parameter that
     * WPALETTE_MAP_COLORS links.
     */
    private PicX WPALETTE_ORIGINAL_COLORS = Factory.getVarAlphanum(
            Factory.getMem(0), 0, 0, false,
            null, null, null,
            "WPALETTE-ORIGINAL-COLORS", false, false);
    /**
     * A 3-byte entry with red, green and blue at offsets 0, 1 and 2, addressed in call with at(i)
     * starting at 1.
     */
    private PicX WPAL_ORIGINAL_COLOR = Factory.getVarAlphanum(
            WPALETTE_ORIGINAL_COLORS, 0, 3, false,
            null, new int[] { 0 }, new int[] { 0 },
            "WPAL-ORIGINAL-COLOR", false, false);
    private NumericVar WPAL_ORIGINAL_RED = Factory.getVarCompX(
            WPAL_ORIGINAL_COLOR, 0, 1, false,
            null, new int[] { 0 }, new int[] { 0 },
            "WPAL-ORIGINAL-RED", false, 2, 0, false, false, false);
    private NumericVar WPAL_ORIGINAL_GREEN = Factory.getVarCompX(
            WPAL_ORIGINAL_COLOR, 1, 1, false,
            null, new int[] { 0 }, new int[] { 0 },
            "WPAL-ORIGINAL-GREEN", false, 2, 0, false, false, false);
    private NumericVar WPAL_ORIGINAL_BLUE = Factory.getVarCompX(
            WPAL_ORIGINAL_COLOR, 2, 1, false,
            null, new int[] { 0 }, new int[] { 0 },
            "WPAL-ORIGINAL-BLUE", false, 2, 0, false, false, false);
    /**
     * Zero-length counterpart for the replacement colors, linked from the third parameter.
     */
    private PicX WPALETTE_NEW_COLORS = Factory.getVarAlphanum(
            Factory.getMem(0), 0, 0, false,
            null, null, null,
            "WPALETTE-NEW-COLORS", false, false);
    private PicX WPAL_NEW_COLOR = Factory.getVarAlphanum(
            WPALETTE_NEW_COLORS, 0, 3, false,
            null, new int[] { 0 }, new int[] { 0 },
            "WPAL-NEW-COLOR", false, false);
    private NumericVar WPAL_NEW_RED = Factory.getVarCompX(
            WPAL_NEW_COLOR, 0, 1, false,
            null, new int[] { 0 }, new int[] { 0 },
            "WPAL-NEW-RED", false, 2, 0, false, false, false);
    private NumericVar WPAL_NEW_GREEN = Factory.getVarCompX(
            WPAL_NEW_COLOR, 1, 1, false,
            null, new int[] { 0 }, new int[] { 0 },
            "WPAL-NEW-GREEN", false, 2, 0, false, false, false);
    private NumericVar WPAL_NEW_BLUE = Factory.getVarCompX(
            WPAL_NEW_COLOR, 2, 1, false,
            null, new int[] { 0 }, new int[] { 0 },
            "WPAL-NEW-BLUE", false, 2, 0, false, false, false);
    
    /**
     * Marks the overlays as redefining bytes they share and makes the color entries dynamic, so
     * getDynamicCapacity can report how many entries the linked data holds.
     */
    public W$PALETTE() {
        WPAL_FLAGS.setAsRedefines();
        WPAL_USER_COLOR_ID.setAsRedefines();
        
        WPAL_ORIGINAL_RED.setInDynamic(null);
        WPAL_ORIGINAL_GREEN.setInDynamic(null);
        WPAL_ORIGINAL_BLUE.setInDynamic(null);
        WPAL_ORIGINAL_COLOR.setDynamic(null, 0, false, null);
        
        WPAL_NEW_RED.setInDynamic(null);
        WPAL_NEW_GREEN.setInDynamic(null);
        WPAL_NEW_BLUE.setInDynamic(null);
        WPAL_NEW_COLOR.setDynamic(null, 0, false, null);
    }
    
    @Override
    public Object call(Object[] params) {
        if (params == null || params.length <= 0) {
            RESULT.set(WPERR_BAD_ARG);
        } else {
            // The first parameter must be a NumericVar, or the cast throws ClassCastException.
            int opcode = ((NumericVar) params[0]).toint();
            // Map-colors reads its second parameter as a color list, so it must not be linked as
            // the 4-byte record; other opcodes link it whenever it is present, even if they ignore
            // it.
            if (params.length>1 && opcode != WPALETTE_MAP_COLORS) {
                WPALETTE_DATA.link((CobolVar) params[1]);
            }
            switch (opcode) {
            case WPALETTE_SUPPORTED:
                // WD2 mode reports palette support (1); otherwise full support (2).
                RESULT.set(ScreenUtility.isWD2() ? WPAL_PALETTE_SUPPORTED : WPAL_FULL_SUPPORT);
                break;
            case WPALETTE_NUM_COLORS:
                int numColors = 0;
                numColors = ServerPalette.getNumColors();
                // A count of zero or less is reported as cancelled, not returned as a count.
                if (numColors > 0) {
                    RESULT.set(numColors);
                } else {
                	RESULT.set(WPERR_CANCELLED);
                }
                break;
            case WPALETTE_GET_COLOR:
                if (params.length>1) {
                    // Color ids are 1-based, so id 1 reads palette index 0; a null color returns a
                    // bad-argument status and leaves the record unchanged.
                    Color color = ServerPalette.getColor(WPAL_COLOR_ID.toint()-1);
                    if (color != null) {
                        WPAL_RED.set(color.getRed());
                        WPAL_GREEN.set(color.getGreen());
                        WPAL_BLUE.set(color.getBlue());
                        RESULT.set(WPERR_SUCCESS);
                    } else {
                        RESULT.set(WPERR_BAD_ARG);
                    }
                } else {
                    RESULT.set(WPERR_BAD_ARG);
                }
                break;
            case WPALETTE_SET_COLOR:
                if (params.length>1) {
                    // Red, green and blue are taken as they are from bytes 1 to 3, and a false
                    // from setColor becomes a bad-argument status.
                    if (ServerPalette.setColor(WPAL_COLOR_ID.toint()-1, WPAL_RED.toint(), WPAL_GREEN.toint(), WPAL_BLUE.toint())) {
                        RESULT.set(WPERR_SUCCESS);
                    } else {
                        RESULT.set(WPERR_BAD_ARG);
                    }
                } else {
                    RESULT.set(WPERR_BAD_ARG);
                }
                break;
            case WPALETTE_UPDATE: RESULT.set(WPERR_UNSUPPORTED); break;
            case WPALETTE_CHOOSE_COLOR:
                int WPAL_SPARE1, WPAL_SPARE2, WPAL_SPARE3, WPAL_SPARE4;
                WPAL_SPARE1 = WPAL_SPARE2 = WPAL_SPARE3 = WPAL_SPARE4 = 0;
                if (params.length>1) {
                    // All four values are read before the dialog opens; flags come from byte 0,
                    // which is also the color id.
                    int flags = WPAL_FLAGS.toint();
                    int red = WPAL_RED.toint();
                    int green = WPAL_GREEN.toint();
                    int blue = WPAL_BLUE.toint();
                    // The current GUI environment is refreshed before the color dialog is shown.
                    ScrFactory.getGUIEnviroment().refreshCurrent();
                    Color color = ServerPalette.chooseColor(flags, red, green, blue);
                    // With a null choice, the record keeps its input values and the status is
                    // unsupported, not cancelled.
                    if (color != null) {
                        WPAL_RED.set(color.getRed());
                        WPAL_GREEN.set(color.getGreen());
                        WPAL_BLUE.set(color.getBlue());
                        RESULT.set(WPERR_SUCCESS);
                    } else {
                        RESULT.set(WPERR_UNSUPPORTED);
                    }
                } else {
                    RESULT.set(WPERR_BAD_ARG);
                }                
                break;
            case WPALETTE_SET_USER_COLOR:
                if (params.length>1) {
                    // The user color id comes from byte 1, the same byte that WPALETTE_SET_COLOR
                    // reads as red.
                    if (ServerPalette.setUserColor(WPAL_COLOR_ID.toint()-1, WPAL_USER_COLOR_ID.toint())) {
                        RESULT.set(WPERR_SUCCESS);
                    } else {
                        RESULT.set(WPERR_BAD_ARG);
                    }
                } else {
                    RESULT.set(WPERR_BAD_ARG);
                }                
                break;
            case WPALETTE_MAP_COLORS:
                // Exactly three parameters are required: opcode, original colors and new colors.
                if (params.length==3) {
                    WPALETTE_ORIGINAL_COLORS.link((CobolVar) params[1]);
                    WPALETTE_NEW_COLORS.link((CobolVar) params[2]);
                    try {                        
                        // Only as many pairs as the shorter list holds are used; for example, 5
                        // original and 3 new entries give 3 pairs and two arrays of 9 ints.
                        int min = Math.min(WPAL_ORIGINAL_COLOR.getDynamicCapacity(new int[0]), WPAL_NEW_COLOR.getDynamicCapacity(new int[0]));
                        if (min > 0) {
                            int[] originalRGBColors = new int[min * 3];
                            int[] newRGBColors = new int[min * 3];
                            int pos = 0;
                            // Entry i is flattened into positions 3(i-1) to 3(i-1)+2 in red,
                            // green, blue order, and the & 255 keeps each value within one byte.
                            for (int i = 1; i <= min; i++) {
                                originalRGBColors[pos] = WPAL_ORIGINAL_RED.at(i).toint() & 255;
                                newRGBColors[pos++] = WPAL_NEW_RED.at(i).toint() & 255;
                                originalRGBColors[pos] = WPAL_ORIGINAL_GREEN.at(i).toint() & 255;
                                newRGBColors[pos++] = WPAL_NEW_GREEN.at(i).toint() & 255;
                                originalRGBColors[pos] = WPAL_ORIGINAL_BLUE.at(i).toint() & 255;
                                newRGBColors[pos++] = WPAL_NEW_BLUE.at(i).toint() & 255;
                            }
                            if (ServerPalette.setUserRgbColors(originalRGBColors, newRGBColors)) {
                                RESULT.set(WPERR_SUCCESS);
                            } else {
                                RESULT.set(WPERR_UNSUPPORTED);
                            }
                        } else {
                            RESULT.set(WPERR_BAD_ARG);
                        }
                    } catch (VelteraRuntimeException e) {
                        RESULT.set(WPERR_BAD_ARG);
                    }
                } else {
                    RESULT.set(WPERR_BAD_ARG);
                }                
                break;
            case WPALETTE_RESET_COLORS:                    
                // Reset reads no parameter data, although a second parameter would still have been
                // linked above.
                if (ServerPalette.resetUserRgbColors()) {
                    RESULT.set(WPERR_SUCCESS);
                } else {
                    RESULT.set(WPERR_BAD_ARG);
                }                    
                break;
            // An unknown opcode still had its second parameter linked before this point.
            default:
                RESULT.set(WPERR_BAD_ARG);
            }
        }
        return RESULT;
    }

    @Override
    public void perform(int paramNum, int operationNr) {
    }

    @Override
    public void finalize() {
    }

}
