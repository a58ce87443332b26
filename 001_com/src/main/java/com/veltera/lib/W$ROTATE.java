/*
 * Rotates an image held under a numeric user handle by the angle given in the second argument and
 * returns a handle to the new image. It returns 0 when fewer than two arguments are given, when
 * the handle is not an image, or when the GUI factory fails.
 */
package com.veltera.lib;

import com.veltera.gui.RemoteImage;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.io.IOException;

public class W$ROTATE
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
		if (p!=null && p.length > 1)
		{
			Object obj = UserHandles.getId(p[0].toint());
			if (obj instanceof FileImage) {
				FileImage fi = (FileImage)obj;
				RemoteImage image = fi.getImage();
				if (image != null) {
					double angle = p[1].todouble();
					RemoteImage rimg;
					try {
						rimg = ScreenUtility.getGuiFactory().rotate(image.getTheObjectId(), angle);
						// The rotated image is wrapped in a new FileImage and registered under its
						// own handle. An IOException is swallowed and the result stays 0.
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
}
