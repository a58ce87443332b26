package com.veltera.compiler;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What the embedded SQL statements share: reading the tokens of the EXEC SQL block, building the
 * query text with '?' in place of host variables, the host variables and indicators, the FOR n
 * ROWS loop, the WHENEVER checks, and the call of the run-time SQL layer (Esql).
 */
public abstract class SqlStatement extends Verb implements CobolToken, ErrorsNumbers {
	/** DB2 special registers CURRENT name usable as values: name -> {SQL text} */
	static final Hashtable db2Registers = new Hashtable();
	static {
		db2Registers.put("DATE", new String[] { "CURRENT_DATE" });
		db2Registers.put("TIME", new String[] { "CURRENT_TIME" });
		db2Registers.put("TIMESTAMP", new String[] { "CURRENT_TIMESTAMP" });
	}

	protected ExecSql exec;
	protected VariableName cursHndl;
	protected String curName;
	protected VariableName forVar;
	protected int forVal;
	protected boolean isSqljStat = true;
	protected String iterator;
	protected boolean sqlj;
	protected boolean db2Esql;
	protected boolean db2Sqljbin;
	protected boolean checkVars;
	protected boolean optionCP;
	protected boolean optionD64;
	protected boolean optionXLVNULL;
	protected Token prevRealTok;
	protected Token bindType;
	protected String sqlcapfx = "";
	protected HashSet sqlDescribeOracle = new HashSet();
	private StringBuffer query = new StringBuffer();
	/** the token last added to the query, null after other text */
	private Token lastAdded;
	/** the WHENEVER actions in force where the statement stands */
	private SqlWhenever whenError, whenNotFound, whenWarning;
	/** the last token read is still to be handed back by ungetAllSqlToken */
	private boolean pending;

	protected SqlStatement(ExecSql exec, Token t, Block parent, Pcc pc, TokenManager tm,
			Errors error) {
		super(t, parent, pc, tm, error);
		this.exec = exec;
		sqlj = pc.getOption("-sqlj") != null;
		db2Esql = pc.getOption("-csdb2") != null;
		db2Sqljbin = pc.getOption("-sqljbin") != null;
		checkVars = pc.getOption("-sqlc") != null;
		optionCP = pc.getOption("-cp") != null;
		optionD64 = pc.getOption("-d64") != null;
		optionXLVNULL = pc.getOption("-xlvnull") != null;
		if (pc.getOption("-sqlca") != null)
			sqlcapfx = pc.getSqlcaCobolClassPrefix();
		whenError = pc.werror;
		whenNotFound = pc.notFound;
		whenWarning = pc.warning;
		isSqljStat = sqlj;
	}

	protected SqlStatement(ExecSql exec, Token t, Block parent, Pcc pc, TokenManager tm,
			Errors error, boolean declare) {
		this(exec, t, parent, pc, tm, error);
		isSqljStat = sqlj && !declare;
	}

	protected SqlStatement(ExecSql exec, Token t, Block parent, Pcc pc, TokenManager tm,
			VariableName var, int n, Errors error) {
		this(exec, t, parent, pc, tm, error);
		forVar = var;
		forVal = n;
		// the statement's verb (SELECT, INSERT ...) begins the query text
		addToken(t);
	}

	protected SqlStatement(ExecSql exec, Token t, Block parent, Pcc pc, TokenManager tm,
			VariableName var, int n, Errors error, boolean colVar) {
		this(exec, t, parent, pc, tm, var, n, error);
	}

	/* ---------- tokens ---------- */

	/** The next token of the EXEC SQL block (separators included). */
	protected Token getSqlToken() throws GeneralErrorException, EndOfProgramException {
		pending = true;
		Token t = tm.getToken(true);
		if (t.getToknum() != TOK_SEPARATOR || !",".equals(t.getWord()))
			prevRealTok = t;
		return t;
	}

	protected void ungetSqlToken() {
		pending = false;
		tm.ungetToken();
	}

	/** Hands back the last token read, the one that ended what the statement reads. */
	protected void ungetAllSqlToken() {
		if (pending)
			ungetSqlToken();
	}

	/** Reads ":name" (the ':' already read) [[INDICATOR] :indicator] as a bound item. */
	protected VariableName getHostVariable() throws GeneralErrorException, EndOfProgramException {
		return getHostVariable(true, false);
	}

