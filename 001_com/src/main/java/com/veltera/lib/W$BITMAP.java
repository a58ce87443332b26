package com.veltera.lib;

import com.veltera.rts.FileImage;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.UserHandles;
import com.veltera.rts.VelteraCall;
import com.veltera.types.NumericVar;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Bitmaps held by a handle: WBITMAP-LOAD (3) reads an image file and returns the handle of its
 * image (0 when the file can't be read), WBITMAP-DESTROY (2) frees a handle. The operations the
 * print routines use (P$DRAWBITMAP).
 */
public class W$BITMAP implements VelteraCall {
	private static final int WBITMAP_DESTROY = 2;
	private static final int WBITMAP_LOAD = 3;

	public void finalize() {}

	public void perform(int numInstr, int row) {}

	public Object call(Object[] args) {
		int result = 0;
		if (args != null && args.length > 1) {
			switch (((ICobolVar) args[0]).toint()) {
			case WBITMAP_LOAD:
				try {
					byte[] data = Files.readAllBytes(Paths.get(args[1].toString().trim()));
					result = UserHandles.ssetId(new FileImage(data));
				} catch (IOException e) {
					result = 0;
				}
				break;
			case WBITMAP_DESTROY:
				UserHandles.free(((ICobolVar) args[1]).toint());
				result = 1;
				break;
			}
		}
		return result(result);
	}

	/** The return code as an item of the caller's model. */
	protected Object result(int result) {
		return NumericVar.literal(result, false);
	}
}
