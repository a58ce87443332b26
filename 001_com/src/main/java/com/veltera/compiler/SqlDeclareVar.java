/*
 * Parses DECLARE host-variable VARIABLE followed by FOR BIT DATA or CCSID with a literal or a host
 * variable. Only FOR BIT DATA affects output: getCode then emits setSqlBinary on the variable's
 * Java name.
 */
package com.veltera.compiler;

public class SqlDeclareVar extends SqlStatement {
	static final int SQL_TYPE_NOBIN = 0;
	static final int SQL_TYPE_BINARY = 1;
	VariableName var;
	int sqlType = SQL_TYPE_NOBIN;
  	/**
  	 * CCSID literal word; ccsidVar is used instead when the token after CCSID is 58.
  	 */
  	String ccsid = "";
  	VariableName ccsidVar = null; 
	public SqlDeclareVar(ExecSql exec, Token t, Pcc pc, TokenManager tm, Errors error) throws GeneralErrorException, EndOfProgramException{
		super(exec, t, null, pc, tm, error, false);
		Token tk;
		// The first token is read from tm and pushed back so VariableName.get can parse the whole
		// variable; a token other than 10009 leaves var null and parses nothing.
		if((tk = tm.getToken()) != null){
			if(tk.getToknum() == 10009){
				ungetSqlToken();
				var = VariableName.get(tm, error, pc) ;
				if ((tk = getSqlToken()) != null && tk.getWord().equalsIgnoreCase("VARIABLE")){
					if ((tk = getSqlToken()) != null && tk.getWord().equalsIgnoreCase("FOR")){
						if ((tk = getSqlToken()) != null && tk.getWord().equalsIgnoreCase("BIT")){
							if ((tk = getSqlToken()) != null && tk.getWord().equalsIgnoreCase("DATA")){
								sqlType = SQL_TYPE_BINARY;								
							}else{
								throw new GeneralErrorException(31, 4, tk, "DATA/"+tk.getWord(), error);
							}
						}else{
							throw new GeneralErrorException(31, 4, tk, "BIT/"+tk.getWord(), error);
						}
					} else if(tk != null && tk.getWord().equalsIgnoreCase("CCSID")){			  			  
					  if ((tk = getSqlToken()).getToknum()==58) {
						ccsidVar = getHostVariable(false, true);
					  } else {
						ccsid = tk.getWord();
					  }								
					}	else {
						throw new GeneralErrorException(31, 4, tk, "FOR or CCSID/"+tk.getWord(), error);
					}
				}else{
					throw new GeneralErrorException(31, 4, tk, "VARIABLE/"+tk.getWord(), error);
				}
			}
		}
	}

	public void check() throws GeneralErrorException {

	}

	public String getCode() {
		StringBuffer ret = new StringBuffer();
		if(sqlType == SQL_TYPE_BINARY){
			// Hyphens in the variable name are replaced by Pcc.hyphenRepl to form the Java
			// identifier.
			ret.append(var.getName().replace('-', Pcc.hyphenRepl) + ".setSqlBinary();" + eol);
		}
		return ret.toString();
	}


}
