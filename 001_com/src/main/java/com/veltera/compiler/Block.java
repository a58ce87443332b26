package com.veltera.compiler;

/**
 * A sequence of statements: the body of a paragraph, or a branch of a verb (IF/ELSE, ON
 * EXCEPTION, AT END, WHEN ...). The block reads statements until a token that starts no statement,
 * which it hands back to its owner unread. A paragraph block also consumes the periods that close
 * its sentences.
 */
public class Block implements CobolToken, ErrorsNumbers {
	/** Counts blocks so every nested block gets its own exception variable name. */
	private static int blockCount;
	/** The deferred method (-sns=) whose code is being written; 0 for the paragraph method. */
	static int generatingId;

	/** The paragraph the block belongs to. */
	Paragraph parent;
	/** The block that holds the verb owning this block; null for a paragraph block. */
	private Block parentBlock;
	/** The verb owning this block; null for a paragraph block. */
	private Verb parentVerb;
	protected Pcc pc;
	protected TokenManager tm;
	protected Errors error;
	int nesting;
	/** What kind of branch this is, as given by the owning verb (0 for a plain block). */
	private int type;
	VerbList verbs = new VerbList();
	boolean hasLocalVariables;
	private boolean paragraphBlock;
	private VariableNameList raising;
	private BlockException catchBlock;
	private int id = blockCount++;
	/** Index in verbs where the current sentence starts (paragraph blocks only). */
	private int sentenceStart;
	private NextSentenceBlock nextSentence;

	/** The body of a paragraph, parsed by parse(). */
	public Block(Paragraph p, Verb v, Pcc pcc, TokenManager tm, Errors error) {
		this.parent = p;
		this.parentVerb = v;
		this.pc = pcc;
		this.tm = tm;
		this.error = error;
	}

	public Block(Block parent, Paragraph p, Verb v, Pcc pcc, TokenManager tm, Errors error,
			int anesting) throws GeneralErrorException, EndOfProgramException {
		this(parent, p, v, pcc, tm, error, anesting, 0);
	}

	public Block(Block parent, Paragraph p, Verb v, Pcc pcc, TokenManager tm, Errors error,
			int anesting, int type) throws GeneralErrorException, EndOfProgramException {
		this(p, v, pcc, tm, error);
		this.parentBlock = parent;
		this.nesting = anesting;
		this.type = type;
		parse(anesting);
	}

	/**
	 * Reads the statements of the block. At nesting 0 (a paragraph body) periods close sentences
	 * and are consumed; in a nested block the first token that starts no statement, period
	 * included, ends the block and is handed back.
	 */
	public void parse(int anesting) throws GeneralErrorException, EndOfProgramException {
		nesting = anesting;
		pc.addBlock(this);
		try {
			Token t;
			while (true) {
				try {
					t = tm.getToken();
				} catch (EndOfProgramException e) {
					// the source ends: so does the block
					break;
				}
				if (t.getToknum() == TOK_DOT && parentBlock == null) {
					closeSentence();
					continue;
				}
				Verb v;
				try {
					v = getVerb(t);
				} catch (GeneralErrorException e) {
					// the statement is skipped up to the next one
					skipStatement();
					continue;
				}
				if (v == null) {
					if (parentBlock == null && !endsParagraph(t)) {
						// a word that neither starts a statement nor ends the paragraph: the
						// procedure division would take it for a new paragraph again and again
						new UnexpectedTokenException(t, error);
						skipToDot();
						continue;
					}
					tm.ungetToken();
					break;
				}
				verbs.addItem(v);
			}
			if (parentBlock == null)
				closeSentence();
		} finally {
			pc.popBlock();
		}
	}

	/**
	 * True for the words the procedure division reads after a paragraph: a paragraph or section
	 * name, END ..., DECLARATIVES and the start of another program or function.
	 */
	private static boolean endsParagraph(Token t) {
		if (t.isConst())
			return true;
		switch (t.getToknum()) {
		case TOK_NAMEID: case TOK_INT_LITERAL: case TOK_END: case TOK_DECLARATIVES:
		case TOK_FUNCTION: case TOK_ID: case TOK_IDENTIFICATION: case TOK_PROGRAM_ID:
		case TOK_END_OF_PROGRAM:
			return true;
		default:
			return false;
		}
	}

