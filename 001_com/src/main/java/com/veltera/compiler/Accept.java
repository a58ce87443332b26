/*
 * Parses one ACCEPT statement in the constructor and turns it into Java source in getCode. The
 * first token after the keyword picks the form: screen attributes with a variable, a variable with
 * an optional FROM source, a form with no target, or a control form. loadAcceptToken then reads
 * the trailing phrases (timeout, mouse flags, key destination, UNTIL, exception blocks) into
 * fields that getCode and getScreenCode share. getCode emits one of three things: the screen-loop
 * code from getScreenCode, a plain GUI accept, or one Factory or ScrFactory call per source type,
 * wrapped in try/catch when exception phrases or certain options are present. The static
 * countAccept numbers each instance, so every generated CobolRecordAccept local gets its own name.
 * The inner AcceptFromScreen parses a screen position and size and emits the opening part of the
 * acceptFromScreen call.
 */
package com.veltera.compiler;

import com.veltera.rts.AcceptException;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * All parsing happens in the constructor, so every field below is settled before check and getCode
 * run.
 */
public class Accept extends Verb implements CobolToken, ErrorsNumbers {

    /**
     * The value in type selects the branch in getCode. TYPE_OMITTED must stay 0, because the FROM
     * parsing tests type > 0 and the control form leaves type at its default of 0.
     */
    public static final int TYPE_OMITTED = 0;
    public static final int TYPE_FROMTIME = 1;
    public static final int TYPE_FROMDATE = 2;
    public static final int TYPE_FROMDAY = 3;
    public static final int TYPE_FROMDAYOFWEEK = 4;
    public static final int TYPE_FROM_CONSOLE = 5;
    public static final int TYPE_FROM_SYSTEMINFO = 6;
    public static final int TYPE_FROM_TERMINALINFO = 7;
    public static final int TYPE_FROM_ENVIRONM = 8;
    public static final int TYPE_FROM_COMMAND_LINE = 9;
    public static final int TYPE_STANDARD_OBJECT = 10;
    public static final int TYPE_FROM_SCREEN = 11;
    public static final int TYPE_FROM_ESCAPE = 12;
    public static final int TYPE_FROM_WINDOW_HDL = 13;
    public static final int TYPE_FROM_CENTURYDATE = 14;
    public static final int TYPE_FROM_CENTURYDAY = 15;
    public static final int TYPE_FROM_CONTROL_HDL = 16;
    public static final int TYPE_FROM_INPUT_STATUS = 17;
    public static final int TYPE_GUI_OR_CONSOLE = 18;
    public static final int TYPE_FROM_LINE_NUMBER = 19;
    public static final int TYPE_FROM_ENVIRONMENT_VALUE = 20;
    public static final int TYPE_FROM_ENVIRONMENT_NAME = 21;
    public static final int TYPE_FROMDATEANDTIME = 22;
    public static final int TYPE_CGI = 23;

    /**
     * These continue the same numbering; the values must stay distinct from each other and from
     * 765, which type can also hold.
     */
    public static final int TYPE_FROM_WINDOW_OF_THREAD = 24;
    public static final int TYPE_FROM_EXCEPTION_STATUS = 25;
    public static final int TYPE_FROM_SYSIN = 26;
    public static final int TYPE_FROM_DATE_COMPILED = 27;
    /**
     * Usually one of the TYPE_ constants. One FROM source stores the token number 765 instead, and
     * getCode may rewrite the field to TYPE_FROM_CONSOLE when -vansi is set.
     */
    int type;

    /**
     * The ACCEPT target. It stays null for the no-target and control forms, which is why the
     * TYPE_FROM_CONSOLE branch of getCode tests it for null.
     */
    VariableName var;
	/**
	 * Set only when the first token is 373; getScreenCode then guards the whole accept with a
	 * getControl lookup at the attribute's line position.
	 */
	private boolean control = false;
	/**
	 * Must be a numeric, non-edited variable when read after KEY. The optional variable after an
	 * exception keyword also assigns it. When set, it forces the try/catch and the true exception
	 * flags in getScreenCode.
	 */
	VariableName keyDest;
    /**
     * Built when an ON exception phrase is parsed; its code becomes the body of the catch clause
     * for AcceptException.
     */
    BlockException onException;
    /**
     * Built for a NOT ON phrase; its code is emitted inside the try after the accept, so it runs
     * only when no AcceptException was thrown.
     */
    Block notOnException;
    /**
     * For TYPE_FROM_ENVIRONM exactly one of envToken (a literal) or envVar (a non-numeric
     * variable) is set.
     */
    Token envToken;
    VariableName envVar;
    /**
     * Same pairing for the standard-object source: a literal token or a non-numeric variable,
     * filled by acceptFromStandardObject.
     */
    Token standardObjectToken;
    VariableName standardObjectVar;
    /**
     * Set when an exception phrase starts with token 600. It also decides how many tokens are
     * pushed back when no exception keyword follows, and it stops a second NOT phrase from being
     * looked for.
     */
    private boolean not;
    /**
     * True when the target's declaration is a VariableDeclarationScreen; with -vansi off this
     * sends getCode to the screen loop.
     */
    private boolean isscreenname;
    
    /**
     * Static and shared by every Accept created until resetCounters, so the numbers stay unique
     * across one compilation run.
     */
    private static int countAccept = 0;
    /**
     * This instance's number, used as the suffix in __cra_N; two accepts in the same generated
     * method therefore never declare the same local.
     */
    int currcountAccept = 0;
    /**
     * Screen attributes gathered for the console and screen forms. It is null for most FROM
     * sources, and several getCode paths test it before use.
     */
    ScreenAttribute sa;
    /**
     * Created only for TYPE_FROM_SCREEN; it has consumed the rest of the statement, so phrase
     * parsing is skipped for that form.
     */
    AcceptFromScreen afs;
    /**
     * When beforeTime is true, exactly one of tk_timeout (a numeric literal) or vn_timeout (a
     * variable) is set.
     */
    Token tk_timeout;
    VariableName vn_timeout;
    /**
     * Mouse flags come from a literal token or a variable; when both are null no setMouseFlags
     * call is generated.
     */
    Token tk_mouseFlags;
    VariableName vn_mouseFlags;
    /**
     * True for a control or generic handle target. Any FROM source clears it, so a handle used as
     * a plain value destination does not get the handle-style accept.
     */
    private boolean ishandle;
    /**
     * True once a timeout phrase was parsed; otherwise the generated setAcceptTimeout receives
     * null.
     */
    private boolean beforeTime;
    /**
     * When present, getCode wraps the whole generated accept in a do/while that repeats until this
     * condition is true.
     */
    private Condition untilCond;
    /**
     * The -vx option value. Non-null means the screen loop is generated with a try/catch and true
     * exception flags even without exception phrases.
     */
    private String onexceptionexit = null;
	/**
	 * Set from -wd2 and -whttp; they only control extra diagnostics of severity 2 for forms those
	 * options report as unsupported.
	 */
	private boolean guiWd2UnsupportedLog;
	private boolean httpUnsupportedLog;
	/**
	 * The thread handle for TYPE_FROM_WINDOW_OF_THREAD; the parser rejects it unless its
	 * declaration is a valid thread handle.
	 */
	VariableName threadvar;
	/**
	 * Computed in getCode, not in the constructor. -vansi applies only when the target is not a
	 * screen name.
	 */
	private boolean vansi;
	/**
	 * Cleared by most FROM sources. The constructor then forces it back to true unless -ca is
	 * given, so it only has an effect under -ca, where it stops a trailing token 425 from being
	 * consumed.
	 */
	private boolean endacceptpermitted = true;
	private boolean optionCA = false; 
	
