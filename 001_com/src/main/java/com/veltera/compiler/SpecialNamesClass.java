package com.veltera.compiler;

import java.util.Vector;

/**
 * A CLASS of the SPECIAL-NAMES paragraph: CLASS name IS literal [THRU literal] ... The class
 * test "identifier IS name" checks that every character of the item is among the values.
 */
public class SpecialNamesClass implements CobolToken, ErrorsNumbers {
	private static int count;

	/** One value of the class: a literal (each of its characters) or a range. */
	public static class Values {
		public final Token fromValue;
		public final Token thruValue;

		Values(Token from, Token thru) {
			fromValue = from;
			thruValue = thru;
		}
	}

	private Token name;
	private Vector values = new Vector();
	private boolean national;
	String uniqueName;

	/** Reads "[IS] values ..." after the class name t. */
	public SpecialNamesClass(Pcc pc, TokenManager tm, Errors error, Token t)
			throws GeneralErrorException, EndOfProgramException {
		name = t;
		uniqueName = "snc$" + t.getCode().replace('-', '_') + "$" + count++;
		Token v = tm.getToken();
		if (v.getToknum() == TOK_IS)
			v = tm.getToken();
		while (v.getToknum() == TOK_LITERAL || v.getToknum() == TOK_INT_LITERAL) {
			if (v.isNational())
				national = true;
			Token thru = null;
			Token n = tm.getToken();
			if (n.getToknum() == TOK_THRU || n.getToknum() == TOK_THROUGH) {
				thru = tm.getToken();
				n = tm.getToken();
			}
			values.add(new Values(v, thru));
			v = n;
		}
		tm.ungetToken();
		if (values.isEmpty())
			throw new ExpectedFoundException(v, error, "literal");
	}

	public String getName() {
		return name.getCode();
	}

	public Vector getValues() {
		return values;
	}

	public boolean isNational() {
		return national;
	}

	/** The class test of the item. */
	public String getCode(VariableName vn) {
		return uniqueName + ".isClass(" + vn.getCode() + ")";
	}

	public static void resetCounters() {
		count = 0;
	}
}
