/*
 * Saves the image behind a numeric handle to the file named in the second argument, returning 1 on
 * success and 0 otherwise. An optional third argument is a seven-byte options group, read through
 * the fields declared here, that picks the format, quality, transparency and whether the client
 * does the save. The image object's save produces the bytes. For a server-side save this class
 * writes them to the named file, and for a client save it writes nothing here.
 */
package com.veltera.lib_n;

import com.veltera.gui.RemoteImage;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.FileOutputStream;
import java.io.IOException;

public class W$SAVE_IMAGE  implements VelteraCall {

	private Memory WSAVE_OPTIONS_MEMORY = Factory.getNotOptmzdMem(7);
	/**
	 * Seven-byte options layout: a format letter first, a five-byte area for quality or
	 * transparency, and a client/server letter last.
	 */
	private PicX WSAVE_OPTIONS = Factory.getVarAlphanum(WSAVE_OPTIONS_MEMORY, 0,
			7, false, null, null, null, "WSAVE-OPTIONS", false, false);
	private PicX WSAVE_FORMAT = Factory.getVarAlphanum(WSAVE_OPTIONS, 0, 1, false,
			null, null, null, "WSAVE-FORMAT", false, false);
	private PicX WSAVE_OTHER = Factory.getVarAlphanum(WSAVE_OPTIONS, 1, 5, false,
			null, null, null, "WSAVE-OTHER", false, false);
	private NumericVar WSAVE_QUALITY = Factory.getVarCompX(WSAVE_OTHER, 1, 5,
			false, null, null, null, "WSAVE-COMPRESSION", false, 9, 0,
			false, false, false);
	/**
	 * Declared over the same area as WSAVE_QUALITY and marked as a redefinition in the
	 * constructor, so that area is read either as a quality or as transparency settings.
	 */
	private NumericVar WSAVE_TRANSPARENCY = Factory.getVarCompX(WSAVE_QUALITY, 1, 5,
			false, null, null, null, "WSAVE-TRANSPARENCY", false, 9, 0,
			false, false, false);
	private NumericVar NO_TRANSPARENCY = Factory.getVarCompX(WSAVE_TRANSPARENCY, 1, 1,
			false, null, null, null, null, false, 1, 0, false, false,
			false);
	private NumericVar WSAVE_TRANSPARENT_COLOR = Factory.getVarCompX(WSAVE_TRANSPARENCY, 2, 4,
			false, null, null, null, "WSAVE-TRANSPARENT-COLOR", false, 9, 0,
			false, false, false);

	private PicX WSAVE_CLIENT_SERVER = Factory.getVarAlphanum(WSAVE_OPTIONS, 6, 1,
			false, null, null, null, "WSAVE-CLIENT-SERVER", false, false);

/**
 * Empty constructor.
 */
	public W$SAVE_IMAGE() {
		WSAVE_TRANSPARENCY.setAsRedefines();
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
 
	public CobolVar call(CobolVar[] vars) {
		int res = 0;
		if (vars != null && vars.length > 1) {
			Object id = UserHandles.getId( vars[0].toint() );
			if (id instanceof FileImage) {
				RemoteImage bi = ((FileImage)id).getImage();
				if (bi != null) {
					String fileName = vars[1].toString().trim();
					if (fileName.length() > 0 ) {
						// Defaults when no options are given: format 'p', compression 0, no
						// transparent color (-1) and a server-side save.
						char format = 'p';
						int compression = 0;
						int noTransparentColor = -1;
						boolean clientSave = false;
						if (vars.length > 2) {
							WSAVE_OPTIONS.link(vars[2]);
							clientSave = Character.toLowerCase(WSAVE_CLIENT_SERVER.tochar()) == 'c';
							format = Character.toLowerCase(WSAVE_FORMAT.tochar());
							// Quality is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
							compression = Math.min(100, Math.max(0, WSAVE_QUALITY.toint()));
							// A zero flag byte means a transparent color is supplied, and its
							// value replaces -1.
							if (NO_TRANSPARENCY.toint() == 0)
								noTransparentColor = WSAVE_TRANSPARENT_COLOR.toint();
						}
						try {
							byte barr[] = bi.save(fileName , format, compression, noTransparentColor, clientSave);
							// An empty array counts as failure. A one-byte array counts as
							// success, but nothing is written locally.
							if (barr.length > 0) {
								if ( clientSave == false && barr.length > 1) {
									FileOutputStream fos = new FileOutputStream(fileName);
									fos.write(barr);
									fos.close();
								} 
								res = 1;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return NumericVar.literal( res, false );
	}
	
	public void finalize() {}

	public void perform(int p1, int p2) {}

}
