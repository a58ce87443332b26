package com.veltera.compiler;

/**
 * Parsing happens entirely in the constructor, which reads the message and then the target clause;
 * getCode turns the stored fields into a single Factory.send call.
 */
public class Send extends Verb implements CobolToken, ErrorsNumbers{

    /**
     * Set only by the 765 or 10009 target form; when it stays null, getCode passes null as the
     * first argument.
     */
    private VariableName threadHandle; 
    /**
     * After construction, exactly one of msgVar and msgToken is set.
     */
    private VariableName msgVar;
    private Token msgToken;
    private boolean last;
    
    public Send(Token token, Block block, Pcc pcc, TokenManager tm, Errors error) throws GeneralErrorException, EndOfProgramException{
        super(token,block,pcc,tm,error);
        Token tok=tm.getToken();
        // A 10009 token is pushed back so VariableName.get reads the whole name starting from it;
        // 10001, 10002 and 10017 tokens are kept as a literal.
        if (tok.getToknum()==10009) {
            tm.ungetToken();
            msgVar=VariableName.get(tm,error,pc);
        } else if (tok.getToknum()==10001 ||
        		tok.getToknum()==10002 ||
        		tok.getToknum()==10017) {
        	msgToken=tok;
        	msgToken.setWord(tok.getWord());
        } else {
            throw new UnexpectedTokenException (tok, error);
        }
        tok=tm.getToken();
        // A 775 token must follow the message, otherwise an error naming 'TO' is raised.
        if (tok.getToknum()==775) {
            tok=tm.getToken();   
            // Only 10009 is pushed back, because it begins the variable name itself, while a 765
            // token is consumed first.
            if (tok.getToknum()==765 || tok.getToknum()==10009) {
            	if (tok.getToknum()==10009) {
            		tm.ungetToken();
            	}
                threadHandle=VariableName.get(tm,error,pc);
                // The token after the failed name is read so the error can report it.
                if (threadHandle==null) {
                    tok=tm.getToken();
                    throw new UnexpectedTokenException(tok, error);
                } else if (!threadHandle.getVarDecl().isValidThreadHandle()) {
                    throw new ClauseClashException(tok, error, threadHandle.getName());
                }
            }else if (tok.getToknum()==556) {
            	last = true;
                tok=tm.getToken();
                if (tok.getToknum()==765) {
                	
                } else {
                    throw new ExpectedFoundException(tok, error, "'THREAD'");
                }            	
            }else if (tok.getToknum() == 262) {
                tok=tm.getToken();
                if (tok.getToknum()==768 || tok.getToknum()==765) {
                	
                } else {
                    throw new UnexpectedTokenException(tok, error);
                }
             } else {
                throw new UnexpectedTokenException (tok, error);
            }
        }else {
            throw new ExpectedFoundException(tok, error, "'TO'");
        }

    }
    public void check() throws GeneralErrorException {
	}
    
    public String getCode() {
        StringBuffer code=new StringBuffer();
        code.append(parent.getIndent());
        getCodeDebug(code);
        code.append("Factory.send (");
        if (threadHandle == null){
        	code.append("null");
        } else {
        	code.append(threadHandle.getCode());
        }
        code.append(", ");
        if (msgVar != null) {
        	code.append(msgVar.getCode());
        } else {
            code.append(this.getCodeLiteral(msgToken));
        }
        code.append(", ");
        // StringBuffer.append writes the boolean as the text true or false.
        code.append(last);
        code.append(");").append(eol);
        getCodeDebugEnd(code);
        return code.toString();
    }
}
