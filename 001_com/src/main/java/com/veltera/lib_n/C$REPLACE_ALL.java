/*
 * Replaces every regular-expression match in argument 0's text and writes the result back into
 * argument 0, returning a numeric status. Argument 1 is the pattern with trailing spaces removed,
 * argument 2 the replacement, optional argument 3 selects trimming and case-insensitive matching,
 * and optional argument 4 receives an exception message.
 */
package com.veltera.lib_n;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class C$REPLACE_ALL implements VelteraCall {

	protected static final ICobolVar SUCCESS = Factory.getNumLiteral(0L, 1, 0, false);
	protected static final ICobolVar ERROR = Factory.getNumLiteral(1L, 1, 0, false);
	protected static final ICobolVar INVALID_PARAMETERS = Factory.getNumLiteral(2L, 1, 0, false);
	protected static final ICobolVar BAD_REPLACEMENT = Factory.getNumLiteral(3L, 1, 0, false);
	
	public Object call(Object[] args) {
		if (args == null || args.length <= 2 || !(args[0] instanceof ICobolVar))
			return  INVALID_PARAMETERS;

		String pattern = args[2].toString();
		String text =com.veltera.rts.Factory.rightTrim(args[1].toString());
		
		int opt = 0;
		String s;
		if (args!= null && args.length > 3 && args[3] != null) {
			// Bits 1 and 2 pick trimming: 2 trims left, 4 right, 6 both; for example flags 7 trim
			// both sides and, through bit 0, ignore case.
			switch (((ICobolVar)args[3]).toint() & 0x06) {
			case 2:
				s = com.veltera.rts.Factory.leftTrim(args[0].toString());
				break;
			case 4:
				s = com.veltera.rts.Factory.rightTrim(args[0].toString());
				break;
			case 6:
				s = args[0].toString().trim();
				break;
			default:
				s = args[0].toString();
				break;
			}
			if ((((ICobolVar)args[3]).toint() & 1) == 1)
				opt = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		} else {
			s = args[0].toString();
		}
		String res;
		// PatternSyntaxException is caught before its superclass IllegalArgumentException, so a
		// bad pattern yields ERROR rather than BAD_REPLACEMENT.
		try {
			Pattern p = Pattern.compile(text, opt);

			Matcher m = p.matcher(s);

			// $ and backslash in the replacement act as group references and escapes.
			res = m.replaceAll(pattern);
		} catch (PatternSyntaxException e) {
			if(args.length > 4)
				((ICobolVar)args[4]).set(e.getMessage());
			return ERROR;
		} catch (IllegalArgumentException e){
			if (args.length > 4)
				((ICobolVar)args[4]).set(e.getMessage());
			return BAD_REPLACEMENT;
		} catch (IndexOutOfBoundsException e){
			if (args.length > 4)
				((ICobolVar)args[4]).set(e.getMessage());
			return ERROR;
		}
		((ICobolVar)args[0]).set(res);
		return SUCCESS;
	}

	public void finalize() {}

	public void perform(int firstError, int endProgram){ }
}