    /**
     * Consumes the whole ACCEPT statement from tm, sets type and the phrase fields, and throws
     * GeneralErrorException or a subclass on the first unexpected token. Some forms return early
     * and skip the trailing-phrase parse.
     */
    public Accept( Token keyWord,
                   Block parent,
                   Pcc pc,
                   TokenManager tm,
                   Errors error)
            throws GeneralErrorException, EndOfProgramException {
        super( keyWord, parent, pc, tm, error);

        guiWd2UnsupportedLog = pc.getOption("-wd2") != null;
        httpUnsupportedLog = pc.getOption("-whttp") != null;
        
        // Post-increment, so the first Accept after resetCounters is numbered 0, the next 1, and
        // so on.
        currcountAccept = countAccept++;
        onexceptionexit = tm.getOptionList().getOption("-vx");
        optionCA = tm.getOptionList().getOption("-ca") != null;

        // This first token after the keyword decides the form; each branch below either consumes
        // it or pushes it back.
        Token tempToken = tm.getToken();
        // With -cms, token 40 starts attributes that come before the target: msLocate reads them,
        // and a variable token must follow.
        if( tempToken.getToknum() == 40
                && pc.getOption("-cms") != null ) {
            if( guiWd2UnsupportedLog) {
                error.print(179,2,tempToken,"ACCEPT");
            }
            if( httpUnsupportedLog) {
                error.print(232, 2,keyWord,keyWord.getWord());
            }

            sa = new ScreenAttribute( keyWord,parent,null,pc,tm,error, (short) 2);
            
            sa.msLocate();

            // The variable token is only peeked and then pushed back, so VariableName.get can
            // parse it from its first token, including subscripts.
            if(( tempToken = tm.getToken()).getToknum() != 10009 ) {
                throw new UnexpectedTokenException( tempToken,error);
            }
            tm.ungetToken();
            var = VariableName.get(tm,error,null,pc, true,true,false,true);
            loadAcceptToken(sa);
            type = TYPE_GUI_OR_CONSOLE;
        } else if( tempToken.getToknum() == 10009 ) {
            Token varToken = tempToken;
            tm.ungetToken();

            var = VariableName.get(tm,error,null,pc, true,true,false,true, new GetVarOpts(this,2));
        	// An external-form target becomes a CGI accept. The return skips phrase parsing and
        	// the trailing-token check, so nothing else in the statement is consumed here.
        	if(var.getVarDecl().isExternalForm()) {
        		type = TYPE_CGI;
        		return;
        	}
            if( var.getVarDecl().isControlHandle() || var.getVarDecl().isGenericHandle()) {
                ishandle = true;
            }
            isscreenname = isScreenName(var);
			// A screen item that is a display group header cannot be accepted as one control, so
			// error 19 is reported at its name.
			if(isscreenname &&
					((VariableDeclarationScreen)var.getVarDecl()).isdisplaygroupheader) {
				throw new GeneralErrorException(19,4,
						var.getNameToken(),var.getNameToken().getWord() + " control is group of controls ",error);
			}

            // Token 500 after the target introduces a source; any other token means screen
            // attributes follow.
            if( ( tempToken = tm.getToken()).getToknum() == 500 ) {
			 	var.setPropTypeSet();
                // from xxx
                Token whatToken;

                whatToken = tm.getToken();
                // The word is looked up as a mnemonic, so a name whose system name is SYSIN
                // selects TYPE_FROM_SYSIN even though it is an ordinary word token.
                String mns = pc.getMnemonicSystem(whatToken.getWord());
                if (whatToken.getToknum() == 10009 && mns.equalsIgnoreCase("SYSIN")){
                 	type = TYPE_FROM_SYSIN;

                } else if (whatToken.getToknum() == 368){
                    type = TYPE_FROM_CONSOLE;
                } else if( whatToken.getToknum() == 389) {
					// After token 389, an optional 823 always gives the century form. Without 823,
					// -zy decides: with -zy the type is TYPE_FROM_CENTURYDATE, otherwise
					// TYPE_FROMDATE.
					endacceptpermitted = false;
					Token optionToken;
					if( (optionToken = tm.getToken()).getToknum() != 823) {
						if(tm.getOptionList().getOption("-zy") != null) {
							type = TYPE_FROM_CENTURYDATE;
						} else {
							type = TYPE_FROMDATE;
						}
						// The lookahead is not the qualifier, so it goes back to the stream for
						// the phrase parse.
						tm.ungetToken();
					} else {
						type = TYPE_FROM_CENTURYDATE;
					}
                } else if (whatToken.getToknum() == 390){
                	type = TYPE_FROM_DATE_COMPILED;
                } else if( whatToken.getWord().equals("CENTURY-DATE")) {
                	endacceptpermitted = false;
                    type = TYPE_FROM_CENTURYDATE;
                } else if( whatToken.getToknum() == 392) {
                	endacceptpermitted = false;
					Token optionToken;
					if( (optionToken = tm.getToken()).getToknum() != 822) {
						if(tm.getOptionList().getOption("-zy") != null) {
							type = TYPE_FROM_CENTURYDAY;
						} else {
							type = TYPE_FROMDAY;
						}
						tm.ungetToken();
					} else {
						type = TYPE_FROM_CENTURYDAY;
					}
                } else if( whatToken.getWord().equals("CENTURY-DAY")) {
                	endacceptpermitted = false;
                    type = TYPE_FROM_CENTURYDAY;
                } else if (whatToken.getWord().equals("DATE-AND-TIME")) {
                	endacceptpermitted = false;
                    type = TYPE_FROMDATEANDTIME;
                } else if( whatToken.getToknum() == 393) {
                	endacceptpermitted = false;
                    type = TYPE_FROMDAYOFWEEK;
                } else if( whatToken.getToknum() == 771) {
                	endacceptpermitted = false;
                    type = TYPE_FROMTIME;
                } else if( whatToken.getToknum() == 567) {
                	endacceptpermitted = false;
					Token optionToken;
					if((optionToken = tm.getToken()).getToknum() != 604) {
						tm.ungetToken();
					}
                    type = TYPE_FROM_LINE_NUMBER;
                } else if( whatToken.getToknum() == 760) {
                	endacceptpermitted = false;
                    type = TYPE_FROM_TERMINALINFO;

                    // pc.useScreen is program-wide. Setting it here also makes later no-target
                    // accepts in the same program take the screen loop in getCode.
                    pc.useScreen = true;
                } else if( whatToken.getToknum() == 468) {
                	endacceptpermitted = false;
                    type = TYPE_FROM_ESCAPE;
                    pc.useScreen = true;
					Token optionToken;
					if((optionToken = tm.getToken()).getToknum() != 553) {
						tm.ungetToken();
					}
                } else if( whatToken.getToknum() == 707) {
                	endacceptpermitted = false;
                    type = TYPE_FROM_SCREEN;

                    // AcceptFromScreen consumes the position and size phrases. The return skips
                    // loadAcceptToken and the trailing-token handling for this form.
                    afs = new AcceptFromScreen( keyWord,parent,pc,tm,error, whatToken);
                    return;
                } else if( whatToken.getToknum() == 765) {
                	endacceptpermitted = false;
                    // This source stores the token number itself as the type; getCode and
                    // loadAcceptToken compare against 765 directly. An optional 512 is skipped.
                    type = 765;
                    if (tm.getToken().getToknum() != 512) {
                        tm.ungetToken();
                    }
                    ishandle = false;
                } else if( whatToken.getToknum() == 756) {
                	endacceptpermitted = false;
                    type = TYPE_FROM_SYSTEMINFO;
                } else if (whatToken.getToknum() == 340) {
                	endacceptpermitted = false;
                    type = TYPE_FROM_COMMAND_LINE;
                } else if (whatToken.getWord().equalsIgnoreCase("ENVIRONMENT-VALUE") || 
                		   whatToken.getWord().equalsIgnoreCase(tm.getEnvValue())) {
                	endacceptpermitted = false;
                    type = TYPE_FROM_ENVIRONMENT_VALUE;
                } else if (whatToken.getWord().equalsIgnoreCase("ENVIRONMENT-NAME") ||
                		   whatToken.getWord().equalsIgnoreCase(tm.getEnvName())) {
                    type = TYPE_FROM_ENVIRONMENT_NAME;
                } else if( whatToken.getToknum() == 460 ||
                         whatToken.getToknum() == 367) {
                    type = TYPE_FROM_ENVIRONM;
                    whatToken = tm.getToken();
                    if( whatToken.getToknum() == 10001) {
                        envToken = whatToken;
                    } else if( whatToken.getToknum() == 10009) {
                        // localVariableNameGet pushes back the token just read, so the variable is
                        // parsed from its name.
                        envVar = localVariableNameGet();
                        if( envVar.getVarDecl().isNumeric()) {
                            throw new GeneralErrorException( 66,4,
                                                       whatToken,whatToken.getWord(),error);
                        }
                    } else {
                        throw new GeneralErrorException( 66,4,
                                                    whatToken,whatToken.getWord(),error);
                    }
                } else if( whatToken.getWord().toUpperCase().equalsIgnoreCase("STANDARD")) {
                    whatToken = tm.getToken();
                    if( whatToken.getToknum() != 608) {
                        throw new GeneralErrorException( 19,4,
                                                         whatToken,whatToken.getWord(),error);
                    }
                    endacceptpermitted = false;
                    acceptFromStandardObject( whatToken);
                } else if( whatToken.getWord().toUpperCase().equalsIgnoreCase("OBJECT")) {
                	endacceptpermitted = false;
                    acceptFromStandardObject( whatToken);
                } else if (whatToken.getToknum() == 814){
                	endacceptpermitted = false;
                    whatToken = tm.getToken();
                    if(whatToken.getToknum() == 611){
                        type = TYPE_FROM_WINDOW_OF_THREAD;
                        whatToken = tm.getToken();
                        // The thread handle is required, after THREAD (765) or alone, as in SEND TO
                        // THREAD h and ALLOWING MESSAGES FROM THREAD h; anything else is an
                        // unexpected token.
                        if(whatToken.getToknum() == 765 ||
                                whatToken.getToknum() == 10009){
                            // A variable token is pushed back so VariableName.get reads it. After
                            // 765 the handle variable comes next and is read directly.
                            if (whatToken.getToknum() == 10009) {
                                tm.ungetToken();
                            }
                            threadvar = VariableName.get(tm,error,pc);
                            // When no variable is parsed, the next token is read only so the error
                            // points at it.
                            if(threadvar == null){
                                whatToken = tm.getToken();
                                throw new UnexpectedTokenException(whatToken,error);
                            }
                            if ( !threadvar.getVarDecl().isValidThreadHandle()) {
                                throw new ClauseClashException(whatToken, error, threadvar.getName());
                            }
                        } else {
                            throw new UnexpectedTokenException(whatToken,error);
                        }
                      
                       pc.useScreen = true;
                       
                    }else{     
                        type = TYPE_FROM_WINDOW_HDL;
                        pc.useScreen = true;
                        if (whatToken.getToknum() != 512) {
                            tm.ungetToken();
                        }
                    }
                } else if (whatToken.getToknum() == 373){
                    type = TYPE_FROM_CONTROL_HDL;
                    pc.useScreen = true;
                    if (tm.getToken().getToknum() != 512) {
                        tm.ungetToken();
                    }
                } else if (whatToken.getToknum() == 536){
                	endacceptpermitted = false;
                    whatToken = tm.getToken();
                    if(whatToken.getToknum() != 744){
                        throw new ExpectedFoundException(whatToken,error,"'STATUS'");
                    }
                    type = TYPE_FROM_INPUT_STATUS;
                } else if (whatToken.getToknum() == 383) {
                	if( httpUnsupportedLog) {
                		error.print(232, 2,keyWord,keyWord.getWord());
                	}
                    type = TYPE_GUI_OR_CONSOLE;
                    sa = new ScreenAttribute( keyWord,parent,null,pc,tm,error, (short) 2);
                    pc.useScreen = true;
				} else if (whatToken.getToknum() == 474 ) {
					Token optionToken;
					if((optionToken = tm.getToken()).getToknum() != 744) {
						tm.ungetToken();
                   	} 
   			        type = TYPE_FROM_EXCEPTION_STATUS;

                } else {
                    throw new GeneralErrorException( 19,4,
                                                    whatToken,whatToken.getWord(),error);
                }

				// Every type assigned in this branch is positive, so ishandle is always cleared
				// once a FROM source was parsed.
				if( type > 0 ) {
					ishandle = false;
				}
            } else {
                if( httpUnsupportedLog) {
            		error.print(232, 2,keyWord,keyWord.getWord());
            	}
				if (!isscreenname && guiWd2UnsupportedLog) {
					error.print(179,2,varToken,"character user interface: "+varToken.getWord()
							.toUpperCase()+" in ACCEPT command");
				}
                // line top width,length followed by cursor,prompt,etc
                tm.ungetToken();

                sa = new ScreenAttribute( keyWord,parent,null,pc,tm,error, (short) 2);

                loadAcceptToken(sa);

                type = TYPE_GUI_OR_CONSOLE;
            }
        } else if( tempToken.getToknum() == 614 ||
                   tempToken.getToknum() == 470) {
            if( httpUnsupportedLog) {
        		error.print(232, 2,keyWord,keyWord.getWord());
        	}
            if (tempToken.getToknum() == 614 && guiWd2UnsupportedLog) {
				error.print(179,2,tempToken,
						tempToken.getWord().toUpperCase()+" in ACCEPT command");
        	}
            type = TYPE_OMITTED;
            sa = new ScreenAttribute( keyWord,parent,null,pc,tm,error, (short) 2);

            loadAcceptToken(sa);
        } else if( tempToken.getToknum() == 373) {
        	control = true;
            sa = new ScreenAttribute( keyWord,parent,null,pc,tm,error, (short) 2);

            loadAcceptToken(sa);
        } else {
            throw new GeneralErrorException( 19,4,
                                           keyWord,keyWord.getWord(),error);
        }

        // Every path that did not return runs this. For FROM sources with sa null it is the only
        // place where KEY, UNTIL and exception phrases are read.
        loadAcceptToken(sa);
        // Without -ca the flag is forced back to true, so a trailing token 425 is consumed for
        // every form.
        if (!optionCA) {
        	endacceptpermitted = true;
        }
        // Consumes token 425 only when it is present and permitted; otherwise the lookahead goes
        // back to the stream.
        if((tempToken = tm.getToken()).getToknum() != 425 || !endacceptpermitted) {
			tm.ungetToken();
		}
    }

