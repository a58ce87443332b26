/*
 * Parses an embedded SQL UPDATE statement in the constructor, reading tokens one by one,
 * rebuilding the query text, and collecting host variables, indicators and assigned columns as it
 * goes. check() then validates what was collected. getCode() emits Java code from it. A WHERE
 * CURRENT OF clause links the statement to a declared cursor, which switches both check() and
 * getCode() into a cursor mode. In that mode, unless sqlj is set, getCode() emits one update call
 * per assigned column and then a row update on the cursor handle taken during parsing.
 */
package com.veltera.compiler;

import java.util.Vector;

/**
 * Handle the UPDATE statement.
 */
public class SqlUpdate extends SqlStatement {
    // Parse data
    private Vector bindVars;   // Vector of VariableName (sql host variables in the query)
    private Vector bindInds;   // ibidem
    /**
     * Host variables of the SET, WHERE and returning parts, in query order. Each one is replaced
     * by a question mark in the query text.
     */
    private Vector parmVars;
    /**
     * Runs parallel to parmVars, holding null where a variable has no indicator, so index i of
     * both lists describes the same host variable.
     */
    private Vector parmInds;
    /**
     * Column tokens assigned a non-NULL value. They are handed to the cursor by setCurrentOf, and
     * getCode pairs them by index with valCols.
     */
    private Vector nameCols;
    Vector valCols;            // ibidem (manage them literals)
    Vector valInds;            // ibidem (return null if no indicator var)
    private Vector varNull;    // columns SET to NULL

    /**
     * Set only by WHERE CURRENT OF. When it is non-null, check and getCode take their cursor
     * paths.
     */
    private SqlDeclareCursor cursorOf;

    /* rowset */
    private boolean rowset = false;
    /**
     * Filled from the rowset clause. getCode uses the host variable when it is non-null and falls
     * back to rowsetVal otherwise.
     */
    private VariableName rowsetHostVar = null;
    private int rowsetVal = 0;

    /**
     * getCode wraps each run of this many generated calls in a " new Object() { { ... } }" block.
     */
    final int MAX_LINES=300;

