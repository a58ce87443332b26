/*
 * Carries out mouse requests chosen by an operation code in the first argument. It can answer
 * presence and enable tests, fill a caller-supplied status record, set the pointer shape on the
 * current window, and report the last shape that was set. The status record fields are views over
 * MOUSE_INFO, which is linked to the caller's second argument before the fields are written.
 * lastShapeSet keeps state between calls: only a successful shape change updates it, and
 * GET_MOUSE_SHAPE reads it. Unknown codes, capture, release, help, and calls without a numeric
 * first argument all return MOUSE_INFO.
 */
package com.veltera.lib_n;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.MouseInfo;
import com.veltera.gui.RemoteImage;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types.CobolNum;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.awt.Cursor;
import java.io.IOException;

public class W$MOUSE implements VelteraCall {
	public static final int TEST_MOUSE_PRESENCE = 0;
	public static final int GET_MOUSE_STATUS = 1;
	public static final int GET_MOUSE_SCREEN_STATUS = 2;
	public static final int SET_MOUSE_POSITION = 3;
	public static final int SET_MOUSE_SCREEN_POSITION = 4;
	public static final int SET_MOUSE_SHAPE = 5;
	public static final int SET_DELAYED_MOUSE_SHAPE = 6;
	public static final int GET_MOUSE_SHAPE = 7;
	public static final int CAPTURE_MOUSE = 8;
	public static final int RELEASE_MOUSE = 9;
	public static final int ENABLE_MOUSE = 10;
	public static final int SET_MOUSE_HELP = 19;
	public static final int ARROW_POINTER = 1;
	public static final int BAR_POINTER = 2;
	public static final int CROSS_POINTER = 3;
	public static final int WAIT_POINTER = 4;
	public static final int HELP_POINTER = 5;
	public static final int CUSTOM_POINTER = 9;
	/**
	 * Backing store of 24 bytes, while MOUSE_INFO spans 23 of them. Row and column are 2-byte
	 * binaries at offsets 0 and 2, and the three button flags are one digit each at offsets 4, 5
	 * and 6.
	 */
	private Memory mouseInfoMem = Factory.getNotOptmzdMem(24);
	private PicX MOUSE_INFO = Factory.getVarAlphanum(mouseInfoMem, 0, 23, false, null, null, null, "MOUSE-INFO", false, false);
	private NumericVar MOUSE_ROW = Factory.getVarShortBinary(MOUSE_INFO, 0, 2, false, null, null, null, "MOUSE-ROW", false, 4, 0, false, false, false);
	private NumericVar MOUSE_COL = Factory.getVarShortBinary(MOUSE_INFO, 2, 2, false, null, null, null, "MOUSE-COL", false, 4, 0, false, false, false);
	private NumericVar LBUTTON_STATUS = Factory.getVarDisplayAcu(MOUSE_INFO, 4, 1, false, null, null, null, "LBUTTON-STATUS", false, 1, 0, false, false, false);
	private NumericVar MBUTTON_STATUS = Factory.getVarDisplayAcu(MOUSE_INFO, 5, 1, false, null, null, null, "MBUTTON-STATUS", false, 1, 0, false, false, false);
	private NumericVar RBUTTON_STATUS = Factory.getVarDisplayAcu(MOUSE_INFO, 6, 1, false, null, null, null, "RBUTTON-STATUS", false, 1, 0, false, false, false);
	/**
	 * The four extended fields stay null until a status request with a record of at least 23 bytes
	 * builds them.
	 */
	private NumericVar MOUSE_ROW_EX;
	private NumericVar MOUSE_COL_EX;
	private NumericVar MOUSE_ROW_PIXEL;
	private NumericVar MOUSE_COL_PIXEL;
	/**
	 * Starts as ARROW_POINTER (1), so GET_MOUSE_SHAPE returns 1 before any shape is set.
	 */
	int lastShapeSet = ARROW_POINTER;

	public W$MOUSE() {
	}
        