	/** Skips up to the next period, which is left to be read. */
	private void skipToDot() throws GeneralErrorException, EndOfProgramException {
		Token t;
		while ((t = tm.getToken()).getToknum() != TOK_DOT) {
		}
		tm.ungetToken();
	}

	/**
	 * Skips the tokens of a wrong statement up to the next statement or period; in a nested block
	 * also up to END-IF, END-PERFORM or END-EVALUATE, which the statement holding the block reads.
	 */
	private void skipStatement() throws GeneralErrorException, EndOfProgramException {
		Token t;
		while ((t = tm.getToken()).getToknum() != TOK_DOT && !isVerbToken(t.getToknum())
				&& !(parentBlock != null && (t.getToknum() == TOK_END_IF
						|| t.getToknum() == TOK_END_PERFORM || t.getToknum() == TOK_END_EVALUATE))) {
		}
		tm.ungetToken();
	}

	private void closeSentence() {
		if (nextSentence != null) {
			verbs.addItem(nextSentence.getEnd());
			nextSentence = null;
		}
		sentenceStart = verbs.getItemNum();
	}

	/** True for the words that start a statement this block can parse. */
	static boolean isVerbToken(int n) {
		switch (n) {
		case TOK_ACCEPT: case TOK_ADD: case TOK_ALLOCATE: case TOK_ALTER: case TOK_ASSERT:
		case TOK_CALL: case TOK_CANCEL: case TOK_CHAIN: case TOK_CLOSE: case TOK_COMPUTE:
		case TOK_CONTINUE: case TOK_DECLARE: case TOK_DESTROY: case TOK_DISPLAY: case TOK_DIVIDE: case TOK_ENTRY:
		case TOK_EVALUATE: case TOK_EXAMINE: case TOK_EXEC: case TOK_EXIT: case TOK_GO:
		case TOK_GOBACK: case TOK_IF: case TOK_INITIALIZE: case TOK_INQUIRE: case TOK_INSPECT:
		case TOK_INVOKE: case TOK_MODIFY: case TOK_MOVE: case TOK_MULTIPLY: case TOK_NEXT:
		case TOK_NOTE: case TOK_PERFORM: case TOK_RELEASE: case TOK_RETURN: case TOK_REWRITE:
		case TOK_ROLLBACK: case TOK_SEARCH: case TOK_SEND: case TOK_SET: case TOK_STOP:
		case TOK_STRING: case TOK_SUBTRACT: case TOK_TRANSFORM: case TOK_TRY: case TOK_UNLOCK:
		case TOK_UNSTRING: case TOK_USE: case TOK_WRITE: case TOK_XML: case TOK_OPEN: case TOK_READ:
		case TOK_START: case TOK_DELETE: case TOK_SORT: case TOK_MERGE:
		case TOK_INITIATE: case TOK_GENERATE: case TOK_TERMINATE:
			return true;
		}
		return false;
	}

