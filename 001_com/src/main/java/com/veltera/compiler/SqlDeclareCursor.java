/*
 * Parses an embedded SQL DECLARE CURSOR statement and turns it into a generated Java method. The
 * first constructor reads the cursor name, an optional SENSITIVE or INSENSITIVE word and any
 * WITH/WITHOUT options. It then passes the token where those stop to init. init reads the cursor
 * body as a SELECT (optionally after a WITH header), a CALL, a host-variable handle or a statement
 * name, then registers the cursor and creates its handle. getCode(Pcc, Block) builds the method
 * body only on its first call, so setCurrentOf, bindVars, bindInds and changeBind affect the
 * output only if set before that call.
 */
package com.veltera.compiler;

import java.util.Vector;

public class SqlDeclareCursor extends SqlStatement {
	private SqlSelect sel;
	/**
	 * Query inside the WITH header, parsed up to token 41; when non-null it makes code generation
	 * use getCodeWith instead of getCode.
	 */
	private SqlSelect selWith;
	private SqlCall call;
	/**
	 * Statement name taken from the token after FOR when no other body form matches.
	 */
	private String prepStat;
	/**
	 * Header text rebuilt word by word on the WITH path, e.g. "WITH name (" when a name and an
	 * opening parenthesis follow.
	 */
	private String withStat = null;
	/**
	 * Host variable naming a statement handle; init rejects it with error 11 when its declaration
	 * has handle type 0.
	 */
	private VariableName prepHndl;
	private boolean forUpdate;
	/**
	 * 0 unless set: WITH HOLD gives 1, WITHOUT HOLD gives 2, and WITH followed by token 598 and
	 * HOLD also gives 2.
	 */
	private int holdOption;
	private boolean currentOf;
	/**
	 * Stays null until the first getCode(Pcc, Block) call, so the cursor method is generated and
	 * added to pc.sqlCursorMethodsCode once.
	 */
	private String declareCursorMethodName;
	/**
	 * 2 for SENSITIVE, 3 for INSENSITIVE, otherwise 0.
	 */
	private int cursorType;
	private boolean rowset;
	/**
	 * 0, or the value taken from the program-wide counter pc.sqlDeclareCursorProg when a RETURN
	 * option is parsed.
	 */
	private int withReturn;
	public Vector bindVars, bindInds;
	/**
	 * When false, the generic path is given null instead of bindVars and bindInds.
	 */
	public boolean changeBind=true;

	public SqlDeclareCursor(ExecSql exec, Token tkn, Pcc pc, TokenManager tm,
		Errors error)
		throws GeneralErrorException, EndOfProgramException
	{
		super(exec, tkn, null, pc, tm, error, false);
		currentOf = false;
		this.rowset = false;
		
		// Under sqlj a result-set field named after the cursor is registered, typed DB2ResultSet
		// when db2Esql is set.
		curName = getSqlToken().getWord();
		if (sqlj) {
			if (db2Esql) {
				pc.addResultSet("DB2ResultSet " + curName + ";");
			} else {
				pc.addResultSet("ResultSet " + curName + ";");
			}
		}
		
		Token token = getSqlToken();
		if(token.getWord().equals("SENSITIVE") || token.getWord().equals("INSENSITIVE")) {
			if(token.getWord().equals("SENSITIVE"))
				cursorType = 2;
			else 
				cursorType = 3;
			token = getSqlToken();
		}

		if (token.getToknum() == 708)
			token = getSqlToken();
		if (token.getToknum() == 386) {
			int with = 0;
			// WITH / WITHOUT options (HOLD, ROWSET POSITIONING, RETURN)
			while (token != null) {
				// The loop stops at the first token that is neither 815 nor WITHOUT, and that
				// token goes to init, which requires the FOR token.
				token = getSqlToken();
				if ((token.getToknum() != 815) &&
					(!token.getWord().equals("WITHOUT")))
					break;
				if (token.getToknum() == 815) {
					with = 1;
				}
				token = getSqlToken();
				// Token 598 must be followed by HOLD.
				if (token.getToknum() == 598 && with != 0) {
					holdOption = 2;
					token = getSqlToken();
					if ((token.getToknum() != 10009) &&
						(!token.getWord().equals("HOLD")))
						throw new ExpectedFoundException(token, error, "'HOLD'");
				}
				else if (token.getWord().equals("HOLD")) {
					if (with != 0) {
						holdOption = 1;
					}
					else {
						holdOption = 2;
					}
				}
				else if (token.getWord().equals("ROWSET")) {
					if(with != 0) {
						rowset = true;
					}
					// ROWSET must be followed by POSITIONING; without a preceding WITH the pair is
					// read but rowset stays false.
					token = getSqlToken();
					if ((token.getToknum() != 10009) &&
						(!token.getWord().equals("POSITIONING")))
						throw new ExpectedFoundException(token, error, "'POSITIONING'");
				}
				else if (token.getToknum() == 695 && with != 0) {
					token = getSqlToken();
					// The word after token 775 must be CLIENT or CALLER; any other token after
					// RETURN is pushed back for the next loop round.
					if(token.getToknum() == 775) {
						token = getSqlToken();
						if(!token.getWord().equals("CLIENT") && !token.getWord().equals("CALLER"))
							throw new ExpectedFoundException(token, error, "'CLIENT/CALLER'");						
					} else
						ungetSqlToken();
					// The counter is incremented before it is read, so successive RETURN cursors
					// in one program get increasing values.
					withReturn = ++pc.sqlDeclareCursorProg;
				}
			}
			init(token);
		}
		else if (token.getToknum() == 758) {
			Token t;
			if ((t = getSqlToken()).getToknum() == 40) {
				// Parentheses are tracked with a depth counter, e.g. "( a ( b ) )" moves depth 1,
				// 2, 1, 0 and stops at the last ")"; token 434 inside returns at once after
				// pushing every token back.
				int level = 0;
				while(true) {
					if(t.getToknum() == 40)
						level++;
					else if(t.getToknum() == 41)
						level--;
					else if(t.getToknum() == 434) {
						ungetAllSqlToken();
						return;
					}
					if(level <= 0)
						break;
					if ((t = getSqlToken()) == null)
						break;
				}
				return;
			}
			else
				throw new ExpectedFoundException(t, error, "'('");
		}
		else if (token.getWord().equalsIgnoreCase("STATEMENT")) {
			// STATEMENT returns without reading a body or registering the cursor.
			return;
		}
		else
			throw new ExpectedFoundException(token, error, "'CURSOR'");
	}

