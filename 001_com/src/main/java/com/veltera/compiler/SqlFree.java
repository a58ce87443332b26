/*
 * Parses FREE, optionally followed by LOCATOR, then one or more host variables, optionally
 * separated by commas. check verifies that each variable is a handle or, with LOCATOR, a CLOB,
 * BLOB or DBCLOB locator. getCode emits one Esql.FREE call per variable. LOCATOR is recognised
 * only in DB2 mode. The inherited cursHndl field is reused as the loop variable, so it holds the
 * last variable processed.
 */
package com.veltera.compiler;

import java.util.Enumeration;
import java.util.Vector;

public class SqlFree extends SqlStatement {
  
  boolean isLocator =false;
  Vector varsToFree = null;    
   
  public SqlFree(ExecSql execSql, 
                 Token sTable,
                 Block block,
                 Pcc proCobCall,
                 TokenManager tm,
                 Errors error) throws GeneralErrorException,  EndOfProgramException {
    super(execSql, sTable, block, proCobCall, tm, error);
    // FREE never takes the SQLJ path.
    isSqljStat = false;
    varsToFree = new Vector();
    Token t = getSqlToken();
    if (t.getWord().equals("LOCATOR") && db2Esql) {
      isLocator = true;
      t = getSqlToken();
    }
    // Collects consecutive variables introduced by code 58, skipping a code 44 between them; the
    // first other token is pushed back.
    while (t.getToknum() == 58) {
      cursHndl = getHostVariable();
      varsToFree.add(cursHndl);
      t = getSqlToken();
      if (t.getToknum() == 44)
        t = getSqlToken();
    }
    ungetSqlToken();
    if (varsToFree.capacity() == 0)
      throw new UnexpectedTokenException (t, error);
  }
  public void check() throws GeneralErrorException {
    for(Enumeration e = varsToFree.elements(); e.hasMoreElements();) {
      cursHndl = (VariableName)e.nextElement();
      // Locators are not checked against pc; only their declaration's usage word is examined.
      if (!isLocator)
        cursHndl.check(pc);
      // Error 75 unless the variable is a handle or, for FREE LOCATOR, its usage word (in any
      // case) is one of the three locator kinds.
      if (!(cursHndl.getVarDecl().isHandle() || 
            (isLocator && 
                    ( cursHndl.getVarDecl().getUsageToken().getWord().toUpperCase().equals("CLOB-LOCATOR") ||                     
                      cursHndl.getVarDecl().getUsageToken().getWord().toUpperCase().equals("BLOB-LOCATOR") || 
                      cursHndl.getVarDecl().getUsageToken().getWord().toUpperCase().equals("DBCLOB-LOCATOR") ) ) ) )
      throw new GeneralErrorException(75, 
                                                4,
                                                cursHndl.getNameToken(),
                                                cursHndl.getNameToken().getWord(),  
                                                error);
    }
  }
  public String getCode() {
    StringBuffer tempSb = new StringBuffer();
    tempSb.append(parent.getIndent());
    
    getCodeDebug(tempSb);
    
    // Calls are emitted in source order, each also passing the instance name.
    for(Enumeration e = varsToFree.elements(); e.hasMoreElements();) {
      cursHndl = (VariableName)e.nextElement();
    
      tempSb.append(getReturnCode());
      tempSb.append(".set(Esql.FREE(new Object[] {");
      tempSb.append(cursHndl.getCode());
      tempSb.append(", " + getInstanceName());
      tempSb.append("}));");
      tempSb.append(eol);
      
    }
    getCodeDebugEnd(tempSb);
    return tempSb.toString();   
  }
}