	/** Builds the statement starting with t, or returns null when t starts none. */
	private Verb getVerb(Token t) throws GeneralErrorException, EndOfProgramException {
		switch (t.getToknum()) {
		case TOK_ACCEPT: return new Accept(t, this, pc, tm, error);
		case TOK_ADD: return new Add(t, this, pc, tm, error);
		case TOK_ALLOCATE: return new Allocate(t, this, pc, tm, error);
		case TOK_ALTER: return new Alter(t, this, pc, tm, error);
		case TOK_ASSERT: return new Assert(t, this, pc, tm, error);
		case TOK_CALL: return new Call(t, this, pc, tm, error);
		case TOK_CANCEL: return new Cancel(t, this, pc, tm, error);
		case TOK_CHAIN: return new Chain(t, this, pc, tm, error);
		case TOK_CLOSE: return new Close(t, this, pc, tm, error);
		case TOK_COMPUTE: return new Compute(t, this, pc, tm, error);
		case TOK_CONTINUE: return new Continue(t, this, pc, tm, error);
		case TOK_DECLARE: return new Declare(t, this, pc, tm, error);
		case TOK_DESTROY: return new Destroy(t, this, pc, tm, error);
		case TOK_DISPLAY: return new Display(t, this, pc, tm, error);
		case TOK_DIVIDE: return new Divide(t, this, pc, tm, error);
		case TOK_ENTRY: return new Entry(t, this, pc, tm, error);
		case TOK_EVALUATE: return new Evaluate(t, this, pc, tm, error);
		case TOK_EXAMINE: return new Examine(t, this, pc, tm, error);
		case TOK_EXEC: return new Exec(t, this, pc, tm, error);
		case TOK_EXIT: return new Exit(0, t, this, pc, tm, error);
		case TOK_GO: return new Goto(t, this, pc, tm, error);
		case TOK_GOBACK: return new Exit(Exit.GOBACK, t, this, pc, tm, error);
		case TOK_IF: return new If(t, this, pc, tm, error);
		case TOK_INITIALIZE: return new Initialize(t, this, pc, tm, error);
		case TOK_INQUIRE: return new Inquire(t, this, pc, tm, error);
		case TOK_INSPECT: return new Inspect(t, this, pc, tm, error);
		case TOK_INVOKE: return new Invoke(t, this, pc, tm, error);
		case TOK_MODIFY: return new Modify(t, this, pc, tm, error);
		case TOK_MOVE: return new Move(t, this, pc, tm, error);
		case TOK_MULTIPLY: return new Multiply(t, this, pc, tm, error);
		case TOK_NEXT:
			Token s = tm.getToken();
			if (s.getToknum() != TOK_SENTENCE)
				throw new ExpectedFoundException(s, error, "SENTENCE");
			return new NextSentence(t, this, pc, tm, error);
		case TOK_NOTE: return new Note(t, this, pc, tm, error);
		case TOK_PERFORM: return new Perform(t, this, pc, tm, error);
		case TOK_RELEASE: return new Release(t, this, pc, tm, error);
		case TOK_RETURN: return new Return(t, this, pc, tm, error);
		case TOK_REWRITE: return new Rewrite(t, this, pc, tm, error);
		case TOK_ROLLBACK: return new Rollback(t, this, pc, tm, error);
		case TOK_SEARCH: return new Search(t, this, pc, tm, error);
		case TOK_SEND: return new Send(t, this, pc, tm, error);
		case TOK_SET: return new Set(t, this, pc, tm, error);
		case TOK_STOP: return new Stop(t, this, pc, tm, error);
		case TOK_STRING: return new Strings(t, this, pc, tm, error);
		case TOK_SUBTRACT: return new Subtract(t, this, pc, tm, error);
		case TOK_TRANSFORM: return new Transform(t, this, pc, tm, error);
		case TOK_TRY: return new Try(t, this, pc, tm, error);
		case TOK_UNLOCK: return new Unlock(t, this, pc, tm, error);
		case TOK_UNSTRING: return new Unstring(t, this, pc, tm, error);
		case TOK_USE: return new Use(t, this, pc, tm, error);
		case TOK_WRITE: return new Write(t, this, pc, tm, error);
		case TOK_XML: return new Xml(t, this, pc, tm, error);
		case TOK_OPEN: return new Open(t, this, pc, tm, error);
		case TOK_READ: return new Read(t, this, pc, tm, error);
		case TOK_START: return new Start(t, this, pc, tm, error);
		case TOK_DELETE: return new Delete(t, this, pc, tm, error);
		case TOK_SORT: return new Sort(false, t, this, pc, tm, error);
		case TOK_MERGE: return new Sort(true, t, this, pc, tm, error);
		case TOK_INITIATE: return new Initiate(t, this, pc, tm, error);
		case TOK_GENERATE: return new Generate(t, this, pc, tm, error);
		case TOK_TERMINATE: return new Terminate(t, this, pc, tm, error);
		}
		return null;
	}

