/*
 * Parses a ROLLBACK statement, consuming an optional trailing token 779. It builds Java that calls
 * Factory.rollback() inside a try block, followed by the transaction declarative code written by
 * Use.putDeclTransaction.
 */
package com.veltera.compiler;

public class Rollback extends Verb implements CobolToken, ErrorsNumbers {

	public Rollback(Token tk, Block block, Pcc pc, TokenManager tm,
			Errors error) throws GeneralErrorException,
			EndOfProgramException {
		super(tk, block, pc, tm, error);
		Token tk0 = tm.getToken();
		// Any token other than 779 belongs to the next statement and is pushed back.
		if (tk0.getToknum() != 779)
			tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer code = new StringBuffer();
		code.append(parent.getIndent());
		/* Write debug informations */
		this.getCodeDebug(code);
		code.append("try {");
		code.append(eol);
		code.append(parent.getIndent());
		code.append("Factory.rollback();");
		code.append(eol);
		Use.putDeclTransaction(code, pc, parent.getIndent());
		code.append(eol);
		this.getCodeDebugEnd(code);
		return code.toString();
	}
}
