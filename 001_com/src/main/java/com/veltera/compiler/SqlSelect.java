/*
 * Parses the tokens of one embedded SQL SELECT into query text using the inherited token methods,
 * and collects host variables into two groups: parameters, which become "?" placeholders, and bind
 * targets, which into() fills. Each constructor runs select() at once, so the instance is fully
 * parsed when it is created. After that, check() validates the collected variables and, under
 * sqlj, registers iterator declarations. getCode() then emits Java calls to the Esql runtime along
 * one of three paths: a per-row cursor loop when a for-clause is present, a prepare/execute/close
 * sequence when a FROM host variable is present, or getCodeGeneric otherwise. getCodeWith merges
 * another SqlSelect's variable lists and query into this one before emitting code.
 */
package com.veltera.compiler;

import java.util.Vector;

public class SqlSelect extends SqlStatement {
	Vector bindVars;
	Vector bindInds;
	/**
	 * In the non-sqlj paths, each parameter variable is added together with a null indicator, so
	 * both vectors keep the same length there; both are created together on first need.
	 */
	private Vector parmVars;
	private Vector parmInds;
	private VariableName fromVar;
	private int numSel;
	private int cursorType;
	/**
	 * Stays true until select() leaves its select-list loop; callers read it through
	 * isBeforeFromInto().
	 */
	private boolean beforeFromInto = true;
	/**
	 * Recomputed for each non-sqlj select-list host variable from isTypeCast on the token that
	 * follows it.
	 */
	private boolean nextTokFun;
	private int withReturn;
	private boolean innerSelect = false;
	private boolean declCurs = false;

	public SqlSelect(ExecSql esql, Token sqlToken, Block parent,
			Pcc currentPcc, TokenManager tm, VariableName fromVar, 
			int numSel, Errors error, boolean colVar) 
		throws GeneralErrorException, EndOfProgramException
	{
		super(esql, sqlToken, parent, currentPcc, tm, fromVar, 
				numSel, error, colVar);
		setIteratotName(sqlToken);
    	// 434 is the default terminator for a top-level statement; nested statements use the
    	// second constructor to pass their own.
    	int endToknum = 434;
		select(endToknum);
		// A cursor handle is declared only by this constructor, and only for a for-clause or a
		// FROM host variable; getCodeFor and getCodeInt both emit code that relies on such a
		// handle.
		if (forVar != null || forVal != 0 || this.fromVar != null)
			declareCursHndl();
		if (parmInds != null && optionXLVNULL) {
			fillParmInds(parmInds, parmVars);
		}
	}

	/**
	 * Used when the caller's context decides where the statement ends; it declares no cursor
	 * handle.
	 */
	public SqlSelect(ExecSql esql, Token sqlToken, Block parent, Pcc currentPcc,
			TokenManager tm, VariableName fromVar, int numSel, Errors error, 
			boolean colVar, int parent_endToknum) 
		throws GeneralErrorException, EndOfProgramException
	{
		super(esql, sqlToken, parent, currentPcc, tm, fromVar, numSel, error, colVar);
		setIteratotName(sqlToken);
		select(parent_endToknum);
		if (parmInds != null && optionXLVNULL) {
			fillParmInds(parmInds, parmVars);
		}
	}

