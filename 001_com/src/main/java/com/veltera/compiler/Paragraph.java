package com.veltera.compiler;

import com.veltera.interfaces.compiler.IParagraphExtension;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A COBOL paragraph or section of the procedure division, parsed at construction and emitted as
 * one Java method, optionally split into deferred methods.
 */
public class Paragraph implements CobolToken, ErrorsNumbers, IParagraphExtension
{
	private static final String DECL_PREF = "declarative$";

	private Map deferredBlocksMap = new HashMap();
	protected LinkedList deferredBlockList = new LinkedList();

	/**
	 * Shared across instances so each duplicate-named paragraph gets a distinct suffix; reset by
	 * resetCounters between compilations.
	 */
	private static int globProg;
	private TokenManager tm;
	private Errors error;

	private Token name;

	private int idNumber;

	private boolean isInDeclaratives;
	private Block paragraphBlock;
	private Pcc pc;
	
	private int loopCount;
	private int threadCount;
	private boolean isNameDup;
	private int prog;
	private int maxParLines;
	
	/**
	 * Final, so every constructor must assign it exactly once, including the protected no-argument
	 * one.
	 */
	final boolean isSection;
	
	protected ProcedureDivision procedure;
	private Section section;
	private boolean hasGoto;
	private boolean hasExitSect;
	/**
	 * Stays true until a GO TO targets something other than the immediately following paragraph.
	 */
	private boolean goOnlyNextPar = true; 
	
	protected Paragraph() {
		isSection = false;
	}

	public Paragraph(Pcc _pc, Token e, TokenManager _tm, Errors _error,
			boolean _isNameDup,ProcedureDivision p)
			throws GeneralErrorException, EndOfProgramException
	{
		procedure = p;
		error = _error;
		tm = _tm;
		pc = _pc;
		name = e;
		isInDeclaratives = pc.inDeclaratives;
		isNameDup = _isNameDup;

		if (isNameDup)
		{
			// Only duplicates consume a number, so the first duplicate gets 1, the second 2, and
			// so on.
			prog = ++globProg;
		}
		
		Token t;

		// 710: SECTION keyword
		if ((t = tm.getToken()).getToknum() == 710) {
			isSection = true;
			/*-----------------------------------------------------------------
			Syntax is:
			
			section-name SECTION.
			-----------------------------------------------------------------*/
			// 10002: period
			if ((t = tm.getToken()).getToknum() == 10002) {
				// After "name SECTION." the following token is fetched so the cobol-word check
				// below applies to what comes after the period.
				t = tm.getToken(); 
				// At this point T should be pointing to the next paragraph or section
				// Or to a non paragraph token below
			} 
		}
		else {
			isSection = false;
		}
		
		
		// 10006: cobol word
		if (t.getToknum() != 10006) {
			error.print(212, 3, e, e.getWord());
			// The offending token is pushed back so the block parser sees it as the first
			// statement.
			tm.ungetToken();
		} 
		
		// Must run before init, because init parses the body and the limit is read later by
		// getCode.
		setParagraphCodeLimit();

		init();
	}
	
	private void init() throws GeneralErrorException, EndOfProgramException {
		int fmt = pc.getTokenManager().getFormat();
		switch (fmt) {
		case 1:
		case 2:
		case 4:
		case 5:
			// Only in formats 1, 2, 4 and 5 does a name starting at offset 4 or beyond raise
			// warning 253.
			if (name.getOffset() >= 4) {
				error.print(253, 2, name, name.getWord());
			} 
			break;
		default:
		}
		/*---------------------------------------------------------------------
		The paragraph name must not match a data-name of this program or of
		any enclosing program.
		---------------------------------------------------------------------*/
		Pcc p = pc;
		// Walks from this program up through every parent, stopping at the first clash so the
		// error is reported once.
		while (p != null) {
			if (p.getAllVariables().get(getName()) != null) { 
				error.print(254, 2, name, name.getWord());
				break;
			}
			p = p.parent;
		}
		paragraphBlock = new Block(this, null, pc, tm, error);
		paragraphBlock.setRaising(procedure.raising);
		paragraphBlock.parse(0); // parse the paragraph
		// Set after parsing, so during parse the block is not yet marked as the paragraph's first
		// block.
		paragraphBlock.setParagraphBlock(true); // mark it as first block on paragraph
	}