    /**
     * Sets type to TYPE_STANDARD_OBJECT and reads the operand after the object keyword. It must be
     * a literal or a non-numeric variable, otherwise error 66. The numeric-variable error is
     * placed at the variable's name.
     */
    private void acceptFromStandardObject( Token token)
            throws GeneralErrorException, EndOfProgramException {
        ishandle = false;
        type = TYPE_STANDARD_OBJECT;
        pc.useScreen = true;

        Token whatToken;

        whatToken = tm.getToken();
        if( whatToken.getToknum() == 10001) {
            standardObjectToken = whatToken;
        } else if( whatToken.getToknum() == 10009) {
            standardObjectVar = localVariableNameGet();
            if( standardObjectVar.getVarDecl().isNumeric()) {
                throw new GeneralErrorException( 66,4,
                                                 standardObjectVar.getNameToken(),
                                                 standardObjectVar.getName(),error);
            }
        } else {
            throw new GeneralErrorException( 66,4,
                                           whatToken,whatToken.getWord(),error);
        }
    }

    /**
     * Reads trailing phrases in a loop driven by notended. Each pass skips an optional 500 (and
     * 383), reads an optional timeout and mouse-flags phrase, then offers the token to sa. When sa
     * does not take the token, the pass handles KEY, UNTIL, exception and token 598 phrases. A KEY
     * or exception phrase sets notended again, so attributes may follow them.
     */
    private void loadAcceptToken(ScreenAttribute sa)
            throws GeneralErrorException, EndOfProgramException {
        Token at;

        boolean notended = true;
        Token token;

        // The loop also stops when the token manager returns null at the end of input.
        while( notended && ( token = tm.getToken()) != null ) {
        	// A 500 prefix and an optional 383 after it are skipped. Any other token after 500
        	// goes back, so token still holds the 500 token for the checks below.
        	if(token.getToknum() == 500) {
        		token = tm.getToken();
        		if(token.getToknum() == 383) {
        			token = tm.getToken();
        		} else {
        			tm.ungetToken();
        		}
        		if(token == null) {
        			return;
        		}
        	}
        	// Token 299 must be followed by the TIME token, otherwise the error reports the
        	// missing 'TIME'.
        	if(token.getToknum() == 299) {
        		token = tm.getToken();
        		if(token.getToknum() != 771) {
        			throw new ExpectedFoundException(token,error,"'TIME'");
        		}
        	}
           // The timeout value must be a numeric literal or a variable; anything else is error 22.
           // The next token is read so the following checks see it.
           if( token.getToknum() == 771) {
				beforeTime = true;
			   	token = tm.getToken();
				if(Token.isNumLit(token)) {
					tk_timeout = token;
				} else if( token.getToknum() == 10009) {
					vn_timeout = localVariableNameGet();
                 } else {
					throw new GeneralErrorException( 22,4,
								 token,token.getWord(),error);
				}
			   token = tm.getToken();
           }
           // MOUSE FLAGS is matched as two word tokens. The value may be a token of kind 10002 or
           // 10017, or a variable, which is pushed back so VariableName.get parses it whole.
           if(token.getToknum() == 10009 && token.getWord().equalsIgnoreCase("MOUSE")) {
        	   token = tm.getToken();
        	   if(token.getToknum() != 10009 || !token.getWord().equalsIgnoreCase("FLAGS")) {
        		   throw new ExpectedFoundException(token, error, "'FLAGS'");
        	   }
        	   token = tm.getToken();
        	   switch(token.getToknum()) {
        	   case 10002:
        	   case 10017:
        		   tk_mouseFlags = token;
        		   break;
        	   case 10009:
        		   tm.ungetToken();
        		   vn_mouseFlags = VariableName.get(tm, error, pc);
        		   break;
        	   default:
        		   throw new GeneralErrorException( 22, 4, token, token.getWord(), error);
        	   }
        	   token = tm.getToken();
           }

            // Tokens 815, 377 and 376 are skipped as fillers. tokenIsAttrScreen returns whether
            // the token was an attribute, which keeps the loop going, and the token read after it
            // goes back to the stream.
            if( sa != null ) {
                while( token.getToknum() == 815 ||
                        token.getToknum() == 377 ||
                        token.getToknum() == 376 ) {
                    token = tm.getToken();
                }

                notended = sa.tokenIsAttrScreen(token,tm,keyWord,-1, isscreenname);
                tm.ungetToken();
            } else {
                notended = false;
                tm.ungetToken();
            }

            if( ! notended &&
                ( token = tm.getToken()) != null ) {
                // Token 373 here must be followed by 553, and the error names the missing 'KEY'.
                if( token.getToknum() == 373) {
                    token = tm.getToken();
                    if( token.getToknum() != 553 ) {
                        throw new ExpectedFoundException(token,error,"'KEY'");
                    }
                }

                // An optional 528 after the key token is skipped. The key destination must be
                // numeric and not edited, otherwise error 23 is reported at the token before it.
                if( token.getToknum() == 553) {
                    Token castoken = tm.getToken();
                    if( castoken.getToknum() == 528) {
						castoken = tm.getToken();
					}
                    keyDest = localVariableNameGet();
                    if( keyDest == null ||
                            ! keyDest.getVarDecl().isNumeric() ||
                            keyDest.getVarDecl().isEdited() ) {
                        throw new GeneralErrorException( 23,4,
                        				       castoken,castoken.getWord(),error);
                    }
                    token = tm.getToken();
                    notended = true;
                }
                // An UNTIL condition must be a full condition; a partial one raises
                // IllegalConditionException at the ACCEPT keyword.
                if( token.getToknum() == 793) {
                    untilCond = new Condition( keyWord,parent,pc,tm,error);
                    if( ! untilCond.isFullCondition()) {
                    	throw new IllegalConditionException(keyWord,error);
                    }
                    token = tm.getToken();
                }

				// Exception phrases are only recognised for the source types not listed here. For
				// the listed types these tokens fall to the last else and are pushed back. The
				// phrase is an optional 600, an optional 615, then 474 or 468.
				if((type != TYPE_FROMDATEANDTIME &&
					type != TYPE_FROMDATE &&
					type != TYPE_FROMDAY &&
					type != TYPE_FROM_CENTURYDATE &&
					type != TYPE_FROM_CENTURYDAY &&
					type != TYPE_FROMTIME &&
					type != TYPE_FROM_TERMINALINFO &&
					type != TYPE_FROM_SYSTEMINFO &&
					type != TYPE_FROM_INPUT_STATUS &&
					type != TYPE_FROM_ESCAPE &&
					type != TYPE_FROM_LINE_NUMBER &&
					type != TYPE_FROM_COMMAND_LINE &&
					type != TYPE_STANDARD_OBJECT &&
					type != 765 &&
					type != TYPE_FROM_WINDOW_HDL &&
					type != TYPE_FROM_WINDOW_OF_THREAD)&&
					(token.getToknum() == 600 ||
					token.getToknum() == 615 ||
					token.getToknum() == 474    ||
					token.getToknum() == 468)) {
                    pc.useScreen = true;

					boolean errorphrase = false;
					if(token.getToknum() == 600) {
						not = true;
						token = tm.getToken();
					}
					if (token.getToknum() == 615) {
						errorphrase = true;
						token = tm.getToken();
					}
                     Token exceptionTkn = token;

					// Without an exception keyword, every token consumed here goes back: one, two
					// or three of them. continue then re-tests notended, so the loop ends unless a
					// KEY phrase just set it.
					if( token.getToknum() != 474 &&
						exceptionTkn.getToknum() != 468) {
						tm.ungetToken();
						if(not) {
							tm.ungetToken();
						}
						if(errorphrase) {
							tm.ungetToken();
						}
						continue;
					}
                    Token databaseErrorToken;
                    // An optional variable after the exception keyword becomes the key
                    // destination.
                    if( ( databaseErrorToken= tm.getToken()).getToknum() == 10009) {
                        keyDest = localVariableNameGet();
                    } else {
                        tm.ungetToken();
                    }
                    notended = true;
                    // create not on exception block if not
                    if( not) {
                    	notOnException = new Block( parent,parent.parent,
                    								this,
                                          			pc,tm,error,parent.nesting + 1, 2 );
                    } else {
                        onException = new BlockException( parent,parent.parent,
                                                          this,
                                                          pc,tm,error,parent.nesting + 1,
                                                          MyClass.getInstance(AcceptException.class));

	                }
                    /* get a not on exception (). The not on exception block must be closed with a
                       on exception */
                     if((at = tm.getToken()).getToknum() != 600 || not) {
                     	tm.ungetToken();
                     }else {
                     	token = tm.getToken();
                     	if(token.getToknum() == 615) {
                     		token = tm.getToken();
                     	}
                     	if(token.getToknum() != exceptionTkn.getToknum()) {
                     		throw new ExpectedFoundException(token,error,"'"+exceptionTkn.getWord()+"'");
                     	}
                     	notOnException = new Block( parent,parent.parent,
                    								this,
                                          			pc,tm,error,parent.nesting+ 1 );                         			
                     }
                }  else if( token.getToknum() == 598) {
                    sa.setAttrNOADVANCING(true);
                    notended = true;
                } else {
                	tm.ungetToken();
                }
            }
        }
    }

