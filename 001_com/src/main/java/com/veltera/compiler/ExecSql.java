package com.veltera.compiler;

/**
 * EXEC SQL statement END-EXEC: picks the class of the SQL statement from its first words and
 * lets it read the statement; then END-EXEC closes it.
 */
public class ExecSql extends Verb implements CobolToken, ErrorsNumbers {
	private Verb statement;
	/** the database named by AT db-name (a connection of CONNECT ... AS), or null */
	String db;
	/** the cursor of OPEN, declared by its helper method before it opens */
	private SqlDeclareCursor open;

	public ExecSql(Token t, Block block, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(t, block, pc, tm, error);
		Token k = tm.getToken();
		if (k.getWord().equalsIgnoreCase("AT")) {
			db = tm.getToken().getWord();
			k = tm.getToken();
		}
		// FOR :n | n before the statement: it runs for n rows
		VariableName forVar = null;
		int forVal = 0;
		if (k.getToknum() == TOK_FOR) {
			Token n = tm.getToken();
			if (n.getToknum() == ':') {
				forVar = VariableName.get(tm, error);
				forVar.check(pc);
			} else if (n.getToknum() == TOK_INT_LITERAL) {
				forVal = Integer.parseInt(n.getWord());
			} else {
				throw new ExpectedFoundException(n, error, "SQL HOST VARIABLE or Int literal");
			}
			k = tm.getToken();
		}
		String w = k.getWord().toUpperCase();
		if (w.equals("SELECT")) {
			statement = new SqlSelect(this, k, block, pc, tm, forVar, forVal, error, false);
		} else if (w.equals("INSERT")) {
			statement = new SqlInsert(this, k, block, pc, tm, forVar, forVal, error);
		} else if (w.equals("UPDATE")) {
			statement = new SqlUpdate(this, k, block, pc, tm, forVar, forVal, error);
		} else if (w.equals("DELETE")) {
			statement = new SqlDelete(this, k, block, pc, tm, forVar, forVal, error);
		} else if (w.equals("FETCH")) {
			statement = new SqlFetch(this, k, block, pc, tm, forVar, forVal, error);
		} else if (w.equals("FREE")) {
			statement = new SqlFree(this, k, block, pc, tm, error);
		} else if (w.equals("WHENEVER")) {
			statement = new SqlWhenever(this, k, block, pc, tm, error);
		} else if (w.equals("CALL")) {
			statement = new SqlCall(this, k, block, pc, tm, error, null);
		} else if (w.equals("DECLARE")) {
			statement = declare(k);
		} else if (w.equals("INCLUDE") || w.equals("BEGIN") || w.equals("END")) {
			// host variable sections and INCLUDE SQLCA need no code
			Token x;
			while ((x = tm.getToken()).getToknum() != TOK_END_EXEC) {
			}
			tm.ungetToken();
		} else {
			if (w.equals("OPEN")) {
				Token n = tm.getToken();
				open = pc.getCursor(n.getWord());
				if (open == null)
					throw new GeneralErrorException(93, ERROR, n, n.getWord(), error);
				tm.ungetToken();
			}
			tm.ungetToken();
			statement = new SqlGeneric(this, k, block, pc, tm, error);
		}
		Token e;
		while ((e = tm.getToken()).getToknum() != TOK_END_EXEC) {
			if (e.getToknum() == TOK_DOT) {
				throw new ExpectedFoundException(e, error, "END-EXEC");
			}
		}
		endStmt = true;
	}

	/** DECLARE name CURSOR ..., DECLARE alias DATABASE, DECLARE :var VARIABLE ... */
	private Verb declare(Token k) throws GeneralErrorException, EndOfProgramException {
		Token n = tm.getToken();
		if (n.getToknum() == ':') {
			VariableName handle = VariableName.get(tm, error, pc);
			Token c = tm.getToken();
			if (!c.getWord().equalsIgnoreCase("CURSOR"))
				throw new ExpectedFoundException(c, error, "CURSOR");
			return new SqlDeclareCursor(handle, this, k, pc, tm, error);
		}
		Token next = tm.getToken();
		tm.ungetToken();
		tm.ungetToken();
		String w = next.getWord().toUpperCase();
		if (w.equals("DATABASE"))
			return new SqlDeclareDatabase(this, k, pc, tm, error);
		if (w.equals("VARIABLE"))
			return new SqlDeclareVar(this, k, pc, tm, error);
		return new SqlDeclareCursor(this, k, pc, tm, error);
	}

	public Verb getStatement() {
		return statement;
	}

	public void check() throws GeneralErrorException {
		if (statement != null)
			statement.check();
	}

	public String getCode() {
		String code = open != null ? open.getCode(pc, parent) + parent.getIndent() + statement.getCode()
				: statement != null ? statement.getCode() : "";
		if (db == null || statement == null)
			return code;
		// AT db: the statement runs on the connection of that name
		return "Esql.AT(\"" + db + "\");" + eol + parent.getIndent() + "try {" + eol + parent.getIndent() + code
				+ eol + parent.getIndent() + "} finally {" + eol + parent.getIndent() + "   Esql.AT(null);" + eol
				+ parent.getIndent() + "}" + eol;
	}
}
