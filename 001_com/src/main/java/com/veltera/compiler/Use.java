/*
 * Parses a USE statement at the head of a declarative section and records which section handles
 * which event. File-name and open-mode error handlers go into the Pcc, report-group handlers into
 * the ReportGroup, and program start/end handlers into CobolProgram; debugging targets are kept in
 * fields that check() registers later. The static helpers then read those registrations while
 * emitting the Java catch blocks for file I/O and transaction calls, so every USE must be parsed
 * before any of that code is generated. Each catch block jumps to the handling section through
 * declaratives(start,end), which takes a range of paragraph ids.
 */
package com.veltera.compiler;

public class Use extends Verb implements CobolToken, ErrorsNumbers {
    boolean global;

    // List of Use for file/rw

    TokenList typeTok = new TokenList();

    /**
     * File names named by this USE, in source order, used to spread the GIVING variable to every
     * file.
     */
    StringList typeVar = new StringList();

    /**
     * Field initializers run after super(...) returns, so Verb's constructor must already have set
     * parent; this is the paragraph that opens the declarative section.
     */
    Paragraph parag = parent.parent;
    
    /**
     * At most one of these two is set, by forUse; check() turns them into a debugging
     * registration.
     */
    private LabelName debuggingParagraph;
    private boolean debuggingAllProcedures;