    /**
     * Only screen attributes need checking, and they are checked against the enclosing block's
     * parent.
     */
    @Override
   public void check()
            throws GeneralErrorException {
        if( sa != null ) {
            sa.check(parent.parent);
        }
    }

    /**
     * Resolves the declaration through pc rather than trusting the name's own link; a null name or
     * an unknown declaration gives false.
     */
    boolean isScreenName( VariableName vn2check)
            throws GeneralErrorException {
        VariableDeclaration vardecl = null;

        if( vn2check == null ) {
            return false;
        }
        vardecl = pc.getVar(vn2check);

        if( vardecl != null &&
            vardecl instanceof VariableDeclarationScreen) {
            return true;
        }
        return false;
    }

    /**
     * True when the resolved declaration is a font handle or a generic handle; null or unresolved
     * names give false.
     */
    boolean isFontHandle( VariableName vn2check)
            throws GeneralErrorException {
        VariableDeclaration vardecl = null;

        if( vn2check == null ) {
            return false;
        }
        vardecl = pc.getVar(vn2check);

        if( vardecl != null &&
            vardecl instanceof VariableDeclaration ) {
            return vardecl.isFontHandle() || vardecl.isGenericHandle();
        }
        return false;
    }

    /**
     * Tries the branches in a fixed order: CGI, screen loop for screen names or handles, omitted
     * forms needing a screen, the control form, the plain GUI accept, exception status, and
     * finally one runtime call per source type. Code inside an UNTIL loop and the debug markers
     * surround all of them except CGI.
     */
    @Override
   public String getCode() {
        StringBuffer sb = new StringBuffer();

        getCodeDebug( sb);

        // The CGI form returns at once, so an UNTIL loop is never generated for it.
        if( type == TYPE_CGI) {
        	sb.append( parent.getIndent());
		    sb.append( "HTTPHandler.cgiAccept (");
		    sb.append( var.getCode());
		    sb.append( ");");
		    sb.append(eol);
		    getCodeDebugEnd( sb);

		    return sb.toString();
        }
        // The loop opened here is closed after the branches, with the negated UNTIL condition.
        if(untilCond != null) {
        	sb.append(parent.getIndent()+"do {" + eol);
        }
        boolean Debug = pc.getOption("-d") != null;
        // Rewriting type changes the field itself, so repeated getCode calls and getType see
        // TYPE_FROM_CONSOLE afterwards.
        vansi = pc.getOption("-vansi") != null && !isscreenname;
        if(vansi && (type == TYPE_GUI_OR_CONSOLE || type == TYPE_FROM_SCREEN || type == TYPE_OMITTED
        		|| type == TYPE_GUI_OR_CONSOLE)) {
        	type = TYPE_FROM_CONSOLE; 
        }
		// Window, thread-window and control handle sources are excluded here even when ishandle is
		// true, so they reach their own runtime calls in the last branch.
		if(!vansi && (isscreenname || (ishandle && type != TYPE_FROM_WINDOW_HDL
				&& type != TYPE_FROM_WINDOW_OF_THREAD && type != TYPE_FROM_CONTROL_HDL))) {
				sb.append(getScreenCode(var));
        } else if( type == TYPE_OMITTED && 
				   (   (pc.data != null && pc.data.screenSec != null)
				   ||  (sa!=null && sa.getOne())
				   ||  pc.useScreen
				   ||  keyDest != null)
                ) {
            sb.append( getScreenCode((VariableName)null));
        } else if(!vansi && control && pc.data != null) {
        	sb.append( getScreenCode((VariableName)null));
        } else if(type == TYPE_GUI_OR_CONSOLE) {
			// The simple accept call has no place for a key destination, an exception exit or an
			// exception block, so any of those, or an attribute, forces the full screen loop.
			if (sa != null && (sa.getOne() || keyDest != null || onexceptionexit != null
					|| onException != null || notOnException != null)) {
				sb.append(getScreenCode(var));
			} else {
				// Plain GUI accept. For example ACCEPT X with no phrases emits
				// setAcceptTimeout(null); and then an accept call with the special names, the
				// cursor argument and X's code.
				sb.append( parent.getIndent());
				sb.append( "ScrFactory.getGUIEnviroment()");
				sb.append( ".setAcceptTimeout(");
				if (beforeTime) {
					if (tk_timeout != null) {
						sb.append( getCodeLiteral(tk_timeout));
					} else {
						sb.append(vn_timeout.getCode());
					}
				} else {
					sb.append("null");
				}
				sb.append(");"+eol);
				sb.append( parent.getIndent());
                sb.append( "ScrFactory.getGUIEnviroment()" + getThreadCode() + ".accept (");
                sb.append( pc.getCodeScreenSpecialNames());
                sb.append(getSNCodeCursor());
                sb.append( var.getCode());
                sb.append( ");");
                sb.append( eol);
            }
        }
        else if(type == TYPE_FROM_EXCEPTION_STATUS){
           sb.append(parent.getIndent());
		   sb.append(var.getCode());
		   sb.append(".set(0);");
		   sb.append(eol);
        }
        else {
        		// conutilcm is assigned only when both block fields are null, because of
        		// short-circuit evaluation. It is true only for environment sources compiled with
        		// -cm, which get a try that swallows AcceptException.
        		String indent = parent.getIndent();
        		boolean conutilcm = false;
                if ( onException != null || notOnException != null ||
                		 (conutilcm = (type == TYPE_FROM_ENVIRONM || type == TYPE_FROM_ENVIRONMENT_VALUE)
                		  && pc.getOption("-cm") != null)) {
                    sb.append( parent.getIndent());
                    sb.append( "try {");
                    sb.append( eol);
                    // The extra indent applies only to the generated call line inside the try.
                    indent +="   ";
                }
                sb.append( indent);
                
                if(type == TYPE_FROM_ESCAPE) {
					sb.append("ScrFactory.getGUIEnviroment()");
					sb.append(".getEscapeKey(");
					sb.append(var.getCode());
					sb.append(");");
				}
				else if(type == TYPE_FROM_SCREEN) {
					sb.append(afs.getCode());
					sb.append(var.getCode());
					sb.append(");");
				}
                else if( type == TYPE_OMITTED ) {
                    sb.append( "Factory.acceptOmitted(");
                    sb.append(Pcc.getInddProperty());
                    sb.append( ");");
                } else if( type == TYPE_FROMTIME ) {
                    sb.append( "Factory.acceptFromTime().moveTo(");
                    sb.append( var.getCode());
                    sb.append( ");");
                } else if( type == TYPE_FROM_LINE_NUMBER ) {
					sb.append("Factory.acceptFromLineNumber(");
					 sb.append(tm.getDecimalPointIsComma());
					 sb.append( ").moveTo(");
					sb.append(var.getCode());
					sb.append( ");");
				} else if( type == TYPE_FROMDATE ) {
					sb.append( "Factory.acceptFromDate().moveTo(");
					sb.append( var.getCode());
					sb.append( ");");
				} else if( type == TYPE_FROM_CENTURYDATE ) {
					sb.append( "Factory.acceptFromCenturyDate().moveTo(");
					sb.append( var.getCode());
					sb.append( ");");
				} else if( type == TYPE_FROMDATEANDTIME ) {
					sb.append( "Factory.acceptFromTimestamp().moveTo(");
					sb.append( var.getCode());
					sb.append( ");");
				}else if( type == TYPE_FROMDAY ) {
					sb.append( "Factory.acceptFromDay().moveTo(");
					sb.append( var.getCode());
					sb.append( ");");
				}else if( type == TYPE_FROM_CENTURYDAY ) {
					sb.append( "Factory.acceptFromCenturyDay().moveTo(");
					sb.append( var.getCode());
					sb.append( ");");
				} else if( type == TYPE_FROMDAYOFWEEK ) {
					sb.append( "Factory.acceptFromDayOfWeek().moveTo(");
					sb.append( var.getCode());
					sb.append( ");");
				} else if( type == TYPE_FROM_DATE_COMPILED ) {
					// The date is taken from the compiler's clock while code is generated and
					// written as a yyyymmdd number literal; for example month 3 and day 5 add 0305
					// after the year.
					sb.append( var.getCode());
					sb.append( ".set(");
					
					GregorianCalendar now = new GregorianCalendar();
					sb.append(now.get(Calendar.YEAR));
					int month = now.get(Calendar.MONTH) + 1;
					if (month < 10)
						sb.append("0");
					sb.append(month);
					int day = now.get(Calendar.DATE);
					if (day < 10)
						sb.append("0");
					sb.append(day);
					sb.append( ");");
				} else if( type == 765 ) {
					sb.append( var.getCode());
					sb.append(".set (Factory.getCurrentThreadId());"); 
				} else if( type == TYPE_FROM_CONSOLE ) {
                    if( var == null ) {
                        sb.append( "Factory.acceptOmitted(");
                        sb.append(Pcc.getInddProperty());
                        sb.append( ");");
                   } else if (!var.isNumeric() && var.isEdited()) {
						sb.append(var.getCode());
						sb.append(".setValue(Factory.acceptFromConsole());");
				   } else {
						sb.append("Factory.acceptFromConsole().moveTo(");
						sb.append(var.getCode());
					    if (var.isNumeric()) {
                             sb.append(".sub(1)");
                        }
                        sb.append(");");
                    }
                } else if( type == TYPE_FROM_SYSIN ) {
                    // Same split as the console branch, but the console call receives the value of
                    // Pcc.getInddProperty().
                    if (!var.isNumeric() && var.isEdited()) {
                    	sb.append(var.getCode());
                        sb.append(".setValue(Factory.acceptFromConsole(");
                        sb.append(Pcc.getInddProperty());
                        sb.append("));");
                    } else {
                   	 	sb.append("Factory.acceptFromConsole(");
                    	sb.append(Pcc.getInddProperty());
                    	sb.append(").moveTo(");
                    	sb.append(var.getCode());
                    	if (var.isNumeric()){
                    		sb.append(".sub(1)");
                    	}
                    	sb.append(");");
                    }
                } else if( type == TYPE_FROM_COMMAND_LINE ) {
                	// With -d the program arguments pass through Debugger.getCommandLineArgs
                	// before the command-line accept.
                	if (Debug){
                		sb.append("Factory.acceptFromCommandLine(Debugger.getCommandLineArgs(")
                        .append("Factory.get().gArgs))");
                	} else {
                		sb.append("Factory.acceptFromCommandLine(Factory.get().gArgs)");
                	}
                    sb.append( ".moveTo(");
                    sb.append( var.getCode());
                    sb.append( ");");
                } else if( type == TYPE_FROM_ENVIRONM ) {
                    sb.append( var.getCode()+".set(");
                    sb.append( "Factory.acceptFromEnv(");
                    if( envToken != null ) {
                        sb.append(getCodeLiteral(envToken));
                    } else {
                        sb.append( envVar.getCode());
                    }
					sb.append(".toString()");
					// if exists one of allowed options for exception then it sets true
					if (onException != null || notOnException != null || conutilcm){ 
						sb.append(", true"); 
					} else {
						sb.append(", false");
					}
					sb.append("));");
                } else if( type == TYPE_FROM_ENVIRONMENT_VALUE ) {
                    sb.append( var.getCode()+".set(");
                    sb.append( "Factory.acceptFromEnvValue(");
					// if exists one of allowed options for exception then it sets true
					if (onException != null || notOnException != null || conutilcm){ 
						sb.append("true));");
					} else {
						sb.append("false));");
					}
                } else if( type == TYPE_FROM_ENVIRONMENT_NAME ) {
                    sb.append( var.getCode()+".set(");
                    sb.append( "Factory.acceptFromEnvName(");
                    if( onException != null || notOnException != null ) {
                        sb.append( "true));");
                    } else {
                        sb.append( "false));");
                    }
                } else if( type == TYPE_STANDARD_OBJECT ) {
                    sb.append(var.getCode()+".setId(" +
                                      "ScrFactory.acceptFromStandardObject(");
                    if (standardObjectToken != null) {
                        sb.append(getCodeLiteral(standardObjectToken));
                    } else {
                        sb.append(standardObjectVar.getCode());
                    }
                    sb.append( "));");
                    }else if (type == TYPE_FROM_TERMINALINFO) {
                        sb.append("ScrFactory.getGUIEnviroment().acceptFromTerminalInfo(")
                        .append(var.getCode()).append(");");
                  } else if( type == TYPE_FROM_SYSTEMINFO ) {
                    sb.append("Factory.acceptFromSystemInfo().moveTo(")
                    .append(var.getCode()).append(");");
                  } else if (type == TYPE_FROM_WINDOW_HDL) {
                    sb.append( "ScrFactory.getGUIEnviroment().acceptFromWindowHandle(" + var.getCode() +");");
                  } else if(type == TYPE_FROM_CONTROL_HDL) {
                    sb.append( "ScrFactory.getGUIEnviroment().acceptFromControlHandle(" + var.getCode() +");");                    
                  } else if( type == TYPE_FROM_INPUT_STATUS) {
                    sb.append( "ScrFactory.getGUIEnviroment().acceptFromInputStatus(" + var.getCode() +");"); 
                  }else if( type == TYPE_FROM_WINDOW_OF_THREAD) {
                      sb.append( var.getCode() 
                              +".set(ScrFactory.getGUIEnviroment().getActiveWindowHandleOfThread("
                              + threadvar.getCode() 
                              +"));"); 
                  }

                // Because it sits inside the try after the accept call, the NOT ON code runs only
                // when no AcceptException was thrown.
                if( notOnException != null ) {
                    sb.append( notOnException.getCode());
                }

                // With no blocks, only the -cm wrapper needs closing, with an empty catch.
                if( onException == null &&
                    notOnException == null ) {
                	if(conutilcm) {
                    sb.append( "} catch (AcceptException ");
                    sb.append( parent.getExceptName());
                    sb.append( ") { }");                		
                	}
                } else {
                    // The catch variable name comes from the enclosing block, and the ON block's
                    // code supplies the handler body; NOT ON alone gets an empty one.
                    sb.append( parent.getIndent());
                    sb.append( "} catch (AcceptException ");
                    sb.append( parent.getExceptName());
                    sb.append( ")");

                    if( onException != null ) {
                        sb.append( onException.getCode());
                    } else {
                        sb.append( "{ }");
                    }
                }
                sb.append(eol);
			}
			// Closes the UNTIL loop, so the accept repeats while the condition is false.
			if(untilCond != null) {
        		sb.append(eol + parent.getIndent() + "} while(!(");
        		sb.append(untilCond.getCode() + "));" + eol);
			}
            getCodeDebugEnd( sb);

            return sb.toString();
    }

