package com.veltera.compiler;

/**
 * A procedure name in the procedure division: paragraph-name [OF|IN section-name], or a section
 * name. It is resolved (check) once every paragraph has been read.
 */
public class LabelName implements CobolToken, ErrorsNumbers {
	private Token name;
	private Token section;
	private Pcc pc;
	private Errors error;
	private Paragraph foundIn;
	private Paragraph paragraph;
	private boolean declaratives;

	private LabelName(Token name, Token section, Pcc pc, Errors error) {
		this.name = name;
		this.section = section;
		this.pc = pc;
		this.error = error;
		this.declaratives = pc.inDeclaratives;
	}

	/** Reads a procedure name; null (nothing read) when the next token is no name. */
	public static LabelName get(Block parent, TokenManager tm, Errors error, Pcc pc)
			throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() != TOK_NAMEID && t.getToknum() != TOK_INT_LITERAL) {
			tm.ungetToken();
			return null;
		}
		Token sec = null;
		Token next = tm.getToken();
		if (next.getToknum() == TOK_OF || next.getToknum() == TOK_IN) {
			sec = tm.getToken();
			if (sec.getToknum() != TOK_NAMEID && sec.getToknum() != TOK_INT_LITERAL)
				throw new ExpectedFoundException(sec, error, "section-name");
		} else {
			tm.ungetToken();
		}
		LabelName l = new LabelName(t, sec, pc, error);
		if (parent != null)
			l.foundIn = parent.getParent();
		return l;
	}

	/** Finds the paragraph or section named; error 50 when there is none. */
	public void check() throws GeneralErrorException {
		if (paragraph != null)
			return;
		String n = name.getWord().toUpperCase();
		Paragraph p = null;
		boolean[] order = declaratives ? new boolean[] { true, false }
				: new boolean[] { false, true };
		for (int i = 0; i < order.length && p == null; i++) {
			if (section != null)
				p = pc.getParagraph(n, section.getWord().toUpperCase(), order[i]);
			else
				p = pc.getParagraph(n, foundIn, order[i]);
			if (p != null)
				declaratives = order[i];
		}
		if (p instanceof DuplicateParagraph)
			throw new GeneralErrorException(67, ERROR, name, name.getWord(), error);
		if (p == null)
			throw new GeneralErrorException(50, ERROR, name, name.getWord(), error);
		paragraph = p;
	}

	/** Drops the label from the listing cross reference: it is kept by the screen item. */
	public void removeTokens() {
		foundIn = null;
	}

	public void setFoundIn(Paragraph p) {
		foundIn = p;
	}

	public Paragraph getParagraph() {
		return paragraph;
	}

	public int getParIdNumber() {
		return paragraph != null ? paragraph.getIdNumber() : 0;
	}

	public boolean isDeclaratives() {
		return declaratives;
	}

	/** The method holding the procedure, when it belongs to a method of a class. */
	public CobolMethod getMethod() {
		return pc instanceof CobolMethod ? (CobolMethod) pc : null;
	}

	public Token getName() {
		return name;
	}

	public String toString() {
		return name.getWord();
	}

	public Token getNameToken() {
		return name;
	}
}