	protected VariableName getHostVariable(boolean check) throws GeneralErrorException,
			EndOfProgramException {
		return getHostVariable(check, false);
	}

	protected VariableName getHostVariable(boolean check, boolean any)
			throws GeneralErrorException, EndOfProgramException {
		VariableName v = VariableName.get(tm, error);
		if (v == null)
			throw new ExpectedFoundException(tm.getToken(), error, "host-variable");
		pending = false;
		// in a FOR loop a table stands without subscript (its row j$j$j)
		if (check)
			v.check(pc, forVar == null && forVal == 0, false, GetVarOpts.NO_OPTS);
		return v;
	}

	/** Reads an optional indicator after a host variable. */
	private VariableName getIndicator() throws GeneralErrorException, EndOfProgramException {
		Token t = getSqlToken();
		if (t.getWord().equalsIgnoreCase("INDICATOR"))
			t = getSqlToken();
		if (t.getToknum() == ':') {
			VariableName ind = getHostVariable();
			ind.getVarDecl().setEsqlIndicator();
			return ind;
		}
		ungetSqlToken();
		return null;
	}

	/* ---------- query text ---------- */

	protected void addToken(Token t) {
		String w = t.getWord();
		// tokens written together in the source stay together ("COUNT(*)")
		boolean joined = lastAdded != null && lastAdded.getFLN() == t.getFLN()
				&& lastAdded.getOffset() + lastAdded.getWord().length() == t.getOffset();
		if (query.length() > 0 && !joined && !w.equals(",") && !w.equals(")") && !w.equals(".")
				&& query.charAt(query.length() - 1) != '(' && query.charAt(query.length() - 1) != '.')
			query.append(' ');
		query.append(w);
		lastAdded = t;
	}

	protected void addToQuery(String s) {
		query.append(s);
		lastAdded = null;
	}

	protected void addTokenQuestionMark(VariableName v) {
		addTokenQuestionMark(v, false);
	}

	protected void addTokenQuestionMark(VariableName v, boolean input) {
		addToQuery(" ?");
	}

	protected String getQuery() {
		return query.toString();
	}

	protected void setQuery(String q) {
		query = new StringBuffer(q);
	}

	protected void resetQuery() {
		query.setLength(0);
	}

	/** Reads the rest of the statement to END-EXEC, host variables becoming parameters. */
	protected void where(Vector parmVars, Vector parmInds) throws GeneralErrorException,
			EndOfProgramException {
		Token t;
		while ((t = getSqlToken()).getToknum() != TOK_END_EXEC) {
			if (t.getToknum() == ':') {
				VariableName v = getHostVariable();
				parmVars.add(v);
				parmInds.add(getIndicator());
				addTokenQuestionMark(v);
			} else {
				addToken(t);
			}
		}
		ungetSqlToken();
	}

	/** Reads INTO :v [:ind], ... */
	protected void into(Vector bindVars, Vector bindInds) throws GeneralErrorException,
			EndOfProgramException {
		Token t;
		while ((t = getSqlToken()).getToknum() == ':' || t.getWord().equals(",")) {
			if (t.getToknum() != ':')
				continue;
			bindVars.add(getHostVariable());
			bindInds.add(getIndicator());
		}
		ungetSqlToken();
	}

	/** Reads a token of a value (of a VALUES list, of SET) starting with t. */
	protected void value(Token t, Vector parmVars, Vector parmInds) throws GeneralErrorException,
			EndOfProgramException {
		if (t.getToknum() == ':') {
			VariableName v = getHostVariable();
			VariableName ind = getIndicator();
			parmVars.add(v);
			parmInds.add(ind);
			addTokenQuestionMark(v, true);
			setValue(v, ind);
		} else {
			t = register(t);
			if (t.getToknum() == 10199)
				addToQuery(" " + t.getWord().substring(t.getWord().indexOf('=') + 1));
			else
				addToken(t);
			if (!t.isNull())
				setValue(t, null);
		}
	}

