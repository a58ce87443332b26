/*
 * Parses DECLARE alias DATABASE and registers the alias with pc.addSqlDatabase; any other second
 * word raises an expected-'DATABASE' error, and no code or checks result.
 */
package com.veltera.compiler;

public class SqlDeclareDatabase extends SqlStatement {

	public SqlDeclareDatabase(ExecSql exec, Token t, Pcc pc, TokenManager tm, Errors error) throws GeneralErrorException, EndOfProgramException{
		super(exec, t, null, pc, tm, error, false);
		Token tk;
		String alias = getSqlToken().getWord();
		if((tk = getSqlToken()).getWord().equalsIgnoreCase("DATABASE"))
			pc.addSqlDatabase(alias);
		else
			throw new ExpectedFoundException(tk, error, "'DATABASE'");
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {		
		return "";
	}
}