    public SqlUpdate(ExecSql SqlItem, Token SqlToken, Block SqlBlock,
	    Pcc pcc, TokenManager tm, VariableName NameIndicator, int ind,
		    Errors error) throws GeneralErrorException, EndOfProgramException {
	super(SqlItem, SqlToken, SqlBlock, pcc, tm, NameIndicator, ind, error);
	Token tok;
	Token s;
	int numpa;
	
	// Text before the token numbered 721 is copied unchanged. If the statement ends (token 434)
	// before that token, the SET, WHERE and trailing parts are all skipped and the vectors stay
	// null.
	setIteratotName(SqlToken);
	// Loop char token
	while (((tok = getSqlToken()).getToknum() != 434)
		&& (tok.getToknum() != 721)) {
	    addToken(tok);
	}
	
	// From here to the WHERE, each pass of the loop handles one item of the SET list.
	if (tok.getToknum() == 721) {
	    addToQuery(" SET ");
	    parmVars = new Vector();
	    parmInds = new Vector();
	    nameCols = new Vector();
	    valCols = new Vector();
	    valInds = new Vector();
	    varNull = new Vector();

	    // Loop char token
	    numpa = 0;
	    while (((tok = getSqlToken()).getToknum() != 434)
		    && (tok.getWord().equalsIgnoreCase("WHERE") == false)) {
		// Handles a parenthesised list such as "(A, :X)". numpa counts open parentheses and the
		// list is copied until it drops back to zero, so "(A, (B))" goes 1, 2, 1, 0.
		if (tok.getToknum() == '(') {
		    numpa++;
		    addToken(tok);
		    tok = getSqlToken();
		    // An empty "()" closes at once, so the inner loop does not run.
		    if (tok.getToknum() == ')') {
			numpa--;
		    }
		    while ((numpa != 0) && (tok.getToknum() != 434)) {
			if (tok.getToknum() == ':') {
			    VariableName variabileS = getHostVariable();
			    parmVars.add(variabileS);
			    addTokenQuestionMark(variabileS);
			    tok = getSqlToken();
			    // Scan ':'
			    if (tok.getToknum() == ':') {
				variabileS = getHostVariable();
				parmInds.add(variabileS);
				variabileS.getVarDecl().setEsqlIndicator();
			    } else {
				parmInds.add(null);
				ungetSqlToken();
			    }
			} else {
			    addToken(tok);
			}
			if ((tok = getSqlToken()).getToknum() == ')') {
			    numpa--;
			}
			else if (tok.getToknum() == '(') {
			    numpa++;
			}
			if (tok.getToknum() != '(') {
			    prevRealTok = tok;
			}
		    }
		    // If the statement ended with parentheses still open, the end token is pushed back so
		    // the outer loop stops on it.
		    if (numpa == 0) {
			addToken(tok);
		    }
		    else {
			ungetSqlToken();
		    }
		}
		// Scan '='
		else if (tok.getToknum() == '=') {
		    // After a parenthesised list, everything up to WHERE or the end is the value side.
		    // Host variables found there go through value, and the token that stopped the loop
		    // goes through value last.
		    addToQuery("=");
		    tok = getSqlToken();
		    while ((tok.getToknum() != 434)
			    && (tok.getWord().equalsIgnoreCase("WHERE") == false)) {
			if (tok.getToknum() == ':') {
			    value(parmVars, parmInds);
			} else {
			    addToken(tok);
			}
			tok = getSqlToken();
		    }
		    value(tok, parmVars, parmInds);
		}
		// Scan COMMA
		else if (tok.getToknum() == ',') {
		    addToken(tok);
		}
		// Scan other single-char symbols
		else if (tok.getToknum() < 256) {
		    addToken(tok);
		    tok = getSqlToken();
		    // Scan ':'
		    if (tok.getToknum() == ':') {
			value(parmVars, parmInds);
		    } else {
			addToken(tok);
		    }
		}
		// Scan COLUMNS NAME
		else {
		    // A plain "column = value" item. s keeps the column token so it can be filed under
		    // varNull or nameCols once the value is known.
		    attribute(tok);
		    s = tok;
		    tok = getSqlToken();
		    // ARRAY
		    if (tok.getToknum() == '[') {
		    	addToQuery("[");
			while ((tok = getSqlToken()).getToknum() != ']')
			    addToQuery(tok.getWord());
			addToQuery("]");
			tok = getSqlToken();
		    }
		    if (tok.getToknum() != '=') {
			throw new ExpectedFoundException(tok, error, "'='");
		    }
		    addToQuery("=");
		    tok = getSqlToken();
		    numpa = 0;
		    // The second getSqlToken only peeks at the token after '('. Because of short-circuit
		    // evaluation that peek happens only when tok is '('.
		    if ((tok.getToknum() == '(')
			    && (getSqlToken().getToknum() != 10009)) {
			ungetSqlToken();
			addToken(tok);
			numpa++;
			tok = getSqlToken();
			// Copies up to the matching ')'. For example "(A+(B))" moves numpa 1, 2, 1, 0, and the
			// final ')' is appended after the loop.
			while (numpa > 0) {
			    if (tok.getToknum() == ':') {
				value(parmVars, parmInds);
			    } else {
				addToken(tok);
			    }
			    tok = getSqlToken();
			    if (tok.getToknum() == '(') {
				numpa++;
			    }
			    else if (tok.getToknum() == ')') {
				numpa--;
			    }
			}
			addToken(tok);
		    }
		    else {
			// Undoes the peek taken in the condition above, which only happened when tok was '('.
			if (tok.getToknum() == '(')
			    ungetSqlToken();
			// A NULL value puts the column in varNull, so getCode emits a null update for it
			// rather than a value update.
			if (tok.isNull()) {
			    varNull.add(s);
			} else {
			    nameCols.add(s);
			}
			value(tok, parmVars, parmInds);
			tok = getSqlToken();
			// Scan COMMA
			if (tok.getToknum() == ',') {
			    addToQuery(",");
			} else {
			    ungetAllSqlToken();
			}
		    }
		}
	    }
	}
	if (tok.getWord().equalsIgnoreCase("WHERE")) {
	    tok = getSqlToken();
	    if (tok.getWord().equalsIgnoreCase("CURRENT")) {
		addToQuery(" WHERE CURRENT ");
		Token SqlToken1 = getSqlToken();
		if (SqlToken1.getToknum() == 611) {
		    addToQuery("OF ");
		    Token SqlToken2 = getSqlToken();
	
		    if (SqlToken2.getToknum() == 58) {
			throw new ExpectedFoundException(SqlToken2, error,
				"CURSOR NAME");
		    }
		    curName = SqlToken2.getWord();
	
		    addToQuery(curName);
	
		    // The cursor must have been declared earlier; otherwise error 93 is raised. The cursor
		    // receives the assigned columns, and its handle is kept for getCode.
		    cursorOf = pc.getCursor(curName);
		    if (cursorOf == null) {
			throw new GeneralErrorException(93, 4, SqlToken2, curName,
				error);
		    }
		    cursorOf.setCurrentOf(nameCols);
		    cursHndl = cursorOf.cursHndl;
		} else {
		    // With db2Esql, a db2Registers key after CURRENT is copied along with the tokens that
		    // follow it, up to expr.length tokens in all. For example, an array of length 2 copies
		    // the key and one more token, stopping early at the end token.
		    if (db2Esql && db2Registers.containsKey(SqlToken1.getWord().toUpperCase())) {
		        String[] expr = (String[]) db2Registers.get(SqlToken1.getWord().toUpperCase());
		        addToken(SqlToken1);
		        for (int i=1; i<expr.length && (SqlToken1 = getSqlToken()) != null && SqlToken1.getToknum() != 434; i++) {
		            addToken(SqlToken1);
		        }
		    } else 
		        throw new ExpectedFoundException(SqlToken1, error, "OF");		        
		}
	    } else {
		// Pushes back the token peeked after WHERE, so where() parses the whole condition.
		ungetSqlToken();
		addToQuery(" WHERE ");
		where(parmVars, parmInds);
	    }	    	      
	    
	    Token rws = getSqlToken();
	    // Token 496 opens a rowset clause of the form "<496> ROW <host variable or integer> OF
	    // ROWSET".
	    if (rws.getToknum() == 496) {
	        rowset = true;
	        Token SqlToken3 = getSqlToken();
	        if (!SqlToken3.getWord().equals("ROW"))
	          throw new ExpectedFoundException(SqlToken3, error, "ROW");
	        Token SqlToken4 = getSqlToken();
	        // Every token read after SqlToken4 is pushed back again, so getHostVariable starts
	        // right after it. OF is relabelled around the call and restored afterwards.
	        if (SqlToken4.getToknum() == 58) {
	          boolean ofrow = false;
	          getSqlToken();
	          Token ofrowsetr = getSqlToken();
	          if (ofrowsetr.getToknum() == 611) {
	            Token next = getSqlToken();
	            if (next.getWord().equals("ROWSET")) {
	              // hide "OF ROWSET" from the host variable parser
	              ofrowsetr.setToknum(10009);
	              ofrowsetr.setWord("OFFF");
	              ofrow = true;
	            }
	            ungetSqlToken();
	          }
	          ungetSqlToken();
	          ungetSqlToken();
	          rowsetHostVar = getHostVariable();
	          if (ofrow) {
	            ofrowsetr.setToknum(611);
	            ofrowsetr.setWord("OF");
	          }
	        }
	        else {
	          // An integer literal is kept as rowsetVal; for example "10" gives 10. Anything else
	          // is an error.
	          if (SqlToken4.getToknum() == 10002)
	            rowsetVal = (new Integer(SqlToken4.getWord())).intValue();
	          else
	            throw new ExpectedFoundException(SqlToken4, error, "SQL HOST VARIABLE or Int literal");
	        }
	        Token ofrowset = getSqlToken();
	        if (ofrowset.getToknum() != 611)
	          throw new ExpectedFoundException(ofrowset, error, "OF");
	        rws = getSqlToken();
	        if (!rws.getWord().equals("ROWSET"))
	          throw new ExpectedFoundException(rws, error, "ROWSET");
	      }
	    
	    // Tokens 696 and 695 start a returning clause, which also fills bindVars and bindInds.
	    if (rws.getToknum() == 696 || rws.getToknum() == 695) {
	    	bindVars = new Vector();// Vector of VariableName
	        bindInds = new Vector();// ibidem
	    	returningClause(parmVars, parmInds, bindVars, bindInds);
	    }else{
	    	ungetAllSqlToken();
	    }
	    Token sqlToken;
	    // Whatever remains of the statement is copied verbatim.
	    while ((sqlToken = getSqlToken()).getToknum() != 434) {
		addToken(sqlToken);
	    }
	}
	ungetAllSqlToken();
	
	// With optionXLVNULL, fillParmInds completes the indicator list against parmVars.
	if(parmInds != null && optionXLVNULL) {
	    fillParmInds(parmInds, parmVars);
	}
    }