    /**
     * Reads the tokens after USE and dispatches to the report, program or debugging parser, or
     * else parses the error/exception form inline; each form ends by requiring that this USE is
     * the first statement of a section.
     */
    public Use(Token ct, Block b, Pcc pc, TokenManager tm, Errors e ) throws
	GeneralErrorException, EndOfProgramException {
	super(ct, b, pc, tm, e);
	Token tok=tm.getToken();

	if (tok.getToknum() == 504) { // GLOBAL
	    global = true;
	    tok = tm.getToken();
	}

	// Token 299 routes to rwUse, which then demands REPORTING.
	if (tok.getToknum() == 299) {
	    rwUse();
	    return;
	}

	// Either token reaches prgUse; when 284 comes first, prgUse skips it and still requires
	// PROGRAM.
	if (tok.getToknum() == 284 || tok.getToknum() == 655) { // PROGRAM
	    prgUse(tok);
	    return;
	}
	
	if (tok.getToknum() == 496) { // FOR
	    if (pc.getOption("-cv") == null) {
		throw new UnexpectedTokenException(tok, error);
	    }
	    // The token after FOR is passed, so forUse must find DEBUGGING there.
	    forUse(tm.getToken());
	    return;
	}
	// Matched by word rather than token number; the current token is passed so forUse sees
	// DEBUGGING itself.
	if (tok.getWord().equals("DEBUGGING")) { // DEBUGGING
	    //enhanced capabilities support
	    if (pc.getOption("-cv") == null) {
		throw new UnexpectedTokenException(tok, error);
	    }
	    forUse(tok);
	    return;
	}
	
	if (tok.getToknum() == 261) {
	    tok = tm.getToken();
	}
	
	if (tok.getToknum() == 741) { // STANDARD
	    tok = tm.getToken();
	}

	// One of ERROR or EXCEPTION is required; any optional tokens before it have already been
	// skipped.
	if (tok.getToknum() != 474 && tok.getToknum() != 467) { // ERROR/EXCEPTION
	    throw new ExpectedFoundException(tok, error, "ERROR/EXCEPTION");
	}
	tok = tm.getToken();
	
	if (tok.getToknum() == 653) { // PROCEDURE
	    tok = tm.getToken();
	}
	if (tok.getToknum() == 615) { // ON
	    tok = tm.getToken();
	}

	boolean loop = true;
	VariableName giving = null;
	// Collects file names and open modes in any mix and order until some other token appears.
	while (loop) {
	    switch(tok.getToknum()) {
	    case 10009: { // variable name
		// An unknown file raises error 53; a file that already has a declarative raises 65, naming
		// the section that owns it.
		Select sel = pc.getSelect(tok.getWord());
		if (sel == null) {
		    throw new GeneralErrorException(53, 4, keyWord,
						    tok.getWord(),
						    this.error);
		} else if (pc.getDeclarative(sel) != null) {
		    throw new GeneralErrorException(65, 4, keyWord, 
						    pc.getDeclarative(sel),
						    this.error);
		}
		pc.putDeclarative(sel, parag.getName());
		typeVar.addItem(tok.getWord());
		tok = tm.getToken();
		// GIVING after a file name is recognised only with -cv. The variable receives the file
		// status of the I/O error (vsUseGiving) before the declarative runs.
		if (pc.getOption("-cv") != null && tok.getToknum() == 507) { // GIVING 
		    // VariableName.get reads the variable after GIVING; a null result means no valid name,
		    // and error 24 reports the token that follows.
		    giving = sel.useGiving = VariableName.get(tm, error, pc);
		    if (sel.useGiving == null) {
			Token t = tm.getToken();
			throw new GeneralErrorException(24, 4, keyWord, 
							t.getWord(),
							this.error);
		    }
		    tok = tm.getToken();
		}
		break;
	    }
	    case 520: // I-O
		// Each open mode can have one declarative in the whole program, so a second USE for I-O
		// raises 65.
		if (pc.declIO != null) {
		    throw new GeneralErrorException(65, 4, keyWord, 
						    "I-O", this.error);
		}
		pc.declIO = this.parag.getName();
		typeTok.addItem(tok);
		tok = tm.getToken();
		break;
	    case 625: // OUTPUT
		if (pc.declOutput != null) {
		    throw new GeneralErrorException(65, 4, keyWord, 
						    "OUTPUT", this.error);
		}
		pc.declOutput = this.parag.getName();
		typeTok.addItem(tok);
		tok = tm.getToken();
		break;
	    case 536: // INPUT
		if (pc.declInput != null) {
		    throw new GeneralErrorException(65, 4, keyWord, 
						    "INPUT", this.error);
		}
		pc.declInput = this.parag.getName();
		typeTok.addItem(tok);
		tok = tm.getToken();
		break;
	    case 479: // EXTEND
		if (pc.declExtend != null) {
		    throw new GeneralErrorException(65, 4, keyWord, 
						    "EXTEND", this.error);
		}
		pc.declExtend = this.parag.getName();
		typeTok.addItem(tok);
		tok = tm.getToken();
		break;
	    case 779: // TRANSACTION
		if (pc.declTransaction != null) {
		    throw new GeneralErrorException(65, 4, keyWord, 
						    "TRANSACTION",
						    this.error);
		}
		pc.declTransaction = this.parag.getName();
		typeTok.addItem(tok);
		tok = tm.getToken();
		break;
	    default:
		loop = false;
		// The token that ended the list is pushed back for the next parser to read.
		tm.ungetToken();
	    }
	}
	// The GIVING is the USE's: each file it names sets it.
	for (int i = 0; giving != null && i < typeVar.getItemNum(); i++)
	    pc.getSelect(typeVar.getAt(i)).useGiving = giving;
	if (typeVar.getItemNum() + typeTok.getItemNum() == 0) {
	    throw new UnexpectedTokenException(tok, error);
	}

	// The USE must sit in a section and come before any other verb of that paragraph; otherwise
	// error 64 is raised.
	if (!parag.isSection || parent.verbs.getItemNum() > 0) {
	    throw new GeneralErrorException(64, 4, keyWord, 
			    "", this.error);
	}
    }

