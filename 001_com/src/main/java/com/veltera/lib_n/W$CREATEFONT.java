/*
 * Loads a font's bytes, registers them with the GUI factory, and on an application server also
 * registers the font on the server side. It returns RESULT, which is 1 when the GUI factory
 * returned a font name and 0 otherwise. call finds the data through getInputStream and reads it
 * with read. It writes the font name into the second parameter when that parameter is a PicX not
 * passed by value. An IOException while finding or reading the data leaves RESULT at 0.
 */
package com.veltera.lib_n;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenUtility;
import com.veltera.lib.ResourceLoader;
import com.veltera.rts.CopyResources;
import com.veltera.rts.File;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types.CobolNum;
import com.veltera.types_n.ObjectVar;
import com.veltera.types_n.PicX;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class W$CREATEFONT extends ResourceLoader 
{
	/**
	 * RESULT lives in the instance and is reused and returned by every call on this object.
	 */
	Memory resultMem = Factory.getNotOptmzdMem(4);
	ObjectVar RESULT = Factory.getVarObject(
			resultMem, 0, 4, false,
			null, null, null,
			"RESULT", false, 0, 0, false, false, false);
	
    @Override
    public Object call(Object[] params) {
        // Resetting to 0 first means any early exit, including the IOException caught at the end,
        // returns 0 and not the previous call's result.
        RESULT.set(CobolNum.noo(0L,0), false, false);
        if (params != null && params.length > 0) {
            try {
                String fontFileName = params[0].toString().trim();
                String fontName = null;
                Class contextClass = getCallerClass();
                //It's needed for the client side
                InputStream fileStream = getInputStream(contextClass, fontFileName, false);
                byte[] fontBytes = read(fileStream);
                fileStream.close();
                GuiFactory guiFactory = ScreenUtility.getGuiFactory();
                try {
                	// An IOException here is passed to ScreenUtility and not rethrown, so fontName
                	// stays null and RESULT stays 0.
                	fontName = guiFactory.createFont(0, fontBytes);
                } catch (IOException e) {
                	ScreenUtility.handleIOException(e);
                }
                //It's needed for the server side
                if (VelteraSystem.isAS()) {
                    // On the server lookup, null means no bundled resource was found and the file
                    // is used from disk, so the else branch passes the file itself.
                    fileStream = getInputStream(contextClass, fontFileName, true);
                    //In case of COPY .. IN inside the class loaded by the custom classloader
                    if (fileStream != null) {
                    	ScreenUtility.createServerFont(0, fileStream);
                    } else {
                    	ScreenUtility.createServerFont(0, File.get(fontFileName));
                    }
                }
                // Only the client-side font name decides success; server registration does not
                // change RESULT.
                if (fontName != null) {
                    if (params.length > 1 && params[1] instanceof PicX) {
                        PicX id = (PicX) params[1];
                        if (!id.isByVal()) {
                            id.set(fontName);
                        }
                    }
                    RESULT.set(CobolNum.noo(1L,0), false, false);
                }
            } catch (IOException e) {
            	//Do nothing
            }
        }
        return RESULT;
    }

	/**
	 * Search order: the caller's bundled resource by lower-cased base name (for example
	 * "fonts/Arial.TTF" becomes "arial.ttf"), then, on the server only, a readable regular file on
	 * disk ends the search with null, then the class resource by the full name, then, on the
	 * client only, a FileInputStream that throws if the file is missing. The caller closes the
	 * stream.
	 */
	private InputStream getInputStream(Class contextClass, 
			String fontFileName,
			boolean server) throws IOException {
		InputStream fileStream = null;
        if (contextClass != null) {
        	//In case of COPY .. IN inside the class loaded by the custom classloader
        	String name = new java.io.File(fontFileName).getName().toLowerCase();
			fileStream 
				= CopyResources.getResource(contextClass, name);
        }
        if (fileStream == null) {
        	if (server) {
        		java.io.File f = File.get(fontFileName);
        		if (f.exists() && f.isFile() && f.canRead()) {
        			return null;//No stream is returned in case of existing file
        		}
        	}
        	if (contextClass != null) {
        		fileStream = contextClass.getResourceAsStream(fontFileName);  
        	}
        }
        if (fileStream == null && !server) {
        	fileStream = new java.io.FileInputStream(File.get(fontFileName));
        }
		return fileStream;
	}

    private static byte[] read(InputStream is) throws IOException {
    	// A FileInputStream is sized from available() and filled with a single read call.
    	if (is instanceof FileInputStream) {
    		byte[] fontBytes = new byte[is.available()];
    		is.read(fontBytes);
    		return fontBytes;
    	}
        // Other streams are copied in 1024-byte chunks until read returns 0 or -1, so a 2500-byte
        // stream is read as 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int r = is.read(buffer);
        while (r > 0) {
            bos.write(buffer, 0, r);
            r = is.read(buffer);
        }
        bos.close();
        return bos.toByteArray();
    }

}