	public SqlDeclareCursor(VariableName handle, ExecSql exec, Token tkn, Pcc pc,
		TokenManager tm, Errors error)
		throws GeneralErrorException, EndOfProgramException
	{
		super(exec, tkn, null, pc, tm, error, false);
		currentOf = false;
		cursHndl = handle;
		init(getSqlToken());
	}

	private void init(Token token) throws GeneralErrorException,
		EndOfProgramException
	{
		// The token passed in must be FOR; the error otherwise names 'FOR'.
		if (token.getToknum() == 496) {
			Token tk;
			if ((tk = getSqlToken()).getToknum() == 714) {
				sel = new SqlSelect(exec, tk, null, pc, tm, null, 0, error, false);
				// forUpdate removes a FOR UPDATE that the select read into its query; an explicit
				// FOR UPDATE pair after the select sets the flag as well.
				forUpdate();
				tk = getSqlToken();
				if (tk.getToknum() == 496) {
					if ((tk = getSqlToken()).getToknum() == 795) {
						forUpdate = true;
						tk = getSqlToken();
					}
					else
						throw new ExpectedFoundException(tk, error, "'UPDATE'");
				}
				// An ORDER clause left after the select is appended to its tokens up to 434, then
				// all tokens are pushed back.
				if(tk.getWord().equalsIgnoreCase("ORDER")) {
					while((tk = getSqlToken()).getToknum() != 434)
						sel.addToken(tk);
					ungetAllSqlToken();
				} else
					ungetAllSqlToken();
			}
			else if (tk.getToknum() == 815) {			
				withStat = "WITH";
				tk = getSqlToken();		
				withStat += " " + tk.getWord();
				tk = getSqlToken();
				if(tk.getToknum() == 280) {
					withStat += " " + tk.getWord();
					tk = getSqlToken();
				}
				if(tk.getToknum() == 40) {
					withStat += " " + tk.getWord();
					tk = getSqlToken();
					// The inner select ends at token 41, and the token after it starts the main
					// select.
					selWith = new SqlSelect(exec, tk, null, pc, tm, null, 0, error, false, 41);
					tk = getSqlToken();			
				}
				sel = new SqlSelect(exec, tk, null, pc, tm, null, 0, error, false);
				forUpdate();
				tk = getSqlToken();
				if (tk.getToknum() == 496) {
					if ((tk = getSqlToken()).getToknum() == 795) {
						forUpdate = true;
						tk = getSqlToken();
					}
					else
						throw new ExpectedFoundException(tk, error, "'UPDATE'");
				}
				if(tk.getWord().equalsIgnoreCase("ORDER")) {
					while((tk = getSqlToken()).getToknum() != 434)
						sel.addToken(tk);
					ungetAllSqlToken();
				} else
					ungetAllSqlToken();
			}
			else if (tk.getToknum() == 313)
				call = new SqlCall(exec, tk, null, pc, tm, error, null);
			else if (tk.getToknum() == 58) {
				prepHndl = getHostVariable();
				// Only a host variable declared as a handle may name the prepared statement.
				if (prepHndl.getVarDecl().getHandleType() == 0)
					throw new GeneralErrorException(11, 4, prepHndl.getNameToken(),
						prepHndl.getName(), error);
			}
			else {
				prepStat = tk.getWord();
			}
			// Cursors without a name skip registration; a false return from addSqlCursor becomes
			// error 137.
			if ((curName != null) && !pc.addSqlCursor(this)) {
				throw new GeneralErrorException(137, 4, tk, getName(), error);
			}
			createCursHndl(pc);
		}
		else
			throw new ExpectedFoundException(token, error, "'FOR'");
	}