	/** With -csdb2, CURRENT DATE ... as a value: a token 10199 "##name##=SQL text". */
	private Token register(Token t) throws GeneralErrorException, EndOfProgramException {
		if (!db2Esql || !t.getWord().equalsIgnoreCase("CURRENT"))
			return t;
		Token n = getSqlToken();
		String name = n.getWord().toUpperCase();
		if (!db2Registers.containsKey(name)) {
			ungetSqlToken();
			return t;
		}
		return new Token(10199, "##" + name + "##=" + ((String[]) db2Registers.get(name))[0],
				t.getFLN(), t.getOffset(), t.getFileName());
	}

	/** The value of a column of UPDATE ... SET, kept for an update WHERE CURRENT OF. */
	private void setValue(Object value, VariableName ind) {
		if (this instanceof SqlUpdate && ((SqlUpdate) this).valCols != null) {
			((SqlUpdate) this).valCols.add(value);
			((SqlUpdate) this).valInds.add(ind);
		}
	}

	protected void value(Vector parmVars, Vector parmInds) throws GeneralErrorException,
			EndOfProgramException {
		value(getSqlToken(), parmVars, parmInds);
	}

	/** A column of UPDATE ... SET. */
	protected void attribute(Token t) {
		addToken(t);
	}

	/** RETURNING ... INTO :v (DB2): the values come back in the bind variables. */
	protected void returningClause(Vector parmVars, Vector parmInds, Vector bindVars,
			Vector bindInds) throws GeneralErrorException, EndOfProgramException {
		Token t;
		while ((t = getSqlToken()).getToknum() != TOK_INTO && t.getToknum() != TOK_END_EXEC)
			addToken(t);
		if (t.getToknum() == TOK_INTO)
			into(bindVars, bindInds);
		else
			ungetSqlToken();
	}

	/** Gives every parameter an indicator slot (null when it has none). */
	protected void fillParmInds(Vector parmInds, Vector parmVars) {
		while (parmInds.size() < parmVars.size())
			parmInds.add(null);
	}

	/* ---------- SQLJ ---------- */

	protected void setIteratotName(Token t) {
		iterator = "iter$" + t.getWord().replace('-', '_');
	}

	protected String getIterName() {
		return iterator;
	}

	protected void addSqljHostVar(VariableName v, VariableName ind, boolean in, Vector vars,
			Vector inds) {
		vars.add(v);
		inds.add(ind);
		query.append(" :").append(v.getCode());
	}

	protected void buildSQLJToken(VariableName v, boolean in) {
		query.append(" :").append(in ? "IN " : "OUT ").append(v.getCode());
	}

	protected void bindSqljVars(StringBuffer sb, Vector bindVars, Vector bindInds) {
		for (int i = 0; i < bindVars.size(); i++)
			sb.append(parent.getIndent()).append(((VariableName) bindVars.elementAt(i)).getCode())
					.append(".set(").append(iterator).append(".getObject(").append(i + 1)
					.append("));").append(eol);
	}

	protected String getBindIndCode() {
		return bindType != null ? bindType.getCode() : "0";
	}

	/** The host variables passed as parameters (none for statements without any). */
	public Vector getParmVars() {
		return null;
	}

	public Vector getParmInds() {
		return null;
	}

	/** True for the SQL type names that may follow an opening parenthesis as a cast. */
	protected boolean isTypeCast(Token t) {
		String w = t.getWord().toUpperCase();
		return w.equals("CHAR") || w.equals("VARCHAR") || w.equals("INTEGER") || w.equals("INT")
				|| w.equals("SMALLINT") || w.equals("BIGINT") || w.equals("DECIMAL")
				|| w.equals("NUMERIC") || w.equals("DATE") || w.equals("TIME")
				|| w.equals("TIMESTAMP") || w.equals("FLOAT") || w.equals("DOUBLE");
	}

	/** The local handle of a dynamic statement, held in ESQL-CURS-HNDL. */
	protected void createVars(Pcc pc) {
		if (cursHndl == null)
			cursHndl = new VariableName(getLocalVar("ESQL-CURS-HNDL"));
	}

