/*
 * Reports the size of an image held under a user handle by writing its width and height into the
 * caller's arguments, returning 1 when either is positive and 0 otherwise.
 */
package com.veltera.lib;

import com.veltera.gui.server.BaseGUIWindow;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

public class W$IMAGESIZE implements VelteraCall {

	public void finalize() {}

	public void perform(int numInstr, int row) {}

	public Object call(Object[] p) {
		if (p == null) {
			return call((CobolVar[])null);
		} else {
			// Each element must be a CobolVar, or the cast fails.
			CobolVar[] params = new CobolVar[p.length];
			for (int i = 0; i < p.length; i++) {
				params[i] = (CobolVar)p[i];
			}
			return call(params);
		}
	}
	
	public Object call(CobolVar[] args) {
		boolean res = false;
		if (args != null && args.length > 0) {
			int fileHandle = args[0].toint();
			Object info = UserHandles.getId(fileHandle);
			if (info instanceof FileImage) {
				FileImage image = (FileImage) info;
				double w = (double) image.getWidth();
				double h = (double) image.getHeight();
				switch (args.length) {
				case 1 :
					return NumericVar.literal(0, false);
				default :
					// With four or more arguments the fourth is a window handle. For a window with
					// an environment, pixels become cells: 200 by 48 pixels with 8 by 16 cells
					// gives 25 by 3. Control then falls through to store both values.
					int windowHandle = args[3].toint();
					if (windowHandle != 0) {
						Object info2 = UserHandles.getId(windowHandle);
						if (info2 != null && info2 instanceof BaseGUIWindow) {
							if (((BaseGUIWindow)info2).getEnv() != null) {
								((BaseGUIWindow)info2).getEnv().refreshCurrent();
								w = w / ((BaseGUIWindow)info2).getCellWidth();
								h = h / ((BaseGUIWindow)info2).getCellHeight();
							}	
						}
					}
				case 3:
					args[2].set(h);
			    case 2 :	
					args[1].set( w );
					if (w > 0 || h >0) {
						res = true;
					}
				}
			}
		}
		return NumericVar.literal(res ? 1 : 0 ,false);
	}
}
