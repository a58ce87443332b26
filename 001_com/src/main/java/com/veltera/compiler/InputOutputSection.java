package com.veltera.compiler;

/**
 * The INPUT-OUTPUT SECTION: the SELECT entries of FILE-CONTROL and the I-O-CONTROL paragraph.
 */
public class InputOutputSection implements CobolToken, ErrorsNumbers {
	private Token firstToken;
	private SelectList selects = new SelectList();

	/** Reads the section; t is its INPUT-OUTPUT word. */
	public InputOutputSection(Pcc pc, TokenManager tm, Errors error, Token t)
			throws GeneralErrorException, EndOfProgramException {
		firstToken = t;
		t = tm.getToken();
		if (t.getToknum() != TOK_SECTION)
			throw new ExpectedFoundException(t, error, "SECTION");
		if (tm.getToken().getToknum() != TOK_DOT) {
			error.print(188, CORRECTED, t, "'.'");
			tm.ungetToken();
		}
		while (true) {
			t = tm.getToken();
			if (t.getToknum() == TOK_FILE_CONTROL || t.getToknum() == TOK_I_O_CONTROL) {
				if (tm.getToken().getToknum() != TOK_DOT)
					tm.ungetToken();
			} else if (t.getToknum() == TOK_SELECT) {
				try {
					selects.addItem(new Select(pc, tm, error));
				} catch (GeneralErrorException e) {
					tm.skipToDot();
				}
			} else if (t.getToknum() == TOK_SAME) {
				// SAME RECORD AREA: the files after the first take its record area
				boolean record = (t = tm.getToken()).getToknum() == TOK_RECORD;
				if (record || t.getToknum() == TOK_SORT || t.getToknum() == TOK_SORT_MERGE)
					t = tm.getToken();
				if (t.getToknum() == TOK_AREA)
					t = tm.getToken();
				if (t.getToknum() == TOK_FOR)
					t = tm.getToken();
				Select first = null;
				for (; t.getToknum() == TOK_NAMEID; t = tm.getToken()) {
					Select s = selects.getFirst();
					while (s != null && !t.getWord().equals(s.fileName.getWord()))
						s = selects.getNext();
					if (s == null)
						error.print(53, ERROR, t, t.getWord());
					else if (record && first == null)
						first = s.getSameRecordArea() != null ? s.getSameRecordArea() : s;
					else if (record && s != first && s.getSameRecordArea() == null)
						s.setSameRecordArea(first);
				}
				if (t.getToknum() != TOK_DOT)
					tm.ungetToken();
			} else if (t.getToknum() == TOK_APPLY
					|| t.getToknum() == TOK_MULTIPLE || t.getToknum() == TOK_RERUN) {
				// these I-O-CONTROL clauses have no effect at run time
				tm.skipToDot();
			} else {
				tm.ungetToken();
				break;
			}
		}
	}

	public Token getFirstToken() {
		return firstToken;
	}

	public SelectList getSelects() {
		return selects;
	}
}