	/**
	 * Builds an implicit paragraph: never a section, never in declaratives, never a duplicate, and
	 * no tokens are consumed before parsing.
	 */
	public Paragraph(Pcc _pc, Token id, TokenManager tm, Errors _error, ProcedureDivision p)
			throws GeneralErrorException, EndOfProgramException 
	{
		procedure = p;
		error = _error;
		this.tm = tm;
		pc = _pc;
		name = id;

		isInDeclaratives = false;
		isSection = false;
		isNameDup = false;

		init();
	}

	public static void resetCounters() {
		globProg = 0;
	}


	public void setIdNumber(int p) {
		idNumber = p;
	}
	
	public int getIdNumber() {
		return idNumber;
	}

	/**
	 * Returns the token for the Paragraph name
	 * @return
	 */
	public Token getNameToken() {
		return name;
	}

	public String getName() {
		return name.getWord();
	}

	/**
	 * Builds a unique Java identifier. A paragraph named "1-A" in section "S" with hyphens mapped
	 * gives "_1" + repl + "A$$S", plus the separator and counter when it is a duplicate.
	 */
	public String getJavaName() {
		String ret;
		
		if(isInDeclaratives) {
			ret = DECL_PREF + name.getWord().replace('-', Pcc.hyphenRepl);
		} else {
			// Java identifiers cannot start with a digit, but COBOL paragraph names can.
			if(Character.isDigit(name.getWord().charAt(0))) {
				ret = "_" + name.getWord().replace('-', Pcc.hyphenRepl);
			} else {
				ret = name.getWord().replace('-', Pcc.hyphenRepl);
			}
		}

		if(section!= null) {
			ret += "$$" + section.getName().replace('-', Pcc.hyphenRepl);
		}

		if (isNameDup) {
			ret += Pcc.identifierSep + prog;
		}
		return ret;
	}

	public void check() throws GeneralErrorException {
		paragraphBlock.check();
	}

	public void putDeferredBlock(int ref,String methodName) {

		// Factory code outside a CobolMethod emits static methods, so deferred blocks must be
		// static too to be callable.
		boolean isStatic = pc.isFactory() 
				&& !(pc instanceof CobolMethod);
		
		deferredBlocksMap.put(new Integer(ref), 
				new DeferredBlock(methodName,isStatic,!pc.getSplitFlag(),this));
	}
	
	public DeferredBlock getDeferredBlock(int ref) {
		return (DeferredBlock)deferredBlocksMap.get(new Integer(ref));
	}
	
	public void clearDeferredBlocks() {
		deferredBlocksMap.clear();
		deferredBlockList.clear();
	}
	
	/**
	 * Returns the USE FOR DEBUGGING section that covers this paragraph, or null when debugging
	 * mode is off or none applies.
	 */
	static Paragraph getDebugSection(final Pcc pc, final Paragraph p) {
		if (!pc.isDebuggingMode()) {
			return null;
		}
		int m, u = pc.getUseForDebuggingCount();
		final int idnum = p.getIdNumber();
		boolean isdecl;
		for (int j = 0; j < u; j++) {
			final Paragraph pp = pc.getUseForDebugSection(j);
			if (pp == null) {
				continue;
			}
			m = pc.getDebuggedParagraphNumber(j);
			// A negative number marks a paragraph inside declaratives; the sign is dropped before
			// comparing ids.
			if (m < 0) {
				isdecl = true;
				m = -m;
			} else {
				isdecl = false;
			}
			if ((m == idnum && isdecl == p.isDeclaratives()) || 
				(m == Integer.MAX_VALUE && p.getSection() != pp.getSection())) {
				return pp;
			}
		}
		
		return null;
	}