	public Object call(Object[] argv) {
    	CobolVar[] cv = null;
    	
    	// A null argument array is passed on as null, which fails the guard in call and returns
    	// MOUSE_INFO.
    	if (argv == null) {
    		return call(cv);
    	}
    	
    	cv = new CobolVar[argv.length];
    	for (int i = 0; i < argv.length; ++i) {
    		cv[i] = (CobolVar)argv[i];
    	}
    	
    	return call(cv);
    }

	public CobolVar call(CobolVar[] args) {
        if (args != null && args.length > 0 && args[0] instanceof NumericVar) {
			MouseInfo mInfo;
            
			switch (((NumericVar)args[0]).integer()) {
			case TEST_MOUSE_PRESENCE:
			case ENABLE_MOUSE:
				return Factory.getNumLiteral(1L, 1, 0, false);
			case GET_MOUSE_STATUS:
			case GET_MOUSE_SCREEN_STATUS:
				if (args.length > 1) {
					// The caller's length is read here because it later decides whether the
					// extended fields exist and where they sit.
					int length = args[1].length();
					MOUSE_INFO.link(args[1]);
					mInfo = ScrFactory.getLastMouseStatus();
				
					// If no cached status exists, the current window is refreshed and queried
					// directly. An IOException goes to ScreenUtility and leaves mInfo null.
					if (mInfo == null) {
						DisplayWindow dw = ScrFactory.getGUIEnviroment().getCurrentWindow();
						if (dw != null) {
							try {
								ScrFactory.getGUIEnviroment().refreshWin(dw);
								mInfo = ScreenUtility.getGuiFactory().getMouseStatus(dw.getTheObjectId());
							} catch (IOException e) {
								ScreenUtility.handleIOException(e);
							}
						}
					}
                    
					if (mInfo != null) {
						MOUSE_COL.set(mInfo.getCol());
						MOUSE_ROW.set(mInfo.getRow());
						// A 23-byte record places the extended fields at offsets 7, 11, 15 and 19.
						// A 24-byte record shifts them one byte later, to 8, 12, 16 and 20. The
						// hundredths fields carry 8 digits with 2 decimals. Shorter records get
						// only row, column and buttons.
						if (length >= 23) {
							if (length == 24) {
	                            MOUSE_ROW_EX = Factory.getVarBinary(MOUSE_INFO, 8, 4, false, null, null, null, "MOUSE-ROW-EX", false, 8, 2, false, false, false, false);
								MOUSE_COL_EX = Factory.getVarBinary(MOUSE_INFO, 12, 4, false, null, null, null, "MOUSE-COL-EX", false, 8, 2, false, false, false, false);
								MOUSE_ROW_PIXEL = Factory.getVarBinary(MOUSE_INFO, 16, 4, false, null, null, null, "MOUSE-ROW-PIXEL", false, 8, 0, false, false, false, false);
								MOUSE_COL_PIXEL = Factory.getVarBinary(MOUSE_INFO, 20, 4, false, null, null, null, "MOUSE-COL-PIXEL", false, 8, 0, false, false, false, false);
							} else {
								MOUSE_ROW_EX = Factory.getVarBinary(MOUSE_INFO, 7, 4, false, null, null, null, "MOUSE-ROW-EX", false, 8, 2, false, false, false, false);
								MOUSE_COL_EX = Factory.getVarBinary(MOUSE_INFO, 11, 4, false, null, null, null, "MOUSE-COL-EX", false, 8, 2, false, false, false, false);
								MOUSE_ROW_PIXEL = Factory.getVarBinary(MOUSE_INFO, 15, 4, false, null, null, null, "MOUSE-ROW-PIXEL", false, 8, 0, false, false, false, false);
								MOUSE_COL_PIXEL = Factory.getVarBinary(MOUSE_INFO, 19, 4, false, null, null, null, "MOUSE-COL-PIXEL", false, 8, 0, false, false, false, false);
							}
	                        
	                        MOUSE_ROW_EX.set(CobolNum.noo(mInfo.getRowHundredths(), 2));
							MOUSE_COL_EX.set(CobolNum.noo(mInfo.getColHundredths(), 2));
							MOUSE_ROW_PIXEL.set(mInfo.getRowPx());
							MOUSE_COL_PIXEL.set(mInfo.getColPx());
						}
						LBUTTON_STATUS.set(mInfo.isLeftDown());
						MBUTTON_STATUS.set(mInfo.isMiddleDown());
						RBUTTON_STATUS.set(mInfo.isRightDown());
					} else {
						// With no status available, the whole linked record is initialized.
						MOUSE_INFO.initialize(null, null, false);
					}
				}
	            
				return Factory.getNumLiteral(1L, 1, 0, false);
			case SET_MOUSE_POSITION:
			case SET_MOUSE_SCREEN_POSITION:
				if (args.length > 1) {
					// The caller's record is only copied into MOUSE_INFO, and the call reports 1.
					args[1].moveTo(MOUSE_INFO);
				}
				return Factory.getNumLiteral(1L, 1, 0, false);
			case SET_DELAYED_MOUSE_SHAPE:
			case SET_MOUSE_SHAPE:
				if (args.length > 1) {
					try {
						GuiFactory gf = ScreenUtility.getGuiFactory();
						// Any exception in this block, including one raised while reaching the
						// current window, is caught below, and the call still returns 1.
						int winId = ScrFactory.getGUIEnviroment().getCurrentWindow().getTheObjectId();
						boolean shapeOK = false;
						int shape = ((NumericVar)args[1]).integer();
	                    
						switch (shape) {
						case ARROW_POINTER:
							shapeOK = gf.setCursor(Cursor.DEFAULT_CURSOR, winId, -1, 0, 0);
							break;
						case CUSTOM_POINTER:
							// A custom pointer needs args[2] to be numeric, with an id that is a
							// FileImage whose image is non-null. The hotspot comes from args[3]
							// and args[4], each defaulting to 0. Only a full match breaks out
							// early; every other path reaches the reset to false.
							if (args.length > 2 && args[2] instanceof NumericVar) {
								Object image = ((NumericVar)args[2]).getId();
								if (image instanceof FileImage) {
									RemoteImage ri = ((FileImage)image).getImage();
									if (ri != null) {
										int xhot = (args.length > 3 && args[3] instanceof NumericVar) ? ((NumericVar)args[3]).toint() : 0;
										int yhot = (args.length > 4 && args[4] instanceof NumericVar) ? ((NumericVar)args[4]).toint() : 0;
										shapeOK = gf.setCursor(Cursor.CUSTOM_CURSOR, winId, ri.getTheObjectId(), xhot, yhot);
	                                   
										break;
									}
								}
							}	
							shapeOK = false;
							break;
						case CROSS_POINTER:
							shapeOK = gf.setCursor(Cursor.CROSSHAIR_CURSOR, winId, -1, 0, 0);
	
							break;
						case WAIT_POINTER:
							shapeOK = gf.setCursor(Cursor.WAIT_CURSOR, winId, -1, 0, 0);
	
							break;
						// BAR_POINTER maps to the text cursor and HELP_POINTER to the hand cursor.
						// Codes without a case, such as 6, leave shapeOK false.
						case BAR_POINTER:
							shapeOK = gf.setCursor(Cursor.TEXT_CURSOR, winId, -1, 0, 0);
	
							break;
						case HELP_POINTER:
							shapeOK = gf.setCursor(Cursor.HAND_CURSOR, winId, -1, 0, 0);
						}
						// For example, setting shape 4 successfully makes a later GET_MOUSE_SHAPE
						// return 4, while a failed attempt keeps the previous value.
						if (shapeOK) {
							lastShapeSet = shape;
						}
					} catch (Exception e) {
						// failures while setting the shape are ignored
					}
				}
				return Factory.getNumLiteral(1L, 1, 0, false);
			case GET_MOUSE_SHAPE:
				return Factory.getNumLiteral(lastShapeSet, 1, 0, false);
			// Unknown codes share this branch and return MOUSE_INFO unchanged.
			default:
			case CAPTURE_MOUSE:
			case RELEASE_MOUSE:
			case SET_MOUSE_HELP:
				return MOUSE_INFO;
			}
		}
        return MOUSE_INFO;
    }

    public void finalize() {
    }

    public void perform(int verb, int id) {
    }
}
