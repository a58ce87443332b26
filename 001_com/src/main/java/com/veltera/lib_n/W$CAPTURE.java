/*
 * Captures a screen image through the GUI factory and returns a numeric handle to it, with 0 on
 * rejection or failure. A positive first handle that resolves to a DisplayWindow selects that
 * window's object id and is refreshed first; otherwise id 0 is passed. A non-empty file name also
 * needs a non-empty format in the third argument. Exceptions during refresh or capture are
 * swallowed, leaving the handle at 0.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

public class W$CAPTURE implements VelteraCall {

	@Override
	public Object call(Object[] params) {
		byte[] image = null;
		Object o = null;
		String format = null;
		String file = null;
		int hwnd = 0;
		if (params != null && params.length > 0) {
			int hWindow;
			if (params[0] instanceof CobolVar) {
				hWindow = ((CobolVar) params[0]).toint();
				if (hWindow > 0) {
					o = UserHandles.getId(hWindow);
					if (o != null && o instanceof DisplayWindow) {
						hwnd = ((DisplayWindow) o).getTheObjectId();
					}
				}
			}
			if (params.length > 1) {
				file = params[1].toString().trim();
				// a file name without a format is rejected
				if (file.length() > 0
 && (params.length <= 2 || (format = params[2].toString().trim()).length() <= 0)) {
					return Factory.getNumLiteral(0L, 1, 0, false);
				}
			}
		}
		try {
			if (o != null && o instanceof DisplayWindow) {
				ScrFactory.getGUIEnviroment().refreshWin((DisplayWindow) o);
			}
			image = ScreenUtility.getGuiFactory().videoCapture(hwnd,
					file, format);
		} catch (Exception e) {
		}
		int handle = 0;
		if (image != null) {
			FileImage fi = new FileImage(image);
			// A handle is registered only when FileImage yields an image from the captured bytes.
			if (fi.getImage() != null) {
				handle = UserHandles.ssetId(fi);
			}
		}
		return Factory.getNumLiteral(handle, 10, 0, false);
	}

	@Override
	public void finalize() {
	}

	@Override
	public void perform(int arg0, int arg1) {
	}

}