	/**
	 * Generates the java code for a paragraph: the method header, the debugging
	 * informations (if any) the storage allocation (if any), the block code and
	 * the return statement. If a paragraph code limit is set (option -sns=),
	 * parts of the block may be moved to deferred methods.
	 */
	public String getCode() {
		StringBuffer sb = new StringBuffer();
		boolean isDebug = pc.getOption("-d") != null;
		/*---------------------------------------------------------------------
		open the method
		---------------------------------------------------------------------*/
		sb.append(eol);
		sb.append(tm.getCommentCode(name, "   "));
		/*---------------------------------------------------------------------
		If the paragraph is a method of a factory (not a cobol method), then
		all its internal methods must be declared STATIC. The "static" 
		keyword must be generated before the "final" modifier!
		---------------------------------------------------------------------*/
		if (pc.isFactory() && !(pc instanceof CobolMethod)) {
			sb.append("   static ");
		} else {
			sb.append("   ");
		}
		sb.append("final ");
		// When the program is split across classes, other classes call the paragraph, so it cannot
		// be private.
		if (!pc.getSplitFlag()) {
			sb.append("private ");
		}
		sb.append("int " + getJavaName());
		sb.append("() ");
		if (procedure.raising !=  null ){
			procedure.getThrows(sb);
			sb.append(", GotoException");
		} else {
			sb.append(" throws GotoException");
		}
		sb.append(" /* section = " + isSection+ "*/");
		
		boolean hasLocalStorage = false;
		boolean hasTlStorage = false;
		if (pc.data != null) {
			hasLocalStorage = pc.data.lsSec != null;
			hasTlStorage = pc.data.hasThreadLocalStorage();
		}

		Paragraph debugSection = getDebugSection(pc, this);
		
		// An extra inner brace is opened only when a prologue is emitted; the matching condition
		// below must stay identical so braces balance.
		if (hasLocalStorage || hasTlStorage || isDebug || debugSection != null) {
			sb.append("   {");
			sb.append(eol + "   ");

			if (isDebug) {
				getDebugEnterCode(sb);
				sb.append(eol);
			}

			if (hasLocalStorage) {
				pc.getLocalStorageCode(sb);
			}
			
			if (hasTlStorage) {
				pc.getThreadLocalStorageCode(sb);
			}
			
			if (debugSection != null) {
				final int pnum = debugSection.getIdNumber();
				// The declaratives call receives the range from the debug section to the last
				// paragraph of its section.
				final int pel = debugSection.getLastParagraphInSameSection().getIdNumber();
				sb.append("   if(Factory.mustExecuteDebugCode()) {");
				sb.append(eol);
				sb.append("   ");
				sb.append("   " + Verb.getDebugItemLocalVar("DEBUG-NAME",pc.optionMS, pc.capitalizeNames)+
						".set(\"");
				// We put here the name of the paragraph.
				sb.append(getName());
				sb.append("\");");
				sb.append(eol);
				
				sb.append("   declaratives(");
				sb.append(pnum);
				sb.append(" , ");
				sb.append(pel);
				sb.append(");");
				sb.append(eol);
				sb.append("      }");
				sb.append(eol);
			}
		}

		// If a paragraph code limit is set, split the paragraph into
		// deferred methods.
		
		int maxParLines = getParagraphCodeLimit();
		if (maxParLines > 0) {

			// Must run before the block code is generated, because generation consults the
			// registered deferred ids.
			int[] ids = ParagraphCodeAnalyzer.analyze(maxParLines, isDebug, this);

			for (int i = 0; i < ids.length; i++) {
				// Id 0 is the main block, which stays inline in this method.
				if (ids[i] != 0) {
					// register a deferred method for this block
					String mn = generateDeferredMethodName();
					putDeferredBlock(ids[i], mn);
				}
			}
		}
		

		
		// Returns false when the code already ends in a jump or return, so no exit code may follow
		// it.
		boolean notClosedCode = paragraphBlock.getNotClosedCode(sb);
		
		if (isDebug && notClosedCode) {
			sb.append(eol + "   ");
			getDebugExitCode(sb);
			sb.append(eol);
		}

		if (isDebug || hasLocalStorage || hasTlStorage || debugSection != null) {
			sb.append("   }");
			sb.append(eol);
		}
		
		if (notClosedCode) {
			getExitCode(sb, "0");
		}
		
		// Deferred methods are emitted after the paragraph method closes; the list fills while the
		// block code is generated.
		while (!deferredBlockList.isEmpty()) {
			DeferredBlock item = 
				(DeferredBlock)deferredBlockList.removeFirst();
			sb.append(item.getCode(isDebug));
		}
		return sb.toString();
	}
	
	