	public void check() throws GeneralErrorException {
		for (int i = 0; i < verbs.getItemNum(); i++) {
			Verb v = verbs.elementAt(i);
			try {
				v.check();
			} catch (GeneralErrorException e) {
				// already reported; the other statements are still checked
			}
		}
	}

	/** The statements of the block as a Java block, braces included. */
	public String getCode() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append(eol);
		appendVerbs(sb);
		sb.append(getParentIndent());
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Opens the method body of a paragraph and appends the code of its statements, leaving the
	 * body open. Returns true when control can run past them, that is the caller must still write
	 * the paragraph exit, which closes the body.
	 */
	public boolean getNotClosedCode(StringBuffer sb) {
		sb.append("{");
		sb.append(eol);
		// -dx: a jump to a statement of the paragraph goes on at its case (Debugger.jumpIndex)
		boolean dx = pc.getOption("-dx") != null;
		if (dx)
			sb.append(getIndent()).append("switch (Debugger.jumpIndex ()) { default:").append(eol);
		appendVerbs(sb);
		if (dx)
			sb.append(getIndent()).append("}").append(eol);
		// jumps are written as "if (true) ...", so the code after them stays reachable for javac
		return true;
	}

	private void appendVerbs(StringBuffer sb) {
		// -dx: the case of a statement of the paragraph is the index of its line in the debug
		// information; none inside a NEXT SENTENCE block, nor from a DECLARE on (its Java local)
		Pcc root = pc.getRoot();
		while (root instanceof CobolProgram && ((CobolProgram) root).getEnclosingProgram() != null)
			root = ((CobolProgram) root).getEnclosingProgram();
		boolean cases = paragraphBlock && pc.getOption("-dx") != null, sentence = false;
		int start = nesting;
		for (int i = 0; i < verbs.getItemNum(); i++) {
			Verb v = verbs.elementAt(i);
			int id = v.getDeferredMethodId();
			DeferredBlock db = id != 0 && id != generatingId && parent != null
					? parent.getDeferredBlock(id) : null;
			if (db == null) {
				int n = root.statementLines.size();
				String code = v.getCode();
				cases &= v.isGenDebugExtCode();
				if (v instanceof NextSentenceBlock || v instanceof NextSentenceBlock.End)
					sentence = v instanceof NextSentenceBlock;
				else if (cases && !sentence && root.statementLines.size() > n) {
					((StatementDesc) root.statementLines.get(n)).jumpTarget = true;
					sb.append(getIndent()).append("case ").append(n).append(":").append(eol);
				}
				sb.append(code);
				continue;
			}
			// the statement goes to the deferred method, called where the first one stood
			if (!db.hasVerbs()) {
				// a sentence cut by the methods: its label is around their calls
				NextSentenceBlock ns = parent.getActNextSentence();
				if (v instanceof NextSentenceBlock.End && ns != null) {
					sb.append(getIndent()).append("} // ").append(ns.getName()).append(eol);
					parent.setActNextSentence(ns = null);
				} else if (v instanceof NextSentenceBlock
						&& ((NextSentenceBlock) v).getLabelMethodId() == generatingId) {
					sb.append(((NextSentenceBlock) v).getLabelCode());
					parent.setActNextSentence(ns = (NextSentenceBlock) v);
				}
				sb.append(getIndent()).append("{ int $r = ").append(db.getMethodName()).append("();");
				// EXIT PERFORM [CYCLE] in it of the inline PERFORM around, when its loop is here
				Perform loop = null;
				for (Block b = this; b != null && loop == null; b = b.getParentBlock())
					if (b.getParentVerb() instanceof Perform && ((Perform) b.getParentVerb()).isInline())
						loop = (Perform) b.getParentVerb();
				if (loop != null && loop.writing)
					sb.append(" if ($r == ").append(ParagraphCodeAnalyzer.EXIT_PERFORM).append(") break ")
							.append(loop.getLabel()).append("; if ($r == ")
							.append(ParagraphCodeAnalyzer.EXIT_PERFORM_CYCLE).append(") continue ")
							.append(loop.getLabel()).append(";");
				// EXIT PARAGRAPH in it, when this is the paragraph's method
				if (generatingId == 0)
					sb.append(" if ($r == ").append(ParagraphCodeAnalyzer.EXIT_PARAGRAPH).append(") return 0;");
				// NEXT SENTENCE in it, when this method holds the sentence's label
				if (ns != null)
					sb.append(" if ($r == ").append(ParagraphCodeAnalyzer.END_NEXT_SENTENCE).append(") break ")
							.append(ns.getName()).append(";");
				sb.append(" if ($r != 0) return $r; }").append(eol);
				parent.deferredBlockList.add(db);
			}
			db.addVerb(v);
		}
		endDeclares(sb, start);
	}

