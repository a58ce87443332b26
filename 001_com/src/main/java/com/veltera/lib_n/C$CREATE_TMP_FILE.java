/*
 * Creates an empty temporary file with File.createTempFile and stores its canonical path in the
 * first parameter. It returns 0 on success, 1 when creation fails, and 2 for bad parameters or a
 * path that does not fit the receiving item. Optional parameters two to four give the prefix,
 * suffix and directory. A blank suffix or directory falls back to the createTempFile defaults, the
 * ".tmp" suffix and the system temp directory.
 */
package com.veltera.lib_n;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

import java.io.File;
import java.io.IOException;

/**
 * C$CREATE_TMP_FILE function implementation
 */
public class C$CREATE_TMP_FILE implements VelteraCall {
	/**
	 * Return codes, each sent back as a one-digit numeric literal.
	 */
	public final long SUCCESS = 0;
	public final long CANNOT_CREATE = 1;
	public final long INVALID_PARAMETERS = 2;
	

	public Object call(Object[] cobolParameters) {
		if(cobolParameters==null ||
		   cobolParameters.length<=0 ||
		   !(cobolParameters[0] instanceof CobolVar)) {
			return Factory.getNumLiteral(INVALID_PARAMETERS,1,0,false);
		}
		CobolVar retName = (CobolVar)cobolParameters[0];
		
		// the prefix must be at least three characters long, shorter ones are padded with underscores
		String prefix = "___";
		// Padding, e.g. "A" to "A__", is needed because createTempFile rejects prefixes shorter
		// than three characters; a blank prefix becomes "___".
		if(cobolParameters.length>1 && cobolParameters[1]!=null) {
			prefix = cobolParameters[1].toString().trim();
			while(prefix.length()<3) prefix += '_'; 
		}
		
		String suffix = null;
		if(cobolParameters.length>2 && cobolParameters[2]!=null) {
			suffix = cobolParameters[2].toString().trim();
			if("".equals(suffix)) suffix = null;
		}
		
		java.io.File parent = null;
		if(cobolParameters.length>3 && cobolParameters[3]!=null) {
			String parentPath = cobolParameters[3].toString().trim();
			// A non-blank directory is resolved through com.veltera.rts.File.get rather than used
			// as a plain path.
			if(!"".equals(parentPath)) parent = com.veltera.rts.File.get(parentPath);
		}
		
		try {
			java.io.File file = java.io.File.createTempFile(prefix,suffix,parent);
			String path = file.getCanonicalPath();
			retName.set(path);
			// the receiving item is too short for the full path
			if(!path.equals(retName.toString().trim())) {
				file.delete();
				return Factory.getNumLiteral(INVALID_PARAMETERS,1,0,false);
			}
			
		} catch(IOException ioException) {
			// The logger may be null; failures are logged with every input used.
			Logger logger = LoggerFactory.get(8);
			if(logger!=null) {
				logger.severe("C$CREATE_TMP_FILE "+prefix+" "+suffix+" "+parent+" "+ioException);
			}
			return Factory.getNumLiteral(CANNOT_CREATE,1,0,false);
		}

		return Factory.getNumLiteral(SUCCESS,1,0,false);
	}

	public void perform(int section, int call_level) {		
	}

	public void finalize() {	
	}
}
