/*
 * Reports the size of an image stored under a user handle. args[0] is the handle, args[1] receives
 * the width and args[2] the height. A fourth argument names a window whose cell size turns the
 * pixel values into cells. The result is 1 when either dimension is positive, and 0 when the
 * handle is not a FileImage or only one argument is given.
 */
package com.veltera.lib_n;

import com.veltera.gui.server.BaseGUIWindow;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

public class W$IMAGESIZE implements VelteraCall {

    public W$IMAGESIZE() {
	}
    
	@Override
	public Object call(Object[] args) {
		// Each element must be a CobolVar, or the cast throws ClassCastException.
		if (args == null)
			return call((CobolVar[]) null);
		CobolVar[] vars = new CobolVar[args.length];
		for(int i = 0; i < args.length; i++)
			vars[i] = (CobolVar)args[i];
		return call(vars);
	}

    public Object call(CobolVar[] args) {
        int ret = 0;
        if (args != null && args.length > 0) {
            int n = args[0].toint();
            Object o = UserHandles.getId(n);
            if (o instanceof FileImage) {
                FileImage fileImage = (FileImage) o;
                double width = fileImage.getWidth();
                double height = fileImage.getHeight();
                // The argument count selects the outputs: one argument returns 0 with nothing set,
                // two set only the width, three also set the height, and four or more may convert
                // to cells first.
                switch (args.length) {
                    case 1:
                        return NumericVar.literal(ret, false);
                    case 2:
                        break;
                    case 3:
                        args[2].set(height);
                        break;
                    default:
                        // Check for WINDOW-HANDLE
                        int windowHandle = args[3].toint();
                        // A window handle of 0 keeps the raw pixel values.
                        if (windowHandle != 0) {
                            Object obj = UserHandles.getId(windowHandle);
                            if (obj != null && obj instanceof BaseGUIWindow) {
                                BaseGUIWindow gw = (BaseGUIWindow) obj;
                                // The environment is refreshed before the cell sizes are read; for
                                // example, a 640-pixel width with an 8-pixel cell width becomes
                                // 80.
                                if (gw.getEnv() != null) {
                                    gw.getEnv().refreshCurrent();
                                    width /= gw.getCellWidth();
                                    height /= gw.getCellHeight();
                                }
                            }
                        }
                        args[2].set(height);
                        break;
                }
                args[1].set(width);
                // A 0 by 0 image still has its width stored but returns 0.
                if (width > 0 || height > 0) {
                    ret = 1;
                }
            }
        }
        return NumericVar.literal(ret, false);
    }

	@Override
	public void perform(int paramNum, int operationNr) {
		
	}

	@Override
	public void finalize() {
		
	}
}
