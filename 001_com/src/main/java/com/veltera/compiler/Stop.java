package com.veltera.compiler;

/**
 * STOP RUN [GIVING|RETURNING value], which ends the run unit with RETURN-CODE (or the value) as
 * exit status, and STOP literal, which shows the literal and waits for the user.
 */
public class Stop extends Verb implements CobolToken, ErrorsNumbers {
	private Token literal;
	private Token givingLit;
	private VariableName givingVar;

	public Stop(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t = tm.getToken();
		if (t.getToknum() == TOK_RUN) {
			t = tm.getToken();
			if (t.getToknum() == TOK_GIVING || t.getToknum() == TOK_RETURNING) {
				t = tm.getToken();
				if (t.getToknum() == TOK_INT_LITERAL) {
					givingLit = t;
				} else {
					tm.ungetToken();
					givingVar = VariableName.get(tm, error, pc);
					if (givingVar == null)
						throw new UnexpectedTokenException(tm.getToken(), error);
				}
			} else {
				tm.ungetToken();
			}
		} else if (t.getToknum() == TOK_LITERAL || t.getToknum() == TOK_INT_LITERAL) {
			literal = t;
		} else {
			throw new ExpectedFoundException(t, error, "RUN");
		}
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(parent.getIndent());
		getCodeDebug(sb);
		if (literal != null) {
			sb.append("Factory.stop(").append(getCodeLiteral(literal)).append(");");
		} else {
			getStopRunCode(sb, pc.capitalizeNames, givingLit, givingVar);
		}
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}

	/**
	 * Appends the statement ending the run unit. It is written as "if (true) throw ..." so that
	 * code the compiler writes after it stays reachable for javac.
	 */
	static void getStopRunCode(StringBuffer code, boolean capitalize, Token givingLit,
			VariableName givingVar) {
		code.append("if (true) throw new StopRunException(");
		if (givingLit != null)
			code.append(givingLit.getWord());
		else if (givingVar != null)
			code.append(givingVar.getCode()).append(".toint()");
		else
			code.append(getReturnCode(capitalize)).append(".toint()");
		code.append(");").append(eol);
	}
}
