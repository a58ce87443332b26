package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Locates a file, expanding a leading $ENV prefix into the paths listed
 * in that environment variable.
 * <br/>
 * <p>
 * Source file description:<br/>
 * 
 * <pre>
 * 	call "CBL_LOCATE_FILE" using	filename-buf
 *									locate-mode
 *									file-spec
 *									file-found
 *									path-no.
 * 
 *		filename-buf    Name of the file. It ends at the first space, or at the
 *                      first NUL character when bit 128 of locate-mode is set.
 *		locate-mode     The two low bits select the path:
 *                      0 the first path where the file exists;
 *                      1 the first path;
 *                      2 the path numbered path-no.
 *		file-spec       Group item: the first item holds the buffer size, the
 *                      second one receives the file name, padded with spaces
 *                      (NUL characters when bit 128 is set).
 *		file-found      Set to 3 if the file was found to exist, otherwise 0.
 *		path-no         On input, the path number used by mode 2. On output,
 *                      the index of the chosen path plus 2, or 0.
 *
 *      Returns 0 on success, 1 if the environment variable is not set,
 *      2 if no path was chosen, 3 if the buffer is missing or too small,
 *      255 if fewer than five parameters are passed.
 * </pre>
 * 
 * </p>
 */
public class CBL_LOCATE_FILE implements VelteraCall {

	@Override
	public Object call(Object[] args) {
		if(args == null)
			return call((CobolVar[])null);
		else {
			CobolVar[] cvArgs = new CobolVar[args.length];
			for(int i=0; i< args.length;i++){
				// A parameter that is not a CobolVar throws ClassCastException here.
				cvArgs[i] = (CobolVar) args[i];
			}
			return call(cvArgs);
		}		
	}
	public CobolVar call(CobolVar[] idxArgs){
		if(idxArgs == null || idxArgs.length < 5)
			return Factory.getNumLiteral(255L, 3, 0, false);
		Enumeration<?> enum_ = idxArgs[2].getChildren();
		int index=0;
		int bufLen = 0;
		CobolVar output = null;
		// Only the first two children of file-spec are read. A group with fewer children leaves
		// bufLen at 0 or output null, which later gives status 3.
		while(enum_.hasMoreElements()){
			if(index == 0)
				bufLen = ((CobolVar)enum_.nextElement()).toint();
			else if(index == 1) 
				output = (CobolVar)enum_.nextElement();
			else
				break;
			++index;
		}
		int mode = idxArgs[1].toint();
		int modePattern = mode & 3;
		int cpathNo = idxArgs[4].toint();
		String ifilename = idxArgs[0].toString();
		int char1;
		if((mode & 128) == 128){
			char1 = 0;
		}else{
			char1 = 32;
		}
		// The name ends at the first space, or at the first NUL when bit 128 of the mode is set.
		// For example, "$HOME/a.txt  " becomes "$HOME/a.txt".
		int posNul = ifilename.indexOf(char1);
		if(posNul >= 0)
			ifilename = ifilename.substring(0, posNul);
		long status;
		if(ifilename.startsWith("$")){
			int indSlash=-1;
			indSlash = ifilename.indexOf(File.separator, 1);
			// On Windows, a forward slash also ends the variable name.
			if(indSlash < 0 && ! "/".equals(File.separator))
				indSlash = ifilename.indexOf('/', 1);
			// A name such as "$X" with no separator is not expanded. It is copied back as it is,
			// and status 0 is returned.
			if(indSlash < 0){
				setBuffer(output, bufLen, ifilename, (char)char1 );
				idxArgs[3].set(0);
				idxArgs[4].set(0);				
				return Factory.getNumLiteral(0L, 1, 0, false);
			}
			String envName = ifilename.substring(1, indSlash);
			String envValue = Factory.acceptFromEnv(envName);
			// rest keeps its leading separator. For example, "$P/f.dat" with P = "a:b" (where ':'
			// is the path separator) tries "a/f.dat" and then "b/f.dat".
			String rest = ifilename.substring(indSlash);
			if(envValue == null){//non-existent environment variable?
				idxArgs[3].set(0);
				idxArgs[4].set(0);					
				return Factory.getNumLiteral(1L, 1, 0, false);
			} else {
				StringTokenizer st = new StringTokenizer(envValue, File.pathSeparator);
				int pathNo = 0;
				String fname1 = null;
				while(st.hasMoreTokens()){
					String path = st.nextToken();
					String fname = path + rest; 
					if(pathNo == 0)
						fname1 = fname;
					boolean exist = false;
					if((pathNo == 0 && modePattern == 1) || ((pathNo == cpathNo-1) && modePattern == 2) || 
						((exist = new File(fname).exists()) && modePattern == 0)){						
						idxArgs[3].set(exist ? 3 : 0);
						// For example, in mode 2 with path-no 3, the third path, index 2, is
						// chosen, and 4 is reported.
						idxArgs[4].set(pathNo+2);//path index is reported offset by 2
						status = setBuffer(output, bufLen, fname, (char)char1) ? 0 : 3; 
						return Factory.getNumLiteral(status, 1, 0, false);
					}
					++pathNo;
				}
				idxArgs[3].set(0);
				idxArgs[4].set(0);
				// In mode 0, when no path holds the file, the first candidate name is still
				// returned with status 0 and file-found 0.
				if(modePattern == 0 && fname1 != null) {
					status = setBuffer(output, bufLen, fname1, (char)char1) ? 0 : 3; 
					return Factory.getNumLiteral(status, 1, 0, false);
				}
				// A variable that is set but has no paths gives status 0 in mode 0 with the buffer
				// untouched.
				status = modePattern > 0 ? 2 : 0;
				return Factory.getNumLiteral(status, 1, 0, false);
			}
		}else{
			File file1 = new File(ifilename);
			idxArgs[3].set(file1.exists() ? 3 : 0);
			idxArgs[4].set(0);			
			status = setBuffer(output, bufLen, ifilename, (char)char1) ? 0 : 3;
			return Factory.getNumLiteral(status, 1, 0, false);
		}			
	}
	private boolean setBuffer(CobolVar var, final int len, String value, char fillerChar ){
		if(var == null) return false;
		// A name longer than the buffer is not truncated. The buffer is left unchanged, and false
		// leads to status 3.
		int diff = len - value.length();
		if(diff >= 0){
			for(int i=0; i < diff; ++i)
				value += fillerChar;
			var.set(value);
			return true;
		}
		return false;
	}	

	@Override
	public void perform(int i, int j) {
		;
	}

	@Override
	public void finalize() {
		;
	}
}
