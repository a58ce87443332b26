/*
 * Saves an image held under a numeric user handle to the file named in the second argument,
 * returning 1 on success and 0 otherwise. An optional third argument is overlaid with the
 * WSAVE-OPTIONS layout to choose the format, compression, transparent color and where the file is
 * written. Without it the defaults are format 'p', compression 0, no transparent color, and a file
 * written locally.
 */
package com.veltera.lib;

import com.veltera.gui.RemoteImage;
import com.veltera.rts.Factory;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.FileOutputStream;
import java.io.IOException;

public class W$SAVE_IMAGE
implements
	VelteraCall
{
	/**
	 * The seven-byte options layout has the format letter first and the client-server flag last,
	 * at offset 6, with the numeric fields laid over the bytes in between.
	 */
	private byte[] WSAVE_OPTIONS_MEM = Factory.getMem(7);
	private PicX WSAVE_OPTIONS = Factory.getVarAlphanum(WSAVE_OPTIONS_MEM, 0, 7, false, null, null, null, "WSAVE-OPTIONS", false, false);
	private PicX WSAVE_FORMAT = Factory.getVarAlphanum(WSAVE_OPTIONS, 0, 1, false, null, null, null, "WSAVE-FORMAT", false, false);
	private PicX WSAVE_OTHER = Factory.getVarAlphanum(WSAVE_OPTIONS, 1, 5, false, null, null, null, "WSAVE-OTHER", false, false);
	private NumericVar WSAVE_QUALITY = Factory.getVarCompX(WSAVE_OTHER, 1, 5, false, null, null, null, "WSAVE-COMPRESSION", false, 9, 0, false, false, false);
	private NumericVar WSAVE_TRANSPARENCY = Factory.getVarCompX(WSAVE_QUALITY, 1, 5, false, null, null, null, "WSAVE-TRANSPARENCY", false, 9, 0, false, false, false);
	private NumericVar NO_TRANSPARENCY = Factory.getVarCompX(WSAVE_TRANSPARENCY, 1, 1, false, null, null, null, null, false, 1, 0, false, false, false);
	private NumericVar WSAVE_TRANSPARENT_COLOR = Factory.getVarCompX(WSAVE_TRANSPARENCY, 2, 4, false, null, null, null, "WSAVE-TRANSPARENT-COLOR", false, 9, 0, false, false, false);
	private PicX WSAVE_CLIENT_SERVER = Factory.getVarAlphanum(WSAVE_OPTIONS, 6, 1, false, null, null, null, "WSAVE-CLIENT-SERVER", false, false);

	public W$SAVE_IMAGE() {
		// WSAVE-TRANSPARENCY is declared over WSAVE-QUALITY's storage, so it is marked as a
		// redefinition.
		WSAVE_TRANSPARENCY.setAsRedefines();
	}

	public Object call(Object[] args) {
		if (args == null) return call((CobolVar[])null);
		CobolVar[] p = new CobolVar[args.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = (CobolVar)args[i];
		}
		return call(p);
	}
	public CobolVar call(CobolVar[] p) {
		int result = 0;
		if (p!=null && p.length > 1)
		{
			Object obj = UserHandles.getId(p[0].toint());
			if (obj instanceof FileImage) {
				FileImage fi = (FileImage)obj;
				RemoteImage image = fi.getImage();
				if (image != null) {
					// A blank file name returns 0 before the image is touched.
					String fileName = p[1].toString().trim();
					if (fileName.length() > 0) {
						char format = 'p';
						int compression = 0;
						int transparentColor = -1;
						boolean clientServer = false;
						if (p.length > 2) {
							WSAVE_OPTIONS.link(p[2]);
							// Lowercasing makes 'C' and 'c' equivalent for client-server mode and
							// makes the format letter case-insensitive.
							clientServer = Character.toLowerCase(WSAVE_CLIENT_SERVER.tochar()) == 'c';
							format = Character.toLowerCase(WSAVE_FORMAT.tochar());
							compression = WSAVE_QUALITY.toint();
							// Compression is clamped to 0..100, so 150 is sent as 100.
							compression = Math.min(100, Math.max(0, compression));
							// A zero NO-TRANSPARENCY byte means a transparent color is supplied;
							// any other value sends -1.
							if (NO_TRANSPARENCY.toint() == 0) {
								transparentColor = WSAVE_TRANSPARENT_COLOR.toint();
							} else {
								transparentColor = -1;
							}
						}

						try {
					        byte[] data = image.save(fileName, format, compression, transparentColor, clientServer);
					        if (data.length > 0) {
					        	// In client-server mode the file is not written here. Otherwise
					        	// the returned bytes are written to fileName, but only when more
					        	// than one byte came back. Any non-empty result counts as success.
					        	if (!clientServer && data.length > 1) {
					    			FileOutputStream fos = new FileOutputStream(fileName);
					    			fos.write(data);
					    			fos.close();
					        	}
					        	result = 1;
					        }
						} catch (IOException e) {
							// An I/O failure is printed and the result stays 0.
							e.printStackTrace();
						}
					}
				}
			}
		}
		return NumericVar.literal(result, false);
	}
	public void finalize() {}
	public void perform(int p1, int p2) {}
}