	/** ALLOWING MESSAGES FROM THREAD h, LAST THREAD or ANY THREAD: the setThread before the accept. */
	private String getThreadCode() {
		// An explicit thread variable wins over LAST, and LAST over ANY; with no attributes or
		// none of these phrases nothing is appended.
		if (sa == null)
			return "";
		if (sa.vThread != null)
			return ".setThread (" + sa.vThread.getCode() + ", false)";
		if (sa.attrLAST)
			return ".setThread (null, true)";
		if (sa.attrANY)
			return ".setThread (null, false)";
		return "";
	}

	/**
	 * Emits the screen-loop accept in this order: an optional guard that the control exists, an
	 * optional try, a __cra_N local, timeout and mouse-flag setup, then a do loop. Each pass calls
	 * manageAccept, and unless the event action is 2 it answers the accept and handles its
	 * exception. The loop repeats until isAcceptTerminated. The NOT ON code and the catch come
	 * last. vn may be null for no-target and control forms.
	 */
	public StringBuffer getScreenCode( VariableName vn) {
            StringBuffer sb = new StringBuffer();

        	String indent = parent.getIndent( );
        	// The guard is opened only for the control form without a usable target, and it is
        	// closed with the same test at the end.
        	if((vn == null || ishandle) && control && sa != null) {
        		sb.append(parent.getIndent());
                sb.append( "if (ScrFactory.getGUIEnviroment().getControl(");
                sb.append(sa.getScreenAttributeLINEPOSITION());
	            sb.append(") != null) {"+eol);
        	}
            // The try here also appears for the -vx option or a key destination, which the simple
            // getCode branches do not check.
            if ( onException != null || notOnException != null || onexceptionexit != null || keyDest != null) {
                sb.append( parent.getIndent());
                sb.append( "try {");
                sb.append( eol);
                indent +="   ";
            }
            sb.append( indent);
	    	// Named from currcountAccept; for example the third Accept after a reset declares
	    	// __cra_2.
	    	sb.append("CobolRecordAccept __cra_" + currcountAccept + " = null;" + eol);
            sb.append( indent);
            sb.append( "ScrFactory.getGUIEnviroment()");
            sb.append( ".setAcceptTimeout(");
            if (beforeTime) {
	            if (tk_timeout != null) {
	                sb.append( getCodeLiteral(tk_timeout));
	            } else {
	            	sb.append(vn_timeout.getCode());
	            }
            } else {
            	sb.append("null");
            }
            sb.append(");"+eol);
            // setMouseFlags is only emitted when a mouse-flags phrase was parsed.
            if (tk_mouseFlags != null || vn_mouseFlags != null) {
            	sb.append( indent);
                sb.append( "ScrFactory.getGUIEnviroment()");
                sb.append( ".setMouseFlags(");
                if (tk_mouseFlags != null) {
                	sb.append(getCodeLiteral(tk_mouseFlags));
	            } else {
	            	sb.append(vn_mouseFlags.getCode());
	            }
                sb.append(");"+eol);
            }
            sb.append(indent);
			sb.append("do {" + eol);
			indent += "   ";
            sb.append( indent);
            sb.append( "__cra_" + currcountAccept + " = CobolGUIEnvironment.manageAccept(" + pc.getCodeScreenSpecialNames() + 
            		"ScrFactory.getGUIEnviroment(), " + "ScrFactory.getGUIEnviroment()");
            sb.append(getThreadCode());
	    	// Chooses the control argument of accept. A plain variable is wrapped by
	    	// getGUITerminalAccept with its attributes. A screen name with attributes is fetched
	    	// with getControl and relocated. A bare screen name is passed directly, and without sa
	    	// the variable's code alone is used.
	    	if(vn != null && !ishandle) {
	    	    sb.append( ".accept(" + pc.getCodeScreenSpecialNames());
	             sb.append(getSNCodeCursor());
                 if(sa != null) {
					 if(! isscreenname) {
						// When the token manager's RM compatibility flag is set, a leading true
						// argument is added to getGUITerminalAccept.
						sb.append("ScrFactory.getGUITerminalAccept(" + (tm.isRmCompFlag() ? "true, " : "") + vn.getCode() + ")");
	    	    		sb.append(sa.getGraphicalScreenAttributeCode(keyWord,".set"));
	    	    		if (pc.getOption("-cr") != null) {
	    	    			sb.append(".setOptionCR(true)");
	    	    		}
					}
					else if(sa != null && sa.getOne()) {
						sb.append( "ScrFactory.getGUIEnviroment().getControl(");
						sb.append(vn.getCode());
						sb.append( ")");
						sb.append(sa.getGraphicalScreenAttributeCode(keyWord,".set",".reloc",true));
					}
					else {
						sb.append(vn.getCode());
					}
        		} else {
                     sb.append(vn.getCode());
                 }
                sb.append(",");
	    	} else if (control && sa != null) {
	    		sb.append( ".accept(" + pc.getCodeScreenSpecialNames() +
	    				"ScrFactory.getGUIEnviroment()" +
	    				".getControl("); 
                sb.append(sa.getScreenAttributeLINEPOSITION());
                sb.append( ")");
	    	    sb.append(sa.getGraphicalScreenAttributeCode(keyWord,".set"));
	    	    sb.append(",");	    		
	    	} else if (ishandle && sa != null) {
	    		sb.append( ".accept(");
                sb.append(pc.getCodeScreenSpecialNames());
                sb.append("(");
                sb.append(vn.getCode());
	    	    sb.append(".getId() != null ? (BaseGUIControl) ");
	    	    sb.append(vn.getCode());
                sb.append(".getId() : ScrFactory.getControl(\"FOO\", null, null).setStyle(\"TEMPORARY\").setPrompt(true).endDeclaration())");
	    	    sb.append(sa.getGraphicalScreenAttributeCode(keyWord,".set"));
	    	    sb.append(",");
	    	} else if(sa != null && sa.getOne()) {
	    		 sb.append( ".accept(" + pc.getCodeScreenSpecialNames());
                 sb.append(getSNCodeCursor());
	    	     sb.append(  "NullControl.getInstance()");
	    	     sb.append(sa.getGraphicalScreenAttributeCode(keyWord,".set"));
	    	     sb.append(",");
	    	} else { 
	    		 sb.append( ".accept(" + pc.getCodeScreenSpecialNames());
                 sb.append(getSNCodeCursor());
                 sb.append( "(BaseGUIControl)null,");
	    	}
			// This same exception flag is computed again for the manageAccept result, for
			// manageAcceptException and for isAcceptTerminated; all four copies must stay in step.
			if (onException != null || notOnException != null || keyDest != null) {
				sb.append("true");
			} else {
				if(onexceptionexit != null) {
					sb.append("true");
				} else {
					sb.append("false");
				}
			}
	    	sb.append(",");
	    	// The key destination is passed so the runtime can store the key code; null when no
	    	// KEY phrase was parsed.
	    	if(keyDest != null) {
	    		sb.append(keyDest.getCode());	    		
	    	} else {
	    		sb.append("null");
	    	}
	    	sb.append(",__cra_" + currcountAccept);
	    	sb.append(","+(ishandle && sa != null));

            // The cursor argument is added only when the attributes define an accept cursor.
            if( sa != null && sa.getAcceptCursor() != null ) {
                sb.append( ", " + sa.getAcceptCursor());
            }

            sb.append( "),");
			if (onException != null || notOnException != null || keyDest != null) {
				sb.append("true");
			} else {
				if(onexceptionexit != null) {
					sb.append("true");
				} else {
					sb.append("false");
				}
			}
			sb.append("," + (ishandle && sa != null));
	    	sb.append(");" + eol);
	    	sb.append(indent);
	    	// The event-status special name is passed when the program declares one, otherwise a
	    	// null CobolVar.
	    	sb.append("if(ScrFactory.getGUIEnviroment().getEventActionOfEventStatus(");
            if(pc.getSNEventStatus() != null) {
                sb.append( pc.getSNEventStatus().getUnivoqueName());
            } else {
                sb.append( "(CobolVar)null");
            }
	    	sb.append(",__cra_" + currcountAccept);
	    	sb.append(") != 2) {" + eol);
	    	sb.append(indent + "   ");
	        sb.append("ScrFactory.getGUIEnviroment().responseAccept(" + pc.getCodeScreenSpecialNames() + "__cra_" + currcountAccept + ");" + eol);
         	sb.append(indent + "   ");
	        sb.append("ScrFactory.getGUIEnviroment().manageAcceptException(" + pc.getCodeScreenSpecialNames() + "__cra_" + currcountAccept + ", ");
			if (onException != null || notOnException != null || keyDest != null) {
				sb.append("true");
			} else {
				if(onexceptionexit != null) {
					sb.append("true");
				} else {
					sb.append("false");
				}
			}
    		sb.append(");" + eol);
    		sb.append(indent + "}" + eol);
    		indent = parent.getIndent();
    		sb.append(indent + "   ");
    		sb.append("} while ( !" + " ScrFactory.getGUIEnviroment().isAcceptTerminated(" + pc.getCodeScreenSpecialNames());
    		sb.append("__cra_" + currcountAccept + ", ");
			if (onException != null || notOnException != null || keyDest != null) {
				sb.append("true");
			} else {
				if(onexceptionexit != null) {
					sb.append("true");
				} else {
					sb.append("false");
				}
			}
    		sb.append("));" + eol);

            // Placed after the loop but inside the try, so the NOT ON code runs only after a
            // normal finish.
            if(notOnException != null) {
                sb.append(notOnException.getCode());
            }
            if ( onException != null || notOnException != null ||  onexceptionexit != null || keyDest != null) {
                sb.append( parent.getIndent());
                sb.append( "} catch (AcceptException ");
                sb.append( parent.getExceptName());
                sb.append( ")");

                if( onException != null ) {
                    sb.append( onException.getCode());
                } else {
                    sb.append( "{ }");
                }
            }
        	// Closes the getControl guard opened at the start under the same condition.
        	if((vn == null || ishandle) && control && sa != null) {
				sb.append(eol + parent.getIndent());
				sb.append("}" + eol);
			}
        	
            return sb;
    }

