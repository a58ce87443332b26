package com.veltera.compiler;

/**
 * The options of the LIKE condition: [CASE-SENSITIVE | CASE-INSENSITIVE] [TRIMMED [LEFT|RIGHT]]
 * before the pattern. The pattern must be a literal or an alphanumeric item.
 */
public class LikeFlags implements CobolToken, ErrorsNumbers {
	private boolean caseInsensitive;
	private int trimmed;
	private Errors error;

	public LikeFlags(TokenManager tm, Errors error, Pcc pc)
			throws GeneralErrorException, EndOfProgramException {
		this.error = error;
		while (true) {
			Token t = tm.getToken();
			String w = t.getWord().toUpperCase();
			if (w.equals("CASE-INSENSITIVE")) {
				caseInsensitive = true;
			} else if (w.equals("CASE-SENSITIVE")) {
				caseInsensitive = false;
			} else if (w.equals("TRIMMED")) {
				trimmed = 3;
				t = tm.getToken();
				w = t.getWord().toUpperCase();
				if (w.equals("LEFT"))
					trimmed = 1;
				else if (w.equals("RIGHT"))
					trimmed = 2;
				else
					tm.ungetToken();
			} else {
				tm.ungetToken();
				return;
			}
		}
	}

	/** The pattern must be a literal or an identifier. */
	public void check(Token pattern) throws GeneralErrorException {
		if (pattern == null)
			return;
		if (pattern.getToknum() != TOK_LITERAL && pattern.getToknum() != TOK_NAMEID)
			throw new IllegalConditionException(pattern, error);
	}

	/** The flags argument of the run-time LIKE test. */
	public String getCode() {
		return (caseInsensitive ? "true" : "false") + ", " + trimmed;
	}
}
