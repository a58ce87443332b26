/*
 * Captures a screen image through the GUI factory and registers it as a new user handle, returning
 * that handle number, or 0 when no image results. A positive handle number in the first argument
 * selects a window; the window is refreshed before capture and its object id is passed on,
 * otherwise the id stays 0. The second and third arguments are caption and title: a non-blank
 * caption needs a non-blank title, or the call returns 0 at once.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;

public class W$CAPTURE implements VelteraCall {
	@Override
	public Object call(Object[] args) {
		String caption = null;
		String title = null;
		int theObjectId = 0;
		Object obj = null;
		if (args != null && args.length > 0) {
			if (args[0] instanceof CobolVar) {
				int idx = ((CobolVar) args[0]).toint();
				// Zero or negative handle numbers skip the lookup, so the capture gets object id
				// 0.
				if (idx > 0) {
					obj = UserHandles.getId(idx);
					if (obj != null && obj instanceof DisplayWindow) {
						theObjectId = ((DisplayWindow) obj).getTheObjectId();
					}
				}
			}
			int cpptionLength = 0;
			if (args.length > 1) {
				String temp = args[1].toString().trim();
				caption = temp;
				cpptionLength = temp.length();
				// A blank caption is kept as an empty string, and the title stays null.
				if (cpptionLength > 0) {
					if (args.length > 2) {
						temp = args[2].toString().trim();
						cpptionLength = temp.length();
						if (cpptionLength > 0) {
							caption = args[1].toString().trim();
							title = args[2].toString().trim();
						} else {
							return Factory.getNumLiteral(0L, 1, 0, false);
						}
					} else {
						return Factory.getNumLiteral(0L, 1, 0, false);
					}
				}
			}
		}
		byte[] tempImg = null; 
		try {
			if (obj != null && obj instanceof DisplayWindow) {
				ScrFactory.getGUIEnviroment().refreshWin((DisplayWindow) obj);
			}
			// Any exception from the refresh or the capture is swallowed, leaving tempImg null so
			// the call returns 0.
			tempImg = ScreenUtility.getGuiFactory().videoCapture(theObjectId, caption, title);			
		} catch (Exception e) {
			//Do nothing
		}
		int ret = 0;

		if (tempImg != null) {
			FileImage img = new FileImage(tempImg);
			// Bytes that give FileImage no image are not registered, and the result stays 0.
			if (img.getImage() != null) {
				ret = UserHandles.ssetId(img);				
			}				
		}
		return Factory.getNumLiteral(ret, 10, 0, false);
	}

	@Override
	public void finalize() {
		//Do nothing
	}

	@Override
	public void perform(int id, int isStop) {
		//Do nothing
	}
}
