/*
 * Parses a program's configuration section from the token stream and keeps what it finds:
 * SpecialNames and Repository from their paragraphs, an optional program collating sequence, and a
 * debugging-mode flag. The constructor does all the parsing, paragraph by paragraph, until a token
 * that ends the section, which it pushes back for the caller. check must run after construction to
 * match the collating sequence against the SpecialNames alphabets, and getCode emits only the
 * SpecialNames code.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IConfigurationSection;

public class ConfigurationSection implements CobolToken, ErrorsNumbers, IConfigurationSection{
    TokenManager    tm;
    Errors          error;
    SpecialNames    specNames;
    Repository      repository;
    Pcc             pc;
    private Token   programCollatingSeq;
    private Token   firstToken;
    /**
     * Set by the source-computer paragraph and mirrored into the token manager's flag of the same
     * name.
     */
    private boolean debuggingMode;

    public ConfigurationSection(Pcc pc, TokenManager tm, Errors error, Token t) 
    throws GeneralErrorException, EndOfProgramException{
        this.pc = pc;
        this.firstToken = t;
        boolean cont = true;
        this.error = error;
        this.tm = tm;

        // The first token must be 710; anything else aborts construction with an
        // UnexpectedTokenException.
        if ((t = tm.getToken()).getToknum() != 710){
            throw new UnexpectedTokenException(t, error);
        } else {
            // A missing period is reported with severity 3 and the token pushed back, so parsing
            // carries on as if the period were there.
            if (tm.getToken().getToknum() != 10006){
                error.print(188, 3, t, "'.'");
                tm.ungetToken();
            }
            // These five token numbers end the section without being consumed here; the unget
            // after the loop returns them to the caller, as it does any token that reached the
            // default case.
            while (cont && (t = tm.getToken()).getToknum() != 537 &&
                    t.getToknum() != 388 &&
                    t.getToknum() != 653 &&
                    t.getToknum() != 523 &&
                    t.getToknum() != 524) {
                switch(t.getToknum()){
                case 737:
                    sourceComputer(t);
                    break;
                case 740:
                    // A second special-names paragraph raises error 225 and aborts the section.
                    if (specNames != null){
                    	throw new GeneralErrorException(225, 4, t, t.getWord(), error);
                    }
                    try{
                        specNames = new SpecialNames(pc, tm, error, 
                        		programCollatingSeq, t);
                    } catch(GeneralErrorException e){
                        tm.skipToDot();
                    }
                    break;
                case 326:
                case 688:
                    try {
						repository = new Repository(
                        		pc,  tm, error, t);				
					} catch (GeneralErrorException e) {
                        tm.skipToDot();
					}
                    break;
                case 609:
                    if (tm.getToken().getToknum() != 10006){
                        error.print(188, 3, t, "'.'");
                        tm.ungetToken();
                    }                        
                    t = tm.getToken();
                    // A token that opens another paragraph or ends the section is pushed back so
                    // the outer loop handles it.
                    if (t.getToknum() == 740 ||
                        t.getToknum() == 688 ||
                        t.getToknum() == 326 ||
                        t.getToknum() == 537 ||
                        t.getToknum() == 388 ||
                        t.getToknum() == 653 ||
                        t.getToknum() == 523 ||
                        t.getToknum() == 524) {
                        tm.ungetToken();
                    }else if (t.getToknum() == 737){
                        sourceComputer(t);
                    } else {
                        // Clauses are scanned up to the period, but only collating-sequence forms
                        // are acted on: 335 then 718, 655 optionally followed by 335 then 718, or
                        // 718 alone. Each form rejects a sequence that is already set.
                        for (; t.getToknum() != 10006; t = tm.getToken()) {
                        	if (t.getToknum() == 335) { 	
	                        	if (programCollatingSeq != null){
	                                throw new UnexpectedTokenException(t, error);
	                            }
	                            Token t1 = tm.getToken();
	                            if (t1.getToknum() == 718) {
	                            	collSequence();
	                            } else {
	                            	throw new UnexpectedTokenException(t1, error);
	                            }
                        	} else if (t.getToknum() == 655) {
	                            if (programCollatingSeq != null){
	                                throw new UnexpectedTokenException(t, error);
	                            }
	                            Token t1 = tm.getToken();
	                            if (t1.getToknum() == 335) {
		            	            Token t2 = tm.getToken();
		            	            if (t2.getToknum() == 718){
		            	            	// The 655-335-718 form is refused with error 246 when the
		            	            	// program is an interface child.
		            	            	if (pc.isInterfaceChild()){
		                                    throw new GeneralErrorException(246, 4, t2, t2.getWord(), error);
		                                }
		            	            	collSequence();		            	                
		            	            } else {
		            	                throw new UnexpectedTokenException(t2, error);
		            	            }
	                            } else if (t1.getToknum() == 718) {
	                            	collSequence();
	                            } else {
	                            	throw new UnexpectedTokenException(t1, error);
	                            }
	                        } else if (t.getToknum() == 718) {
	                            if (programCollatingSeq != null){
	                                throw new UnexpectedTokenException(t, error);
	                            }
	                            collSequence();
	                        }
                        }
                    }
                    break;
                default:
                    cont = false;
                    break;
                }
            }
            tm.ungetToken();
        }
    }
    
    private void sourceComputer(Token t) throws GeneralErrorException,
            EndOfProgramException {
        if (tm.getToken().getToknum() != 10006) {
            error.print(188, 3, t, "'.'");
            tm.ungetToken();
        }
        t = tm.getToken();
        // Tokens are skipped until a period, which is consumed, or a token that starts another
        // paragraph or ends the section, which is pushed back.
        while (true) {
            switch (t.getToknum()) {
            case 326:
            case 388:
            case 523:
            case 524:
            case 537:
            case 609:
            case 653:
            case 688:
            case 740:
                tm.ungetToken();
                return;
            case 10006:
                return;
            case 815:
                // Debugging mode is set only for 815, then the word DEBUGGING, then 589; a
                // mismatch pushes back one token and scanning continues.
                if (tm.getToken().getWord().equals("DEBUGGING")) {
                    if (tm.getToken().getToknum() == 589) {
                    	debuggingMode = tm.debuggingMode = true;
                    } else {
                        tm.ungetToken();
                    }
                } else {
                    tm.ungetToken();
                }
            }
            t = tm.getToken();
        }
    }
  
	private void collSequence() throws GeneralErrorException,
            EndOfProgramException {
        Token t = tm.getToken();
        // An optional 547 token is skipped before the sequence name, which must be a 10009 token
        // or error 17 is thrown.
        if (t.getToknum() == 547) {
            t = tm.getToken();
        }
        if (t.getToknum() == 10009) {
            programCollatingSeq = t;
        } else {
            throw new GeneralErrorException(17, 4, t, t.getWord(),
                    error);
        }
    }
    
    public SpecialNames getSpecialNames() {
        return specNames;
    }
    public Token getProgramCollatingSeq() {
        return programCollatingSeq;
    }
    public void check(Pcc pc){
        // Error 25 names the sequence when there are no SpecialNames or none of their alphabets
        // matches it.
        if (programCollatingSeq != null && 
            (specNames == null || specNames.getAlphabet(programCollatingSeq) == null)){
            error.print(25, 4, programCollatingSeq, "ALPHABET " + programCollatingSeq.getWord());
        }
        try {
            // A GeneralErrorException from SpecialNames.check is caught here and not propagated to
            // the caller.
            if (specNames != null) specNames.check(pc);
        } catch (GeneralErrorException e) {
        }
    }
    public String getCode(StringBuffer main){
        StringBuffer sp = new StringBuffer();
        if (specNames != null){
            sp.append(specNames.getCode(main));
        }
        return sp.toString();
    }

	public Token getFirstToken() {
		return firstToken;
	}

	public Repository getRepository() {
		return repository;
	}

	public boolean isDebuggingMode() {
		return debuggingMode;
	}
}