	/** FOR UPDATE [OF columns], which a WHERE part reads into the query, comes out of it. */
	private void forUpdate() {
		// lastIndexOf on the upper-cased copy finds the last occurrence, so "SELECT A FROM T FOR
		// UPDATE OF A" is cut to "SELECT A FROM T"; an index of 0 or -1 leaves the query
		// unchanged.
		int f = sel.getQuery().toUpperCase().lastIndexOf(" FOR UPDATE");
		if (f > 0) {
			forUpdate = true;
			sel.setQuery(sel.getQuery().substring(0, f));
		}
	}

	public String getName() {
		return curName;
	}

	public void check() throws GeneralErrorException {
		// The WITH query is checked before the main select; prepared and named forms have nothing
		// to check.
		if(selWith != null)
			selWith.check();		
		if (sel != null)
			sel.check(true);
		else if (call != null)
			call.check();
	}

	public String getCode() {
		// Only a statement name listed in sqlDescribeOracle produces code here; prepared forms are
		// otherwise only marked as non-SQLJ.
		if ((prepStat != null) && sqlDescribeOracle.contains(prepStat)) {
			StringBuffer sb = new StringBuffer();
			getCodeGeneric(pc, sb, curName, prepStat, null, false, null, null, null,
				null);
			return sb.toString();
		}
		else if (prepStat != null || prepHndl != null) {
			setSqljStatFalse();
		}
		return "";
	}
	