	private void select(int endToknum) throws EndOfProgramException,
			GeneralErrorException {
		Token token = getSqlToken();
		int isTableVar = 0;
		int parenthNumber = 0;
		// && binds tighter than ||, so the loop runs while the token is none of the terminators,
		// or when the terminator is 41 and parentheses are still open. For example, inside
		// select(41) with parenthNumber 1, a 41 token still enters the loop, where the 41 branch
		// decrements the depth instead of ending the list.
		while (token.getToknum() != endToknum &&
			   token.getToknum() != 500 && 
			   token.getToknum() != 434 && 
			   token.getToknum() != 544 ||
			   (endToknum == 41   && token.getToknum() == endToknum && 
			   parenthNumber != 0) 
			   ) {
			if (token.getToknum() == 58) {
				VariableName v = getHostVariable();
				if (parmVars == null) {
					parmVars = new Vector();
					parmInds = new Vector();
				}
				if (sqlj) {
					addSqljHostVar(v, null, true, parmVars, parmInds);
				} else {
					int close_paren = 0;
					parmVars.add(v);
					parmInds.add(null);
					// Looks ahead past one optional 41 token to test the next token for a type
					// cast, then ungets exactly as many tokens as were read, so the stream is left
					// unchanged.
					Token tok = tm.getToken();
					if (tok.getToknum() == 41) {
						close_paren++;						
					} else {
						tm.ungetToken();
					}
					if (isTypeCast(tm.getToken())) {
						nextTokFun=true;
					} else {
						nextTokFun=false;
					}
					tm.ungetToken();
					if (close_paren > 0) {
						tm.ungetToken();
					}
					addTokenQuestionMark(v);
				}
			} else if (token.getToknum() == 714) {
				innerSelect = true;
				addToken(token);
				// A nested select inside open parentheses must stop at 41; otherwise it shares
				// this statement's terminator.
				if (parenthNumber > 0) {
			    	select(41);
				} else {
			    	select(endToknum);
				}
			} else if (token.getToknum() == 40) {
				addToken(token);
				// Peeks after token 40: if a nested select follows, it is parsed up to 41 and its
				// closing token is consumed here; otherwise the depth grows by one.
				token = getSqlToken();
				if (token.getToknum() == 714) {
					innerSelect = true;
					addToken(token);
			    	select(41);
					token = getSqlToken();
					if (token.getToknum() == 41) {
						addToken(token);
					} else {
						ungetAllSqlToken();
					}
				} else {
					parenthNumber++;
					ungetAllSqlToken();
				}
			} else if (token.getToknum() == 41) {
				if (parenthNumber > 0) {
					parenthNumber--;
					addToken(token);
				} else {
					// An unmatched 41 at depth zero belongs to the caller, so the select list ends
					// here.
					break;
				}
			} else {
				prevRealTok = token;
				addToken(token);
			}
			token = getSqlToken();
			// While parentheses are open, 544 and 500 are copied as plain text; otherwise the loop
			// condition would end the list on them.
			if (parenthNumber > 0 && 
				(token.getToknum() == 544 || token.getToknum() == 500)) {
				addToken(token);
				token = getSqlToken();
			}
		}
		// A caller with its own terminator must not meet 434 first; that raises error 44.
		if (!(endToknum == 434) && token.getToknum() == 434) {
			ungetAllSqlToken();
			throw new GeneralErrorException(44, 4, token, token.getWord(),
					error);
		}
		beforeFromInto = false;
		if (token.getToknum() == 544 ) {
			// Under sqlj with variable checking, the 544 token stays in the query text unless both
			// db2 flags are set.
			if (sqlj && checkVars && (!db2Esql || !db2Sqljbin)) {
				addToken(token);
			}
			bindVars = new Vector();
			bindInds = new Vector();
			into(bindVars, bindInds);
			token = getSqlToken();
		}
		// The line number of the token after the list or INTO clause becomes part of the prepared
		// statement name emitted by getCodeInt.
		numSel = token.getFLN();
		if (token.getToknum() == 500) {
			// While skipVar is 1, host variables after FROM are copied verbatim; a nested select,
			// ORDER, JOIN or WHERE sets it to 0, after which each 58 token becomes a "?"
			// parameter.
			int skipVar = 1;
	    	addToQuery(" FROM "); 
	    	// When no FROM variable was supplied, a 58 token right after FROM makes the following
	    	// host variable the FROM variable, and a marker is added to the query.
	    	if (fromVar == null) {
				Token ftkn = tm.getToken();
				if (ftkn.getToknum() == 58) {
			    	fromVar = getHostVariable(false);
					addToQuery("--isFromVar--"); 
				} else {
					ungetSqlToken();
				}
	    	}
			// The FROM section ends at 434, or at the caller's terminator once no parentheses are
			// open.
			while ((token = getSqlToken()).getToknum() != 434 &&
		    	   !(token.getToknum() == endToknum &&
		    	    parenthNumber == 0)
			) {
				if (token.getToknum() == 40) {
					addToken(token);
					token = getSqlToken();
					if (token.getToknum() == 714) {
						innerSelect = true;
						addToken(token);
				    	select(41);
						token = getSqlToken();
						if (token.getToknum() == 41) {
							addToken(token);
						} else {
							ungetAllSqlToken();
						}
					} else {
						parenthNumber++;
						ungetAllSqlToken();
					}
				} else if (token.getToknum() == 41) {
					if (parenthNumber > 0) {
						parenthNumber--;
						addToken(token);
					} else {
						break;
					}
				} else if (token.getToknum() == 714) {
					skipVar = 0;
					innerSelect = true;
					addToken(token);
			    	select(endToknum);
				} else if (skipVar == 0 && token.getToknum() == 58) {
					VariableName v = getHostVariable();
		    	    if (parmVars == null) {
		    	    	parmVars = new Vector();
		    	    	parmInds = new Vector();
		    	    }
					if (sqlj) {
						addSqljHostVar(v, null, true, parmVars, parmInds);
					} else {
		    	    	parmVars.add(v);
		    	    	parmInds.add(null);		    	    	
			        	addToQuery(" ?"); 
					}
				} else {
					addToken(token);
				}
	    	    if (token.getWord().equalsIgnoreCase("ORDER"))
	    	    	skipVar = 0;
	    	    // JOIN and WHERE hand parsing of their conditions to where(), which adds to the
	    	    // same parameter vectors, created on demand.
	    	    if (token.getWord().equalsIgnoreCase("JOIN")) {
	    	    	skipVar = 0;
		    	    if (parmVars == null) {
			    	    parmVars = new Vector();
			    	    parmInds = new Vector();
		    	    }
	    	    	where(parmVars, parmInds);
	    	    }
	    	    if (token.getWord().equalsIgnoreCase("WHERE")) {
	    	    	skipVar = 0;
		    	    if (parmVars == null) {
			    	    parmVars = new Vector();
			    	    parmInds = new Vector();
		    	    }
	    	    	where(parmVars, parmInds);
	    	    }
			}
		} else if (token.getWord().equalsIgnoreCase("FETCH")) {
			addToken(token);
			token = getSqlToken();
			if (token.getToknum() == 491 || token.getToknum() == 597) {
				addToken(token);
				token = getSqlToken();
				if (token.getToknum() == 10002) {
					addToken(token);
					token = getSqlToken();
			    	if (token.getWord().equalsIgnoreCase("ROW") ||
			    		token.getWord().equalsIgnoreCase("ROWS")) {
						addToken(token);
						token = getSqlToken();
						if (token.getToknum() == 616 || token.getToknum() == 815) {
							addToken(token);
							// The read of the next token is guarded by the 616 test. For token
							// 815 (WITH), the next token must be TIES.
							if (token.getToknum() == 815) {
								if (!(token = getSqlToken()).getWord().equalsIgnoreCase("TIES"))
									throw new ExpectedFoundException(token, error, "'TIES'");
								addToken(token);
							} else if (token.getToknum() == 616
									&& (token = getSqlToken()).getWord().equalsIgnoreCase("TIES")) {
								addToken(token);									
							} else if (token.getToknum() != 434 &&
							    	token.getToknum() != endToknum
							) {
								throw new ExpectedFoundException(token,
							    	    error, "'TIES'");
							}
						} else if (token.getToknum() != 434 &&
				    	    token.getToknum() != endToknum
						) {
							throw new ExpectedFoundException(token,
							    	    error, "'ONLY/WITH'");
						}
					} else if (token.getToknum() != 434 &&
					    	token.getToknum() != endToknum
					) {
						throw new ExpectedFoundException(token,
						    	    error, "'ROW/ROWS'");
					}
				} else if (token.getToknum() != 434 &&
						    	token.getToknum() != endToknum
				) {
					throw new ExpectedFoundException(token,
						    	    error, "number");
				}
			} else if (token.getToknum() != 434 &&
					    	token.getToknum() != endToknum
			) {
				throw new ExpectedFoundException(token,
					    	    error, "'FIRST/NEXT'");
			}
		} else if (token.getToknum() != 434 &&
				    	token.getToknum() != endToknum
		) {
			throw new ExpectedFoundException(token, error, "'FROM'");
		}
		// Parentheses still open after the whole statement raise error 44.
		ungetAllSqlToken();
		if (parenthNumber != 0) {
			throw new GeneralErrorException(44, 4, token, token.getWord(),
				error);
		}
	}

