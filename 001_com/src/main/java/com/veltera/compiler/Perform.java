package com.veltera.compiler;

import java.util.Vector;

/**
 * PERFORM, out of line (procedure [THRU procedure]) or inline (statements END-PERFORM), once,
 * n TIMES, [WITH TEST BEFORE|AFTER] UNTIL condition, or VARYING ... [AFTER ...]. An out of line
 * PERFORM calls the program's perform method with the numbers of the first and last paragraph;
 * the loops become Java loops.
 */
public class Perform extends Verb implements CobolToken, ErrorsNumbers {
	private static int loopCount;

	private LabelName start, end;
	private int[] parNums = new int[2];
	private String perfName;
	private Block body;
	/** TIMES count: a literal token or an identifier */
	private Token timesLit;
	private VariableName timesVar;
	private boolean timesLoop;
	private boolean testAfter;
	private Condition until;
	private boolean forever;
	/** VARYING/AFTER clauses, outermost first */
	private Vector varying = new Vector();
	private String label;
	/** set before the statements of an inline PERFORM are read (EXIT PERFORM looks for it) */
	private boolean inline;
	/** set while its statements are written in its Java method (-sns= writes some in others later) */
	boolean writing;

	private static class Varying {
		VariableName var;
		Expression from;
		Expression by;
		Condition until;
	}

	public Perform(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		label = "perf$" + loopCount++;
		Token t = tm.getToken();
		if (t.getToknum() == TOK_NAMEID || t.getToknum() == TOK_INT_LITERAL) {
			Token t1 = tm.getToken();
			tm.ungetToken();
			tm.ungetToken();
			if (t1.getToknum() != TOK_TIMES) {
				start = LabelName.get(parent, tm, error, pc);
				t = tm.getToken();
				if (t.getToknum() == TOK_THRU || t.getToknum() == TOK_THROUGH) {
					end = LabelName.get(parent, tm, error, pc);
					if (end == null)
						throw new ExpectedFoundException(tm.getToken(), error, "procedure-name");
				} else {
					tm.ungetToken();
				}
			}
		} else {
			tm.ungetToken();
		}
		readLoop();
		if (start == null) {
			inline = true;
			body = new Block(parent, parent.parent, this, pc, tm, error, parent.nesting + 1);
			t = tm.getToken();
			if (t.getToknum() != TOK_END_PERFORM)
				throw new ExpectedFoundException(t, error, "END-PERFORM");
			endStmt = true;
		}
	}

