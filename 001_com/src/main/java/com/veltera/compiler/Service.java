/*
 * Parses a statement whose verb must be followed by the word RELOAD and then a variable reference,
 * storing that variable; any other word raises an error naming the expected RELOAD.
 */
package com.veltera.compiler;

public class Service extends Verb implements CobolToken, ErrorsNumbers {

	private VariableName var;
	
	public Service(Token firstTok, Block blk, Pcc p, TokenManager _tm, 
			Errors _errors) throws GeneralErrorException, EndOfProgramException {
		super (firstTok, blk, p, _tm, _errors);
		Token tok;	

		tok = _tm.getToken();
		if (tok.getWord().equalsIgnoreCase("RELOAD")) { 
			tok = tm.getToken();   
			if (tok.getToknum() == 10009) {
				// The token is pushed back so VariableName.get reads the variable from its first
				// token.
				tm.ungetToken();
				var = VariableName.get(tm, error, pc);
			} else {
				throw new GeneralErrorException(24, 4, tok, tok.getWord(), _errors);
			}
		} else {
			throw new ExpectedFoundException(tok, error, "RELOAD");
		}	
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer s = new StringBuffer();
		getCodeDebug(s);
		getCodeDebugEnd(s);
		return s.toString();
	}

}
