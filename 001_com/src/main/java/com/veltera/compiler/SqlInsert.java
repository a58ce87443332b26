/*
 * Parses an INSERT into a parameterised query and emits it through getCodeGeneric inside an
 * optional FOR clause. The constructor first scans ahead from a marker to find a FOR count after
 * the VALUES list, then rewinds and copies the tokens into the query. Each host variable becomes a
 * question-mark placeholder appended to parmVars, with a null entry in parmInds. The VALUES list
 * is read one expression at a time through value. A clause introduced by code 695 or 696 fills
 * bindVars and bindInds through returningClause.
 */
package com.veltera.compiler;

import java.util.Vector;

public class SqlInsert extends SqlStatement {
 
  private Vector bindVars;

  private  Vector bindInds;

  private Vector parmVars;
  private Vector parmInds;

  /**
   * Besides the parse, setInnerSelect can also turn this on.
   */
  private boolean hasInnerSelect = false;
  	
  public SqlInsert(ExecSql execSql, 
                   Token sTable,
                   Block block,
                   Pcc proCobCall,
                   TokenManager manager,
                   VariableName forVarName,
                   int forValue,
                   Errors error) throws GeneralErrorException, EndOfProgramException {
    super(execSql, sTable, block, proCobCall, manager, forVarName, forValue, error);
    
    // look ahead past the VALUES list for a FOR clause, then rewind
    TokenManager.Marker m = tm.getMarker();
    int parRead = 1;
    tm.setMarker(m);
    
    Token t;
    // Skips to the end code 434, the VALUES code 806 or code 496, whichever comes first.
    while((t = tm.getToken()).getToknum() != 434 && t.getToknum() != 806 && t.getToknum() != 496) {
    }
    if (t.getToknum() == 806) {
      // The VALUES list is skipped up to its closing parenthesis, past the nested ones.
      while((t = tm.getToken()).getToknum() != 40 && t.getToknum() != 434) {
      }
      if (t.getToknum() != 40)
        throw new ExpectedFoundException(t, error, "'('");
      // depth counts open parentheses and the loop stops when it reaches zero, leaving t on the
      // closing ')', or at code 434. For example, in "(1, f(2))" depth goes 1, 2, 1, 0.
      for (int depth = 1; (t = tm.getToken()).getToknum() != 434 && (depth += t.getToknum() == 40 ? 1 : t.getToknum() == 41 ? -1 : 0) > 0;) {
      }
      if (t.getToknum() != 41)
        throw new GeneralErrorException(44, 4, t, t.getWord(), error);
    }
    // Tokens with code 10021 are skipped before and after code 496.
    while((t = tm.getToken()).getToknum() == 10021) {
    }
    if (t.getToknum() == 496) { 
      Token t1;
      while((t1 = tm.getToken()).getToknum() == 10021) {
      }
      if (t1.getToknum() == 58) {
        forVar = getHostVariable(); 
      } 
      else {
        if (t1.getToknum() == 10002)
          forVal = Integer.parseInt(t1.getWord());
        else
          throw new GeneralErrorException(11, 4, t1, t1.getWord(), error);
      }
    } 
        
    // Rewinds so the main parse reads the statement from the start, while forVar/forVal keep what
    // the scan found.
    tm.rewindToMarker(m);
    
    while((t = getSqlToken()).getToknum() != 434 && t.getToknum() != 806)  {
      // Once a SELECT is seen in SQLJ mode (-sqlj), later host variables are emitted as SQLJ bind
      // expressions.
      if (t.getToknum() == 714 && isSqljStat) {
        hasInnerSelect = true;
        addToken(t);
      }
      else
      if (t.getToknum() == 58) {
        VariableName v = getHostVariable();
        if (parmVars == null) {
          parmVars = new Vector();
          parmInds = new Vector();
        }
        if (hasInnerSelect && isSqljStat) {
          buildSQLJToken(v, true);   
          addTokenQuestionMark(v, true); 
        }
        else
          addTokenQuestionMark(v);
          
        // parmVars and parmInds grow in step, with a null indicator for each host variable.
        parmVars.add(v);
        parmInds.add(null);
      }
      else {
        if (t.getToknum() != 40)
          prevRealTok = t;
        addToken(t);
      }
    }
    if (t.getToknum() == 806) {
      addToQuery(" VALUES ");
      if (parmVars == null) {
        parmVars = new Vector();
        parmInds = new Vector();
      }
      t = getSqlToken(); //(
      if (t.getToknum() != 40)
        throw new ExpectedFoundException(t, error, "'('");
      addToQuery("(");
      do 
      {
        if ((t = getSqlToken()).getToknum() == 41 || t.getToknum() == 434)
          break;
        // a value is an expression: its tokens up to a comma or the ')' outside parentheses
        int depth = 0;
        // For example, VALUES (:A, f(:B, 1)) yields two values: the comma inside f( ) is at depth
        // 1, so it does not end the second value.
        do {
          depth += t.getToknum() == 40 ? 1 : t.getToknum() == 41 ? -1 : 0;
          value(t, parmVars, parmInds);
          t = getSqlToken();
        } while (t.getToknum() != 434 && (depth > 0 || t.getToknum() != 44 && t.getToknum() != 41));
        if (t.getToknum() != 44)
          break;
        addToQuery(",");
      }
      while(true);
      // Error 44 unless the list ended on ')'.
      if (t.getToknum() != 41)
        throw new GeneralErrorException (44, 4, t, t.getWord(), error);
      addToQuery (")");
      t = getSqlToken();
      if (t.getToknum() == 696 || t.getToknum() == 695) {
        // Without option -csora, error 322 is reported through error.print at level 2.
        if (manager.getOptionList().getOption("-csora") == null)
          error.print(322, 2, sTable, sTable.getWord());
        if (bindVars == null) {
          bindVars = new Vector();
          bindInds = new Vector();
        }
        returningClause(parmVars, parmInds, bindVars, bindInds);
      }
      else
      if (t.getToknum() == 496) {
        while ((t = getSqlToken()) != null && t.getToknum() != 434);
        ungetAllSqlToken();
      }
      else
        ungetAllSqlToken();
    }
    else
      ungetAllSqlToken();
    // With optionXLVNULL, fillParmInds fills the indicator list from the parameters.
    if (parmInds != null && optionXLVNULL)
      fillParmInds(parmInds, parmVars);
  }
  /**
   * Checks every VariableName parameter against pc, and marks every non-null parameter or bind
   * indicator as an ESQL indicator.
   */
  public void check() throws GeneralErrorException {
    if (parmVars != null) {
      for (int i = 0; i < parmVars.size(); i++) {
        Object o = null;
        if ((o = parmVars.elementAt(i)) instanceof VariableName)
        ((VariableName)o).check(pc);
      }
    }
    if (parmInds != null) {
      for (int i = 0; i < parmInds.size(); i++) {
        VariableName v = (VariableName)parmInds.elementAt(i);
        if (v != null) {
          v.check();
          v.getVarDecl().setEsqlIndicator();
        }
      }
    }
    if (bindInds != null) {
      for (int i = 0; i < bindInds.size(); i++) {
        VariableName v = (VariableName)bindInds.elementAt(i);
        if (v != null) {
          v.check();
          v.getVarDecl().setEsqlIndicator();
        }
      }
    }
  }
  /**
   * Gets the parmVars.
   * @return Vector
   */
  public Vector getParmVars() {
    return parmVars;
  }

  /**
   * Gets the parmInds.
    * @return Returns a Vector
    */
  public Vector getParmInds() {
    return parmInds;
  }

  /**
   * Method getCode.
   * @return String
   */
  public String getCode() {
    StringBuffer tempSb = new StringBuffer();
    tempSb.append(parent.getIndent());
    
    getCodeDebug(tempSb);
        
    // The generic query call is wrapped in the FOR clause built from forVar/forVal.
    startForClause(tempSb);
    getCodeGeneric(pc, tempSb, null, null, null, true, bindVars, bindInds, 
                parmVars, parmInds);
    endForClause(tempSb);
    getCodeDebugEnd(tempSb);
    return tempSb.toString();
  }

  public void setInnerSelect() {
    hasInnerSelect = true;
  }

  public boolean hasInnerSelect() {
    return hasInnerSelect;
  }
}
