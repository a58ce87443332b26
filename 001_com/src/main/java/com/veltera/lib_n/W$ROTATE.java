/*
 * Rotates the image behind a numeric handle by the angle in the second argument and returns a
 * numeric handle for the new image. It returns 0 when the handle is not a FileImage, has no image,
 * the GUI returns nothing or an IOException occurs.
 */
package com.veltera.lib_n;

import com.veltera.gui.RemoteImage;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

import java.io.IOException;

public class W$ROTATE implements VelteraCall {
	
/**
 * Empty constructor.
 */
	public W$ROTATE() {
		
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
 
	public Object call( CobolVar[] args )
	{
		int id = 0;
		if (args != null && args.length > 1) {
			Object obj = UserHandles.getId( args[0].toint() );
			if (obj instanceof FileImage) {
				RemoteImage remoteImg = ((FileImage)obj).getImage();
				if (remoteImg != null) {
					double angle = args[1].todouble();
					try {
						remoteImg = ScreenUtility.getGuiFactory().rotate(remoteImg.getTheObjectId(), angle);
						if (remoteImg != null) {
							FileImage fi = new FileImage(remoteImg);
							// The rotated image is wrapped in a new FileImage and registered in
							// UserHandles, and that new handle is what the caller gets back.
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
