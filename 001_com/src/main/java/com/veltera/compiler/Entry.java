package com.veltera.compiler;

/**
 * ENTRY literal [USING items]: another entry point of the program. A call through it binds the
 * USING items and runs the paragraph holding the ENTRY statement and the ones after it; reached
 * in sequence, the statement does nothing.
 */
public class Entry extends Verb implements CobolToken, ErrorsNumbers {
	private Token name;
	VariableNameList using = new VariableNameList();
	VariableDeclaration usingVarargs;

	public Entry(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		name = tm.getToken();
		if (name.getToknum() != TOK_LITERAL)
			throw new UnexpectedTokenException(name, error);
		Token t = tm.getToken();
		if (t.getToknum() == TOK_USING) {
			while ((t = tm.getToken()).getToknum() == TOK_BY || t.getToknum() == TOK_REFERENCE
					|| t.getToknum() == TOK_VALUE) {
			}
			tm.ungetToken();
			VariableName vn;
			while ((vn = VariableName.getAnyUsing(tm, error, parent, pc)) != null) {
				using.addItem(vn);
				while ((t = tm.getToken()).getToknum() == TOK_BY || t.getToknum() == TOK_REFERENCE
						|| t.getToknum() == TOK_VALUE) {
				}
				tm.ungetToken();
			}
			if (pc.data != null && pc.data.linkSec != null)
				usingVarargs = pc.data.linkSec.checkUsingVarargs(using);
		} else {
			tm.ungetToken();
		}
		if (!pc.setEntryPoint(this))
			error.print(254, WARNING, name, name.getWord());
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		getCodeDebug(sb);
		return sb.toString();
	}

	/** The entry name as a Java string literal. */
	public String getName() {
		return "\"" + name.getPlain().trim().toUpperCase() + "\"";
	}

	/** The entry name as written, without quotes. */
	public String getServiceBridgeValueName() {
		return name.getPlain().trim();
	}

	/** The call of the paragraph method that holds the entry. */
	public String getMethodName() {
		return parent.getParent().getJavaName() + "()";
	}

	public boolean equals(Object o) {
		return o instanceof Entry && ((Entry) o).getName().equals(getName());
	}

	public int hashCode() {
		return getName().hashCode();
	}
}
