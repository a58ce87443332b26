package com.veltera.compiler;

/**
 * One argument of CALL (or CHAIN) USING: [BY REFERENCE|CONTENT|VALUE] item, where the item is an
 * identifier, a literal or OMITTED. The mode carries over from one argument to the next.
 */
public class Using extends Verb implements CobolToken, ErrorsNumbers {
	static final int BY_REFERENCE = 0;
	static final int BY_CONTENT = 1;
	static final int BY_VALUE = 2;

	private int mode;
	private VariableName var;
	private Token literal;
	private boolean omitted;

	/**
	 * lastBy[0] is the BY mode of the previous argument (it holds until another BY phrase);
	 * optional[0] is kept for a following argument.
	 */
	public Using(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error,
			boolean[] optional, int[] lastBy) throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		mode = lastBy[0];
		Token t = tm.getToken();
		if (t.getToknum() == TOK_BY)
			t = tm.getToken();
		switch (t.getToknum()) {
		case TOK_REFERENCE:
			mode = BY_REFERENCE;
			t = tm.getToken();
			break;
		case TOK_CONTENT:
			mode = BY_CONTENT;
			t = tm.getToken();
			break;
		case TOK_VALUE:
			mode = BY_VALUE;
			t = tm.getToken();
			break;
		}
		lastBy[0] = mode;
		switch (t.getToknum()) {
		case TOK_OMITTED:
			omitted = true;
			break;
		case TOK_NAMEID:
			tm.ungetToken();
			var = VariableName.getAny(tm, error, parent, pc);
			break;
		case TOK_LITERAL:
		case TOK_INT_LITERAL:
		case TOK_NUM_LITERAL:
			literal = t;
			break;
		default:
			throw new UnexpectedTokenException(t, error);
		}
	}

	/** True when the next token can start a USING argument. */
	static boolean startsUsing(Token t) {
		switch (t.getToknum()) {
		case TOK_BY:
		case TOK_REFERENCE:
		case TOK_CONTENT:
		case TOK_VALUE:
		case TOK_OMITTED:
		case TOK_NAMEID:
		case TOK_LITERAL:
		case TOK_INT_LITERAL:
		case TOK_NUM_LITERAL:
			return true;
		}
		return false;
	}

	public void check() throws GeneralErrorException {
	}

	/** True when the argument is a COBOL item (not a Java object). */
	public boolean velteRaVar() {
		return omitted || literal != null || var != null && !var.isObjectReference()
				&& !var.isPrimitive();
	}

	public VariableName getVar() {
		return var;
	}

	public int getMode() {
		return mode;
	}

	/** The argument as passed to Factory.call. */
	public String getCode() {
		if (omitted)
			return "null";
		String item = var != null ? var.getCode() : getCodeLiteral(literal);
		if (var != null && !velteRaVar())
			return item;
		switch (mode) {
		case BY_CONTENT:
			return "Factory.byContent(" + item + ")";
		case BY_VALUE:
			return "Factory.byContent(" + item + ").byVal()";
		default:
			return literal != null ? "Factory.byContent(" + item + ")" : item + ".byRef()";
		}
	}
}
