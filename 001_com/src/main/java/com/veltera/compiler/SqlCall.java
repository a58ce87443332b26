package com.veltera.compiler;

import java.util.Vector;

/**
 * CALL procedure(arguments) of embedded SQL, also the CALL of a DECLARE CURSOR FOR CALL: a stored
 * procedure called with the host variables as parameters.
 */
public class SqlCall extends SqlStatement {
	private Vector parmVars = new Vector();
	private Vector parmInds = new Vector();

	public SqlCall(ExecSql exec, Token t, Block parent, Pcc pc, TokenManager tm, Errors error,
			VariableName handle) throws GeneralErrorException, EndOfProgramException {
		super(exec, t, parent, pc, tm, error);
		cursHndl = handle;
		addToQuery("CALL");
		where(parmVars, parmInds);
		fillParmInds(parmInds, parmVars);
	}

	public void check() throws GeneralErrorException {
		for (int i = 0; i < parmVars.size(); i++)
			((VariableName) parmVars.elementAt(i)).check(pc);
	}

	/** The call; with cursor, the result set is kept for the cursor. */
	public String getCode(boolean cursor) {
		StringBuffer sb = new StringBuffer();
		getCodeGeneric(pc, sb, cursor && cursHndl != null ? cursHndl.getName() : null, null, null,
				true, null, null, parmVars, parmInds);
		return sb.toString();
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		getCodeDebug(sb);
		sb.append(getCode(false));
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
