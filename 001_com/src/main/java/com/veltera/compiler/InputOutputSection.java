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
			error.print(188, 3, t, "'.'");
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
			} else if (t.getToknum() == TOK_SAME || t.getToknum() == TOK_APPLY
					|| t.getToknum() == TOK_MULTIPLE || t.getToknum() == TOK_RERUN) {
				// I-O-CONTROL clauses have no effect at run time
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