    /**
     * Parses REPORTING group [OF|IN report] and attaches this USE to the report group it finds.
     */
    private void rwUse() throws GeneralErrorException, EndOfProgramException {
	Token s;
	ReportGroup rd = null;
	s = tm.getToken();
	if (!s.getWord().equals("REPORTING")) {
	    throw new ExpectedFoundException(s, error, "REPORTING");
	}
	if ((s = tm.getToken()).getToknum() != 10009) {
	    throw new GeneralErrorException(17, 4, s, s.getWord(), error);
	}
	Token rg = s;
	
	// In the qualified form the report is looked up first and the group inside it; either lookup
	// failing raises 181.
	if ((s = tm.getToken()).getToknum() == 611 /* OF */  || 
	    s.getToknum() == 528   /* IN */ ) {
	    if ((s = tm.getToken()).getToknum() != 10009) {
		throw new GeneralErrorException(17, 4, s, s.getWord(), error);
	    }
	    ReportDescriptor r = pc.getReport(s);
	    if (r == null) {
		throw new GeneralErrorException(181, 4, s, s.getWord(), error);
	    }
	    if ((rd = r.getReportGroup(rg)) == null) {
		throw new GeneralErrorException(181, 4, rg, 
					 rg.getWord(), error);
	    }    
	} else {
	    // In the unqualified form the token is pushed back; when the name is a report, rd stays
	    // null and nothing is attached, otherwise the group is looked up program-wide.
	    tm.ungetToken();
	    ReportDescriptor r = pc.getReport(rg);
	    if (r == null) {
		if ((rd = pc.getReportGroup(rg)) == null) {
		    throw new GeneralErrorException(181, 4, rg, 
						    rg.getWord(), error);
		}      
	    }	    
	} 
	if (rd != null) {
	    // A report group accepts one USE; a second raises 65.
	    if (rd.use != null) {
		throw new GeneralErrorException(65, 4, keyWord, 
						"REPORTING", this.error);
	    }
	    rd.use = this;
	}
    }

    private void prgUse(Token tok) throws GeneralErrorException,
	EndOfProgramException {
	// Only a CobolProgram can hold start/end handlers; any other Pcc raises 209.
	if (!(pc instanceof CobolProgram)) {
			throw new GeneralErrorException(209, 4, keyWord, 
							"USE PROGRAM", 
							error);
	}
	CobolProgram cp = (CobolProgram)pc;
	if (tok.getToknum() == 284) {
	    tok = tm.getToken();
	}
	if (tok.getToknum() != 655) { // PROGRAM
	    throw new ExpectedFoundException(tok, error, "PROGRAM");
	}
	
	boolean ok;
	tok = tm.getToken();
	
	if (tok.getToknum() == 743) { // START
	    // The setter returns false when that slot is already taken, which leads to error 65 below.
	    ok = cp.setAtProgramStart(this);
	} else if (tok.getToknum() == 424) { // END
	    ok = cp.setAtProgramEnd(this);
	} else {
	    throw new ExpectedFoundException(tok, error, 
					     "START|END");
	}
	
	if (!ok) {
	    throw new GeneralErrorException(65, 4, keyWord,
					    tok.getToknum() == 743 ? 
					    "PROGRAM START" : "PROGRAM END",
					    error);
	}
	
	
	if (!parag.isSection || parent.verbs.getItemNum() > 0) {
	    throw new GeneralErrorException(64, 4, keyWord, 
			    "", this.error);
	}
	
    }

    private void forUse(Token tok) throws GeneralErrorException,
	EndOfProgramException {
	if (!tok.getWord().equals("DEBUGGING")) { // DEBUGGING
	    throw new ExpectedFoundException(tok, error, "DEBUGGING");
	}
	tok = tm.getToken();
	if (tok.getToknum() == 615) { // ON
	    tok = tm.getToken();
	}
	// ALL must be followed by PROCEDURES; a name token is pushed back so LabelName.get reads the
	// whole label.
	if (tok.getToknum() == TOK_ALL) { // ALL
	    if (!(tok = tm.getToken()).getWord().equals("PROCEDURES")) {
		throw new ExpectedFoundException(tok, error, "PROCEDURES");
	    }
	    debuggingAllProcedures = true;
	} else if (tok.getToknum() == 10009) {// paragraph name
	    tm.ungetToken();
	    debuggingParagraph = LabelName.get(null, tm, error, pc);
	} else {
	    throw new ExpectedFoundException(tok, error, "ALL|PARAGRAPH NAME");
	}
	if (!parag.isSection || parent.verbs.getItemNum() > 0) {
	    throw new GeneralErrorException(64, 4, keyWord, 
			    "", this.error);
	}
    }

