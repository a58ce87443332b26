/*
 * Loads a font file's bytes, registers them as a TrueType font through the GUI factory and returns
 * a numeric result of 1 on success and 0 otherwise. call finds the file with getInputStream, reads
 * it fully with read, then hands the bytes to the factory. In AS mode the same file is also
 * registered as a server font. Any IOException along the way leaves the result at 0.
 */
package com.veltera.lib;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.CopyResources;
import com.veltera.rts.Factory;
import com.veltera.rts.File;
import com.veltera.rts.VelteraSystem;
import com.veltera.types.CobolNum;
import com.veltera.types.ObjectVar;
import com.veltera.types.PicX;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class W$CREATEFONT extends ResourceLoader {
	
	/**
	 * Backing bytes for RESULT, which is reset to 0 at the start of every call so that an earlier
	 * success does not carry into the next one.
	 */
	byte[] resultBytes = Factory.getMem(4);
	ObjectVar RESULT = Factory.getVarObject(resultBytes, 0, 4, false, null, null, null, "RESULT", false, 0, 0, false, false, false);

	public Object call(Object[] args) {
		RESULT.set(CobolNum.noo(0L ,0), false , false);

		if (args != null && args.length > 0) {
			try {
				String fontfile = args[0].toString();
				fontfile = fontfile.trim();
				Class clazz = getCallerClass();
				InputStream stream = getInputStream(clazz, fontfile, false);
				byte[] data = read(stream);
				stream.close();
				GuiFactory guiFactory = ScreenUtility.getGuiFactory();
				String resultFontName = null;
				try {
					// A failure here goes to ScreenUtility.handleIOException and leaves the name
					// null, so the result stays 0.
					resultFontName =  guiFactory.createFont(Font.TRUETYPE_FONT, data);
				} catch (IOException ex) {
					ScreenUtility.handleIOException(ex);
				}
				if (VelteraSystem.isAS()) {
					InputStream is = getInputStream(clazz, fontfile, true);
					if (is != null) {
						ScreenUtility.createServerFont(0, is);
					} else {
						ScreenUtility.createServerFont(0, File.get(fontfile));
					}
				}
				if (resultFontName != null) {
					// The font name is copied back only when the second argument is a PicX passed
					// by reference.
					if (args.length > 1 && args[1] instanceof PicX) {
						PicX picx = (PicX)args[1];
						if (!picx.isByVal()) {
							picx.set(resultFontName);
						}
					}				
					RESULT.set(CobolNum.noo(1L ,0), false , false);
				} 
			} catch (IOException e) {
			}
		}
		return RESULT;		
	}

	/**
	 * Lookup tries a caller-class resource named after the lowercased file name, then the path as
	 * a class resource, then the file system. With serverSide set, a readable local file skips the
	 * class resource and the file-system step is never taken, so null can be returned.
	 */
	private InputStream getInputStream(Class clazz, String fontfile, boolean serverSide) throws IOException {
		InputStream is = null;
		if (clazz != null) {
			is = CopyResources.getResource(clazz, new java.io.File(fontfile).getName().toLowerCase());
		}
		if (is == null) {
			boolean skipClient = false;
			if (serverSide) {
				java.io.File file = File.get(fontfile);
				if (file.exists() && file.isFile() && file.canRead()) {
					skipClient = true; // no need to look also for client side
				}
			}
			if (!skipClient && clazz != null) {
				is = clazz.getResourceAsStream(fontfile);
			}
		}
		if (is == null && !serverSide) {
			is = new FileInputStream(File.get(fontfile));
		}
		return is;
	}

	/**
	 * A FileInputStream is read in one call sized by available(); other streams are copied in
	 * 1024-byte chunks until read returns 0 or less.
	 */
	private static byte[] read(InputStream is) throws IOException {
		if (is instanceof FileInputStream) {
			byte[] data = new byte[is.available()];
			is.read(data);
			return data;
		}
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = is.read(buffer); i > 0; i = is.read(buffer)) {
			baos.write(buffer, 0, i);
		}
		baos.close();
		return baos.toByteArray();
	}
}
