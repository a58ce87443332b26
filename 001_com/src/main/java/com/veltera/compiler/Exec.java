/*
 * Parses an EXEC statement, builds a statement for it, and forwards check and code generation to
 * that statement. The -noexec option wraps every EXEC in NoExec, and sql goes to ExecSql. Any
 * other name must be listed in -exec= and have a registered handler, or error 19 is raised.
 */
package com.veltera.compiler;

import java.util.StringTokenizer;

public class Exec extends Verb implements CobolToken, ErrorsNumbers {
	Verb statement;
	private NoExec unknownExec;
	
	public Exec(Token t, Block block, Pcc pc, TokenManager tm, Errors error) 
		throws GeneralErrorException, EndOfProgramException {
			super(t, block, pc, tm, error);
			Token execToken = tm.getToken();
			String execName = execToken.getWord().toLowerCase();
			if (execToken.getToknum() == 10009) {
				// This check comes first, so -noexec overrides even sql.
				if (pc.options.getOption("-noexec") != null) {
					statement = unknownExec = new NoExec(t, execToken, block, pc, tm, error);
					return;
				} else if ("sql".equals(execName)) {
					statement = new ExecSql(t, block, pc, tm, error);
				} else {
					String execList = pc.options.getOption("-exec=");
					if (execList != null) {
						StringTokenizer tk = new StringTokenizer(execList, ",");
						int i = 0;
						while (tk.hasMoreTokens()) {
							String name = tk.nextToken();
							// The name is lowercased but list entries are compared as written, so
							// an entry containing capitals never matches.
							if (execName.equals(name)) {
								ExecHandlerIntf handler = 
									pc.getExecHandler(execToken.getWord().toLowerCase());
								if (handler != null) {
									statement = handler.parse(t, block, pc, tm, error);
									return;
								}
							}
							i++;
						}
					}
					throw new GeneralErrorException(19, 4, execToken, 
					   "EXEC " + execToken.getWord(), error);
				}  
			} else {
				throw new UnexpectedTokenException(execToken, error);
			}
	}
	
	public NoExec getUnknownExec() {
		return unknownExec;
	}
	
	/**
	 * True only on the -noexec path, the only place unknownExec is set.
	 */
	public boolean isUnknown() {
		return unknownExec != null;
	}

	public Verb getStatement() {
		return statement;
	}
	
	public void check() throws GeneralErrorException {
		if (statement != null) {
  			statement.check();
  		}
	}
	
	/**
	 * Returns an empty string when no statement was built.
	 */
	public String getCode() {
  		if (statement != null) {
  			return statement.getCode();
  		} else {
  			return "";
  		}
	}
	
	public void getCode(StringBuffer buf) {
  		if (statement != null) {
  			buf.append(statement.getCode());
  		}
	}
}