    /**
     * Runs after parsing, when labels can be resolved. ALL PROCEDURES registers with position
     * Integer.MAX_VALUE; a named paragraph gets its position from Perform.check and is negated
     * when the target lies in the declaratives, so 7 becomes -7. A false result from
     * addUseForDebugging raises 65.
     */
    @Override
    public void check() throws GeneralErrorException {
    	if (debuggingAllProcedures) {
    		if (!pc.addUseForDebugging(parag, Integer.MAX_VALUE)) {
			    throw new GeneralErrorException(65, 4, keyWord, "", error);
    		}
    	} else if (debuggingParagraph != null) {
			int[] pos = new int[2];
			if ("declaratives".equals(Perform.check(debuggingParagraph, null, pos, false, false, pc))) {
				pos[0] = -pos[0];
			}
    		if (!pc.addUseForDebugging(parag, pos[0])) {
			    throw new GeneralErrorException(65, 4, keyWord, "", error);
    		}
    	}
    }
    
    @Override
    public String getCode() {
	return "";
    }

    
    /**
     * Uses the runtime open mode of the file; for a file named F the switch expression is
     * "F.getOpenMode()".
     */
    static void putDeclaratives(StringBuffer sb, Pcc pc, 
				Select sel, String indent, boolean closed) {
	putDeclaratives(sb, pc, sel, indent, sel.getName() + ".getOpenMode()",
			closed);
    }
    
    
    /*---------------------- Section: putFileStatus -----------------------*/

    static void putFileStatus(StringBuffer sb, Select sel, String indent) {
    	if (sel.getFileStatus() != null) {
    		sb.append(eol);
    		sb.append(indent);
    		sb.append(sel.getFileStatus().getCode());
        sb.append(".set (");
        sb.append(sel.getName());
        sb.append(".getFileStatus());");
    	}
    }


    /*---------------------- Section: putDeclaratives ----------------------*/