    /**
     * Parses the position and size phrases after the screen source and emits the opening part of
     * ScrFactory.acceptFromScreen. The outer getCode appends the target and the closing
     * parenthesis.
     */
    private class AcceptFromScreen extends Verb implements CobolToken, ErrorsNumbers {
        /**
         * hasAtPhrase (a literal or variable position) excludes line and column in the generated
         * code; giving both only raises warning 92.
         */
        VariableName vn_screen_loc;
        Token tk_screen_loc;
        boolean hasAtPhrase;
        boolean hasLinePhrase;
        boolean hasColumnPhrase;
        boolean hasSize;
        Expression line;
        Expression column;
        Expression length;

        /**
         * Reads an optional 284 with a first position element, then loops over further line,
         * column and size phrases. The token that ends the loop goes back to the stream.
         */
        public AcceptFromScreen( Token keyWord,
                       Block parent,
                       Pcc pc,
                       TokenManager tm,
                       Errors error,
                       Token screenToken)
                throws GeneralErrorException, EndOfProgramException {
            super( keyWord, parent, pc, tm, error);

            Token whatToken;
            
            whatToken = tm.getToken();
            // After 284 the first element may be a line phrase (567), a column phrase (334, 338,
            // 642, 643), a literal token or a variable; anything else is unexpected.
            if( whatToken.getToknum() == 284) {
	        	whatToken = tm.getToken();
	        	switch (whatToken.getToknum()) {
	        	case 567:
					hasLinePhrase = true;
					line = lineColumnPhrase(whatToken);
	        		break;
	        	case 334:
	        	case 338:
	        	case 642:
	        	case 643:
					hasColumnPhrase = true;
					column = lineColumnPhrase(whatToken);
	        		break;
				case 10001:
				case 10002:	
				case 10017:
					tk_screen_loc = whatToken;
					hasAtPhrase = true;
					break;
				case 10009:
					vn_screen_loc = Accept.this.localVariableNameGet();
					hasAtPhrase = true;
					break;
	        	default:
	        		throw new UnexpectedTokenException(whatToken,error);
	        	}
				whatToken = tm.getToken();
        	}
			// Each pass skips a 284 or 500 prefix. A repeated line or column is an error, while a
			// repeated size or any position after an at-position is only warning 92.
			while( (whatToken.getToknum() == 500 ||
						  whatToken.getToknum() == 284 ||
						  whatToken.getToknum() == 567 ||
						  whatToken.getToknum() == 334 ||
						  whatToken.getToknum() == 338 ||
						  whatToken.getToknum() == 643 ||
						  whatToken.getToknum() == 642 ||
						  whatToken.getToknum() == 730) ) {
				if(hasAtPhrase && whatToken.getToknum() != 730) {
					error.print(92,2,whatToken,"");
				}
				if( whatToken.getToknum() == 284 ||
				          	whatToken.getToknum() == 500   ){
					whatToken = tm.getToken();
				}
                switch(whatToken.getToknum()) {
	        	case 334:
	        	case 338:
	        	case 642:
	        	case 643:
					if(hasColumnPhrase) {
						throw new UnexpectedTokenException( whatToken, error);
					}
					hasColumnPhrase = true;
					column = lineColumnPhrase(whatToken);
	        		break;
	        	case 567:
					if(hasLinePhrase) {
						throw new UnexpectedTokenException( whatToken, error);
					}
					hasLinePhrase = true;
					line = lineColumnPhrase(whatToken);
	        		break;
                case 730: {
                     if(hasSize) {                
                            error.print(92,2,whatToken,""); 
                     }                
                     hasSize = true;
                     Token tempToken;
                     // The first token of the size expression is peeked only so error 23 can point
                     // at it.
                     tempToken = tm.getToken();
                     tm.ungetToken();

                     length = new Expression(
                             new int[]{0},
                             keyWord,
                             parent,            
                             pc,
                             tm,
                             error);
                     // A size expression whose getType is not 3 is rejected with error 23.
                     if( length.getType() != 3 ) {
                            throw new GeneralErrorException( 23,4,
                                                       tempToken,tempToken.getWord(),error);
                     }
                  }
                 break;

	        	default: throw new UnexpectedTokenException(whatToken,error);
	        	}
				whatToken = tm.getToken();
           }
            // The token that ended the loop belongs to the next phrase, so it goes back.
            tm.ungetToken();
        }

