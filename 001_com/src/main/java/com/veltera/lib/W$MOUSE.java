/*
 * Serves a mouse call whose first argument is an action code. Status actions link MOUSE_INFO onto
 * the caller's record and fill in the position, the extended position and the button flags from
 * the last known mouse status, or from the current window. Shape actions map shape codes to cursor
 * ids and remember the last shape that succeeded. Other actions only return 1 or MOUSE_INFO.
 */
package com.veltera.lib;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.MouseInfo;
import com.veltera.gui.RemoteImage;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolNum;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.IOException;

public class W$MOUSE implements VelteraCall {

	/**
	 * These are the action codes read from the first argument.
	 */
	public final static int TEST_MOUSE_PRESENCE = 0;
	public final static int GET_MOUSE_STATUS = 1;
	public final static int GET_MOUSE_SCREEN_STATUS = 2;
	public final static int SET_MOUSE_POSITION = 3;
	public final static int SET_MOUSE_SCREEN_POSITION = 4;
	public final static int SET_MOUSE_SHAPE = 5;
	public final static int SET_DELAYED_MOUSE_SHAPE = 6;
	public final static int GET_MOUSE_SHAPE = 7;
	public final static int CAPTURE_MOUSE = 8;
	public final static int RELEASE_MOUSE = 9;
	public final static int ENABLE_MOUSE = 10;
	public final static int SET_MOUSE_HELP = 19;

	/**
	 * These are the shape codes. Each one is mapped to a different cursor id in SET_MOUSE_SHAPE.
	 */
	public final static int ARROW_POINTER = 1;
	public final static int BAR_POINTER = 2;
	public final static int CROSS_POINTER = 3;
	public final static int WAIT_POINTER = 4;
	public final static int HELP_POINTER = 5;
	public final static int CUSTOM_POINTER = 9;




    private byte[] MOUSE_INFO_BYTES = Factory.getMem(24);
	private PicX MOUSE_INFO = Factory.getVarAlphanum(MOUSE_INFO_BYTES,0,23,false,null,null,
														 null,"MOUSE-INFO",false,false);

	/**
	 * Row and column are two-byte binaries at offsets 0 and 2. The three button flags are
	 * one-digit fields at offsets 4, 5 and 6.
	 */
	private NumericVar MOUSE_ROW = Factory.getVarShortBinary(this.MOUSE_INFO,0,2,false,null,null,
															   null,"MOUSE-ROW",false,4,0,false,false,
															   false);

	private NumericVar MOUSE_COL = Factory.getVarShortBinary(this.MOUSE_INFO,2,2,false,null,null,
															   null,"MOUSE-COL",false,4,0,false,false,
															   false);

	private NumericVar LBUTTON_STATUS = Factory.getVarDisplayAcu(this.MOUSE_INFO,4,1,false,null,null,
																	null,"LBUTTON-STATUS",false,1,0,false,
																	false,false);

	private NumericVar MBUTTON_STATUS = Factory.getVarDisplayAcu(this.MOUSE_INFO,5,1,false,null,null,
																	null,"MBUTTON-STATUS",false,1,0,false,
																	false,false);

	private NumericVar RBUTTON_STATUS = Factory.getVarDisplayAcu(this.MOUSE_INFO,6,1,false,null,null,
																	null,"RBUTTON-STATUS",false,1,0,false,
																	false,false);


	/**
	 * The extended fields are created anew on each status call, because their offsets depend on
	 * the caller's record length.
	 */
	private NumericVar MOUSE_ROW_EX;

	private NumericVar MOUSE_COL_EX;

	private NumericVar MOUSE_ROW_PIXEL;

	private NumericVar MOUSE_COL_PIXEL;

	/**
	 * This changes only when setCursor reports success, so GET_MOUSE_SHAPE returns the last shape
	 * that was actually applied.
	 */
	int lastShapeSet;

	public W$MOUSE() {
		lastShapeSet = ARROW_POINTER;
	}



    public Object call(Object a[]) {

        // A null array is passed on as null, and the inner call answers it with MOUSE_INFO.
        if (a == null) {
            return call((CobolVar[])null);
        } else {

            CobolVar[] vars = new CobolVar[a.length];
            for (int i=0; i<a.length; i++) {
                vars[i] = (CobolVar)a[i];
            }

            return call(vars);
        }
    }

