/*
 * Creates an empty temporary file and stores its canonical path in the first argument. It returns
 * 0 on success, 1 when the file cannot be created and 2 on bad arguments.
 */
package com.veltera.lib;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

import java.io.File;
import java.io.IOException;

public class C$CREATE_TMP_FILE implements VelteraCall {
	
	final public long SUCCESS=0;
	final public long CANNOT_CREATE=1;
	final public long INVALID_PARAMETERS=2;

	public Object call(Object[] param) {
		if (param!=null && param.length>0 && param[0] instanceof CobolVar) {
			CobolVar cobvar=(CobolVar)param[0];
			String prefix;
			if (param.length>1 && param[1]!=null) {
				// A short prefix is padded with underscores, so "ab" becomes "ab_".
				prefix = param[1].toString().trim();
				while(prefix.length()<3) prefix += "_";  // must be at least 3 characters long
			} else {
				prefix = "___";
			}
			String suffix;
			if (param.length>2 && param[2]!=null) {
				suffix = param[2].toString().trim();
				// A blank suffix becomes null, which makes createTempFile use its default ".tmp".
				// A blank directory likewise falls back to the system temporary directory.
				if ("".equals(suffix)) {
					suffix=null;
				}
			} else {
				suffix = null;
			}
			File directory;
			if (param.length>3 && param[3]!=null) {
				String dir = param[3].toString().trim();
				if ("".equals(dir)) {
					directory=null;
				} else {
					directory = com.veltera.rts.File.get(dir);
				}
			} else {
				directory = null;
			}
			try {
				File f = File.createTempFile(prefix,suffix,directory);
				String path = f.getCanonicalPath();
				cobvar.set(path);
				// Reading the variable back catches a path cut short by a variable that is too
				// small. The created file is then deleted and 2 is returned.
				if (path.equals(cobvar.toString().trim())) {
					return Factory.getNumLiteral(SUCCESS, 1, 0, false);
				} else {
					f.delete();
					return Factory.getNumLiteral(INVALID_PARAMETERS, 1, 0, false);
				}
			} catch (IOException e) {
				Logger logger = LoggerFactory.get(8);
				if (logger!=null) logger.severe("C$CREATE_TMP_FILE "+prefix+" "+suffix+" "+directory+" "+e);
				return Factory.getNumLiteral(CANNOT_CREATE, 1, 0, false);
			}
		}
		return Factory.getNumLiteral(INVALID_PARAMETERS, 1, 0, false);
	}
	
	public void perform(int numParams, int fildes) {}

	public void finalize() {}
	
}