        /**
         * Skips an optional 604 and parses the expression; an expression whose getType is not 3 is
         * error 23, reported at the token read right after the keyword.
         */
        Expression lineColumnPhrase(Token whatToken) throws GeneralErrorException, EndOfProgramException {
        	Token tempToken;
            tempToken = tm.getToken();
            if( tempToken.getToknum() != 604 ) {
                tm.ungetToken();
            }
            Expression line = new Expression(
                    new int[]{0},
                    keyWord,
                    parent,            
                    pc,
                    tm,
                    error);
            if( line.getType() != 3 ) {
                throw new GeneralErrorException( 23,4,
                                                tempToken,tempToken.getWord(),error);
            }
            return line;
        }
     
        /**
         * Returns an unfinished argument list ending in a comma. For example, a line phrase
         * without column or size gives the line code followed by .intValue() , 0 , then the
         * target's getLength(), and a trailing comma.
         */
        @Override
		public String getCode() {
            StringBuffer sb = new StringBuffer();
            sb.append("ScrFactory.acceptFromScreen(ScrFactory.getGUIEnviroment(),");
            if(hasAtPhrase) {
            	if(tk_screen_loc != null) {
               		sb.append(getCodeLiteral(tk_screen_loc));
            	} else {
            		sb.append(vn_screen_loc.getCode());
            	}
            } else {
	           if(hasLinePhrase) {
	               sb.append(line.getCode() + ".intValue()");
	           } else {
	               sb.append( "0");
	           }
 	           sb.append( " , ");
	           if(hasColumnPhrase) {
	               sb.append( column.getCode() + ".intValue()");
	           } else {
	               sb.append( "0");
	           }
            }
           sb.append( " , ");
           if( length != null ) {
               sb.append(length.getCode()+".intValue()");
            } else {
                // Without a size phrase the whole length of the outer ACCEPT target is used.
                sb.append(Accept.this.var.getCode() + ".getLength()");
            }
            sb.append( ",");
            return sb.toString();
		}