    static void putDeclaratives(StringBuffer sb, Pcc pc, 
				Select sel, String indent, 
				String openMode, boolean closed) {
        boolean hasFileStatus = sel.getFileStatus() != null;
	sb.append(eol);
	sb.append(indent);
	sb.append("} catch (CobolIOException dex$) {");
	putFileStatus(sb, sel, indent);
	sb.append(eol);
	sb.append(indent);
	if (closed) {
	    if (pc.getDeclarative(sel) != null) {
		// The GIVING variable takes the file status of the error before the declarative is called
		// so the section can read it.
		if (sel.useGiving != null) {
		    sb.append(sel.useGiving.getCode());
		    sb.append(".set (Functions.vsUseGiving(").append(sel.getName()).append(".getFileStatus()));");
		    sb.append(eol);
		    sb.append(indent);
		}
		Paragraph decl = pc.getDeclParagraph(pc.getDeclarative(sel), null);
		// The range runs from the first paragraph of the declarative to the last paragraph of its
		// section; ids 12 and 15 yield "declaratives (12,15);".
		int start = decl.getIdNumber();
		int end = decl.getLastParagraphInSameSection().getIdNumber();
		sb.append("declaratives (");
		sb.append(start);
		sb.append(",");
		sb.append(end);
		sb.append(");");
	    } else {
		sb.append("switch (");
		sb.append(openMode);
		sb.append(") {");
		if (pc.declInput != null) {
		    Paragraph decl = pc.getDeclParagraph(pc.declInput, null);
		    int start = decl.getIdNumber();
		    int end = decl.getLastParagraphInSameSection().getIdNumber();
		    sb.append(eol);
		    sb.append(indent);
		    sb.append("case CobolFile.OPEN_INPUT: "
			      +"declaratives (");
		    sb.append(start);
		    sb.append(",");
		    sb.append(end);
		    sb.append("); break;");
		}
		if (pc.declOutput != null) {
		    Paragraph decl = pc.getDeclParagraph(pc.declOutput, null);
		    int start = decl.getIdNumber();
		    int end = decl.getLastParagraphInSameSection().getIdNumber();
		    sb.append(eol);
		    sb.append(indent);
		    sb.append("case CobolFile.OPEN_OUTPUT: declaratives (");
		    sb.append(start);
		    sb.append(",");
		    sb.append(end);
		    sb.append("); break;");
		}
		if (pc.declIO != null) {
		    Paragraph decl = pc.getDeclParagraph(pc.declIO, null);
		    int start = decl.getIdNumber();
		    int end = decl.getLastParagraphInSameSection().getIdNumber();
		    sb.append(eol);
		    sb.append(indent);
		    sb.append("case CobolFile.OPEN_IO: declaratives (");
		    sb.append(start);
		    sb.append(",");
		    sb.append(end);
		    sb.append("); break;");
		}
		if (pc.declExtend != null) {
		    Paragraph decl = pc.getDeclParagraph(pc.declExtend, null);
		    int start = decl.getIdNumber();
		    int end = decl.getLastParagraphInSameSection().getIdNumber();
		    sb.append(eol);
		    sb.append(indent);
		    sb.append("case CobolFile.OPEN_EXTEND: declaratives (");
		    sb.append(start);
		    sb.append(",");
		    sb.append(end);
		    sb.append("); break;");
		    sb.append(eol);
		    sb.append(indent);
		}
		sb.append(eol);
		sb.append(indent);
		sb.append("default: if (!CobolIOException.isErrorsOk(");
		sb.append(hasFileStatus);
		sb.append(",");
		if (pc.getOption("-cm") != null) {
		    sb.append(sel.getName() + ".getFileStatus()");
		}
		else {
		    sb.append("\"\"");
		}
		sb.append(")) throw new CobolIOException(dex$);");
		sb.append(eol);
		sb.append(indent);
		sb.append("}");
	    }
	} else {
	    sb.append(eol);
	    sb.append(indent);
	    sb.append("if (!CobolIOException.isErrorsOk(");
	    sb.append(hasFileStatus);
	    sb.append(",");
	    if (pc.getOption("-cm") != null) {
		sb.append(sel.getName() + ".getFileStatus()");
	    }
	    else {
		sb.append("\"\"");
	    }
	    sb.append(")) throw new CobolIOException(dex$);");
	}
	sb.append(eol);
	sb.append(indent);
	sb.append("}");
	sb.append(eol);
    }

    /**
     * Emits TRANSACTION-STATUS = "00" as the last statement in the try, then a catch that stores
     * the exception's status and calls the transaction declarative when one is registered, or else
     * rethrows unless isErrorsOk(true).
     */
    static void putDeclTransaction(StringBuffer sb, Pcc pc, String indent) {
	sb.append(indent);
	sb.append(Verb.getLocalVar("TRANSACTION-STATUS", pc.capitalizeNames)
		  + ".set (\"00\");");
	sb.append(eol);
	sb.append(indent);
	sb.append("} catch (TransactionException dex$) {");
	sb.append(eol);
	sb.append(indent);
	sb.append(Verb.getLocalVar("TRANSACTION-STATUS", pc.capitalizeNames)
		  + ".set (dex$.getTransactionStatus());");

	sb.append(eol);
	sb.append(indent);
	if (pc.declTransaction != null) {
	    Paragraph decl = pc.getDeclParagraph(pc.declTransaction, null);
	    int start = decl.getIdNumber();
	    int end = decl.getLastParagraphInSameSection().getIdNumber();
	    sb.append(eol);
	    sb.append(indent);
	    sb.append("declaratives (");
	    sb.append(start);
	    sb.append(",");
	    sb.append(end);
	    sb.append(");");
	    sb.append(eol);
	    sb.append(indent);
	} else {
	    sb.append(eol);
	    sb.append(indent);
	    sb.append("if (!CobolIOException.isErrorsOk(true)) "
		      + "throw new CobolIOException(dex$);");
	}
	sb.append(eol);
	sb.append(indent);
	sb.append("}");
	sb.append(eol);
    }
 
    /**
     * Returns the paragraph that holds this USE, which is the one that starts the declarative
     * section.
     */
    public Paragraph getParagraph(){
    	return parag;    	
    }
}
