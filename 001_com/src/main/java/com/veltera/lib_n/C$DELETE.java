/*
 * Deletes a file, or an index file when the option begins with 'I', named by the first argument;
 * it returns 0 on success and 1 otherwise. A name starting with "@[DISPLAY]:" has that prefix
 * removed and goes through the display provider. Other names are first looked up for a file-server
 * URL. When a URL exists, an index delete uses the URL, and a plain delete goes through a
 * temporary sequential file object. Local names are made absolute before deleting.
 */
package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.io.CobolFile;
import com.veltera.io.CobolIOException;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RemoteIOProvider;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.File;
import java.io.IOException;

/**
 * Class that allows to delete a file or to delete an index file on disk.
 */
public class C$DELETE implements VelteraCall {

	/** Constructor */
	public C$DELETE() {
	}

	/**
	 * This method implements C$DELETE library entry point.
	 */
	public Object call(Object[] p) {
		// With no arguments the result is 1, and nothing is deleted.
		if (p == null || p.length == 0) {
			return NumericVar.literal( 1D, false);
		}
		String fileName = p[0].toString().trim();
		// Only the option's first character is tested: a missing or blank option becomes "S", and
		// anything not starting with 'I' does a plain delete.
		String opt = p.length > 1 ? p[1].toString().trim().toUpperCase() : "S";
		if (opt.length() == 0) {
			opt = "S";
		}
		final boolean isDisplay = fileName.toUpperCase().startsWith("@[DISPLAY]:");
		int state = 0;
		String fileUrl = null;
		if (isDisplay) {
			// 11 is the length of "@[DISPLAY]:".
			fileName = fileName.substring(11);
		} else {
			fileUrl = BaseFile.getFileServerUrl(fileName);
			if (fileUrl != null) {
				state = 1;
				// Keeps the text after the first colon, so "srv:/data/x" becomes "/data/x".
				fileUrl = fileUrl.substring(fileUrl.indexOf(':') + 1);
			}
		}
		try {
			final RemoteIOProvider provider = new RemoteIOProvider();
			boolean result = false;
			if (state == 0) {
				// Only names without a server URL are turned into absolute paths.
				fileName = provider.get(isDisplay).getAbsolutePath(fileName, false);
			}
			if (opt.charAt(0) == 'I') {
				boolean fS = false;
				if (state!= 0) {
					// For server names, checkISF is called with false on the full name before the
					// delete and with true on the bare file name after it.
					fS = BaseFile.checkISF(new String [] { fileName }, false, "index.");
				}
				result = provider.get(isDisplay).deleteIndexFile(state != 0 ? fileUrl : fileName);
				if (fS) {
					final String nfn = new File(fileName).getName();
					BaseFile.checkISF(new String [] { nfn }, true, "index.");
				}
			} else {
				if (state == 0)
					result = provider.get(isDisplay).deleteFile(fileName);
				else {
					// A sequential file with a one-byte record buffer is built only to call
					// deleteFile. It receives the original name, not fileUrl.
					final CobolFile f = Factory.getFileSequential("MYFILE", 1, 
	    					  			  Factory.getVarAlphanum(
	    					  				  Factory.getVarAlphanum(Factory.getMem(1), 
	    					  												   0, 
	    					  												   1, 
	    					  												   false, null, null, null, "MYFILE", false, false), 
	    					  				  														   0, 
	    					  				  														   1, 
	    					  				  														   false, null, null, null, "MYFILE-BUF", false, false), 
	    					  												   0, false);
					// A CobolIOException leaves result false, so the call returns 1.
					try {
						f.deleteFile(PicX.literal(fileName));
						result = true;
					} catch (CobolIOException e) {
					}
				}
			}	
    		// 0 when the delete succeeded, 1 when it did not.
    		return Factory.getNumLiteral( result ? 0L : 1L, 1, 0, false);
		} catch (IOException e) {
		}
		// An IOException from the provider also ends here with 1.
		return Factory.getNumLiteral( 1L, 1, 0, false);
	}

	public void perform(int fromPara, int toPara) {
	}
	
	public void finalize() {
	}
}