	public String getCode(Pcc pc, Block p){
		parent = p;
		StringBuffer buf = new StringBuffer();
		boolean splitFlag=pc.getSplitFlag();
		if (declareCursorMethodName == null) {
			// The suffix is the current size of the shared list, so the third cursor method
			// becomes EXEC_SQL_DECLARE_CURSOR$$2.
			declareCursorMethodName ="EXEC_SQL_DECLARE_CURSOR$$"+pc.sqlCursorMethodsCode.size();
			StringBuffer methodsCodeBuf = new StringBuffer();
			methodsCodeBuf.append("   ");
			// In split output the method is called through $$theProgram$$ or $$theMethod$$, so it
			// cannot be private.
			if (!splitFlag) {
				methodsCodeBuf.append("private ");
			}
			methodsCodeBuf.append("final int ");
			methodsCodeBuf.append(declareCursorMethodName);
			methodsCodeBuf.append("()");
			
			ProcedureDivision pd = pc.getProcedureDivision();
			// The throws clause copies the procedure division's raising list and then adds
			// GotoException.
			if(pd.raising != null) {
				pd.getThrows(methodsCodeBuf);
				methodsCodeBuf.append(", GotoException {");
			} else {
			  methodsCodeBuf.append(" throws GotoException {");
			}
			methodsCodeBuf.append(eol);			
			if (this.pc.data != null) {
				if (this.pc.data.lsSec != null) {
					methodsCodeBuf.append("   ");
					this.pc.getLocalStorageCode(methodsCodeBuf);
				}
				if (this.pc.data.tlsSec != null) {
					methodsCodeBuf.append("   ");
					this.pc.getThreadLocalStorageCode(methodsCodeBuf);	    	
				}
			}						
			// Precedence is WITH select, plain select, call, then the generic prepared or named
			// form.
			if (selWith != null) {
				sel.parent = parent;
				sel.pc = pc;
				sel.cursHndl = this.cursHndl;
				sel.setCursorType(cursorType);
				sel.getCodeWith
			     (methodsCodeBuf, this.curName, false, holdOption, currentOf || forUpdate, selWith, withStat);
			 }
			else if(sel != null) {
				sel.parent = parent;
				sel.pc = pc;
				sel.cursHndl = this.cursHndl;
				sel.setCursorType(cursorType);
				sel.setWithReturn(withReturn);
				// the host variables of the FETCH ... INTO of this cursor are bound once, here
				if (bindVars != null && changeBind && sel.getBindVars() == null) {
					sel.bindVars = bindVars;
					sel.bindInds = bindInds;
				}
				sel.getCode(methodsCodeBuf, this.curName, false, holdOption, currentOf || forUpdate);
			}
			else if(call != null) {
				call.parent = parent;
				call.pc = pc;
				call.cursHndl = this.cursHndl;
				methodsCodeBuf.append(call.getCode(false));
			}
			else {				
				getCodeGeneric(pc, methodsCodeBuf, this.curName, prepStat, prepHndl, false,
						changeBind ? bindVars : null, changeBind ? bindInds : null, null, null,
						holdOption, currentOf, cursorType, withReturn, null);
			}			
			// A normal run returns 0, and the caller returns only on a positive result.
			methodsCodeBuf.append("      return 0;");			
			methodsCodeBuf.append(eol);
			methodsCodeBuf.append("   }");
			methodsCodeBuf.append(eol);
			pc.sqlCursorMethodsCode.add(methodsCodeBuf);
		}		
		// getUniqueId keeps the variable distinct for each call site, e.g. "int
		// declare_cursor_ret$5; if((declare_cursor_ret$5=EXEC_SQL_DECLARE_CURSOR$$0()) > 0) return
		// declare_cursor_ret$5;".
		String retCodeVar="declare_cursor_ret$"+getUniqueId();
		buf.append("int "+retCodeVar+";");
		buf.append(eol);
		buf.append(parent.getIndent());		
		buf.append("if((" + retCodeVar + "=");
		if (splitFlag) {
			if (this.pc instanceof CobolMethod) {
				buf.append("$$theMethod$$.");
			} else {
				buf.append("$$theProgram$$.");
			}
		}
		buf.append(declareCursorMethodName + "()) > 0)");
		buf.append(eol);
		buf.append(parent.getIndent());
		buf.append("   return "+retCodeVar+";");
		buf.append(eol);
		return buf.toString();
	}

	public void setCurrentOf() {
		currentOf = true;
	}

	/**
	 * Columns not already in the select list are appended before FROM; the search uses an
	 * upper-cased copy with '.', ':' and ',' turned into spaces.
	 */
	public void setCurrentOf(Vector columns) {
		currentOf = true;
		if(sel != null){
		  String qry = sel.getQuery();
		  String tmpQry = qry.replace('.', ' ').replace(':', ' ').replace(',', ' ').toUpperCase();
		  tmpQry = tmpQry.substring(0, tmpQry.indexOf(" FROM ")) + " ";
		  String token = "";
		  String str ="";
		  // Example: for "SELECT A, B FROM T" and columns B and C, only " C " is missing, so the
		  // query becomes "SELECT A, B, C  FROM T".
		  for(int i=0; i < columns.size(); i++){
			token = " "+((Token)columns.elementAt(i)).getWord().toUpperCase()+" ";
			if(!tmpQry.contains(token)){
			  str += ","+token;
			}
		  }
		  if(str.length() > 0){
			tmpQry = qry.substring(0, qry.indexOf(" FROM ")) + str + qry.substring(qry.indexOf(" FROM "));
			sel.resetQuery();
			sel.addToQuery(tmpQry);
		  }
		}
	}

	public boolean getCurrentOf() {
		return currentOf;
	}

	public boolean isForUpdate() {
		return forUpdate;
	}

	public int getHold() {
		return holdOption;
	}

	public SqlSelect getSelect() {
		return sel;
	}

	public VariableName getPrepHndl() {
		return prepHndl;
	}

	public String getPrepStat() {
		return prepStat;
	}
	
	public boolean isRowset() {
	    return rowset;
	}
	
	public String getIterName() {
	    // Uses the select's iterator when there is a select, otherwise the inherited iterator.
	    if (sel != null)
		return sel.getIterName();
	    return iterator;
	}

	public void setSqljStatFalse() {
		isSqljStat = false;

		// The flag is cleared on the select as well.
		if (sel != null) {
			sel.isSqljStat = false;
		}
	}
}
