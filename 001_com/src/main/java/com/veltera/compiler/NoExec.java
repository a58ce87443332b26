/*
 * Captures an embedded block as a verb. The starting token, its type token and every following
 * token through the one numbered 434 are taken from the token manager into a list, which
 * getTokenList exposes. The generated code is only a comment that names the type's word.
 */
package com.veltera.compiler;

public class NoExec extends Verb implements CobolToken, ErrorsNumbers{
	private TokenList execTokens = new TokenList();
	private Token type;
	
	public NoExec(Token token, Token type, Block parent, Pcc pcc, TokenManager tm, Errors errors) throws GeneralErrorException, EndOfProgramException{
		super(token, parent, pcc, tm, errors);
		this.type = type;
		// The starting and type tokens are stored first, so the list keeps the block in source
		// order.
		execTokens.addItem(token);
		execTokens.addItem(type);
		// collect every token up to and including the closing one
		for (Token t = tm.getAllToken(); ; t = tm.getAllToken()){
			execTokens.addItem(t);
			if (t.getToknum() == 434)
				break;
		}
	}
	
	public Token getType() {
		return type;
	}
	
	@Override
	public void check() throws GeneralErrorException {		
	}

	public TokenList getTokenList() {
		return execTokens;
	}

	@Override
	public String getCode() {
		StringBuffer code = new StringBuffer();
		
		// Without a parent no indentation is added, and the comment starts at column zero.
		if (parent != null)
			code.append(parent.getIndent());
		
		getCodeDebug(code);
		code.append("/* EXEC ");
		code.append(type.getWord());
		code.append(" */").append(eol);
		getCodeDebugEnd(code);
		return code.toString();
	}

}