	/**
	 * Stores the flag, then runs the same checks as check().
	 */
	public void check(boolean declCurs) throws GeneralErrorException {
		this.declCurs = declCurs;
		check();
	}
	
	public void check() throws GeneralErrorException {
		if (parmVars != null) {
			for (int i = 0; i < parmVars.size(); i++) {
				Object obj;
				// Only VariableName entries are checked; other objects in parmVars are skipped.
				if ((obj = parmVars.elementAt(i)) instanceof VariableName) {
					((VariableName) obj).check(pc);
				}
			}
		}
		if (parmInds != null) {
			for (int i = 0; i < parmInds.size(); i++) {
				VariableName vn = (VariableName) parmInds.elementAt(i);
				if (vn != null) {
					vn.check();
					// Each non-null indicator is checked, and its declaration is marked as an ESQL
					// indicator.
					vn.getVarDecl().setEsqlIndicator();
				}
			}
		}
		if (bindVars != null) {
			for (int i = 0; i < bindVars.size(); i++) {
				((VariableName) bindVars.elementAt(i)).check(pc);
			}
		}
		if (bindInds != null) {
			for (int i = 0; i < bindInds.size(); i++) {
				VariableName vn = (VariableName) bindInds.elementAt(i);
				if (vn != null) {
					vn.check();
					vn.getVarDecl().setEsqlIndicator();
				}
			}
		}
		if (sqlj) {
			// Builds one iterator column per bind indicator: long when the indicator is numeric,
			// otherwise String. For example, indicators [null, numeric] give "#sql iterator
			// X(String, long);". With no indicators, the iterator gets a single String column.
			String decl = "#sql iterator " + iterator + "(";
			VariableName vn;
			if (bindInds != null) {
				for (int i = 0; i < bindInds.size(); i++) {
					vn = (VariableName) bindInds.elementAt(i);
					if (i > 0) {
						decl += ", ";
					}
					if (vn != null && vn.isNumeric()) {
						decl += "long";
					} else {
						decl += "String";
					}
				}
			} else {
				decl += "String";
			}
			decl += ");";
			pc.addIterator(decl);
		}
		// Without bind targets, the iterator is also registered as a result set declaration.
		if (sqlj && (bindVars == null || bindVars != null && 
			bindVars.size() == 0)) {
			pc.addResultSet(getIterDecl());
		}
	}
	