	/** Reads the TIMES, UNTIL or VARYING phrase, when present. */
	private void readLoop() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() == TOK_INT_LITERAL || t.getToknum() == TOK_NAMEID) {
			Token t1 = tm.getToken();
			if (t1.getToknum() == TOK_TIMES) {
				timesLoop = true;
				if (t.getToknum() == TOK_INT_LITERAL) {
					timesLit = t;
				} else {
					tm.ungetToken();
					tm.ungetToken();
					timesVar = VariableName.get(tm, error, pc);
					tm.getToken();
				}
				return;
			}
			tm.ungetToken();
			tm.ungetToken();
			return;
		}
		if (t.getToknum() == TOK_FOREVER) {
			forever = true;
			return;
		}
		if (t.getToknum() == TOK_WITH || t.getToknum() == TOK_TEST) {
			if (t.getToknum() == TOK_WITH)
				t = tm.getToken();
			if (t.getToknum() != TOK_TEST)
				throw new ExpectedFoundException(t, error, "TEST");
			t = tm.getToken();
			if (t.getToknum() == TOK_AFTER)
				testAfter = true;
			else if (t.getToknum() != TOK_BEFORE)
				throw new ExpectedFoundException(t, error, "BEFORE");
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_UNTIL) {
			t = tm.getToken();
			if (t.getToknum() == TOK_EXIT) {
				forever = true;
				return;
			}
			tm.ungetToken();
			until = new Condition(keyWord, parent, pc, tm, error);
			return;
		}
		if (t.getToknum() == TOK_VARYING) {
			do {
				Varying v = new Varying();
				v.var = VariableName.getAny(tm, error, parent, pc, new GetVarOpts(this, 2));
				if (v.var == null)
					throw new ExpectedFoundException(tm.getToken(), error, "identifier");
				t = tm.getToken();
				if (t.getToknum() != TOK_FROM)
					throw new ExpectedFoundException(t, error, "FROM");
				v.from = new Expression(new int[] { 0 }, keyWord, parent, pc, tm, error);
				t = tm.getToken();
				if (t.getToknum() == TOK_BY) {
					v.by = new Expression(new int[] { 0 }, keyWord, parent, pc, tm, error);
					t = tm.getToken();
				}
				if (t.getToknum() != TOK_UNTIL)
					throw new ExpectedFoundException(t, error, "UNTIL");
				v.until = new Condition(keyWord, parent, pc, tm, error);
				varying.add(v);
				t = tm.getToken();
			} while (t.getToknum() == TOK_AFTER);
			tm.ungetToken();
			return;
		}
		tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
		if (start != null) {
			start.setFoundIn(parent.getParent());
			if (end != null)
				end.setFoundIn(parent.getParent());
			perfName = check(start, end, parNums, pc.inDeclaratives, pc);
		}
		if (until != null)
			until.check();
		for (int i = 0; i < varying.size(); i++) {
			Varying v = (Varying) varying.elementAt(i);
			v.from.check();
			if (v.by != null)
				v.by.check();
			v.until.check();
		}
		if (body != null)
			body.check();
	}

	public Block[] getNestedBlocks() {
		return body != null ? new Block[] { body } : new Block[0];
	}

	/** The name of the enclosing loop, for EXIT PERFORM [CYCLE]. */
	String getLabel() {
		return label;
	}

	boolean isInline() {
		return inline;
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(parent.getIndent());
		getCodeDebug(sb);
		String inner;
		if (body != null) {
			writing = true;
			inner = body.getCode();
			writing = false;
		} else {
			StringBuffer c = new StringBuffer();
			getPerformCode(pc, parNums[0], parNums[1], "", c, perfName, start, false);
			inner = "{ " + c.toString() + " }";
		}
		if (timesLoop) {
			String n = timesLit != null ? Expression.toNum(timesLit) : timesVar.getCode() + ".tolong()";
			String i = "$t" + label.substring(5);
			sb.append(label).append(": for (long ").append(i).append(" = ").append(n).append("; ")
					.append(i).append(" > 0; ").append(i).append("--) ");
			sb.append(inner);
		} else if (forever) {
			// a loop javac takes as one that may end, so that statements may follow it
			String f = "$f" + label.substring(5);
			sb.append(label).append(": for (boolean ").append(f).append(" = true; ").append(f).append("; ) ")
					.append(inner);
		} else if (until != null) {
			if (testAfter) {
				sb.append(label).append(": do ").append(inner).append(" while (!(")
						.append(until.getCode()).append("));");
			} else {
				sb.append(label).append(": while (!(").append(until.getCode()).append(")) ")
						.append(inner);
			}
		} else if (!varying.isEmpty()) {
			getVaryingCode(sb, 0, inner);
		} else if (body != null) {
			sb.append(label).append(": do ").append(inner).append(" while (false);");
		} else {
			sb.append(inner);
		}
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}

	private void getVaryingCode(StringBuffer sb, int i, String inner) {
		Varying v = (Varying) varying.elementAt(i);
		String var = v.var.getCode();
		String by = v.by != null ? v.by.getNumCode() : "CobolNum.noo(1L, 0)";
		if (i == 0)
			sb.append(label).append(": ");
		if (testAfter) {
			sb.append("for (").append(v.from.getCode()).append(".moveTo(").append(var)
					.append("); ; ").append(var).append(".set(").append(var).append(".num().add(")
					.append(by).append("), false, false)) {");
		} else {
			sb.append("for (").append(v.from.getCode()).append(".moveTo(").append(var)
					.append("); !(").append(v.until.getCode()).append("); ").append(var)
					.append(".set(").append(var).append(".num().add(").append(by)
					.append("), false, false)");
			// the next AFTER item is set to its FROM value each time this one is augmented
			if (i + 1 < varying.size()) {
				Varying after = (Varying) varying.elementAt(i + 1);
				sb.append(", ").append(after.from.getCode()).append(".moveTo(").append(after.var.getCode())
						.append(")");
			}
			sb.append(") ");
		}
		if (i + 1 < varying.size()) {
			if (!testAfter)
				sb.append("{ ");
			getVaryingCode(sb, i + 1, inner);
			if (!testAfter)
				sb.append(" }");
		} else {
			sb.append(inner);
		}
		if (testAfter)
			sb.append(" if (").append(v.until.getCode()).append(") break; }");
	}

	/**
	 * Resolves the procedure names of an out of line PERFORM: nums receives the numbers of the
	 * first and of the last paragraph (the last of the section for a section). Returns the method
	 * that runs them: "declaratives" or "perform".
	 */
	static String check(LabelName p1, LabelName p2, int[] nums, boolean inDeclaratives, Pcc pc)
			throws GeneralErrorException {
		return check(p1, p2, nums, inDeclaratives, false, pc);
	}

	static String check(LabelName p1, LabelName p2, int[] nums, boolean inDeclaratives,
			boolean unused, Pcc pc) throws GeneralErrorException {
		if (p1 == null)
			return null;
		p1.check();
		Paragraph first = p1.getParagraph();
		nums[0] = first.getIdNumber();
		Paragraph last = first;
		if (p2 != null) {
			p2.check();
			last = p2.getParagraph();
		}
		if (last.isSection() && last.getLastParagraphInSameSection() != null)
			last = last.getLastParagraphInSameSection();
		nums[1] = last.getIdNumber();
		return p1.isDeclaratives() ? "declaratives" : "perform";
	}

	/**
	 * Appends the call running paragraphs begin to end. Returns true when the call may throw a
	 * GotoException (paragraphs of the declaratives).
	 */
	static boolean getPerformCode(Pcc pc, int begin, int end, String indent, StringBuffer sb,
			String perfName, LabelName start, boolean inLambda) {
		sb.append(indent);
		sb.append(perfName != null ? perfName : "perform");
		sb.append(" (").append(begin).append(", ").append(end).append(");");
		return "declaratives".equals(perfName);
	}

	/** True when every paragraph from begin to end has no statements. */
	static boolean isEmpty(Pcc pc, int begin, int end, boolean declaratives) {
		for (int i = begin; i <= end && i > 0; i++) {
			Paragraph p = pc.getParagraphById(i, declaratives);
			if (p == null || !p.isEmpty())
				return false;
		}
		return begin > 0;
	}

	public static void resetCounters() {
		loopCount = 0;
	}
}
