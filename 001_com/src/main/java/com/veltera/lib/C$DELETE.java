package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.io.CobolFile;
import com.veltera.io.CobolIOException;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RemoteIOProvider;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.File;
import java.io.IOException;

/**
 * Delete the specified file.
 */
public class C$DELETE implements VelteraCall {

	public C$DELETE() {
	}

	public Object call(Object[] p) {
		if(p == null || p.length == 0) {
			return NumericVar.literal(1.0, false);
		}
		String filepath = p[0].toString().trim();
		String inx = "S";
		if (p.length > 1) {
			inx = p[1].toString().trim().toUpperCase();
		}
		if (inx.length() == 0) {
			inx = "S";
		}
		boolean isDisplay = false;
		String path = filepath;
		int fs = 0;
		String fsUrl = null;
		// The prefix is 11 characters long and is compared case-insensitively.
		if(path.toUpperCase().startsWith("@[DISPLAY]:")) {
			isDisplay = true;
			path = path.substring(11);
		} else {
			fsUrl = BaseFile.getFileServerUrl(path);
			if (fsUrl != null) {
				fs = 1;
				// Keeps only the text after the first colon of the server URL.
				fsUrl = fsUrl.substring(fsUrl.indexOf(':')+1);
			}
		}
		CobolFile tfile=null;
		try {
			RemoteIOProvider rio = new RemoteIOProvider();
			if (fs == 0) {
				path = rio.get(isDisplay).getAbsolutePath(path,false);
			}
			if(inx.charAt(0) == 'I') {
				boolean checked = false;
				// For file-server paths, checkISF is called before deletion. Only when it returned
				// true is it called again afterwards, with the bare file name and true.
				if (fs != 0) {
					String[] isf = new String[]{path};
					checked = BaseFile.checkISF(isf,false,"index.");
				}
				boolean res = rio.get(isDisplay).deleteIndexFile(fs != 0?fsUrl:path);
				if (checked) {
					String isfFile = new File(path).getName();
					String[] isf = new String[]{isfFile};
					BaseFile.checkISF(isf,true,"index.");
				}
				return Factory.getNumLiteral(res?0L:1L, 1, 0, false);
			} else if(fs == 0) {
				return Factory.getNumLiteral(rio.get(isDisplay).deleteFile(path)?0L:1L, 1,
						0, false);
			} else {
				// Sequential deletes on a file server go through a throwaway sequential file with
				// a one-byte buffer, used only for its deleteFile. A CobolIOException falls
				// through to return 1.
				tfile = Factory.getFileSequential(
						"MYFILE",
						1,
						Factory.getVarAlphanum(
								Factory.getVarAlphanum(Factory.getMem(1), 0, 1,
		false, null, null, null, "MYFILE", false, false),
		0,1,false, null, null, null, "MYFILE-BUF", false, false),0,false);
                    try {
                            tfile.deleteFile(PicX.literal(path));
                            return Factory.getNumLiteral(0L, 1, 0, false);
                    } catch (CobolIOException cie) {
                    }
			}
		} catch(IOException io) { }
		// Reached after an IOException or a failed file-server delete.
		return Factory.getNumLiteral(1L, 1, 0, false);
	}

	public void finalize() {
	}

	public void perform(int startLine, int statement) {
	}

}