	public Vector getBindVars() {
		return bindVars;
	}

	public Vector getBindInds() {
		return bindInds;
	}

	public Vector getParmVars() {
		return parmVars;
	}

	public Vector getParmInds() {
		return parmInds;
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		// Under sqlj with both db2 flags, the iterator variable is declared ahead of the statement
		// code.
		if (sqlj && db2Esql && db2Sqljbin) {
			sb.append(iterator + " i" + iterator + ";" +  eol);
		}
		sb.append(parent.getIndent());
		getCodeDebug(sb);
		sb.append(eol);
	    startForClause(sb);
	    getCode(sb, null, true);
	    endForClause(sb);
		getCodeDebugEnd(sb);
		return sb.toString();
	}

    void getCode(StringBuffer sb, String symbolicName, boolean isDefinedInLinkage) {
    	getCode(sb, symbolicName, isDefinedInLinkage, 0, false);
    }
    
    void getCode(StringBuffer sb, String symbolicName, boolean isDefinedInLinkage, int option, 
		boolean isContinue) {
    	// The cursor-loop form is emitted only on the first, non-continue call.
    	if ((forVar != null || forVal != 0) && !isContinue) {
    		getCodeFor(sb, symbolicName, isDefinedInLinkage, option, isContinue);
    	} else {
    		getCodeInt(sb, symbolicName, isDefinedInLinkage, option, isContinue);
    	}
    }
    
