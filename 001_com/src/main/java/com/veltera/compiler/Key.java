package com.veltera.compiler;

/**
 * A RECORD KEY or ALTERNATE RECORD KEY of an indexed file: key-name [= | SOURCE IS] segments
 * [WITH DUPLICATES]. A key with no segments is its own single segment.
 */
public class Key implements CobolToken, ErrorsNumbers {
	VariableName keyName;
	private VariableNameList segments = new VariableNameList();
	private VariableDeclaration[] vars;
	boolean duplicates;
	private final boolean primary;
	private Errors error;

	public Key(TokenManager tm, Errors error, boolean primary)
			throws GeneralErrorException, EndOfProgramException {
		this.primary = primary;
		this.error = error;
		keyName = VariableName.get(tm, error);
		if (keyName == null)
			throw new ExpectedFoundException(tm.getToken(), error, "data-name");
		Token t = tm.getToken();
		if (t.getToknum() == '=' || t.getToknum() == TOK_EQUAL || t.getToknum() == TOK_SOURCE) {
			if (t.getToknum() == TOK_SOURCE) {
				t = tm.getToken();
				if (t.getToknum() != TOK_IS)
					tm.ungetToken();
			}
			VariableName s;
			while ((s = VariableName.get(tm, error)) != null) {
				segments.addItem(s);
			}
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_WITH)
			t = tm.getToken();
		if (t.getToknum() == TOK_DUPLICATES) {
			duplicates = true;
		} else {
			tm.ungetToken();
		}
		if (segments.getItemNum() == 0)
			segments.addItem(keyName);
	}

	/** Binds the segments to the items of the record. */
	public void check(Pcc pc, VariableDeclaration record) throws GeneralErrorException {
		vars = new VariableDeclaration[segments.getItemNum()];
		for (int i = 0; i < vars.length; i++) {
			VariableName s = segments.elementAt(i);
			s.check(pc);
			vars[i] = s.getVarDecl();
		}
	}

	public VariableDeclaration[] getVars() {
		return vars;
	}

	public boolean isPrimary() {
		return primary;
	}

	/** The items of the key as a Java CobolVar array. */
	public String getCode() {
		StringBuffer sb = new StringBuffer("new CobolVar[] {");
		for (int i = 0; vars != null && i < vars.length; i++)
			sb.append(i > 0 ? "," : "").append(vars[i].getUnivoqueName());
		return sb.append("}").toString();
	}
}
