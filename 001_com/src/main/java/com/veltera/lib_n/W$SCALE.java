/*
 * Scales the image behind a numeric handle to a new width and height and returns a handle for the
 * scaled copy, or 0 on any failure. Optional arguments give a window handle, a unit code and a
 * hints code. The config flag veltera.bitmap_scale.best_quality is passed on to the GUI factory's
 * scale call.
 */
package com.veltera.lib_n;

import com.veltera.gui.RemoteImage;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.BaseGUIWindow;
import com.veltera.rts.Config;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

import java.io.IOException;

public class W$SCALE implements VelteraCall {

	public static final int U_PIXEL = 0;
	public static final int U_CELL = 1;

/**
 * Empty constructor.
 */
	public W$SCALE() {
	}
	
	public Object call(Object[] parms) {
		if (parms == null) { 
			return call((CobolVar[])null); 
		} else { 
			CobolVar p[] = new CobolVar[parms.length];
			for (int i=0; i<parms.length; i++) { 
				p[i] = (CobolVar)parms[i]; 
			}
			return call(p);
		} 
	}
 
	public Object call(CobolVar[] args) {
		int id = 0;
		if (args != null && args.length > 2) {
			Object obj = UserHandles.getId( args[0].toint() );
			if (obj instanceof FileImage) {
				RemoteImage remoteImg = ((FileImage)obj).getImage();
				if (remoteImg != null) {
					double width = args[1].todouble();
					double height = args[2].todouble();
					int windowHandle = 0;
					int units = -1;
					int hints = 7;
					if (args.length > 3) {
						windowHandle = args[3].toint();
						// With a nonzero window handle naming a GUI window, width and height are
						// multiplied by its cell size after its environment is refreshed, e.g. 10
						// times a cell width of 8 gives 80.
						if (windowHandle != 0) {
							obj = UserHandles.getId(windowHandle);
							if (obj != null && obj instanceof BaseGUIWindow) {
								// convert cells to pixels
								if (((BaseGUIWindow)obj).getEnv() != null) {
									((BaseGUIWindow)obj).getEnv().refreshCurrent();
									width *= ((BaseGUIWindow)obj).getCellWidth();
									height *= ((BaseGUIWindow)obj).getCellHeight();
								}
							}
						}
					}
					if (args.length > 4) {
						units = args[4].toint();
					}
					if (args.length > 5) {
						hints = args[5].toint();
					}
					// Unit codes outside 0..4 fall back to 0, including the -1 left when no fifth
					// argument is given.
					switch (units) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
							break;
						default:
							units = 0; // defaults to pixel.
					}
					// Hint codes outside 1..9 fall back to 7, which is also the default when no
					// sixth argument is given.
					switch (hints) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
							break;
						default:
							hints = 7;
					}
					boolean robustScaling = Config.b("veltera.bitmap_scale.best_quality", false);
					try {
						remoteImg = ScreenUtility.getGuiFactory().scale(remoteImg.getTheObjectId(),
								width, height, units, hints, robustScaling);
						if (remoteImg != null) {
							FileImage fi = new FileImage(remoteImg);
							id = UserHandles.ssetId(fi);
						}
					} catch (IOException e) {
					}
				}
			}
		}

		return NumericVar.literal( id, false );
	}
	
	public void finalize() {}

	public void perform(int p1, int p2) {}

}