	/**
	 * Generates the code for the paragraph return (the exit of the method). If
	 * the -pt0 or -pt2 option is on, then, before exiting the method, a check
	 * is made on the exit point of this paragraph; if it is set, exit(n) (or
	 * dexit(n) in declaratives) is called.
	 * 
	 * @param sb
	 * @param val
	 */
	protected void getExitCode(StringBuffer sb, String val) {
		if (pc.getOption("-pt0") != null || pc.getOption("-pt2") != null) {
			sb.append("      if (");
			if (pc.getSplitFlag()) {
				if (pc instanceof CobolMethod) {
					sb.append("$$theMethod$$.");
				} else {
					sb.append("$$theProgram$$.");
				}
			}
			// Declarative paragraphs use a separate exit-point table and exit routine, indexed by
			// the same id number.
			sb.append(isInDeclaratives ? "$dexitPoint$" : "$exitPoint$");
			sb.append("[");
			sb.append(idNumber);
			sb.append("] != 0) ");
			sb.append(isInDeclaratives ? "dexit" : "exit");
			sb.append(" (");
			sb.append(idNumber);
			sb.append(");");
			sb.append(eol);
		}
		sb.append("      return " + val + ";");
		sb.append(eol);
		sb.append("   }");
		sb.append(eol);
	}

	/**
	 * Puts the appropriate code needed to enter Paragraph Level Debug
	 * Informations
	 * 
	 * @param sb
	 */
	private void getDebugEnterCode(StringBuffer sb) {
		getDebugEnterCode(sb, null);
	}
	
	protected void getDebugEnterCode(StringBuffer sb, String methodName) {
				
		// Paragraph and statement descriptors are registered on the root program so one table
		// covers nested programs.
		Pcc pc = this.pc.getRoot();
		
		String fName = name.getFileName();
		if (File.separatorChar != '/') {
			fName = fName.replace(File.separatorChar, '/');
		}
		int fInd = name.getFileIndex();
		
		// A non-null methodName means a deferred method; registration happens only once, for the
		// paragraph itself.
		if (methodName == null) {
			String mName = null;
			if (this.pc instanceof CobolMethod) {
				mName = ((CobolMethod) this.pc).getMethodDesc();
			}
			pc.addParagraph(new ParagraphDesc(mName, 
					name.getWord(), fInd, 
					name.getFLN(), idNumber, isInDeclaratives, isSection));
			pc.addLine(new StatementDesc(fInd, name.getFLN(),
					this.idNumber, this.isDeclaratives()));
		}
		
		// Has no effect when the root has no parent, since getRoot should already return the
		// topmost program.
		while (pc.parent != null) {
			pc = pc.parent;
		}
		boolean isLong = this.pc.getOption("-dx")!= null;
		sb.append("   Debugger.enterPar");
		if (isLong) {
			sb.append("Ext");
		}
		sb.append(" (");
		sb.append(name.getFLN());
		sb.append(", \"");
		sb.append(fName);
		sb.append("\"");
		sb.append(", ");
		sb.append(fInd);
		sb.append(", \"");
		sb.append(name.getWord());
		sb.append("\", ");
		sb.append(idNumber);
		sb.append(", ");
		String clc;
		String instc;
		String loc;
		String mname;
		if (this.pc instanceof CobolMethod) {
			clc = pc.getFullClassName()+".class";
			// Factory methods have no instance, so null is passed; a default method refers to its
			// instance through $This$.
			if (this.pc.isFactory()) {
				instc = "null";
			} else if (this.pc.isDefault()){
				instc = "$This$";
			} else {
				instc = pc.getFullClassName()+".this";
			}
			loc = ((CobolMethod)this.pc).getLocalDataClass()+".this";
			mname = "\"" + ((CobolMethod)this.pc).getMethodName()+"\"";
		} else {
			clc = this.pc.getClassName()+".class";
			instc = "this";
			if (this.pc.getSplitFlag()) {
				instc = this.pc.getClassName()+"."+instc;
			}
			if (methodName != null) {
				loc = clc;
				mname = methodName;
			} else {
				loc = "null";
				mname = "null";
			}
		}
		sb.append(clc);
		sb.append(", ");
		sb.append(instc);
		sb.append(", ");
		sb.append(loc);		
		
		sb.append(", ");
		sb.append(mname);
		if (isLong) {
			sb.append(", ");
			sb.append(isInDeclaratives);
		}
		sb.append(");");
	}

