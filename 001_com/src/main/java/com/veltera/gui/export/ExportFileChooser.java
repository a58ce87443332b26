/*
 * Shows a save-file dialog by filling a fixed 1120-byte parameter block and passing it to the
 * runtime's C$OPENSAVEBOX call, then turns the answer into a file name or null. The public
 * overloads set the runtime environment, run openSaveDialog0, release the thread's environment in
 * a finally block, and can require a lock check on the chosen file.
 */
package com.veltera.gui.export;

import com.veltera.gui.client.Client;
import com.veltera.gui.client.io.RemoteIOImpl;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.RuntimeEnvironmentType;
import com.veltera.rts.RuntimeInfo;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.IOException;

public class ExportFileChooser {
	
	/**
	 * Shows a save dialog for the given file name.
	 * @return the chosen file name, or null if none was chosen or the lock check failed.
	 */
	public static String openSaveDialog(final String fileName,
			final String[] extensions, final String[] descriptions, boolean forceLock) {
		// Delegates with no default extension.
		return openSaveDialog(fileName, extensions, descriptions, null, forceLock);
	}

	/**
	 * Shows a save dialog for the given file name.
	 * @return the chosen file name, or null if none was chosen or the lock check failed.
	 */
	public static String openSaveDialog(final String fileName,
			final String[] extensions, final String[] descriptions, 
			String defaultExt, boolean forceLock) {
		// Marks the runtime as web thin client or standalone, according to Client.isWebClient,
		// before the dialog runs.
		RuntimeInfo.set(Client.isWebClient()?
				RuntimeEnvironmentType.WEB_THIN_CLIENT_REMOTE:
					RuntimeEnvironmentType.STANDALONE,true);
		String result = "";
		// Any Throwable from the dialog is swallowed, which leaves result empty so the method
		// returns null.
		try {
			result = openSaveDialog0(fileName, extensions, descriptions, defaultExt);
		} catch (Throwable ex) {
		} finally {
			// Runs even when the dialog throws, so the environment set above is released for this
			// thread.
			VelteraSystem.destroyAndFinalizeEnv(Thread.currentThread());
		}
		if ("".equals(result))
			result = null;
		else {
			try {
				// With forceLock, a failed lock check discards the name; an IOException from the
				// check is ignored and keeps the name.
				if (forceLock && !RemoteIOImpl.checkLock(result, true, null))
					result = null;
			} catch (IOException ex) {
			}
		}
		return result;
	}

	/**
	 * Apre la finestra di dialogo. 
	 * 
	 * @param fileName
	 * @param extensions
	 * @param descriptions
	 * @param defaultExt
	 * @return Il nome scelto, oppure stringa vuota. 
	 */
	private static String openSaveDialog0(String fileName, String[] extensions, 
			String[] descriptions, String defaultExt) {
		// Block layout by offset: file name 0-255, flags 256-257, default extension 258-269, title
		// 270-349, filters 350-861, default filter 862-863, default directory 864-991, base name
		// 992-1119, so 992+128 ends exactly at 1120.
		byte[] data = Factory.getMem(1120);
		NumericVar numZero = Factory.getNumLiteral(0L, 1, 0, false);
		PicX tmpGrp = 	Factory.getVarAlphanum(data, 0, 1120, false, 
			null, null, null, "OPENSAVE-DATA", false, false);
		PicX savFn =  
			Factory.getVarAlphanum(tmpGrp, 0, 256, false, null, null, null,
			"OPNSAV-FILENAME", false, false);
		NumericVar savFla = 
			Factory.getVarCompX(tmpGrp, 256, 2, false, numZero, null, null, 
			"OPNSAV-FLAGS", false, 4, 0, false, false, false);
		PicX savDefExt = 
			Factory.getVarAlphanum(tmpGrp, 258, 12, false, null, null, null, 
			"OPNSAV-DEFAULT-EXT", false, false);
		// Title, directory and base name fields only occupy their slots; nothing here sets them
		// after initialization.
		Factory.getVarAlphanum(tmpGrp, 270, 80, false, null, null, null,
			"OPNSAV-TITLE", false, false);
		PicX savFil = 
			Factory.getVarAlphanum(tmpGrp, 350, 512, false, null, null, null, 
			"OPNSAV-FILTERS", false, false);
		NumericVar savDefFil = 
			Factory.getVarCompX(tmpGrp, 862, 2, false, numZero, null, null, 
			"OPNSAV-DEFAULT-FILTER", false, 4, 0, false, false, false);
		Factory.getVarAlphanum(tmpGrp, 864, 128, false, null, null, null, 
			"OPNSAV-DEFAULT-DIR", false, false);
		Factory.getVarAlphanum(tmpGrp, 992, 128, false, null, null, null, 
			"OPNSAV-BASENAME", false, false);
		// Initializes every field before the setters below run.
		tmpGrp.initialize(null, null, false);

		savFn.set(fileName);
		if (null != extensions && extensions.length > 0)
		{
			int len = extensions.length;
			int descLen = (null == descriptions) ? 0 : descriptions.length;
			String tmp = "";
			// Builds description|*.ext pairs joined by |; for example {xlsx, xls} with both
			// descriptions gives "Excel Workbook (*.xlsx)|*.xlsx|Excel 97 - Excel 2003 Workbook
			// (*.xls)|*.xls", and a missing description leaves an empty slot, as in "|*.txt".
			for (int i=0;i<len;i++)
			{
				if (tmp.length()>0)
					tmp += "|";
				if (i < descLen)
					tmp += descriptions[i];

				tmp += "|*.";
				tmp += extensions[i];
				// The default filter index is 1-based and the last matching extension wins, so
				// "a.xls" with {xlsx, xls} selects 2.
				if (fileName.endsWith(extensions[i]))
					savDefFil.set(i+1);
			}
			savFil.set(tmp);
		}
		savFla.set(0x0802);
		if (null != defaultExt)
			savDefExt.set(defaultExt);

		Object cVar = null;
		cVar = 	Factory.call("C$OPENSAVEBOX", null, 
				new Object[] { Factory.getNumLiteral(3L, 1, 0, 
						false).byVal(), tmpGrp });

		// Only a NumericVar result equal to 1 yields the trimmed name; anything else gives the
		// empty string.
		if (cVar instanceof NumericVar &&
				((NumericVar)cVar).toint() == 1)
			return savFn.toString().trim();
		return "";
	}
}
