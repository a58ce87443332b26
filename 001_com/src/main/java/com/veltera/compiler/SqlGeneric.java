package com.veltera.compiler;

import java.util.Vector;

/**
 * Statement whose tokens are collected up to the end of the EXEC SQL block
 * and emitted as a generic query.
 */

public class SqlGeneric extends SqlStatement {
  
  public SqlGeneric(ExecSql execSql, 
                   Token sTable,
                   Block block,
                   Pcc proCobCall, 
                   TokenManager tm,
                   Errors error)   throws GeneralErrorException,   EndOfProgramException {
    
    super (execSql, sTable, block, proCobCall, tm, error);
    Token t;
    // Everything up to the end token of the EXEC SQL block is copied verbatim into the query;
    // there are no host variables, hence the null parameter lists.
    while((t = getSqlToken()).getToknum() != 434) 
      addToken(t);
    ungetAllSqlToken();               
  }
  public void check() throws GeneralErrorException {    
  }  
	public String getCode() {
    StringBuffer tempSb = new StringBuffer();
    tempSb.append(parent.getIndent());
    
    getCodeDebug(tempSb);
    
    getCodeGeneric(pc, tempSb, null, null, null, true, null, null, 
                null, null);
    
    getCodeDebugEnd(tempSb);
    return tempSb.toString();
	}
  
  public Vector getParmVars() {
    return null;
  }
  
  public Vector getParmInds() {
    return null;
  }
}