    @Override
    public void check() throws GeneralErrorException {
	Object tmp;
	VariableName varindr;
	if (parmVars != null) {
	    for (int i = 0; i < parmVars.size(); i++) {
		tmp = parmVars.elementAt(i);
		if (tmp instanceof VariableName) {
		    ((VariableName) tmp).check(pc);
		}
	    }
	}
	if (parmInds != null) {
	    for (int i = 0; i < parmInds.size(); i++) {
		varindr = (VariableName) parmInds.elementAt(i);
		if (varindr != null) {
		    varindr.check();
		    varindr.getVarDecl().setEsqlIndicator();
		}
	    }
	}

	if (cursorOf != null) {
	    int lDispari;
	    Token ttt;
	    Object vnc;
	    lDispari = valCols.size();
	    if (cursorOf.getCurrentOf()) {
//	      sqlj iteratori editabili (dichiarazioni e with updateColumns)
		String i = cursorOf.getIterName().substring(1);
		if (pc.sqljIterDecl.containsKey(i)) {
		    String s = pc.sqljIterDecl.get(i);
		    String uc = ""; 
		    
		    // Builds the list of updated columns, comma-joined and upper-cased, so columns a and b
		    // give "A, B".
		    for (int j =0; j < nameCols.size(); j++) {
		        if (j > 0)
		            uc += ", ";
		        uc += ((Token) nameCols.elementAt(j)).getWord().toUpperCase();
		    }
		    // aggiungere ForUpdate e composta
		    if (s.contains("ForUpdate")) {
		        // String.replace changes every '(' in the declaration, inserting the updateColumns
		        // clause before each one. "#sql " also becomes "#sql public ".
		        s = s.replace("(", " with(updateColumns=\"" + uc + "\") (");
		    } else {
		        s = s.replace("(", " implements sqlj.runtime.ForUpdate with(updateColumns=\"" + uc + "\") (");
		    }
		    s = s.replace("#sql ", "#sql public ");
		    pc.sqljIterDecl.replace(i, s);
		}		
	    }
	    if (lDispari > 0) {
		for (int j = 0; j < lDispari; j++) {
		    vnc = valCols.elementAt(j);
		    if (vnc instanceof Token) {
			ttt = (Token) vnc;
			// Only Token entries are tested; VariableName entries pass. A token is accepted when
			// its number is 10001, 10002 or 10017, or, under db2Esql, when its word has the form
			// "##KEY##..." with KEY, taken from index 2 up to the last "##", found in
			// db2Registers. Anything else raises error 228.
			if (ttt.getToknum() != 10001 &&
			    ttt.getToknum() != 10002 &&
			    ttt.getToknum() != 10017 &&
			    (!db2Esql || ttt.getWord().length() <= 4 ||
			     ttt.getWord().lastIndexOf("##") <= 0 ||
			     !db2Registers.containsKey(ttt.getWord().substring(2, ttt.getWord().lastIndexOf("##"))))) {
				throw new GeneralErrorException(228, 4, ttt, ttt
				    .getWord(), error);
			}
		    }
		}
	    }
	    // Fine controllo per CURRENT OF
	}
    }