	/** Declares ESQL-CURS-HNDL once a program, as the XML statement declares its registers. */
	protected void declareCursHndl() {
		for (VariableDeclaration d = pc.fixedVars.getFirst(); d != null; d = pc.fixedVars.getNext())
			if (d.getName().equals("ESQL-CURS-HNDL"))
				return;
		VariableDeclaration d = VariableDeclaration.get(pc, tm,
				new Token(TOK_NAMEID, "ESQL-CURS-HNDL", 0, 0, tm.getFileName()), 4, 0, 9, 0, true, true,
				false, false, false, new Token(TOK_BINARY, "BINARY", 0, 0, tm.getFileName()), "Binary",
				new Token(TOK_INT_LITERAL, "0", 0, 0, tm.getFileName()), null);
		pc.fixedVars.addItem(d);
		pc.loadVariable(d);
		d.setUsed();
	}

	/** The handle of a declared cursor, a field named after it. */
	protected void createCursHndl(Pcc pc) {
		if (cursHndl == null && curName != null) {
			cursHndl = new VariableName("curs$" + curName.replace('-', '_'));
			pc.addInlineDeclarationCode("   private final String " + cursHndl.getCode() + " = \""
					+ curName + "\";" + eol);
		}
	}

	/** One SET_PARAM call per parameter of a prepared statement. */
	protected void setParams(Pcc pc, StringBuffer sb, Vector vars, Vector inds, boolean check) {
		for (int i = 0; i < vars.size(); i++) {
			Object ind = inds != null && i < inds.size() ? inds.elementAt(i) : null;
			sb.append(parent.getIndent()).append(getReturnCode())
					.append(".set(Esql.SET_PARAM(new Object[] {").append(sqlcapfx)
					.append(pc.sqlca.SQLCA).append(", ").append(cursHndl.getCode()).append(", ")
					.append(i + 1).append(", ").append(hostCode((VariableName) vars.elementAt(i)))
					.append(", ").append(ind != null ? hostCode((VariableName) ind) : "null")
					.append("}));").append(eol);
		}
	}

	protected void bindCols(Pcc pc, StringBuffer sb, Vector vars, Vector inds) {
		bindCols(pc, sb, vars, inds, false);
	}

	/** One BIND_COL call per receiving host variable. */
	protected void bindCols(Pcc pc, StringBuffer sb, Vector vars, Vector inds, boolean check) {
		for (int i = 0; i < vars.size(); i++) {
			Object ind = inds != null && i < inds.size() ? inds.elementAt(i) : null;
			sb.append(parent.getIndent()).append(getReturnCode())
					.append(".set(Esql.BIND_COL(new Object[] {").append(sqlcapfx)
					.append(pc.sqlca.SQLCA).append(", ").append(cursHndl.getCode()).append(", ")
					.append(i + 1).append(", ").append(hostCode((VariableName) vars.elementAt(i)))
					.append(", ").append(ind != null ? hostCode((VariableName) ind) : "null")
					.append("}));").append(eol);
		}
	}

	/* ---------- code ---------- */

	/** The item receiving the SQLCODE of the call. */
	protected String getReturnCode() {
		return sqlcapfx + pc.sqlca.SQLCODE;
	}

	/** The program instance handed to the run-time layer. */
	protected String getInstanceName() {
		return pc.isFactory() ? "null" : "this";
	}

	/** FOR n [ROWS]: the statement runs for the rows j$j$j = 1 .. n, their rows counted in rows$j. */
	protected void startForClause(StringBuffer sb) {
		if (forVar != null || forVal != 0) {
			sb.append(parent.getIndent()).append("{ int rows$j = 0;").append(eol);
			sb.append(parent.getIndent()).append("for (int j$j$j = 1; j$j$j <= ");
			sb.append(forVar != null ? forVar.getCode() + ".toint()" : String.valueOf(forVal));
			sb.append("; j$j$j++) {").append(eol);
		}
	}

	/** The code of a host variable: in a FOR loop a table without subscript gives its row j$j$j. */
	protected String hostCode(VariableName v) {
		// a VARCHAR group: its text and its length
		if (v.getVarDecl() != null && v.getVarDecl().isVarChar()) {
			String ix = v.hasIndexes() ? v.getIndexes().getCode(false, v.getVarDecl().getOccurs() > 0, false) : "";
			return "new Object[] {" + v.getVarDecl().getChildren().getLast().getUnivoqueName() + ix + ", "
					+ v.getVarDecl().getChildren().getFirst().getUnivoqueName() + ix + "}";
		}
		if ((forVar != null || forVal != 0) && !v.hasIndexes() && v.getVarDecl() != null
				&& v.getVarDecl().getOccursAll() != 0)
			return v.getCode() + ".at(j$j$j)";
		return v.getCode();
	}

