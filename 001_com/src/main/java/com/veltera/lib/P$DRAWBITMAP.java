/*
 * Loads a bitmap named by the first argument through W$BITMAP and prints it on the current spool
 * printer at the X, Y position given by the second and third arguments. It then destroys the
 * handle in a finally block. Optional arguments choose the position unit, a size and the size
 * unit. Each unit letter becomes a numeric code, and dot units are scaled to points before
 * printBitmap is called.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.Factory;
import com.veltera.rts.FileImage;
import com.veltera.rts.GuiDef;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;
import com.veltera.types.NumericVar;

import java.io.IOException;

public class P$DRAWBITMAP extends P$Base implements GuiDef {
    /**
     * Action codes passed as the first W$BITMAP argument: 3 for the load call and 2 for the
     * destroy call.
     */
    private static final NumericVar BMLOAD = Factory.getNumLiteral(3L,1,0,false);
    private static final NumericVar BMDESTROY = Factory.getNumLiteral(2L,1,0,false);
    private W$BITMAP bitmap = new W$BITMAP();
    /**
     * Set on each call and read by the finally block, which passes it to the destroy call.
     */
    private NumericVar bmHandle;

	public Object call(Object[] args) {
		if (args == null || args.length <= 2) {
			return INVALID_PARAMETERS;
		}
		bmHandle = (NumericVar)bitmap.call(new Object[] { BMLOAD, args[0] });
		// A handle of zero or less returns ERROR before the try, so the finally block does not
		// destroy it.
		if (bmHandle.toint() <= 0) return ERROR;
			try {
			char mode = (char)0;
			char mapMode = (char)0;
			double X = ((ICobolVar)args[1]).todouble();
			double Y = ((ICobolVar)args[2]).todouble();
			double WIDTH = 0.0D;
			double HEIGHT = 0.0D;
			// The fourth argument must start with 'A' after upper-casing, or INVALID_PARAMETERS is
			// returned. Only then is the fifth read as the position unit. Width and height are
			// read only with seven or more arguments, so exactly six leave them at 0.0. An eighth
			// argument sets the size unit, which otherwise equals the position unit.
			if (args.length > 3) {
				String MODE = args[3].toString().toUpperCase();
				if (MODE.length() == 0 || MODE.charAt(0) != 'A')
					return INVALID_PARAMETERS;
				if (args.length > 4) {
					MODE = args[4].toString().toUpperCase();
					if (MODE.length() <= 0)
						return INVALID_PARAMETERS;
					mode = MODE.charAt(0);
					mapMode = mode;
					if (args.length > 6) {
						WIDTH = ((ICobolVar)args[5]).todouble();
						HEIGHT = ((ICobolVar)args[6]).todouble();
						if (args.length > 7) {
							MODE = args[7].toString().toUpperCase();
							if (MODE.length() <= 0)
								return INVALID_PARAMETERS;
							mapMode = MODE.charAt(0);
						}
					}
				}
			}
			SpoolPrinterInterface p = null;
			p = SpoolPrinterList.get().getCurrentSpoolPrinter();
			// unit codes: 0 = printer default, 1 = custom, 2 = inches, 3 = millimeters, 4 = dots
			int _mode = 0;
			int _mapMode = 0;
			switch (mode) {
			case (char)0:
				_mode = 0;
				break;
			case 'C':
				_mode = 1;
				break;
			case 'D':
				_mode = 4;
				break;
			case 'I':
				_mode = 2;
				break;
			case 'M':
				_mode = 3;
				break;
			default:
				return INVALID_PARAMETERS;
			}
			switch (mapMode) {
			case (char)0:
				_mapMode = 0;
				break;
			case 'C':
				_mapMode = 1;
				break;
			case 'D':
				_mapMode = 4;
				break;
			case 'I':
				_mapMode = 2;
				break;
			case 'M':
				_mapMode = 3;
				break;
			default:
				return INVALID_PARAMETERS;
			}
			// Code 0 is replaced by capabilities entry 6 before the dot check, so a default that
			// resolves to 4 is scaled too. Entries 4 and 5 divide the horizontal and vertical
			// values: X = 300 dots with entry 4 = 600 gives 300 * 72 / 600 = 36.
			if (_mode == 4 || _mode == 0 || _mapMode == 4 || _mapMode == 0) {
				int c[] = p.getCurrPrinterCapabilities();
				if (_mode == 0) {
					_mode = c[6];
				}
				if (_mapMode == 0) {
					_mapMode = c[6];
				}
				// dots are converted to points using the printer resolution
				if (_mode == 4) {
					X = X * (72d) / (((double) c[4]));
					Y = Y * (72d) / (((double) c[5]));
				}
				if (_mapMode == 4) {
					WIDTH = WIDTH * (72d) / (((double) c[4]));
					HEIGHT = HEIGHT * (72d) / (((double) c[5]));
				}
			}
			// Only a FileImage id is printed. Server-side printers get the numeric handle and
			// others get the image's object id. Any other id skips printing but still returns
			// SUCCESS. printBitmap takes Y before X and height before width.
			Object b = bmHandle.getId();
			if (b instanceof FileImage) {
				int img = p.isServerSide()?bmHandle.toint():((FileImage)b).getImage().getTheObjectId();
				p.printBitmap(img, Y, X, _mode, HEIGHT, WIDTH, _mapMode);
			}
			return SUCCESS;
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
		} finally {
			// Runs on every exit from the try, including the early INVALID_PARAMETERS returns, so
			// the loaded bitmap is destroyed each time.
			bitmap.call(new Object[] { BMDESTROY, bmHandle });
		}
		return ERROR;
	}

	public void perform(int statNum, int off) { }
	public void finalize() { }
}