	public CobolVar call(CobolVar[] params)
	{
		// With no numeric action code, no action is taken.
		if (params == null || params.length <= 0 || !(params[0] instanceof NumericVar)) {
            return this.MOUSE_INFO;
		}

		int action = ((NumericVar)params[0]).integer();
		
		switch (action) {
		
		case TEST_MOUSE_PRESENCE:
			// a mouse is always reported as present
			return Factory.getNumLiteral(1L,1,0,false);

		case GET_MOUSE_STATUS:
		case GET_MOUSE_SCREEN_STATUS:
			if (params.length > 1) {
				// The length is read from the caller's record before linking. The set calls below
				// then write straight into that record.
				int mouse_info_len = params[1].length();
				this.MOUSE_INFO.link(params[1]);

				// If no status is cached, the current window is refreshed and asked for its mouse
				// status. An IOException leaves the status null.
				MouseInfo status = ScrFactory.getLastMouseStatus();
				if (status == null) {
				    CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
				    DisplayWindow dw = env.getCurrentWindow();
				    if (dw != null) {
					    try {
							env.refreshWin(dw);
							status = ScreenUtility.getGuiFactory().getMouseStatus(dw.getTheObjectId());
						} catch (IOException e) {
							ScreenUtility.handleIOException(e);
						}
				    }
				}
				if (status != null) {
					// MOUSE_ROW corrisponde alla posizione nella screen
					this.MOUSE_COL.set(status.getCol());
					this.MOUSE_ROW.set(status.getRow());
					// Records shorter than 23 bytes get only position and buttons. A 24-byte
					// record puts the extended fields at 8, 12, 16 and 20, after one spare byte.
					// Any other length from 23 up packs them from offset 7.
					if (mouse_info_len >= 23) {
						if (mouse_info_len == 24) {
							this.MOUSE_ROW_EX = Factory.getVarBinary(this.MOUSE_INFO,8,4,false,null,null,null,"MOUSE-ROW-EX",false,8,2,false,false,false,false);
							this.MOUSE_COL_EX = Factory.getVarBinary(this.MOUSE_INFO,12,4,false,null,null,null,"MOUSE-COL-EX",false,8,2,false,false,false,false);
							this.MOUSE_ROW_PIXEL = Factory.getVarBinary(this.MOUSE_INFO,16,4,false,null,null,null,"MOUSE-ROW-PIXEL",false,8,0,false,false,false,false);
							this.MOUSE_COL_PIXEL = Factory.getVarBinary(this.MOUSE_INFO,20,4,false,null,null,null,"MOUSE-COL-PIXEL",false,8,0,false,false,false,false);
						} else {
							this.MOUSE_ROW_EX = Factory.getVarBinary(this.MOUSE_INFO,7,4,false,null,null,null,"MOUSE-ROW-EX",false,8,2,false,false,false,false);
							this.MOUSE_COL_EX = Factory.getVarBinary(this.MOUSE_INFO,11,4,false,null,null,null,"MOUSE-COL-EX",false,8,2,false,false,false,false);
							this.MOUSE_ROW_PIXEL = Factory.getVarBinary(this.MOUSE_INFO,15,4,false,null,null,null,"MOUSE-ROW-PIXEL",false,8,0,false,false,false,false);
							this.MOUSE_COL_PIXEL = Factory.getVarBinary(this.MOUSE_INFO,19,4,false,null,null,null,"MOUSE-COL-PIXEL",false,8,0,false,false,false,false);
						}
						// The hundredths values pass through CobolNum.noo with 2, matching the two
						// decimals of the EX fields.
						this.MOUSE_ROW_EX.set(CobolNum.noo(status.getRowHundredths(),2));
						this.MOUSE_COL_EX.set(CobolNum.noo(status.getColHundredths(),2));
						this.MOUSE_ROW_PIXEL.set(status.getRowPx());
						this.MOUSE_COL_PIXEL.set(status.getColPx());
					}
					this.LBUTTON_STATUS.set(status.isLeftDown());
					this.MBUTTON_STATUS.set(status.isMiddleDown());
					this.RBUTTON_STATUS.set(status.isRightDown());
				} else {
					// no mouse info available
					this.MOUSE_INFO.initialize(null,null,false);
				}
			}
			// The status actions report 1 whether or not any status was written.
			return Factory.getNumLiteral(1L,1,0,false);

		case SET_MOUSE_POSITION:
		case SET_MOUSE_SCREEN_POSITION:
			// The caller's row and column record is only copied into MOUSE_INFO; no pointer is
			// moved here.
			if (params.length > 1) {
				// row + col
				params[1].moveTo(this.MOUSE_INFO);
			}
			return Factory.getNumLiteral(1L,1,0,false);

		case SET_MOUSE_SHAPE:
		case SET_DELAYED_MOUSE_SHAPE:
			// Any exception, such as a missing current window, is swallowed, and the call still
			// returns 1.
			try {
	    		if (params.length > 1) {
					GuiFactory factory = ScreenUtility.getGuiFactory();
					int objectId = ScrFactory.getGUIEnviroment().getCurrentWindow().getTheObjectId();
					int shape = ((NumericVar)params[1]).integer();
					boolean ret;
	    			// The shape codes map to cursor ids as follows: arrow 0, bar 2, cross 1, wait
	    			// 3 and help 12. The -1 third argument passes no image.
	    			switch (shape) {
	    			case ARROW_POINTER:
						ret = factory.setCursor(0,objectId,-1,0,0);
	    				break;
	    			case BAR_POINTER:
						ret = factory.setCursor(2,objectId,-1,0,0);
	    				break;
	    			case CROSS_POINTER:
						ret = factory.setCursor(1,objectId,-1,0,0);
	    				break;
	    			case WAIT_POINTER:
						ret = factory.setCursor(3,objectId,-1,0,0);
	    				break;
	    			case HELP_POINTER:
						ret = factory.setCursor(12,objectId,-1,0,0);
	    				break;
					// A custom pointer needs a third numeric argument whose id is a FileImage with
					// a loaded image. The hotspot comes from the fourth and fifth arguments and
					// defaults to 0,0. The leading -1 selects the image cursor.
					case CUSTOM_POINTER:
		    			if (params.length > 2 && (params[2] instanceof NumericVar)) {
		    				Object id = ((NumericVar)params[2]).getId();
		    				if (id instanceof FileImage) {
		    					RemoteImage image = ((FileImage)id).getImage();
		    					if (image != null) {
				    				int centerX = 0;
					    			if (params.length > 3 && (params[3] instanceof NumericVar)) {
					    				centerX = ((NumericVar)params[3]).toint();
					    			}
		    				    	int centerY = 0;
		    				    	if (params.length > 4 && (params[4] instanceof NumericVar)) {
		    				    		centerY = ((NumericVar)params[4]).toint();
		    				    	}
									ret = factory.setCursor(-1,objectId,
											image.getTheObjectId(),centerX,centerY);
		    					} else {
		    						ret = false;
		    					}
		    				} else {
		    					ret = false;
		    				}
		    			} else {
		    				ret = false;
		    			}
	    				break;
	    			default:
	    				ret = false;
	    			}
	    			if (ret) {
	    				this.lastShapeSet = shape;
	    			}
	    		}
			} catch (Exception e) {}
    		return Factory.getNumLiteral(1L,1,0,false);

		case GET_MOUSE_SHAPE:
			// The result is ARROW_POINTER until a shape succeeds.
			return Factory.getNumLiteral(this.lastShapeSet,1,0,false);

		// Capture, release and help take no action and hand back MOUSE_INFO.
		case CAPTURE_MOUSE:
			return this.MOUSE_INFO;

		case RELEASE_MOUSE:
			return this.MOUSE_INFO;

		case ENABLE_MOUSE:
			return Factory.getNumLiteral(1L,1,0,false);

		case SET_MOUSE_HELP:
			return this.MOUSE_INFO;						

		}

		// Unknown action codes fall through to MOUSE_INFO as well.
		return this.MOUSE_INFO;
	}
	

    public void perform (int functionId, int status) {
    }

    public void finalize () {
    }
}