	/**
	 * Appends this statement's entries to prevSql's vectors and then adopts those same vectors, so
	 * prevSql's variables come first and both objects now share the lists. The final query is
	 * built in this order: the given query text, then prevSql's query, then this query.
	 */
	void getCodeWith(StringBuffer sb, String symbolicName, boolean isDefinedInLinkage, 
						int option, boolean isContinue, SqlSelect prevSql,
						String query) {
		int i;
		Vector v = prevSql.getBindVars();
		if (v != null) {
			if (bindVars != null) {
				for (i = 0; i < bindVars.size(); i++) {
					v.add(bindVars.elementAt(i));
				}
			}
			bindVars = v;
		}
		v = prevSql.getBindInds();
		if (v != null) {
			if (bindInds != null) {
				for (i = 0; i < bindInds.size(); i++) {
					v.add(bindInds.elementAt(i));
				}
			}
			bindInds = v; 
		}
		v = prevSql.getParmVars();
		if (v != null) {
			if (parmVars != null) {
				for (i = 0; i < parmVars.size(); i++) {
					v.add(parmVars.elementAt(i));
				}
			}
			parmVars = v;
		}
		v = prevSql.getParmInds();
		if (v != null) {
			if (parmInds != null) {
				for (i = 0; i < parmInds.size(); i++) {
					v.add(parmInds.elementAt(i));
				}
			}
			parmInds = v; 
		}
		prevSql.addToQuery(getQuery());
		setQuery(query + prevSql.getQuery());
    	getCode(sb, symbolicName, isDefinedInLinkage, option, isContinue);
	}