        /**
         * Checks only the expressions that were parsed; an at-position literal or variable needs
         * no check here.
         */
        @Override
        public void check()
		throws GeneralErrorException {
	if (line != null) {
		line.check();
	}
	if (column != null) {
		column.check();
	}
	if (length != null) {
		length.check();
	}
}
    }

    /**
     * Pushes back the name token the caller has just read and parses the full variable reference,
     * so it must only be called right after reading that token.
     */
    private VariableName localVariableNameGet() throws GeneralErrorException, EndOfProgramException{
        tm.ungetToken();
        return VariableName.get(
                            tm,
                            error,
                            null,   // sourceName,
                            pc,   //programCollating,
                            true,  //goodOccurs,
                            true,  //goodSubscripts,
                            true,  //goodReference,
                            true);  //goodForGet,
    }
    /**
     * Returns the cursor special-name code, or null, followed by a comma and space so it can be
     * spliced before the next argument.
     */
    private String getSNCodeCursor() {
	    String sn_cursor = pc.getCodeCursorSpecialNames();
	    if(sn_cursor == null) {sn_cursor = "null";}
	    return sn_cursor + ", ";
	}
    public VariableName getVariableName() {
        return var;
    }

    /**
     * Restarts the shared numbering, so the next Accept created gets 0 and its local is __cra_0.
     */
    public static void resetCounters() {
        countAccept = 0;
    }

    /**
     * May return 765 or, after getCode under -vansi, TYPE_FROM_CONSOLE instead of the type parsed.
     */
    public int getType() {
        return type;
    }

    public VariableName getEnvironmentVariableName() {
        return envVar;
    }

    public Token getEnvironmentVariableToken() {
        return envToken;
    }

    public BlockException getOnException() {
        return onException;
    }

    public Block getNotOnException() {
        return notOnException;
    }
}