    @Override
    public Vector getParmVars() {
    	return parmVars;
    }

    @Override
    public Vector getParmInds() {
    	return parmInds;
    }

    @Override
    public String getCode() {
	VariableName v;
    	StringBuffer sb = new StringBuffer();
    	sb.append(parent.getIndent());
    	getCodeDebug(sb);
    	startForClause(sb);
	if (cursorOf == null) {
	    getCodeGeneric(pc, sb, null,null,null,true,bindVars,bindInds,parmVars,parmInds);
	} else {
            if (sqlj) {
		// Under sqlj, the cursor name in the query is replaced by ":" plus the iterator name
		// before the generic call.
		setQuery(getQuery().toString().replace(curName, ":" + cursorOf.getIterName()));
                getCodeGeneric(pc, sb, null, null, null, true,bindVars,bindInds,parmVars,parmInds);
            } else {
		createVars(pc);
                int lDispari = valCols.size();

                if (lDispari > 0) {
                    // Columns are emitted last to first, with x counting from 1. With 650 columns,
                    // a block opens at x=300; at x=600 that block closes and another opens, and
                    // the close after the loop ends the last one because 650 >= 300.
                    for (int j=lDispari-1, x=1; j>=0; j--,x++) {
			Object o = valCols.elementAt(j);
                        if (x > 1)
                            sb.append(parent.getIndent());
                        if (x > 0 && x%MAX_LINES == 0) {
                            if (x > MAX_LINES)
                                sb.append(" } }; ");
                            sb.append(" new Object() { { ");
                        }
			sb.append(getReturnCode());
			// A token numbered 10199 uses the DB2REG call, and its value is the text after the
			// first '=' of its word.
			if (o instanceof Token && ((Token)o).getToknum() == 10199) {    
                            sb.append(".set(Esql.RS_UPDATE_COL_DB2REG(new Object[] {" + sqlcapfx
                                + pc.sqlca.SQLCA + ",");
                        } else if (rowset)
                            sb.append(".set(Esql.RS_UPDATE_COL_ROWSET(new Object[] {" + sqlcapfx
				+ pc.sqlca.SQLCA + ",");
                        else
                            sb.append(".set(Esql.RS_UPDATE_COL(new Object[] {" + sqlcapfx
				+ pc.sqlca.SQLCA + ",");
			sb.append(cursHndl.getCode());
                        sb.append(", \"");
                        sb.append(((Token)nameCols.elementAt(j)).getWord());
                        sb.append("\", ");
                        v = null;
			if (o instanceof Token) {    
			    if (((Token)o).getToknum() == 10199)
                            	sb.append("\"" + ((Token)o).getWord().substring(((Token)o).getWord().indexOf("=")+1) + "\"");
			    else
				sb.append(getCodeLiteral((Token)o));    
			} else {  			
		    	    v = (VariableName)o;
			    // For varying, LOB and varchar declarations, the last child is passed as the value
			    // and the first child is passed further on, in place of null.
			    if (v.getVarDecl().isVarying() || v.getVarDecl().isLob() || v.getVarDecl().isVarChar()) {
				sb.append(v.getVarDecl().getChildren().getLast().getUnivoqueName());
		    	        if (v.hasIndexes()) {
                    		    sb.append(v.getIndexes().getCode(v.getVarDecl().isObjectReference(), v.getVarDecl().getOccurs() > 0, v.isEdited() && v.isNumeric()));
			        }
			    } else {
				sb.append(v.getCode());
		    	        // Inside a FOR clause, an occurs variable is addressed at the loop index
		    	        // j$j$j.
		    	        if (v.getVarDecl().getOccursAll() != 0 && (forVar != null || forVal != 0)) {
                        	    sb.append(".at(j$j$j)");
			        }
			    }
			}
                        sb.append(",");
                        sb.append(getBindIndCode());
                        sb.append(",");
                        sb.append("Factory.getNumLiteral(");
                        // The column position is passed 1-based, so the first column gives 1.
                        sb.append(j + 1);
                        sb.append(", 4, 0, false),");
                        if (v != null && (v.getVarDecl().isVarying() || v.getVarDecl().isLob() || v.getVarDecl().isVarChar())) {
		    	    sb.append(v.getVarDecl().getChildren().getFirst().getUnivoqueName());
		    	    if (v.hasIndexes()) {
                    		sb.append(v.getIndexes().getCode(v.getVarDecl().isObjectReference(), v.getVarDecl().getOccurs() > 0, v.isEdited() && v.isNumeric()));
			    }                            
		    	} else { 
			    sb.append("null");
			}
                        sb.append(", null, ");
                        if (valInds.elementAt(j) == null) {
                            sb.append(getBindIndCode());
                        } else {
                            v = (VariableName) parmInds.elementAt(j);
                            sb.append(v.getCode());
                        }
                        if (optionCP && o instanceof Token && ((Token)o).getToknum() == 10199)
                            sb.append(", " + optionD64);
                        
                        // se rowset
                        if (rowset) {
                            sb.append(", Factory.getNumLiteral( ");
                            if (rowsetHostVar != null)
                                sb.append(rowsetHostVar.getCode()+".toint()");
                            else 
                                sb.append(rowsetVal);
                            sb.append(", 4, 0, false)");
                        }
                        sb.append("}));");
                        sb.append(eol);
                    }
                    // The last block is closed only when at least MAX_LINES value columns exist.
                    // This is tested on valCols, as the blocks above are counted on valCols.
                    if (lDispari >= MAX_LINES)
                        sb.append(parent.getIndent() + " } };" + eol);
		}

                if (varNull.size() > 0) {
                    for (int j=varNull.size()-1, x=1; j>=0; j--,x++) {
                        // The indent is also needed before the first NULL call when value calls
                        // were already written.
                        if (x > 1 || valCols.size()>0)
                            sb.append(parent.getIndent());
                        if (x > 0 && x%MAX_LINES == 0) {
                            if (x > MAX_LINES)
                                sb.append(" } }; ");
                            sb.append(" new Object() { { ");
                        }
                        sb.append(getReturnCode());
                        sb.append(".set(Esql.RS_UPDATE_NULL(new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ",");
                        sb.append(cursHndl.getCode());
                        sb.append(", \"");
                        sb.append(((Token)varNull.elementAt(j)).getWord());
                        sb.append("\"}));");
                        sb.append(eol);
                    }
                    if (varNull.size() >= MAX_LINES)
                        sb.append(parent.getIndent() + " } };" + eol);
		}

                // The row update closes the sequence, and the WHENEVER handling is appended after
                // it.
                sb.append(parent.getIndent());
                sb.append(getReturnCode());
                if (rowset)
                    sb.append(".set(Esql.RS_UPDATE_ROW_ROWSET(new Object[] {"+ sqlcapfx + pc.sqlca.SQLCA + ",");
                else 
                    sb.append(".set(Esql.RS_UPDATE_ROW(new Object[] {"+ sqlcapfx + pc.sqlca.SQLCA + ",");
                sb.append(cursHndl.getCode());
                if (rowset) {
                    sb.append(", Factory.getNumLiteral( ");
                    if (rowsetHostVar != null)
                        sb.append(rowsetHostVar.getCode()+".toint()");
                    else 
                        sb.append(rowsetVal);
                    sb.append(", 4, 0, false)");
                }                
		sb.append("})); ");	
		addWhenever(sb);
            }
	}
	endForClause(sb);
        getCodeDebugEnd(sb);
        return sb.toString();
    }
    
    public SqlDeclareCursor getCursorOf() {
    	return cursorOf;
    }

    public Vector getValCols() {
	return valCols;
    }

    public Vector getValInds() {
	return valInds;
    }

    public Vector getNameCols() {
	return nameCols;
    }
    
    public Vector getVarNull() {
	return varNull;
    }
        
    /**
     * The iterator variable is named "i" plus iterator, and getIterDecl declares it; for an
     * iterator X this gives "X iX;".
     */
    public String getIterName() {
	return "i" + iterator;
    }
    
    public String getIterDecl() {
	return iterator + " i" + iterator + ";";
    }
    
}
