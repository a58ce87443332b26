package com.veltera.compiler;

import com.veltera.interfaces.compiler.IDataSection;

/**
 * A section of the data division holding data description entries (WORKING-STORAGE,
 * LOCAL-STORAGE, LINKAGE ...). The entries are read from the level number of the first one up to
 * the first token that is no level number.
 */
public abstract class DataSection implements CobolToken, ErrorsNumbers, IDataSection {
	public VariableDeclarationList vars = new VariableDeclarationList();
	Pcc pc;
	TokenManager tm;
	Errors error;
	Token firstToken;
	Token lastToken;

	DataSection() {
	}

	void init(Pcc pc, TokenManager tm, Errors error) {
		this.pc = pc;
		this.tm = tm;
		this.error = error;
	}

	/** Reads "SECTION ." after the section name, then the entries. */
	void parse(Pcc pc, TokenManager tm, Errors error, Token first)
			throws GeneralErrorException, EndOfProgramException {
		init(pc, tm, error);
		firstToken = first;
		Token t = tm.getToken();
		if (t.getToknum() != TOK_SECTION)
			throw new ExpectedFoundException(t, error, "SECTION");
		t = tm.getToken();
		if (t.getToknum() != TOK_DOT) {
			error.print(188, CORRECTED, t, "'.'");
			tm.ungetToken();
		}
		readEntries();
	}

	void readEntries() throws GeneralErrorException, EndOfProgramException {
		Token x;
		while (Token.isIntLit(x = tm.getToken()) || x.getToknum() == TOK_EXEC) {
			if (x.getToknum() == TOK_EXEC) {
				execSql();
				continue;
			}
			tm.ungetToken();
			VariableDeclaration vd;
			try {
				vd = new VariableDeclaration(pc, tm, error, null, 0, this);
			} catch (GeneralErrorException e) {
				// the wrong entry is skipped up to its period
				Token t;
				while ((t = tm.getToken()).getToknum() != TOK_DOT) {
				}
				continue;
			}
			if (vd.getLevel() == 78 || vd.getLevel() == 66)
				continue;
			vars.addItem(vd);
			lastToken = vd.getNameToken();
			vd.calcOffset(pc, 0);
			pc.loadProgVariable(vd);
		}
		tm.ungetToken();
	}

	/**
	 * EXEC SQL ... END-EXEC among the entries: BEGIN/END DECLARE SECTION need nothing, INCLUDE
	 * SQLCA puts the entries of the SQL communication area in place of the statement.
	 */
	private void execSql() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (!t.getWord().equalsIgnoreCase("SQL"))
			throw new ExpectedFoundException(t, error, "SQL");
		Token w = tm.getToken();
		Token n = tm.getToken();
		if (w.getWord().equalsIgnoreCase("INCLUDE") && !n.getWord().equalsIgnoreCase("SQLCA"))
			throw new ExpectedFoundException(n, error, "SQLCA");
		if (!w.getWord().equalsIgnoreCase("INCLUDE") && !n.getWord().equalsIgnoreCase("DECLARE"))
			throw new ExpectedFoundException(w, error, "INCLUDE, BEGIN or END DECLARE SECTION");
		while ((t = tm.getToken()).getToknum() != TOK_END_EXEC) {
		}
		if (tm.getToken().getToknum() != TOK_DOT)
			tm.ungetToken();
		if (w.getWord().equalsIgnoreCase("INCLUDE"))
			tm.putTokens(SQLCA.DECLARATION, t);
	}

	public VariableDeclarationList getVariableDeclarationList() {
		return vars;
	}

	public Token getLastToken() {
		return lastToken;
	}

	public Token getFirstToken() {
		return firstToken;
	}

	public void check() throws GeneralErrorException {
	}

	/** The Java fields of the section's items. */
	public void getCode(StringBuffer sb, StringBuffer init) {
		for (VariableDeclaration vd = vars.getFirst(); vd != null; vd = vars.getNext()) {
			if (vd.isTypedef())
				continue;
			vd.getCode(true, null, sb, false, false, init);
		}
	}
}
