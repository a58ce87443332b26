/*
 * Holds one subscript, which is an expression, a fixed index string or an ALL marker, and turns it
 * into Java int code. The get factories create instances, getWithAll adds them to a SubscriptList,
 * check validates the expression form, and getCode emits the value.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.ISubscript;

/*
 * A single subscript.
 */
public class Subscript
	implements CobolToken, ErrorsNumbers, ISubscript
{

	public static Subscript get(TokenManager tm, Errors error, Pcc pc, Token tk)
		throws EndOfProgramException, GeneralErrorException
	{
		return Subscript.get(tm, error, pc);
	}
	
	public static Subscript get(TokenManager tm, Errors error, Pcc pc)
		throws EndOfProgramException, GeneralErrorException
	{
		// Returns null when no expression could be read, so callers must test the result.
		Subscript s = new Subscript();
		s.expIdx = new Expression(new int[] {0}, null, null, pc, tm, error);
		if (s.expIdx.isVoid()) {
		    s = null;
		}
		return s;
	}
	
	/**
	 * Adds the next subscript to sl, ALL too (ALL before a number is read as one token with it:
	 * ALL, then the number); false when none could be read.
	 */
	public static boolean getWithAll(SubscriptList sl, TokenManager tm, Errors error, Pcc pc)
		throws EndOfProgramException, GeneralErrorException
	{
		Token t = tm.getToken(false);
		// An ALL token, or an integer literal flagged ALL, adds an ALL subscript; in the second
		// case a subscript for the number follows it.
		if (t.getToknum() == TOK_ALL || t.isAll() && t.getToknum() == TOK_INT_LITERAL) {
		    Subscript s = new Subscript();
		    s.all = true;
		    sl.addItem(s);
		    if (t.getToknum() == TOK_INT_LITERAL)
		        sl.addItem(get(t.getAsInt()));
		    return true;
		}
		// Not ALL: the token is pushed back and an expression is parsed instead.
		tm.ungetToken();
		Subscript s = Subscript.get(tm, error, pc);
		if (s != null)
		    sl.addItem(s);
		return s != null;
	}
	
	static Subscript get(String index)
	{
		Subscript s = new Subscript();
		s.index = index;
		return s;
	}

	void check (Token stmtTk, Errors error, Pcc pc) throws GeneralErrorException {
	    // expIdx is set only by the expression factory, so ALL and index subscripts skip these
	    // checks; a single-token numeric subscript must be of kind 10002 (error 22), and anything
	    // non-numeric gets error 49.
	    if (!all && index == null) {
		    if (expIdx.isNumeric() || expIdx.isPrimitiveInteger()) {
		        com.veltera.compiler.Token tk = expIdx.getAsToken();
		        if (tk != null && tk.getToknum() != 10002) {
		            throw new GeneralErrorException(22, 4, tk, tk.getWord(), error);
		        }
		    } else {
		        throw new GeneralErrorException (49, 4, stmtTk, expIdx.toString (), error);
		    }
	    }
	}

    public String getCode() {
		StringBuffer sb = new StringBuffer();
		// ALL becomes 0 and an index string is returned as it stands; a 10002 token gives its int
		// value, and other expressions are cast with (int) or end with .intValue().
		if (all) {
		    sb.append('0');
		} else if (index != null) {
		    return index;
		} else {
			com.veltera.compiler.Token tk = expIdx.getAsToken();
			if(tk != null && tk.getToknum() == 10002)
				sb.append(tk.getAsInt());
			else {
			    if(expIdx.couldBeNativeInt()) {
			    	sb.append("(int) ");
				    sb.append(expIdx.getCode(true));
			    } else {
				    sb.append(expIdx.getCode(false));
				    sb.append(".intValue()");
			    }
		    }
		}
		return sb.toString();
	}

	@Override
	public Expression getExpression() {
		return expIdx;
	}

	public String getIndex() {
		return index;
	}
	
	public boolean isLiteral() {
		// ALL is never literal; the short-circuit also keeps the null expIdx of index subscripts
		// from being read.
		return !all && (index != null || expIdx.getAsToken() != null);
	}
	
	public boolean isAll() {
		return all;
	}

	// Fields
	private Expression expIdx;
	private boolean all;
	char operator;
	private String index;
}