	/**
	 * Puts the appropriate code needed to exit Paragraph Level Debug
	 * Informations
	 * 
	 * @param sb
	 */
	public static void getDebugExitCode(StringBuffer sb) {
		sb.append("   Debugger.exitPar ();");
	}

	/**
	 * Calls must pair with exitLoop with the same flag, or inLoop and inThread stay wrong for the
	 * rest of the paragraph.
	 */
	void enterLoop(boolean t) {
		loopCount++;
		if (t) {
			threadCount++;
		}
	}

	void exitLoop(boolean t) {
		loopCount--;
		if (t) {
			threadCount--;
		}
	}

	boolean inLoop() {
		return loopCount > 0;
	}

	boolean inThread() {
		return threadCount > 0;
	}

	/**
	 * Checks if this paragraph is a duplicate
	 * 
	 * @return
	 */
	boolean isDuplicate() {
		return isNameDup;
	}

	/**
	 * Checks if this paragraph is sitiuated in the Declaratives Part of the
	 * Procedure Division
	 */
	public boolean isDeclaratives() {
		return isInDeclaratives;
	}

	void setIsDup() {
		isNameDup = true;
	}

	/**
	 * Checks if this paragraph empty
	 * 
	 * @return
	 */
	boolean isEmpty() {
		return paragraphBlock.verbs.getItemNum() == 0;
	}

	void setSection(Section section) {
		this.section = section;
	}
	
	public Paragraph getParagraphInSameSection(String name) {
		if (section != null) {
			return section.getParagraph(name);
		}
		return null;
	}
	
	public Paragraph getLastParagraphInSameSection() {
		if (section != null) {
			return section.getLastParagraph();
		}
		return null;
	}
	
	public Section getSection() {
		return section;
	}
	
	public Block getBlock() {
		return paragraphBlock;
	}

	/**
	 * Method isSection.
	 * 
	 * @return boolean
	 */
	public boolean isSection() {
		return isSection;
	}
	
	/**
	 * Method getPreProcessorIndex. 
	 * @return int
	 */
	public int getPreProcessorIndex() {
		return name.getFileIndex();
	}


	public Pcc getPcc() {
		return pc;
	}

	public String generateDeferredMethodName() {
		return "_dm$" + getJavaName() + "$" + Verb.getUniqueId();
	}
	
	public int getParagraphCodeLimit() {
		return maxParLines;
	}
	
	/**
	 * With -d the limit is halved, because debug calls roughly double the emitted lines. An
	 * unparsable -sns= value leaves the limit unchanged.
	 */
	public void setParagraphCodeLimit() {
		try {
			String sns = pc.getOption("-sns=");
			if (sns != null) {
				maxParLines = Integer.parseInt(sns);
			}
			if (pc.getOption("-d") != null) {
				// For example -sns=100 with -d gives 50; without -sns= the limit stays 0, and 0 /
				// 2 keeps splitting off.
				maxParLines = maxParLines / 2;
			}
		} catch (NumberFormatException e) {
		}
	}

	private String actPerf = ""; 
	private NextSentenceBlock actNextSentence;

	public void setActPerf(final String s) {
		actPerf = s;
	}
	
	public NextSentenceBlock getActNextSentence() {
		return actNextSentence;
	}
	
	public void setActNextSentence(final NextSentenceBlock n) {
		actNextSentence = n;
	}
	
	public String getActPerf() {
		return actPerf;
	}

	public boolean hasGoto() {
		return hasGoto;
	}
	
	public boolean hasExitSect() {
		return hasExitSect;
	}
	
	/**
	 * Informs if on goto, when no labels are there, it gets or not the goto
	 * to the next paragraph.
	 * @return
	 */
	public boolean hasGoOnlyNextPar() {
		return goOnlyNextPar;
	}
	
	public void setHasGoto(boolean hasGoto) {
		this.hasGoto = hasGoto;
		if (hasGoto) {
			goOnlyNextPar = false;
		}
	}
	
	public void setExitSect(boolean hasExitSect) {
		this.hasExitSect = hasExitSect;
	}

	
	public void setHasGoto(Paragraph p) {
		hasGoto = true;
		// Only a jump to the paragraph with the next id keeps goOnlyNextPar; a null target clears
		// it.
		if (p == null || getIdNumber() + 1 != p.getIdNumber()) {
			goOnlyNextPar = false;
		}
	}
	
	
	
	
}
