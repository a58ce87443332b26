/*
 * Parses one COBOL WRITE statement from the token stream and generates the Java source that
 * performs it at run time. The constructor finds the target record and its file descriptor, then
 * branches: XML files read only an optional key clause and stop, while other files read FROM, then
 * line-sequential advancing, SIZE and end-of-page clauses, or LOCK and INVALID KEY for other
 * organizations. The parse results are kept in fields, and some printer flags are written onto the
 * file's select object. getCode reads those fields to build a writeXml, writeAdvancing or write
 * call, then adds file status, invalid-key, end-of-page and declarative code around it.
 */
package com.veltera.compiler;

import com.veltera.rts.Config;

public class Write
    extends Verb
    implements CobolToken, ErrorsNumbers
    {

    /**
     * Mode codes passed as the last argument of the generated writeXml call; the constructor
     * chooses one from the optional XML key clause.
     */
    private static final int XML_WRITE_DEFAULT              = 0;
    private static final int XML_WRITE_ALL                  = 1;
    private static final int XML_WRITE_PROCESSING_INSTRUCTION = 2;
    private static final int XML_WRITE_PLAIN_TEXT= 3;
    /**
     * Record being written, either named directly or taken as the first record of the file named
     * after token 484.
     */
    private VariableDeclaration record;
    private FileDescriptor fd;
    private VariableName fromVar;
    private Token fromToken;
    /**
     * SIZE can be given as a variable (sizeVar) or a numeric literal (sizeToken); getCode uses
     * whichever is set before falling back to computed record lengths.
     */
    private VariableName sizeVar; //WRITE... FROM... SIZE...
    private Token sizeToken;
    /**
     * BEFORE or AFTER token that starts the advancing clause; getCode tests whether it is 261 to
     * choose the AFTER constants over the BEFORE ones.
     */
    private Token advancing;
    private boolean page;
    /**
     * Channel number taken from a special-names function such as C07 (gives 7) or AFP-5A (gives
     * 13); a value above zero selects the channel advancing constants.
     */
    private int chnl;
    private Token nLinesToken;
    private VariableName nLinesVar;
    private VariableName positioningVar;
    /**
     * At most one of these is built for NOT END-OF-PAGE alone, or both for END-OF-PAGE followed by
     * NOT END-OF-PAGE; either one makes getCode wrap the write call in an if.
     */
    private Block eopBlock, notEopBlock;
    /**
     * Always created for non-line-sequential files; for line-sequential files, only when the -cv
     * option is set and no end-of-page clause follows.
     */
    private InvalidKey invKey;
    private boolean lock; //random
    private boolean noStrip; //printer
    private boolean noCr; //printer
    private Token keyNameTk;
    private VariableName keyNameVn;
    /**
     * One of the XML_WRITE_* codes; it stays XML_WRITE_DEFAULT when no key clause is given.
     */
    private int xmlWrite;
    /**
     * Read once when the class loads, with a default of true; getCode uses it only for line files
     * compiled with the -cm option that have no advancing clause.
     */
    private static boolean beforeLineAdvancing = 
        Config.getBooleanValue(".compiler.m27333", true);
    	// if true lines advancing is done before write
    

    public Write(Token keyWord, Block parent, Pcc pc,
           TokenManager tm, Errors error)
          throws GeneralErrorException, EndOfProgramException {
        // The superclass stores the token manager, program context and error sink used by every
        // parse step below.
        super(keyWord, parent, pc, tm, error);
        Token recKw;
        // A token of kind 10009 is pushed back and re-read as a full variable name, which gives
        // the record; any other token must be 484, followed by a file name.
        if ( (recKw = this.tm.getToken()).getToknum() == 10009) {
        	tm.ungetToken();
            VariableName vn = VariableName.get(tm,error,null,pc,true,true,true,true,
                    GetVarOpts.DYN_GRP_ALLOW);
            record = vn.getVarDecl();
            // The descriptor is looked up from the record, so a record that belongs to no file
            // leaves fd null and raises error 51 below.
            fd = pc.getFdByRecord(record);
            if ( fd!=null && !fd.isXml() ) {
                // Dynamic groups are allowed by the variable lookup, but non-XML files must still
                // pass checkDynGroup.
                VariableName.checkDynGroup(vn, false, error);
            }
        } else {
            // Token 484 must be followed by a name token; otherwise error 24 reports the token
            // that was found.
            if (recKw.getToknum() != 484) {
                throw new GeneralErrorException(24, 4, keyWord,
                        recKw.getWord(), this.error);
            }
            
            String part1;
            if ( (recKw = this.tm.getToken()).getToknum()!=10009 ) {
                throw new GeneralErrorException(24, 4, keyWord,
                        recKw.getWord(),this.error);
            } else {
                part1 = recKw.getWord();
            }
            // An unknown file, or one without an FD, leaves fd null, so the check at 72 reports
            // it.
            Select file = pc.getSelect(part1);
            if ( file!=null && (fd=file.getFD())!=null ) {
                // The first record description stands for the whole file in this form of the
                // statement.
                record = fd.recordDesc.getFirst();
            }
        }
        if (fd==null) {
            throw new GeneralErrorException(51, 4, keyWord,
                    recKw.getWord(), this.error);            
        }
        // Sort files are rejected with error 103, which names the file.
        if (fd.isSort()) {
            throw new GeneralErrorException(103, 4, keyWord,
                    fd.sel.fileName.getWord(), this.error);                
        }
        // XML files skip FROM, advancing, SIZE, end-of-page and END-WRITE completely; after the
        // optional key clause the constructor returns.
        if (fd.isXml()) {
            Token tok = this.tm.getToken();
            // Token 553 opens the key clause, and an optional 547 may follow it before the key
            // kind.
            if (tok.getToknum() == 553) {
                tok = this.tm.getToken();
                if (tok.getToknum() == 547) {
                    tok = this.tm.getToken();
                }
                // The key kinds are compared by word text, not by token number.
                boolean proc = "PROCESSING-INSTRUCTION".equals(tok.getWord());
                if (proc || "PLAIN-TEXT".equals(tok.getWord())) {
                    tok = this.tm.getToken();
                    // The key that follows must be a literal of kind 10001 or a variable that is
                    // neither numeric nor an object reference; anything else raises error 21.
                    switch (tok.getToknum()) {
                    case 10001:
                        keyNameTk = tok;
                        break;
                    case 10009:
                        tm.ungetToken();
                        keyNameVn = VariableName.get(tm, error, pc);
                        if (keyNameVn.isNumeric() || 
                            keyNameVn.isObjectReference()) {
                            throw new GeneralErrorException(21, 4, keyWord,
                                    tok.getWord(), this.error); 
                        }
                        break;
                    default:
                        throw new GeneralErrorException(21, 4, keyWord,
                                tok.getWord(), this.error); 
                    }
                    // The PROCESSING-INSTRUCTION and PLAIN-TEXT forms store their key in keyNameTk
                    // or keyNameVn, and getCode passes that key to writeXml.
                    xmlWrite = proc ? XML_WRITE_PROCESSING_INSTRUCTION
                                    : XML_WRITE_PLAIN_TEXT;
                } else if (tok.getToknum() == 10009) {
                    // The ALL flag on the identifier token selects XML_WRITE_ALL; the token is
                    // then pushed back so the variable lookup reads it again.
                    xmlWrite = tok.isAll() ? XML_WRITE_ALL 
                                           : XML_WRITE_DEFAULT;
                    this.tm.ungetToken();
                    keyNameVn = VariableName.get(this.tm, this.error, pc);
                    if (keyNameVn.isNumeric() || 
                        keyNameVn.isObjectReference()) {
                        throw new GeneralErrorException(66, 4, keyWord,
                                tok.getWord(), this.error); 
                    }
                }
            } else {
                // Without token 553 the token belongs to the next statement, so it is returned to
                // the stream.
                this.tm.ungetToken();
            } 
            return;
        }

        // CHECK FROM -----------------------------------------------
        // if (fromKw = fromId | fromLit)
        Token fromKw = this.tm.getToken();
        // FROM takes either an identifier, read as fromVar, or a literal of kind 10001, 10002 or
        // 10017, kept as fromToken; getCode then emits a move from it into the record before
        // writing.
        if (fromKw.getToknum() == 500) {
            Token idOrLit = this.tm.getToken();
            if (idOrLit.getToknum() == 10009) {
                this.tm.ungetToken();
                fromVar = VariableName.get(this.tm, this.error, pc);

            } else if (idOrLit.getToknum() == 10001
                       || idOrLit.getToknum() == 10002
                       || idOrLit.getToknum() == 10017) {
                fromToken = idOrLit;

            } else {
                throw new GeneralErrorException(24, 4, keyWord,
                                                idOrLit.getWord(), this.error);
            }
        } else {
            this.tm.ungetToken();
        }
        
        // CHECK SEQUENTIAL OR RELATIVE -----------------------------
        // if (file org=line seq)
        if (fd.sel.organization == 719) {
            Token lineSeq = this.tm.getToken();
            // Token 815 or 598 starts the NO CONVERSION/CONTROL form; any other token is handed to
            // sequential, which may push it back.
            if (lineSeq.getToknum() == 815
                || lineSeq.getToknum() == 598) {
                this.seqWithNo(lineSeq);
            } else {
                sequential(lineSeq);
            }
        } // if not sequential is relative or indexed
        else {
            random();
        }

        // WE'RE THE END: there can be a END-WRITE --------------------
        Token endTk;
        // An optional END-WRITE (456) is consumed and sets endStmt; any other token is pushed back
        // for the caller.
        if ( (endTk = this.tm.getToken()).getToknum() != 456) {
            this.tm.ungetToken();
        } else { // an END-WRITE is found: use it for debugging
            // mark keyWord statement as finished
            // for debug purpose
            endStmt = true;
        }
    }

    // *****************************************************************
    // WHEN SEQUENTIAL AND FURTHER CLAUSES TOKEN ('-no-' ['CONVERSION'] ... )
    // *****************************************************************
    private void seqWithNo(Token loToken)
              throws GeneralErrorException, EndOfProgramException {
        // Token 815 is an optional lead-in; the token after it must be 598, which the error
        // message calls NO.
        if (loToken.getToknum() == 815) {
            loToken = this.tm.getToken();
        }
            
        if (loToken.getToknum() != 598) {
            throw new ExpectedFoundException(loToken, this.error, "NO");
        }

        // Token 373 sets only noCr, and 376 sets both noCr and noStrip, so putOpts later returns 1
        // or 3 for them.
        Token convForask = this.tm.getToken();
        if (convForask.getToknum() == 373) {
            noCr = true;
        } else if (convForask.getToknum() == 376) {
            noCr = true;
            noStrip = true;
        } else {
            throw new ExpectedFoundException(convForask, this.error,
                                             "CONVERSION|CONTROL");
        }

        // write to line
        fd.sel.isPrinter = true;
        // The token kept here is checked again in sequential to decide whether writeSimple should
        // be set.
        fd.sel.isPrinterTok = convForask;

        // Check SIZE ----------------------------------------------    
        Token sizeKw;
        // SIZE is optional here; a non-SIZE token is pushed back, so after a NO clause only SIZE
        // is parsed, with no advancing or end-of-page clause.
        if ( (sizeKw = this.tm.getToken()).getToknum() == 730) {
            Token idOrLit = this.tm.getToken();
            if (idOrLit.getToknum() == 10009) {
                this.tm.ungetToken();
                sizeVar = VariableName.get(this.tm, this.error, pc);
            } else if ( Token.isNumLit(idOrLit) ) {
                sizeToken = idOrLit;
            } else {
                throw new GeneralErrorException(24, 4, keyWord,
                                                idOrLit.getWord(), this.error);
            }
        } // else if no size is specified, do nothing
        else {
            this.tm.ungetToken();
        }
    }

    /**
     * Parses the optional BEFORE/AFTER advancing, SIZE and end-of-page clauses of a
     * line-sequential WRITE, starting from a token the caller has already read.
     */
    private void sequential(Token firstToken)
              throws GeneralErrorException, EndOfProgramException
    { 
        // The -cv option turns on the POSITIONING form, the special-names channel mapping and an
        // INVALID KEY clause after a plain write.
        int cvOpt = pc.getOption("-cv") != null ? 1 : 0;
        Token tok = firstToken;
        boolean noEop = false; //no end of page

        // if needed sets writeSimple
        if (!fd.sel.writeSimple && fd.sel.isPrinterTok != null
                && fd.sel.isPrinterTok.getToknum() == 373
                && firstToken.getToknum() != 299
                && firstToken.getToknum() != 261
                && firstToken.getToknum() != 600
                && firstToken.getToknum() != 730
                && firstToken.getToknum() != 284
                && firstToken.getToknum() != 462
                && firstToken.getToknum() != 441) {
            // writeSimple is set only when the file's select already holds printer token 373 and
            // the statement begins with none of the seven tokens that start an advancing, SIZE or
            // end-of-page clause.
            fd.sel.writeSimple = true;
        }
        // CHECK BEFORE | AFTER -------------------------------------
        // if (token = before|after llNumber|page)
        if (firstToken.getToknum() == 299
            || firstToken.getToknum() == 261) {
            // Only BEFORE sets hasBefore; both BEFORE and AFTER mark the file as a printer.
            if (firstToken.getToknum() == 299) {
                fd.sel.hasBefore = true;
            }
            fd.sel.isPrinter = true;
            advancing = firstToken;
            tok = this.tm.getToken();
            // Positioning clause support
            if ( cvOpt != 0 && "POSITIONING".equals(tok.getWord()) ) {
                // For POSITIONING, an integer literal is read as 0 for page and 1 to 3 for that
                // many lines; any other integer becomes 1, so POSITIONING 5 gives a line count of
                // 1.
                Token tokPos = this.tm.getToken();
                if ( Token.isIntLit(tokPos) ) {
                    switch( Integer.parseInt(tokPos.getWord()) ) {
                    case 0:
                        page = true;
                        break;
                    case 3:
                    case 2:
                    case 1:
                        nLinesToken = tokPos;
                        break;
                    default:
                        tokPos.setWord("1");
                        nLinesToken = tokPos;
                        break;
                    }
                } else if ( tokPos.getToknum()==10009 ) {
                    // A POSITIONING variable is kept whole; getCode passes it to
                    // Factory.vsPositioningType and vsPositioningLines instead of using the
                    // advancing constants.
                    this.tm.ungetToken();
                    positioningVar = VariableName.get(tm,error,pc);
                } else {
                    throw new UnexpectedTokenException(tokPos,error);
                }
                // An optional trailing 567 or 568 is skipped, so tok always holds the next unread
                // clause token.
                if ( (tok = this.tm.getToken()).getToknum() == 567 || 
                     tok.getToknum()==568 ) {
                	tok = this.tm.getToken();
                }
            } else {
                // An optional token 260 may come between BEFORE/AFTER and the count or PAGE.
                if ( tok.getToknum() == 260 ) {
                	tok = this.tm.getToken();
                } 
                
                // if ( after | before ) page
                if (tok.getToknum() == 631) {
                    // PAGE (631) is read by the code as a page advance, and putAdvancingLines
                    // writes it as 0.
                    page = true;
                    tok = this.tm.getToken();
                } // else if ( after | before ) nLines [line(s)]
                else if (tok.getToknum() == 10009 || Token.isIntLit(tok)) {
                    // A literal of kind 10002 is kept as the line count; any other identifier or
                    // integer is first looked up as a special-names function.
                    if (tok.getToknum() == 10002) {
                        nLinesToken = tok;
                    } else {
                        // Under -cv, CSP turns into the literal 0 (no lines), AFP-5A becomes
                        // channel 13, and C01 to C12 become channels 1 to 12 by parsing the text
                        // after the C.
                        String snFunc = pc.getSNFunc(tok.getWord());
                        if ( snFunc!=null && cvOpt != 0 &&
                              ("CSP".equals(snFunc) ||
                               "C01".equals(snFunc) ||
                               "C02".equals(snFunc) ||
                               "C03".equals(snFunc) ||
                               "C04".equals(snFunc) ||
                               "C05".equals(snFunc) ||
                               "C06".equals(snFunc) ||
                               "C07".equals(snFunc) ||
                               "C08".equals(snFunc) ||
                               "C09".equals(snFunc) ||
                               "C10".equals(snFunc) ||
                               "C11".equals(snFunc) ||
                               "C12".equals(snFunc) ||
                               "AFP-5A".equals(snFunc))) {
                            if ("AFP-5A".equals(snFunc)) {
                                chnl = 13;
                            } else {
                                if ("CSP".equals(snFunc)) {
                                    tok.setToknum(10002);
                                    tok.setWord("0");
                                    nLinesToken = tok;
                                } else {
                                    chnl = Integer.parseInt(
                                            snFunc.substring(1));
                                }
                            }
                        } else {
                            // A name that does not map to a channel is re-read as a variable, and
                            // it must be numeric or error 23 is raised.
                            this.tm.ungetToken();
                            nLinesVar = VariableName.get(tm, error, pc);
                            if (!nLinesVar.getVarDecl().isNumeric()) {
                                throw new GeneralErrorException(23, 4, tok,
                                    tok.getWord(), this.error);
                            }
                        }
                    }
                    
                    if ( (tok = this.tm.getToken()).getToknum() == 567 ||
                         tok.getToknum()==568) {
                    	tok = this.tm.getToken();
                    }
                } else {
                    throw new UnexpectedTokenException(tok, error);
                }
            }
        }

        // CHECK SIZE --------------------------------------------
        // if (SIZE idSize | litSize)
        if (tok.getToknum() == 730) {
            // SIZE takes a variable or a numeric literal; the next token is then read so the
            // end-of-page checks can look at it.
            Token idOrLit = this.tm.getToken();
            if (idOrLit.getToknum() == 10009) {
                this.tm.ungetToken();
                sizeVar = VariableName.get(this.tm, this.error, pc);
            } else if ( Token.isNumLit(idOrLit) ) {
                sizeToken = idOrLit;
            } else {
                throw new GeneralErrorException(24, 4, keyWord,
                                                idOrLit.getWord(), this.error);
            }
            tok = this.tm.getToken();
        }

        // CHECK EOP-------------------------------------------------------
        TokenManager.Marker tmpMarker = this.tm.getMarker();
        // if (encBlock= eop...)
        this.tm.setMarker(tmpMarker);
        // NOT is consumed only when an end-of-page keyword follows, with 284 allowed between them;
        // otherwise the stream is rewound to the marker.
        if (tok.getToknum() == 600) {
            noEop = true;
            tok = this.tm.getToken();
            if (tok.getToknum() != 284 && tok.getToknum() != 462
                    && tok.getToknum() != 441) {
                tm.rewindToMarker(tmpMarker);
            }
        }
        // An optional 284 may come before 462/441; if neither follows, the stream is rewound.
        if (tok.getToknum() == 284) {
            tok = this.tm.getToken();
            if (tok.getToknum() != 462 && tok.getToknum() != 441) {
                tm.rewindToMarker(tmpMarker);
            }
        }
        
        // The block after the end-of-page keyword is the NOT END-OF-PAGE block when NOT came first
        // (nesting tag 12), and otherwise the END-OF-PAGE block (nesting tag 11).
        if ( tok.getToknum()==462 || tok.getToknum()==441 ) {
            if (noEop) {
                notEopBlock = new Block(parent, 
                        parent.parent,
                        this,
                        pc, this.tm,
                        this.error,
                        parent.nesting + 1, 12);            
            } else {
                // EOP
                eopBlock = new Block(parent, 
                             parent.parent,
                             this,
                             pc, this.tm,
                             this.error,
                             parent.nesting + 1, 11);
            }
            tok = this.tm.getToken();
            // After an END-OF-PAGE block, a NOT END-OF-PAGE block may follow; here 462 or 441 is
            // required once NOT has been read.
            if ( !noEop && tok.getToknum() == 600 ) {
                tok = this.tm.getToken();
                if (tok.getToknum()==284) {
                    tok = this.tm.getToken();
                }
                if (tok.getToknum() != 462 && tok.getToknum() != 441) {
                    throw new ExpectedFoundException(tok, error, "END-OF-PAGE");
                }
                // NOT EOP
                notEopBlock = new Block(parent, 
                                 parent.parent,
                                 this,
                                 pc, this.tm,
                                 this.error,
                                 parent.nesting + 1);
            } else {
                // The token after the block is not NOT, so it is given back to the caller.
                this.tm.ungetToken();
            }
        } else {
            // With no end-of-page clause the last token is pushed back, and under -cv an INVALID
            // KEY clause is parsed in its place.
            this.tm.ungetToken();
            if (cvOpt != 0) {
                invKey = new InvalidKey(this.keyWord, this.fd.sel,
                        this.parent, this, pc, this.tm, this.error);
            }
        }
    }

    /**
     * Parses the optional LOCK (815 is an optional lead-in before 572) and then always builds an
     * InvalidKey, which getCode uses without a null check for these files.
     */
    private void random()
              throws GeneralErrorException, EndOfProgramException {
        Token locKw;
        if ( (locKw=this.tm.getToken()).getToknum() == 815
                || locKw.getToknum()==572 ) {
            if (locKw.getToknum() == 815) {
                locKw = this.tm.getToken();
            }
            if (locKw.getToknum() == 572) {
                lock = true;
            } else {
                throw new ExpectedFoundException(locKw, this.error, "LOCK");
            }
        } else {
            this.tm.ungetToken();
        }

        // CHECK Invalid Key ------------------------------------------
        invKey = new InvalidKey(this.keyWord, this.fd.sel,
                                this.parent, this, pc, this.tm, this.error);
    }

    /**
     * Nothing is checked after parsing; all validation happens in the constructor.
     */
    @Override
    public void check() throws GeneralErrorException { }

    /**
     * Appends the line or channel argument of writeAdvancing: 0 for page, then the channel, then
     * the literal count, and otherwise the variable converted to an int at run time.
     */
    private void putAdvancingLines(StringBuffer sb) {
        if (page) {
            sb.append("0");
        } else if (chnl > 0) {
            sb.append(chnl);
        } else if (nLinesToken != null) {
            String n = nLinesToken.getCode();
            int i;
            // Leading zeros are removed but the last digit is always kept, so 007 gives 7 and 000
            // gives 0.
            for (i = 0; i < n.length() - 1; i++) {
                if (n.charAt(i) != '0')
                    break;
            }
            sb.append(n.substring(i));
        } else {
            sb.append(nLinesVar.getCode() + ".integer()");
        }
    }
    
    /**
     * Encodes the printer format argument: 0 normal, 1 no CR, 2 no strip, 3 both.
     */
    private String putOpts() {
        if (noCr) {
            if (noStrip) {
                return "3";
            } 
            return "1";  
        } else if (noStrip) {
            return "2";
        } else {
            return "0";
        }
    }
    //------------------------------------------------------
    @Override
    public String getCode() {
        StringBuffer code = new StringBuffer();
        // Declaratives are emitted if this file's select has its own section or if any global
        // input, output, I-O or extend section exists.
        boolean hasDecl = pc.getDeclarative(fd.sel) != null || hasGlobalDecl();
    	code.append(parent.getIndent());
        // Put debug if needed ------------------------------------
        getCodeDebug(code);
        // When true, the write call is emitted as the condition of an if, so its result decides
        // whether the end-of-page code runs.
        boolean prtChkEOP = (eopBlock != null || notEopBlock != null);
        // Create a MOVE ConcatField TO Field -------------------
        if (fromVar != null || fromToken != null) {
            // The FROM source is moved into the record first, so the write below sends the moved
            // data; the DepOnGroupItem variant is chosen when Move reports that the record depends
            // on a group item.
            code.append(parent.getIndent());
            if (fromVar != null) {
                code.append(fromVar.getCode());
            } else {
                code.append(getCodeLiteral(fromToken));
            }
            code.append(".moveTo");
            if (Move.isDepOnGroupItem(record)) {
                code.append("DepOnGroupItem");
            }
            // a THREAD-LOCAL file's record stands in the thread's storage
            code.append("(").append(new VariableName(record).getNameCode()).append(");");
            code.append(eol);            
        }

        // Write to writer -----------------------------------------------
        code.append(parent.getIndent());
        code.append("try {");
        code.append(eol);
        code.append(parent.getIndent());
        // XML writes pass the record, the key (variable, literal or null) and the xmlWrite mode,
        // then add file status and declaratives without any size or advancing argument.
        if (fd.sel.isXml()) {
            code.append(fd.sel.getName()).append(".writeXml");
            code.append("(").append(record.getUnivoqueName()).append(",");
            if (keyNameVn != null) {
                code.append(keyNameVn.getCode());
            } else if (keyNameTk != null) {
                code.append(tm.getCodeLiteral(keyNameTk));
            } else {
                code.append("null");
            }
            code.append(",").append(xmlWrite).append(");");
            Use.putFileStatus(code, fd.sel, parent.getIndent());
            Use.putDeclaratives(code, pc, fd.sel, parent.getIndent(), hasDecl);
        } else {
            // For a line-sequential file, a saved advancing token is dropped when the file is not
            // a printer, so only printer files emit the advancing constants.
            if (fd.sel.organization == 719) {
                // sequential file
                if (!fd.sel.isPrinter) {
                    this.advancing = null;
                }
                if (invKey != null) {
                    code.append(invKey.getCodeBefore());
                }
                // END-OF-PAGE produces if (write), and NOT END-OF-PAGE alone produces if (!write);
                // the closing parenthesis is added after the size and options.
                if (prtChkEOP) {
                    if (eopBlock!=null) {
                        code.append("if (");
                    } else {
                        code.append("if (!"); //NOT END-OF-PAGE
                    }
                }
            } else {
                // relative or indexed file 
                code.append(invKey.getCodeBefore());
            }
            code.append(fd.sel.getName());

            // Printer files call writeAdvancing with an advancing type and a line or channel value
            // before the lock flag; other files call write, which starts directly with the lock
            // flag.
            if (fd.sel.isPrinter) {
                code.append(".writeAdvancing (");
                if (positioningVar!=null) {
                    // positioning clause
                    code.append("Factory.vsPositioningType (");
                    code.append(positioningVar.getCode());
                    code.append("),");
                    code.append("Factory.vsPositioningLines (");
                    code.append(positioningVar.getCode());
                    code.append("),");
                } else {
                    // The type constant depends on AFTER vs BEFORE and then on channel vs page vs
                    // line count; for example AFTER PAGE gives ADVANCING_AFTER_PAGE followed by 0.
                    if (advancing != null) {
                        if (advancing.getToknum() == 261) {
                            if (chnl > 0) {
                                code.append("IOConstants.ADVANCING_AFTER_CHNL,");
                            } else {
                                if (page) {
                                    code.append("IOConstants.ADVANCING_AFTER_PAGE,");
                                } else {
                                    code.append("IOConstants.ADVANCING_AFTER,");
                                }
                            }
                        } else {
                            if (chnl > 0) {
                                code.append("IOConstants.ADVANCING_BEFORE_CHNL,");
                            } else {
                                if (page) {
                                    code.append("IOConstants.ADVANCING_BEFORE_PAGE,");
                                } else {
                                    code.append("IOConstants.ADVANCING_BEFORE,");
                                }
                            }
                        }
                        putAdvancingLines(code); 
                        code.append(",");
                    } else {
                        // With no advancing clause, noCr gives AFTER 0; otherwise one line is
                        // advanced, BEFORE for -cm line files (when the config flag is on) or
                        // writeSimple files, and AFTER in every other case.
                        if (noCr) {
                            code.append("IOConstants.ADVANCING_AFTER, 0,");
                        } else {
                            if (beforeLineAdvancing && fd.sel.isLine() && 
                               pc.options.getOption("-cm")!=null) {
                                code.append("IOConstants.ADVANCING_BEFORE, 1,");
                            } else {
                                if (fd.sel.writeSimple) {
                                    code.append("IOConstants.ADVANCING_BEFORE, 1,");
                                } else {
                                    code.append("IOConstants.ADVANCING_AFTER, 1,");
                                }
                            }
                        }
                    }
                }
            } else {
                code.append(".write(");
            }
            // The lock flag is written as a Java boolean literal and is true only after the LOCK
            // clause.
            code.append(lock).append(",");

            // Size
            
            if (fd.sel.organization != 679) {
                // Unless the organization is 679, the length comes from SIZE first, then from the
                // record length when -crv is set and the record depends on a count but the file is
                // not varying, then from the file's depending item plus its offset.
                if (sizeVar != null) {
                    code.append(sizeVar.getCode()).append(".toint()");
                } else if (sizeToken != null) {
                    code.append(getCodeLiteral(sizeToken))
                        .append(".toint()");
                } else if (record.getRecDepending() != null 
                	&& !fd.isVarying()
                	&& tm.getOptionList().getOption("-crv") != null) {
                    code.append(record.getUnivoqueName() + ".length()");
                } else if (fd.getDepending() != null) {
                    if (fd.getDependingOffs() > 0) {
                        code.append(fd.getDependingOffs()).append(" + ");                        
                    }
                    code.append(fd.getDepending().getCode())
                        .append(".toint()");
                } else {
                    // The fixed length is the larger of the FD minimum and the record's own
                    // length, so a 60-byte record in a file with minimum 80 writes 80.
                    code.append(fd.recordMin > record.globalLen() 
                            ? fd.recordMin
                            : record.globalLen());
                }
            } else {
                code.append(fd.recordMin > record.globalLen() 
                        ? fd.recordMin
                        : record.globalLen());
            }

            // Only writeAdvancing calls get the trailing format argument from putOpts.
            if ( fd.sel.isPrinter ){
                //format (0 normal, 1 no cr, 2 no strip, 3 no cr and no strip)
                code.append(",").append(putOpts());
            }
            
            code.append(")");
            if (fd.sel.organization == 719) {
                if (prtChkEOP) {
                    code.append(")");
                    // When both blocks exist they become the then and else branches of the if;
                    // with only NOT END-OF-PAGE the block follows the negated condition directly.
                    if (eopBlock!=null) {
                        code.append(eopBlock.getCode());
                        if (notEopBlock != null) {
                            code.append(" else ");
                            code.append(notEopBlock.getCode());
                        }
                    } else {
                        if (notEopBlock != null) {
                            code.append(notEopBlock.getCode());
                        }
                    }
                } else {
                    code.append(";");
                }
                // File status and then the invalid-key code follow the write, and the INVALID KEY
                // part is added only when it was parsed.
                Use.putFileStatus(code, fd.sel, parent.getIndent());
                if (invKey != null) {
                    code.append(invKey.getCode());
                }
            } else {
                code.append(";");
                Use.putFileStatus(code, fd.sel, parent.getIndent());
                code.append(invKey.getCode());
            }
            // Declaratives come last for both sequential and other files, and hasDecl lets global
            // sections apply even when the file has no section of its own.
            Use.putDeclaratives(code, pc, fd.sel, parent.getIndent(), hasDecl);
        }
        code.append(eol);

        // Put debug if needed ------------------------------------
        getCodeDebugEnd(code);

        return code.toString();
    }

    // *****************************************************************
    public FileDescriptor getFD() {
        return fd;
    }

    public Block getEopBlock() {
        return eopBlock;
    }
    
    public Block getNotEopBlock() {
        return notEopBlock;
    }

    public InvalidKey getInvKey() {
        return invKey;
    }

	public Token getSizeToken() {
		return sizeToken;
	}

	public VariableName getSizeVar() {
		return sizeVar;
	}

    /**
     * @return Returns the record.
     */
    public VariableDeclaration getRecord() {
        return record;
    }
    
    /**
     * @return Returns positioningVar.
     */
    public VariableName getPositioningVar() {
        return positioningVar;
    }
    /**
     * @return Returns lock.
     */
    public boolean isLock() {
        return lock;
    }
    
    /**
     * @return Returns page.
     */
    public boolean isPage() {
        return page;
    }
    
    /**
     * @return Returns advancing.
     */
    public Token getAdvancing() {
        return advancing;
    }
    
    /**
     * @return Returns noCr.
     */
    public boolean isNoCr() {
        return noCr;
    }
    
    /**
     * @return Returns noStrip.
     */
    public boolean isNoStrip() {
        return noStrip;
    }
    
    /**
     * @return Returns nLinesVar.
     */
    public VariableName getNLinesVar() {
        return nLinesVar;
    }
    
    /**
     * @return Returns nLinesToken.
     */
    public Token getNLinesToken() {
        return nLinesToken;
    }

    /**
     * @return Returns fromVar.
     */
    public VariableName getFromVar() {
        return fromVar;
    }
    
    /**
     * @return Returns fromToken.
     */
    public Token getFromToken() {
        return fromToken;
    }
    
	/**
	 * True when the program has any global INPUT, OUTPUT, I-O or EXTEND declarative, so getCode
	 * emits declaratives for files without a section of their own.
	 */
	public boolean hasGlobalDecl() {
		return pc.declInput != null 
				|| pc.declOutput != null 
				|| pc.declIO != null
				|| pc.declExtend != null;
	}

}
