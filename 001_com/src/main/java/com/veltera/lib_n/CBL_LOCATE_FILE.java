package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Verify the existence of a file and return its name.
 *
 * <pre>
 * CALL "CBL_LOCATE_FILE" USING name mode buffer flags ntry
 *                        RETURNING status 
 *	name   - name of the file to find, terminated by a space (or by a null
 *	         character when bit 0x80 of mode is set). A leading "$VAR/" is
 *	         resolved against each entry of the environment variable VAR.
 *	mode   - 0    : locate an existing file
 *	         1    : use the first entry of the path
 *	         2    : use the entry given by ntry
 *	         0x80 : name is null terminated and the buffer is null padded
 *	buffer - group item holding the buffer size followed by the buffer
 *	         that receives the name found
 *	flags  - set to 3 when the file exists, else 0
 *	ntry   - entry to use with mode 2; receives the number of the entry
 *	         after the one used, or 0
 *	status - 0   : ok
 *	         1   : environment variable not set
 *	         2   : entry not found
 *	         3   : buffer missing or too small
 *	         255 : invalid parameters in the call
 * </pre>
 */
public class CBL_LOCATE_FILE implements VelteraCall {

	public CBL_LOCATE_FILE() {
	}

	public Object call(Object[] argv) {
		if(argv == null) {
			return call((CobolVar[])null);
		}
		// Each argument is cast to CobolVar, so any argument of another type throws
		// ClassCastException.
		CobolVar[] vars = new CobolVar[argv.length];
		for(int i = 0; i < argv.length; i++) {
			vars[i] = (CobolVar)argv[i];
		}
		return call(vars);
	}
	public CobolVar call(CobolVar[] argv) {
		if(argv == null || argv.length < 5) {
			return Factory.getNumLiteral(255L, 3, 0, false);
		}		
		int bufSize = 0;
		CobolVar buf = null;
		int counter = 0;
		Enumeration<?> childrens = argv[2].getChildren();
		// Only the first two children of the group are read: the size, then the buffer.
		while (childrens.hasMoreElements()) { // get buf and bufSize that are in a group item
			if(counter == 0) {
				bufSize = ((CobolVar) childrens.nextElement()).toint();
			} else if(counter == 1) {
				buf = (CobolVar) childrens.nextElement();
			} else {
				break;
			}
			counter ++;
		}
		int mode = argv[1].toint();
		int ntry = argv[4].toint();
		String name = argv[0].toString();
		// Mode bit 0x80 switches both the name terminator and the padding from a space to a null
		// character.
		char separator = (mode & 0x80) == 0x80 ? 0 : ' ';
		int i = name.indexOf(separator);
		if(i >= 0) {
			name = name.substring(0, i);
		}
		if(name.startsWith("$")) {
			// On Windows either separator ends the variable name; "$HOME/x" gives variable HOME
			// and suffix "/x".
			int spaceIdx = name.indexOf(File.separator, 1);
			if(spaceIdx < 0 && !"/".equals(File.separator))
				spaceIdx = name.indexOf('/', 1);
			// A "$" name with no separator is returned unchanged with status 0.
			if(spaceIdx < 0) {
				setBuffer(buf, bufSize, name, separator);
				argv[3].set(0); //flags
				argv[4].set(0); //ntry
				return Factory.getNumLiteral(0L, 1, 0, false);
			}
			String token1 = name.substring(1, spaceIdx);
			String token2 = name.substring(spaceIdx);			
			String envPath = Factory.acceptFromEnv(token1);
			if(envPath == null) {
				argv[3].set(0); //flags
				argv[4].set(0); //ntry
				return Factory.getNumLiteral(1L, 1, 0, false);
			}
			StringTokenizer st = new StringTokenizer(envPath, File.pathSeparator);
			i = 0;
			String toReturn = null;
			while(st.hasMoreTokens()) {
				String token = st.nextToken();
				String file = token + token2;
				if(i == 0) {
					toReturn = file;
				}
				boolean found = false;
				// Mode 1 takes the first entry, mode 2 the ntry-th entry counted from 1, and mode
				// 0 the first entry that exists; flags becomes 3 only when existence was tested
				// and true. The entry after it is stored in ntry as i + 2, so using entry 1 stores
				// 2.
				if((i == 0 && (mode & 3) == 1) || (i == ntry - 1 && (mode & 3) == 2) || (found = new File(file).exists()) && (mode & 3) == 0) {
					argv[3].set(found ? 3 : 0); //flags
					argv[4].set(i + 2); //ntry
					return Factory.getNumLiteral(setBuffer(buf, bufSize, file, separator) ? 0L : 3L, 1, 0, false);
				}
				i++;
			}
			argv[3].set(0); //flags
			argv[4].set(0); //ntry
			// In mode 0 with no existing entry, the first candidate is still returned with status
			// 0.
			if((mode & 3) == 0 && toReturn != null) {
				return Factory.getNumLiteral(setBuffer(buf, bufSize, toReturn, separator) ? 0L : 3L, 1, 0, false);
			}
			return Factory.getNumLiteral((mode & 3) > 0 ? 2L : 0L, 1, 0, false);
		} else {
			File f = new File(name);
			argv[3].set(f.exists() ? 3 : 0); //flags
			argv[4].set(0); //ntry
			return Factory.getNumLiteral(setBuffer(buf, bufSize, name, separator) ? 0L : 3L, 1, 0, false);
		}
	}

	private boolean setBuffer(CobolVar buf, int bufSize, String data, char separator) {
		if(buf == null) {
			return false;
		}
		// The name is padded to exactly bufSize; a name longer than bufSize or a missing buffer
		// gives false, reported as status 3.
		int spaces = bufSize - data.length();
		if(spaces >= 0) {
			for(int i = 0; i < spaces; i++) {
				data += separator;
			}
			buf.set(data);
			return true;
		}
		return false;
	}

	public void perform(int section, int lastSection) {
	}

	public void finalize() {
	}

}
