/*
 * Parses an embedded SQL DELETE and generates the Java that runs it. Tokens up to 434 are copied
 * into the query, except WHERE clauses and tokens 695/696. A WHERE becomes a positioned WHERE
 * CURRENT OF cursor with an optional ROW n OF ROWSET, a DB2 register comparison, or an ordinary
 * condition whose host variables go into parmVars and parmInds. Tokens 695/696 hand off to
 * returningClause, which fills bindVars and bindInds. getCode emits a generic statement call, or,
 * for a positioned delete, an Esql RS_DELETE_ROW or RS_DELETE_ROW_ROWSET call on the cursor's
 * handle.
 */
package com.veltera.compiler;

import java.util.Vector;

public class SqlDelete extends SqlStatement {
	private Vector bindVars,bindInds;
	private Vector parmVars, parmInds;
	private SqlDeclareCursor cursorOf;
	private boolean rowset = false;
	private VariableName rowsetHostVar = null;
	private int rowsetVal = 0;;

	public SqlDelete(ExecSql exec, Token tkn, Block parent, Pcc pc,
		TokenManager tm, VariableName cursHndl, int stat, Errors error)
		throws GeneralErrorException, EndOfProgramException
	{
		super(exec, tkn, parent, pc, tm, cursHndl, stat, error);
		Token tk;
		while ((tk = getSqlToken()).getToknum() != 434) {
			if (tk.getWord().equalsIgnoreCase("WHERE")) {
				parmVars = new Vector();
				parmInds = new Vector();
				if ((tk = getSqlToken()).getWord().equalsIgnoreCase("CURRENT")) {
					if ((tk = getSqlToken()).getToknum() == 611) {
						if((tk = getSqlToken()).getToknum() == 58)
							throw new ExpectedFoundException(tk, error, "CURSOR NAME");
						curName = tk.getWord();
						// The cursor must already be declared in pc; it is marked current-of, and
						// its handle is reused for this delete.
						cursorOf = pc.getCursor(curName);
						if(cursorOf == null)
							throw new GeneralErrorException(93, 4, tk, curName, error);						
						cursorOf.setCurrentOf();
						this.cursHndl = cursorOf.cursHndl;
					}
					else {
						// For a DB2 register, the register word and up to registr.length - 1
						// following tokens are copied into the query.
						if ((db2Esql) && db2Registers.containsKey(tk.getWord().toUpperCase())) {
							String[] registr = (String[]) db2Registers.get(tk.getWord().toUpperCase());
							addToQuery(" WHERE CURRENT ");
							addToken(tk);
							for (int i = 1; i < registr.length && (tk = getSqlToken()) != null && tk.getToknum() != 434; i++) {
								addToken(tk);
							}
						}
						else
							throw new ExpectedFoundException(tk, error, "OF");
					}

					if(getSqlToken().getToknum() == 496) {
						rowset = true;
					  if((tk = getSqlToken()).getWord().equalsIgnoreCase("ROW")) {
						// Tokens read ahead are pushed back before getHostVariable runs, and ofTk
						// is restored afterwards so the OF check below still finds it.
						if((tk = getSqlToken()).getToknum() == 58) {
						  boolean ofRowset = false;
						  getSqlToken();
						  Token ofTk = getSqlToken();
						  if(ofTk.getToknum() == 611) {
							if ((tk = getSqlToken()).getWord().equalsIgnoreCase("ROWSET")) {
							  // hide "OF ROWSET" from the host variable parser
							  ofTk.setToknum(10009);
							  ofTk.setWord("OFFF");
							  ofRowset = true;
							}
							ungetSqlToken();
						  }
						  ungetSqlToken();
						  ungetSqlToken();
						  rowsetHostVar = getHostVariable();
						  if(ofRowset) {
							ofTk.setToknum(611);
							ofTk.setWord("OF");
						  }
						} else if(tk.getToknum() == 10002) {
						  // An integer literal fixes the row, e.g. ROW 3 gives rowsetVal 3.
						  rowsetVal = Integer.valueOf(tk.getWord()).intValue();
						} else 
						  throw new ExpectedFoundException(tk, error, "SQL HOST VARIABLE or Int literal");
					    if((tk = getSqlToken()).getToknum() != 611) {
						  throw new ExpectedFoundException(tk, error, "OF");
						}					
						if(!(tk = getSqlToken()).getWord().equalsIgnoreCase("ROWSET")) {
						  throw new ExpectedFoundException(tk, error, "ROWSET");
						}
					  } else {
						throw new ExpectedFoundException(tk, error, "ROW");
					  }
					} else {
					  ungetSqlToken();
					}
				}
				else {
					ungetSqlToken();
					addToQuery(" WHERE");
					where(parmVars, parmInds);
				}
			}
			else if(tk.getToknum() == 696 
					|| tk.getToknum() == 695) {
				bindVars = new Vector();
				bindInds = new Vector();
				returningClause(parmVars, parmInds, bindVars, bindInds);
			}	
			else
				addToken(tk);
		}
		ungetAllSqlToken();
		// With optionXLVNULL set, fillParmInds runs on the collected parameters.
		if (parmInds != null && optionXLVNULL == true)
			fillParmInds(parmInds, parmVars);
	}

	public void check() throws GeneralErrorException {
		if (parmVars != null)
			for (int i = 0; i < parmVars.size(); i++) {
				Object parmVar = parmVars.elementAt(i);
				if (parmVar instanceof VariableName)
					((VariableName) parmVar).check(pc);
			}
		if (parmInds != null)
			for (int i = 0; i < parmInds.size(); i++) {
				VariableName parmInd = (VariableName) parmInds.elementAt(i);
				if (parmInd != null) {
					parmInd.check();
					parmInd.getVarDecl().setEsqlIndicator();
				}
			}		
	}

	public SqlDeclareCursor getCursorOf() {
		return cursorOf;
	}

	public Vector getParmVars() {
		return parmVars;
	}

	public Vector getParmInds() {
		return parmInds;
	}

	public String getCode() {
		StringBuffer ret = new StringBuffer();
		ret.append(parent.getIndent());
		getCodeDebug(ret);
		startForClause(ret);
		
		// Without a named cursor the delete runs through the generic path with its bind and
		// parameter lists.
		if (cursorOf == null)
			getCodeGeneric(pc, ret, null, null, null, true, bindVars,bindInds,parmVars, parmInds);
		else {
			ret.append(getReturnCode());
			if(rowset)
			  ret.append(".set(Esql.RS_DELETE_ROW_ROWSET(new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ",");
			else
			  ret.append(".set(Esql.RS_DELETE_ROW(new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ",");
			ret.append(cursHndl.getCode());
			if(rowset) {
			  // The row number is wrapped as a numeric literal, e.g. "Factory.getNumLiteral( 3, 4,
			  // 0, false)" for rowsetVal 3.
			  ret.append(", Factory.getNumLiteral( ");
			  if(rowsetHostVar != null) {
				ret.append(rowsetHostVar.getCode() + ".toint()");
			  }  else {
				ret.append(rowsetVal);
			  }
			  ret.append(", 4, 0, false)");
			}
			ret.append("})); ");
			addWhenever(ret);
		}
		
		endForClause(ret);
		getCodeDebugEnd(ret);
		return ret.toString();
	}

}
