package com.veltera.compiler;

import java.util.Vector;

/**
 * INSPECT item TALLYING counter FOR {CHARACTERS | ALL|LEADING|TRAILING operand} ...
 * [REPLACING {CHARACTERS BY operand | ALL|LEADING|FIRST|TRAILING operand BY operand} ...]
 * or INSPECT item CONVERTING operand TO operand, each phrase with optional
 * BEFORE|AFTER INITIAL operand. A phrase alone becomes one call on the inspected item, several
 * TALLYING (or REPLACING) phrases one call that scans the item once for all of them.
 */
public class Inspect extends Verb implements CobolToken, ErrorsNumbers {
	static final int CHARACTERS = 0;
	static final int ALL = 1;
	static final int LEADING = 2;
	static final int FIRST = 3;
	static final int TRAILING = 4;

	private static class Phrase {
		int kind; // 0 tally, 1 replace, 2 convert
		VariableName counter;
		int mode;
		String pattern;
		String by;
		String before;
		String after;
	}

	private VariableName source;
	private Vector phrases = new Vector();

	public Inspect(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		source = VariableName.getAny(tm, error, parent, pc);
		if (source == null)
			throw new ExpectedFoundException(tm.getToken(), error, "identifier");
		Token t = tm.getToken();
		boolean any = false;
		while (true) {
			if (t.getToknum() == TOK_TALLYING) {
				readTallying();
			} else if (t.getToknum() == TOK_REPLACING) {
				readReplacing();
			} else if (t.getToknum() == TOK_CONVERTING) {
				Phrase p = new Phrase();
				p.kind = 2;
				p.pattern = readOperand();
				t = tm.getToken();
				if (t.getToknum() != TOK_TO)
					throw new ExpectedFoundException(t, error, "TO");
				p.by = readOperand();
				readDelimiters(p);
				phrases.add(p);
			} else {
				tm.ungetToken();
				break;
			}
			any = true;
			t = tm.getToken();
		}
		if (!any)
			throw new ExpectedFoundException(t, error, "TALLYING");
	}

	private void readTallying() throws GeneralErrorException, EndOfProgramException {
		VariableName counter;
		while ((counter = VariableName.get(tm, error, pc, new GetVarOpts(this, 1))) != null) {
			Token t = tm.getToken();
			if (t.getToknum() != TOK_FOR)
				throw new ExpectedFoundException(t, error, "FOR");
			int mode = -1;
			while (true) {
				t = tm.getToken();
				Phrase p = new Phrase();
				p.kind = 0;
				p.counter = counter;
				if (t.getToknum() == TOK_CHARACTERS) {
					p.mode = CHARACTERS;
				} else if (t.getToknum() == TOK_ALL || t.getToknum() == TOK_LEADING
						|| t.getToknum() == TOK_TRAILING) {
					mode = modeOf(t);
					continue;
				} else if (isAllLiteral(t)) {
					// ALL and its literal read as one token
					tm.ungetToken();
					p.mode = mode = ALL;
					p.pattern = readOperand();
				} else if (mode >= 0 && startsOperand(t) && !isCounter(t)) {
					tm.ungetToken();
					p.mode = mode;
					p.pattern = readOperand();
				} else {
					tm.ungetToken();
					break;
				}
				readDelimiters(p);
				phrases.add(p);
			}
		}
	}

	/** True when name t, just read, is the next counter of TALLYING: FOR follows it. */
	private boolean isCounter(Token t) throws GeneralErrorException, EndOfProgramException {
		if (t.getToknum() != TOK_NAMEID)
			return false;
		TokenManager.Marker m = tm.getMarker();
		try {
			t = tm.getToken();
			while (t.getToknum() == TOK_OF || t.getToknum() == TOK_IN) {
				tm.getToken();
				t = tm.getToken();
			}
			for (int depth = 0; t.getToknum() == '(' || depth > 0; t = tm.getToken())
				depth += t.getToknum() == '(' ? 1 : t.getToknum() == ')' ? -1 : 0;
			return t.getToknum() == TOK_FOR;
		} finally {
			tm.rewindToMarker(m);
		}
	}

	private void readReplacing() throws GeneralErrorException, EndOfProgramException {
		int mode = -1;
		while (true) {
			Token t = tm.getToken();
			Phrase p = new Phrase();
			p.kind = 1;
			if (t.getToknum() == TOK_CHARACTERS) {
				p.mode = CHARACTERS;
				t = tm.getToken();
				if (t.getToknum() != TOK_BY)
					throw new ExpectedFoundException(t, error, "BY");
				p.by = readOperand();
			} else if (t.getToknum() == TOK_ALL || t.getToknum() == TOK_LEADING
					|| t.getToknum() == TOK_FIRST || t.getToknum() == TOK_TRAILING) {
				mode = modeOf(t);
				continue;
			} else if (mode >= 0 && startsOperand(t) || isAllLiteral(t)) {
				if (isAllLiteral(t))
					mode = ALL;
				tm.ungetToken();
				p.mode = mode;
				p.pattern = readOperand();
				t = tm.getToken();
				if (t.getToknum() != TOK_BY)
					throw new ExpectedFoundException(t, error, "BY");
				p.by = readOperand();
			} else {
				tm.ungetToken();
				break;
			}
			readDelimiters(p);
			phrases.add(p);
		}
	}

