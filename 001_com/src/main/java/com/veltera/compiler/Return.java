/*
 * Parses a RETURN statement for a sort file from the token stream and builds the Java statement
 * that fetches the next sorted record. The constructor reads tokens in a fixed order: the file
 * name, an optional token 672, an optional token 544 with a target variable, an optional end
 * clause and an optional closing token 445. Any token it does not recognise is pushed back with
 * ungetToken for the next statement. getCode then writes the AtEnd prelude, an optional
 * SORT-RETURN check, the read call and the AtEnd body.
 */
package com.veltera.compiler;

public class Return extends Verb implements CobolToken, ErrorsNumbers {
    Select sel;
    AtEnd atEnd;
    VariableName into;

    public Return(Token tk,Block block,Pcc pc,TokenManager tm,Errors error) 
        throws GeneralErrorException, EndOfProgramException {
        super(tk,block,pc,tm,error);
        Token tk0=tm.getToken();
        if (tk0.getToknum()!=10009) {
            throw new GeneralErrorException
                (24,4,keyWord,tk0.getWord(),
                 error);
        }
        // The name must resolve to a Select through pc and must be a sort file; otherwise error 53
        // or 104 is thrown.
        sel=pc.getSelect(tk0.getWord());
        if (sel==null) {
            throw new GeneralErrorException
                (53,4,keyWord,tk0.getWord(),
                 error);
        }
        if (!sel.isSort()) {
            throw new GeneralErrorException
                (104,4,tk0,
                 sel.fileName.getWord(),error);
        }
        tk0=tm.getToken();
        if (tk0.getToknum()==672) {
            tk0=tm.getToken();
        }
        if (tk0.getToknum()==544) {
            tk0=tm.getToken();
            if (tk0.getToknum()!=10009) {
                throw new GeneralErrorException
                    (24,4,keyWord,
                     tk0.getWord(),error);
            }
            // The name is pushed back so that VariableName.get reads the target from its first
            // token.
            tm.ungetToken();
            into=VariableName.get(tm,
                error,pc,new GetVarOpts(this,1));
            tk0=tm.getToken();
        }
        // Token 600 counts only when 284 or 424 follows it. Both tokens are pushed back so that
        // atEnd() sees the clause from its start, and atEnd() checks them again.
        if (tk0.getToknum()==600) {
            tk0=tm.getToken();
            if (tk0.getToknum()!=284 && tk0.getToknum()!=424)
                throw new UnexpectedTokenException(tk0,error);
            tm.ungetToken();
            tm.ungetToken();
            atEnd();
        } else if (tk0.getToknum()==284 
                   || tk0.getToknum()==424) {
            tm.ungetToken();
            atEnd();
        } else {
            tm.ungetToken();
        }
        // The closing token 445 is consumed when present; any other token is left for the next
        // statement.
        tk0=tm.getToken();
        if (tk0.getToknum()!=445)
            tm.ungetToken();
    }

    /**
     * Checks the same prefixes as the constructor and builds an AtEnd over sel, sharing this
     * statement's token manager. atEnd stays null when no clause follows.
     */
    void atEnd() throws GeneralErrorException, EndOfProgramException {
        Token tk=tm.getToken();
        if (tk.getToknum()==600) {
            tk=tm.getToken();
            if (tk.getToknum()!=284 && tk.getToknum()!=424)
                throw new UnexpectedTokenException(tk,error);
            tm.ungetToken();
            tm.ungetToken();
            atEnd=new AtEnd(keyWord,sel,parent,this,pc,tm,error);
        } else if (tk.getToknum()==284 
                || tk.getToknum()==424) {
            tm.ungetToken();
	    atEnd=new AtEnd(keyWord,sel,parent,this,pc,tm,error);
        } else {
            tm.ungetToken();
        }
    }

    public void check () throws GeneralErrorException {
    }
    
    public String getCode() {
        StringBuffer code=new StringBuffer();
        code.append(parent.getIndent());
        /* Write Debug information */
        this.getCodeDebug(code);

        if (atEnd!=null) {
            code.append(atEnd.getCodeBefore());
        }
        // With the -cv option, the generated code throws SortAbort before reading whenever
        // SORT-RETURN holds 16.
        if (tm.getOptionList().getOption("-cv")!=null) {
            code.append("if ("+
                    getLocalVar("SORT-RETURN")+
                    ".toint()==16) throw new SortAbort();");
            code.append(eol);
            code.append(parent.getIndent());
        }
        code.append(sel.getName());
        // Without -xosrt the call is returnRecord, and with it the call is returnSort. The
        // argument is the target's code, or the literal null when no target was given.
        if (tm.getOptionList().getOption("-xosrt")==null) 
            code.append(".returnRecord(");
        else 
            code.append(".returnSort(");
        if (into!=null) {
            code.append(into.getCode());
        } else {
            code.append("null");
        }
        code.append(");");
        if (atEnd!=null) {
            code.append(atEnd.getCode());
        }
        code.append(eol);
        this.getCodeDebugEnd(code);
        return code.toString();
    }

    public VariableName getInto() {
        return into;
    }
    
    public AtEnd getAtEnd() {
        return atEnd;
    }
    public Select getSelect() {
        return sel;
    }

}
