package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**c$replace_all
Replce all occurence of a reg exp in string.
Call parameters (source, reg, value, options, message)
 - Source       zone required,            Source zone
 - Reg          string required,          Reg exp string
 - Value        string required,          value to be placed
 - Options      numeric optional,         use bit mask to set options:
                                          1  ignore case
                                          2  trim left
                                          4  trim right
                                          6  trim
 - Message      string optional           error message (output)
   

Returning value
	
   Success 0
   Error (bad regular expression) 1
   Invalid parameter 2
   Bad replacement string 3
*/

public class C$REPLACE_ALL implements VelteraCall {

	protected static final ICobolVar
		SUCCESS = Factory.getNumLiteral(0L, 1, 0, false),
		ERROR = Factory.getNumLiteral(1L, 1, 0, false),
		INVALID_PARAMETERS = Factory.getNumLiteral(2L, 1, 0, false),
		BAD_REPLACEMENT = Factory.getNumLiteral(3L, 1, 0, false);			

	public C$REPLACE_ALL() {
	}

	public void finalize() {}
	
	public void perform(int enterHash, int exitHash) {}
	
	public Object call(Object params[]) {
		// Fewer than three arguments or a non-COBOL target returns INVALID_PARAMETERS and leaves
		// the target unchanged.
		ICobolVar ret = INVALID_PARAMETERS;
		if ((params != null) 
				&& (params.length > 2) 
				&& (params[0] instanceof ICobolVar)) {
			ICobolVar res = (ICobolVar)params[0];
			int flags = 0;
			// The replacement text goes untrimmed to replaceAll, so trailing blanks of the field
			// are kept and $ and backslash have special meaning.
			String pattern = params[2].toString();
			// The trailing padding of a fixed field would otherwise become part of the pattern.
			String regExp = Factory.rightTrim(params[1].toString());
			String sourceStr;
			if ((params != null) 
					&& (params.length > 3) 
					&& (params[3] != null)) {
				int trim = ((ICobolVar)params[3]).toint();
				
				// Bits 2 and 4 choose the trim; mask 6 keeps the case values clear of the
				// ignore-case bit.
				switch (trim & 6) {
				case 2:
					sourceStr = Factory.leftTrim(params[0].toString());
					break;
				case 4:
					sourceStr = Factory.rightTrim(params[0].toString());
					break;
				case 6:
					sourceStr = params[0].toString().trim();
					break;
				default:
					sourceStr = params[0].toString();
					break;
				}
			
				// UNICODE_CASE extends case folding past ASCII letters.
				if ((trim & 1)==1)   
					flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
			} else {// no options given
				sourceStr = params[0].toString();
			}
			
			try {
				Pattern replace = Pattern.compile(regExp, flags);	                  
				Matcher findReplaceMatcher = replace.matcher(sourceStr);
				// The result is stored in the same field as the source, which is read before this
				// point.
				res.set(findReplaceMatcher.replaceAll(pattern));
			} catch (PatternSyntaxException e) {
				
				// The fifth argument is optional; it receives the exception text only when given.
				if (params.length > 4)
					((ICobolVar)params[4]).set(e.getMessage());
				return ERROR;
			} catch (IllegalArgumentException e) { // invalid reference or escape in the replacement
				if (params.length > 4)
					((ICobolVar)params[4]).set(e.getMessage());
				return BAD_REPLACEMENT;
			} catch (IndexOutOfBoundsException e) { // reference to a group that does not exist
				if (params.length > 4)
					((ICobolVar)params[4]).set(e.getMessage());
				return ERROR;
			}
			ret = SUCCESS;
		
		}
		return ret;
	}
	
}
