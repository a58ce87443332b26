/*
 * Plays a sound through the GUI factory. The first parameter names the sound and an optional
 * numeric second parameter holds SND option bits. The result is numeric 1 when playSound reports
 * success and 0 otherwise, including on any IOException. The data is looked up as a resource
 * bundled with the caller class, then as a class resource, then as a file. It is read in full
 * before playing.
 */
package com.veltera.lib_n;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenUtility;
import com.veltera.lib.ResourceLoader;
import com.veltera.rts.CopyResources;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WIN$PLAYSOUND extends ResourceLoader 
	implements RuntimeErrorsNumbers 
{
	//options
	public static final int SND_SYNC = 0;
	/**
	 * These are bit masks tested against the options value; SND_SYNC being 0 means synchronous
	 * play is simply the absence of the SND_ASYNC bit.
	 */
	public static final int SND_ASYNC = 1;
	public static final int SND_LOOP = 8;
	public static final int SND_NOSTOP = 16;
	
	/**
	 * Each element must be a CobolVar, or the cast throws ClassCastException.
	 */
	public Object call(Object[] params)  {
		if (params == null)
			return call((CobolVar[]) null);
		CobolVar[] vars = new CobolVar[params.length];
		for(int i = 0; i < params.length; i++)
			vars[i] = (CobolVar)params[i];
		return call(vars);
	}
	
	public CobolVar call(CobolVar[] params)  {
		if (params != null && params.length > 0) {
			int  options = 0;
			if (params.length>1 && params[1] instanceof NumericVar)
				options = params[1].toint();
			// flags understood by the GUI factory: 1 = sync, 2 = loop, 4 = no stop
			int iopts = 0;
			// Option bits map to factory flags; for example, options 9 (SND_ASYNC plus SND_LOOP)
			// give iopts 2, and options 0 give iopts 1 (synchronous).
			if ((options & SND_ASYNC) == 0)
				iopts |= 1;
			if ((options & SND_LOOP) != 0)
				iopts |= 2;
			if ((options & SND_NOSTOP) != 0)
				iopts |= 4;
			try {
				InputStream s = null;
				String soundResName = params[0].toString().trim();
				byte[] wavData = new byte[0];
				GuiFactory gf = ScreenUtility.getGuiFactory();
                // A blank name skips the lookup and passes an empty byte array to playSound.
                if (soundResName.length() > 0) {
                    Class contextClass = getCallerClass();
                    if (contextClass != null) {
                        //In case of COPY .. IN inside the class loaded by the custom classloader
                    	String name = new File(soundResName).getName().toLowerCase();
                    	// A bundled resource is matched by the lower-cased base name, so
                    	// "Sounds/Ding.WAV" is looked up as "ding.wav".
                    	s = CopyResources.getResource(contextClass, name);
                        if (s == null) {
                            s = contextClass.getResourceAsStream(soundResName);
                        }
                    }
                    if (s == null) {
                        // A missing file makes this constructor throw FileNotFoundException, which
                        // the outer catch turns into a result of 0.
                        s = new java.io.FileInputStream(com.veltera.rts.File.get(soundResName));
                    }
                    // The whole stream is read, then closed.
                    try (InputStream in = s) {
                        wavData = in.readAllBytes();
                    }
                }
                if (gf.playSound(wavData, iopts))
					return NumericVar.literal(1.0,false);	
			} catch (IOException ioe) {
				return NumericVar.literal(0.0,false);
			}
		}
		return NumericVar.literal(0.0,false);
	}
}
