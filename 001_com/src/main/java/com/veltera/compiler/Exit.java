package com.veltera.compiler;

/**
 * EXIT [PROGRAM|PARAGRAPH|SECTION|PERFORM [CYCLE]], and GOBACK. GOBACK and EXIT PROGRAM leave
 * the called program through a GobackException; EXIT PARAGRAPH returns from the paragraph
 * method; EXIT PERFORM leaves (or, with CYCLE, continues) the enclosing inline PERFORM.
 */
public class Exit extends Verb implements CobolToken, ErrorsNumbers {
	static final int PLAIN = 0;
	static final int PROGRAM = 1;
	static final int PARAGRAPH = 2;
	static final int SECTION = 3;
	static final int PERFORM = 4;
	static final int PERFORM_CYCLE = 5;
	static final int GOBACK = 6;

	private int type;
	private VariableName returning;
	private Token returningLit;
	private Perform loop;

	public Exit(int type, Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		this.type = type;
		if (type == PLAIN) {
			Token t = tm.getToken();
			switch (t.getToknum()) {
			case TOK_PROGRAM:
				this.type = PROGRAM;
				readReturning();
				break;
			case TOK_PARAGRAPH:
				this.type = PARAGRAPH;
				break;
			case TOK_SECTION:
				this.type = SECTION;
				break;
			case TOK_PERFORM:
				this.type = PERFORM;
				t = tm.getToken();
				if (t.getToknum() == TOK_CYCLE)
					this.type = PERFORM_CYCLE;
				else
					tm.ungetToken();
				loop = findLoop();
				if (loop == null)
					throw new UnexpectedTokenException(t, error);
				break;
			default:
				tm.ungetToken();
			}
		} else if (type == GOBACK) {
			readReturning();
		}
	}

	private void readReturning() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() != TOK_RETURNING && t.getToknum() != TOK_GIVING) {
			tm.ungetToken();
			return;
		}
		t = tm.getToken();
		if (t.getToknum() == TOK_INT_LITERAL) {
			returningLit = t;
		} else {
			tm.ungetToken();
			returning = VariableName.getAny(tm, error, parent, pc);
		}
	}

	/** The innermost inline PERFORM holding this statement. */
	private Perform findLoop() {
		for (Block b = parent; b != null; b = b.getParentBlock()) {
			Verb v = b.getParentVerb();
			if (v instanceof Perform && ((Perform) v).isInline())
				return (Perform) v;
		}
		return null;
	}

	public boolean isExitParagraph() {
		return type == PARAGRAPH;
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(parent.getIndent());
		getCodeDebug(sb);
		switch (type) {
		case PROGRAM:
		case GOBACK:
			if (returningLit != null)
				sb.append("if (true) throw new GobackException(").append(getCodeLiteral(returningLit))
						.append(");");
			else if (returning != null)
				sb.append("if (true) throw new GobackException(").append(returning.getCode())
						.append(");");
			else
				sb.append("if (true) throw GobackException.go;");
			break;
		case PARAGRAPH:
			// -sns=: out of a method the paragraph's statements were moved into, its call returns
			// from the paragraph (Block.appendVerbs)
			sb.append("if (true) return ").append(Block.generatingId != 0 ? ParagraphCodeAnalyzer.EXIT_PARAGRAPH : 0)
					.append(";");
			break;
		case SECTION:
			// the perform goes on after the last paragraph of the section
			Paragraph last = parent.getParent() == null ? null
					: parent.getParent().getLastParagraphInSameSection();
			if (last != null)
				sb.append("if (true) throw new ExitSectionException(").append(last.getIdNumber()).append(");");
			else
				sb.append("if (true) throw ExitSectionException.go;");
			break;
		case PERFORM:
		case PERFORM_CYCLE:
			// -sns=: out of a method the loop's statements were moved into, its call ends or goes
			// on with the loop (Block.appendVerbs)
			if (!loop.writing)
				sb.append("if (true) return ").append(type == PERFORM ? ParagraphCodeAnalyzer.EXIT_PERFORM
						: ParagraphCodeAnalyzer.EXIT_PERFORM_CYCLE).append(";");
			else
				sb.append("if (true) ").append(type == PERFORM ? "break " : "continue ")
						.append(loop.getLabel()).append(";");
			break;
		default:
			sb.append(";");
		}
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