	private static int modeOf(Token t) {
		switch (t.getToknum()) {
		case TOK_ALL:
			return ALL;
		case TOK_LEADING:
			return LEADING;
		case TOK_FIRST:
			return FIRST;
		default:
			return TRAILING;
		}
	}

	/** ALL and the literal or figurative constant after it, read as one token. */
	private static boolean isAllLiteral(Token t) {
		return t.isAll() && (t.getToknum() == TOK_LITERAL || t.getToknum() == TOK_INT_LITERAL || t.isFigurative());
	}

	private static boolean startsOperand(Token t) {
		return t.getToknum() == TOK_LITERAL || t.getToknum() == TOK_NAMEID
				|| t.getToknum() == TOK_INT_LITERAL || t.isFigurative();
	}

	private void readDelimiters(Phrase p) throws GeneralErrorException, EndOfProgramException {
		while (true) {
			Token t = tm.getToken();
			if (t.getToknum() != TOK_BEFORE && t.getToknum() != TOK_AFTER) {
				tm.ungetToken();
				return;
			}
			boolean before = t.getToknum() == TOK_BEFORE;
			t = tm.getToken();
			if (t.getToknum() != TOK_INITIAL)
				tm.ungetToken();
			String o = readOperand();
			if (before)
				p.before = o;
			else
				p.after = o;
		}
	}

	/** A literal, figurative constant or identifier, as code. */
	private String readOperand() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() == TOK_NAMEID) {
			tm.ungetToken();
			return VariableName.getAny(tm, error, parent, pc).getCode();
		}
		if (t.getToknum() == TOK_ALL)
			t = tm.getToken();
		if (t.getToknum() == TOK_LITERAL || t.getToknum() == TOK_INT_LITERAL || t.isFigurative())
			return getCodeLiteral(t);
		throw new UnexpectedTokenException(t, error);
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		String src = source.getCode();
		for (int i = 0; i < phrases.size(); i++) {
			Phrase p = (Phrase) phrases.elementAt(i);
			sb.append(parent.getIndent());
			if (i == 0)
				getCodeDebug(sb);
			// the TALLYING phrases, then the REPLACING ones, each in one scan of the item
			int j = i;
			while (j + 1 < phrases.size() && p.kind < 2 && ((Phrase) phrases.elementAt(j + 1)).kind == p.kind)
				j++;
			if (j > i) {
				StringBuffer[] a = { new StringBuffer(), new StringBuffer(), new StringBuffer(),
						new StringBuffer(), new StringBuffer(), new StringBuffer() };
				for (int k = i; k <= j; k++) {
					Phrase q = (Phrase) phrases.elementAt(k);
					String sep = k > i ? ", " : "";
					a[0].append(sep).append(q.counter == null ? null : q.counter.getCode());
					a[1].append(sep).append(q.pattern);
					a[2].append(sep).append(q.by);
					a[3].append(sep).append(q.mode);
					a[4].append(sep).append(q.before);
					a[5].append(sep).append(q.after);
				}
				sb.append(src).append(".inspect(")
						.append(p.kind == 0 ? "new NumericVar[] {" + a[0] + "}" : "null")
						.append(", new CobolVar[] {").append(a[1]).append("}, ")
						.append(p.kind == 1 ? "new CobolVar[] {" + a[2] + "}" : "null")
						.append(", new int[] {").append(a[3]).append("}, new CobolVar[] {").append(a[4])
						.append("}, new CobolVar[] {").append(a[5]).append("});").append(eol);
				i = j;
				continue;
			}
			switch (p.kind) {
			case 0:
				sb.append(src).append(".inspectTallying(").append(p.counter.getCode()).append(", ")
						.append(p.pattern).append(", ").append(p.mode);
				break;
			case 1:
				sb.append(src).append(".inspectReplacing(").append(p.pattern).append(", ")
						.append(p.by).append(", ").append(p.mode);
				break;
			default:
				sb.append(src).append(".inspectConverting(").append(p.pattern).append(", ")
						.append(p.by);
			}
			sb.append(", ").append(p.before).append(", ").append(p.after).append(");").append(eol);
		}
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
