package com.veltera.compiler;

import java.util.Vector;

/**
 * Statement whose tokens are collected up to the end of the EXEC SQL block
 * and emitted as a generic query.
 */

public class SqlGeneric extends SqlStatement {
  private Vector parmVars = new Vector();
  private Vector parmInds = new Vector();

  public SqlGeneric(ExecSql execSql, 
                   Token sTable,
                   Block block,
                   Pcc proCobCall, 
                   TokenManager tm,
                   Errors error)   throws GeneralErrorException,   EndOfProgramException {
    
    super (execSql, sTable, block, proCobCall, tm, error);
    // Everything up to the end token of the EXEC SQL block is copied into the query; host
    // variables (CONNECT, PREPARE, EXECUTE ... USING, OPEN ... USING) become its parameters.
    where(parmVars, parmInds);
  }
  public void check() throws GeneralErrorException {    
    for (int i = 0; i < parmVars.size(); i++)
      ((VariableName) parmVars.elementAt(i)).check(pc);
  }  
	public String getCode() {
    StringBuffer tempSb = new StringBuffer();
    tempSb.append(parent.getIndent());
    
    getCodeDebug(tempSb);
    
    getCodeGeneric(pc, tempSb, null, null, null, true, null, null, 
                parmVars.isEmpty() ? null : parmVars, parmVars.isEmpty() ? null : parmInds);
    
    getCodeDebugEnd(tempSb);
    return tempSb.toString();
	}
  
  public Vector getParmVars() {
    return parmVars;
  }
  
  public Vector getParmInds() {
    return parmInds;
  }
}
