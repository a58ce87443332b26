/*
 * Resizes an image held under a numeric user handle through the GUI factory and registers the
 * resized copy under a new handle. Width and height may first be multiplied by a window's cell
 * size. Unit and filter codes outside the accepted range fall back to defaults before the request
 * is sent, and configuration decides whether best quality is used.
 */
package com.veltera.lib;

import com.veltera.gui.RemoteImage;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.BaseGUIWindow;
import com.veltera.rts.Config;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.io.IOException;

/**
 * Scales an image and returns the handle of the new image (0 on failure). Parameters:
 * <ol>
 * <li> image handle
 * <li> new width
 * <li> new height
 * <li> optional window handle; when given, width and height are multiplied by its cell size
 * <li> optional unit
 * <li> optional filter
 * </ol>
 */
public class W$SCALE
implements
	VelteraCall
{
	public Object call(Object[] args) {
		if (args == null) return call((CobolVar[])null);
		CobolVar[] p = new CobolVar[args.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = (CobolVar)args[i];
		}
		return call(p);
	}
	public Object call(CobolVar[] p) {
		int result = 0;
		if (p!=null && p.length > 2)
		{
			Object obj = UserHandles.getId(p[0].toint());
			if (obj instanceof FileImage) {
				FileImage fi = (FileImage)obj;
				RemoteImage image = fi.getImage();
				if (image != null) {
					
					double width = p[1].todouble();
					double height = p[2].todouble();
					int unit = -1, filter = -1;
					
					if (p.length > 3) {
						int wparent = p[3].toint();
						if (wparent != 0) {
							Object id = UserHandles.getId(wparent);
							if (id != null && id instanceof BaseGUIWindow &&
								((BaseGUIWindow) id).getEnv() != null)
							{
								BaseGUIWindow currWin = (BaseGUIWindow) id;
								// The window's environment is refreshed before its cell size is
								// read. For example, width 10 with a cell width of 8 becomes 80.
								currWin.getEnv().refreshCurrent();
								width *= currWin.getCellWidth();
								height *= currWin.getCellHeight();
							}
						}
					}
					if (p.length > 4) {
						unit = p[4].toint();
					}
					if (p.length > 5) {
						filter = p[5].toint();
					}
					// Unit codes 0 to 4 pass unchanged. Any other code, including the -1 used when
					// the argument is absent, becomes U_PIXEL.
					switch(unit) {
					case U_PIXEL:
					case U_CELL:
					case 2:
					case 3:
					case 4:
						break;
					default:
						unit = U_PIXEL;
					}
					// Filters 1 to 9 pass unchanged. Any other code, including the -1 left when
					// the argument is absent, becomes 7.
					switch(filter) {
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
						filter = 7;
					}
					// Read on every call from the veltera.bitmap_scale.best_quality setting, with
					// a default of false.
					boolean bestQuality = Config.b("veltera.bitmap_scale.best_quality", false);
					RemoteImage rimg;
					try {
						rimg = ScreenUtility.getGuiFactory().
							scale(image.getTheObjectId(), width, height, unit, filter, bestQuality);
						// A null image from the factory or an IOException leaves the result at 0.
						if( rimg != null ) result = UserHandles.ssetId(new FileImage(rimg));
					} catch (IOException e) {
					}
				}
			}
		}
		return NumericVar.literal(result, false);
	}
	public void finalize() {}
	public void perform(int p1, int p2) {}
	
	public static final int U_PIXEL = 0;
	public static final int U_CELL =  1;

}