	/** -d: each DECLARE since nesting start opened a try, which ends here */
	void endDeclares(StringBuffer sb, int start) {
		while (nesting > start) {
			nesting--;
			sb.append(Declare.getEndBlockCode(getIndent()));
		}
	}

	public String getIndent() {
		StringBuffer sb = new StringBuffer("      ");
		for (int i = 0; i < nesting; i++)
			sb.append("   ");
		return sb.toString();
	}

	private String getParentIndent() {
		StringBuffer sb = new StringBuffer("   ");
		for (int i = 0; i < nesting; i++)
			sb.append("   ");
		return sb.toString();
	}

	/** The name of the exception variable of a catch written in this block. */
	public String getExceptName() {
		return "ex$" + id + "$" + nesting;
	}

	/** Declares a local variable (DECLARE) visible from here to the end of the block. */
	public void putLocalVariable(VariableDeclaration vd) throws GeneralErrorException {
		if (!hasLocalVariables) {
			hasLocalVariables = true;
			pc.pushLocalVariables();
		}
		pc.putLocalVariable(vd);
	}

	/**
	 * The NEXT SENTENCE target of the sentence being read: a labelled block opened where the
	 * sentence starts and closed at its period.
	 */
	public NextSentenceBlock getNextSentenceBlock(Token token) {
		Block top = this;
		while (top.parentBlock != null)
			top = top.parentBlock;
		if (top.nextSentence == null) {
			top.nextSentence = new NextSentenceBlock(token, top, pc, tm, error);
			top.insertVerb(top.sentenceStart, top.nextSentence);
		}
		return top.nextSentence;
	}

	private void insertVerb(int idx, Verb v) {
		VerbList l = new VerbList();
		for (int i = 0; i < verbs.getItemNum(); i++) {
			if (i == idx)
				l.addItem(v);
			l.addItem(verbs.elementAt(i));
		}
		if (idx >= verbs.getItemNum())
			l.addItem(v);
		verbs = l;
	}

	public Paragraph getParent() {
		return parent;
	}

	public Block getParentBlock() {
		return parentBlock;
	}

	public Verb getParentVerb() {
		return parentVerb;
	}

	public VerbList getVerbs() {
		return verbs;
	}

	public boolean isEmpty() {
		return verbs.getItemNum() == 0;
	}

	public int getType() {
		return type;
	}

	public boolean isExceptionBlock() {
		return false;
	}

	public boolean isParagraphBlock() {
		return paragraphBlock;
	}

	public void setParagraphBlock(boolean b) {
		paragraphBlock = b;
	}

	public VariableNameList getRaising() {
		return raising;
	}

	public void setRaising(VariableNameList r) {
		raising = r;
	}

	public BlockException getCatchBlock() {
		return catchBlock;
	}

	public void setCatchBlock(BlockException b) {
		catchBlock = b;
	}

	public static void resetCounters() {
		blockCount = 0;
	}
}
