/*
 * Generates the Java statement for a no-op verb: with the -d option only the debug hooks are
 * written, otherwise an indented lone ';' line follows the opening debug hook.
 */
package com.veltera.compiler;

public class Continue extends Verb implements CobolToken, ErrorsNumbers {

    public Continue( Token token, Block parent, Pcc pc, 
						  TokenManager tm, Errors error )
    throws GeneralErrorException, EndOfProgramException {
        super( token, parent, pc, tm, error );
    }

    public void check() throws GeneralErrorException {
    }

    public String getCode() {
    	StringBuffer sb = new StringBuffer();
    	if (pc.getOption("-d") != null) {
			getCodeDebug(sb);
    	} else {
    		sb.append(parent.getIndent());
    		getCodeDebug(sb);
    		sb.append(";");
    		sb.append(eol);
		}
		getCodeDebugEnd(sb);
    	return sb.toString();
    }
    
    protected void getCodeDebug(StringBuffer sb) {
    	// Debug output is written only for a keyword with a positive line number, both here and in
    	// getCodeDebugEnd.
    	if (keyWord.getFLN() > 0) {
    		super.getCodeDebug(sb);
    	}    	
    }    
    
    protected void getCodeDebugEnd(StringBuffer sb) {
    	if (keyWord.getFLN() > 0) {
    		super.getCodeDebugEnd(sb);
    	}    	
    }    
}