    void getCodeInt(StringBuffer sb, String symbolicName, boolean isDefinedInLinkage, 
    				int option, boolean isContinue) {
    	// Emits PREPARE_QUERY, named by symbolicName or the cursor handle, with the FROM variable
    	// and the name className_sel plus numSel, then the parameters, EXECUTE_QUERY, the column
    	// binds and CLOSEPREPARED_STAT. The prepared statement is built and released within this
    	// one piece of generated code.
    	if (fromVar != null && !isContinue) {
		    createVars(pc);	    	
    		sb.append(getReturnCode() + 
   			".set(Esql.PREPARE_QUERY(new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ","); 
    		if (symbolicName != null) {
        		sb.append("\""); 
        		sb.append(symbolicName); 
        		sb.append("\""); 
    		} else {
    			sb.append(cursHndl.getCode());
    		}
    		sb.append(", "); 		
    		if (fromVar != null) {
    			sb.append(fromVar.getCode());
    		} else {
    			sb.append("null");
    		} 		
       		sb.append(", \""); 		
       		sb.append(pc.getClassName() + "_sel" + numSel); 		
       		sb.append("\", \""); 		
       		sb.append(getQuery()); 		
    		sb.append("\", null, \"");	
    		sb.append(option);	
    		if (symbolicName != null) {
    			sb.append("\", " + getInstanceName());
    			sb.append("}));");
    		} else {
    			sb.append("\", null}));");
    		}
    		sb.append(eol);
    		if (parmVars != null) {
    			setParams(pc, sb, parmVars, parmInds, true);
    		}
    		sb.append(parent.getIndent()); 
    		sb.append(getReturnCode()); 
    		sb.append(".set(Esql.EXECUTE_QUERY(new Object[] {" + sqlcapfx+pc.sqlca.SQLCA + ", "); 
    		sb.append(cursHndl.getCode());
    		sb.append("}));");
    		sb.append(eol);
    		if (bindVars != null) {
    			bindCols(pc, sb, bindVars, bindInds, true);
    		}
    		sb.append(parent.getIndent());
    		sb.append(getReturnCode()); 
    		sb.append(".set(Esql.CLOSEPREPARED_STAT(new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ", "); 
    		sb.append(cursHndl.getCode());
    		sb.append("}));");
    		sb.append(eol);
			addWhenever(sb);
    	} else {
    		getCodeGeneric(pc, sb, symbolicName, null, null, 
    			isDefinedInLinkage, bindVars, bindInds, parmVars, parmInds, 
    			option, isContinue, cursorType, withReturn, null);
    	}
    }

    /**
     * The generated code declares and opens the cursor only when j$j$j equals 1, then fetches one
     * row on every pass: FETCH_INTO when there are bind targets, otherwise FETCH, with a literal
     * 1.
     */
    void getCodeFor(StringBuffer sb, String symbolicName, boolean isDefinedInLinkage, 
    				int option, boolean isContinue) {
    	createVars(pc);
    	sb.append(parent.getIndent()); 		
    	sb.append("if (j$j$j == 1) {" + eol);
		sb.append(parent.getIndent()); 		
    	sb.append("   " + getLocalVar("ESQL-CURS-HNDL"));
		sb.append(".set(Esql.DECLARE_STMT(new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ",\""); 		
		sb.append("$$CUR$$HNDL\", null, \""); 		
    	sb.append(getQuery());
    	sb.append("\", null, \"0\","); 		
    	sb.append(getInstanceName());
    	sb.append("}));");
    	sb.append(eol);
    	if (parmVars != null) {
    		setParams(pc, sb, parmVars, parmInds, true);
    	}
    	sb.append(parent.getIndent()); 
    	sb.append("  " + getReturnCode());
    	sb.append(".set(Esql.OPEN(new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ", " +
    		getLocalVar("ESQL-CURS-HNDL") + "}));");
		sb.append(eol);
		sb.append(parent.getIndent()); 
    	sb.append("}");
    	sb.append(eol);
    	if (bindVars != null) {
    		bindCols(pc, sb, bindVars, bindInds);
	    	sb.append(getReturnCode());
	    	sb.append(".set(Esql.FETCH_INTO(");
    	} else {
	    	sb.append(getReturnCode());
	    	sb.append(".set(Esql.FETCH(");
    	}
    	sb.append("new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ", " +
    		getLocalVar("ESQL-CURS-HNDL"));
    	sb.append(",Factory.getNumLiteral(");
    	sb.append(1);
    	sb.append(", 4, 0, false)}));");
    	sb.append(eol);
    }

    public void setCursorType(int cursorType) {
    	this.cursorType = cursorType;
    }
    
	public void setWithReturn(int withReturn) {
		this.withReturn = withReturn;
	}
	
	public boolean isBeforeFromInto() {
		return beforeFromInto;
	}
    
	public boolean isNextTokFun() {
		return nextTokFun;
	}
    
	/**
	 * For iterator "X" this returns "iX", and getIterDecl returns "X iX;".
	 */
	public String getIterName() {
		return "i" + iterator;
	}
	public String getIterDecl() {
		return iterator + " i" + iterator + ";";
	}
}