	protected void endForClause(StringBuffer sb) {
		endForClause(sb, false);
	}

	/**
	 * Closes the FOR loop; a FETCH leaves it at the end of the rows, an error at its row. SQLERRD(3)
	 * gives the rows of all.
	 */
	protected void endForClause(StringBuffer sb, boolean fetch) {
		if (forVar != null || forVal != 0) {
			String errd = sqlcapfx + pc.sqlca.SQLERRD + ".at(3)";
			sb.append(parent.getIndent()).append("rows$j += ").append(errd).append(".toint();").append(eol);
			sb.append(parent.getIndent()).append("if (").append(getReturnCode()).append(".toint() < 0")
					.append(fetch ? " || " + getReturnCode() + ".toint() == 100" : "").append(") break;").append(eol);
			sb.append(parent.getIndent()).append("}").append(eol);
			sb.append(parent.getIndent()).append(errd).append(".set(rows$j); }").append(eol);
		}
	}

	/** The WHENEVER actions in force, tested on the SQLCODE. */
	protected void addWhenever(StringBuffer sb) {
		String code = sqlcapfx + pc.sqlca.SQLCODE;
		if (whenError != null)
			sb.append(whenError.getCode(parent, code + ".toint() < 0"));
		if (whenNotFound != null)
			sb.append(whenNotFound.getCode(parent, code + ".toint() == 100"));
		if (whenWarning != null)
			sb.append(whenWarning.getCode(parent, code + ".toint() > 0 && " + code
					+ ".toint() != 100"));
	}

	private void appendArray(StringBuffer sb, Vector v) {
		if (v == null) {
			sb.append("null");
			return;
		}
		sb.append("new Object[] {");
		for (int i = 0; i < v.size(); i++) {
			if (i > 0)
				sb.append(", ");
			Object o = v.elementAt(i);
			sb.append(o == null ? "null" : hostCode((VariableName) o));
		}
		sb.append("}");
	}

	/** The call running the statement: Esql.GENERIC (or OPEN_CURSOR for a cursor). */
	protected void getCodeGeneric(Pcc pc, StringBuffer sb, String cursor, String prepStat,
			VariableName prepHndl, boolean generic, Vector bindVars, Vector bindInds,
			Vector parmVars, Vector parmInds) {
		getCodeGeneric(pc, sb, cursor, prepStat, prepHndl, generic, bindVars, bindInds,
				parmVars, parmInds, 0, false, 0, 0, null);
	}

	protected void getCodeGeneric(Pcc pc, StringBuffer sb, String cursor, String prepStat,
			VariableName prepHndl, boolean generic, Vector bindVars, Vector bindInds,
			Vector parmVars, Vector parmInds, int holdOption, boolean currentOf, int cursorType,
			int withReturn, Object extra) {
		sb.append(parent != null ? parent.getIndent() : "      ");
		sb.append(getReturnCode()).append(".set(Esql.");
		sb.append(generic ? "GENERIC" : "DECLARE_CURSOR").append("(new Object[] {");
		sb.append(sqlcapfx).append(pc.sqlca.SQLCA).append(", ");
		if (prepHndl != null)
			sb.append(prepHndl.getCode());
		else if (prepStat != null)
			sb.append('"').append(prepStat).append('"');
		else
			sb.append('"').append(getQuery().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		sb.append(", ").append(cursor != null ? "\"" + cursor + "\"" : "null");
		sb.append(", ").append(getInstanceName()).append(", ");
		appendArray(sb, parmVars);
		sb.append(", ");
		appendArray(sb, parmInds);
		sb.append(", ");
		appendArray(sb, bindVars);
		sb.append(", ");
		appendArray(sb, bindInds);
		sb.append(", ").append(holdOption).append(", ").append(currentOf).append(", ")
				.append(cursorType).append(", ").append(withReturn);
		sb.append("}));").append(eol);
		addWhenever(sb);
	}
}
