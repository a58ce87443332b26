/*
 * Renders one connective or parenthesis of a parsed condition as its Java operator text, which
 * Condition joins in order; check performs nothing.
 */
package com.veltera.compiler;

public class CondElement extends Verb implements CobolToken {
	public CondElement(Token token, Block parent, Pcc pc, TokenManager tm, Errors error)
		throws GeneralErrorException, EndOfProgramException {
		super(token, parent, pc, tm, error);
	}
	
    public void check() throws GeneralErrorException {
    }

    public String getCode() {    	
    	if (keyWord != null) {
	    	switch (keyWord.getToknum()) {
	    	case 40:
	    		return "(";
	    	case 41:
	    		return ")";
	    	case 600:
	    		return " !";
	    	case 274:
	    		return " && ";
	    	case 619:
	    		return " || ";
	    	default:
	    		// Unmapped token numbers produce the class name and the token's word in brackets
	    		// rather than Java code.
	    		return this.getClass().getName() + " [" 
	    	    		+ keyWord.getWord() + "]";    		
	    	}
    	} else {
			return this.getClass().getName() + " [" 
					+ null + "]";    		
    	}
    }
}
