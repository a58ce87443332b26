package com.veltera.compiler;

import java.util.Vector;

/**
 * EVALUATE subject [ALSO subject] ... {WHEN object [ALSO object] ... statements} ...
 * [WHEN OTHER statements] END-EVALUATE, written as an if / else if chain. WHEN phrases with no
 * statements of their own share the statements of the next one.
 */
public class Evaluate extends Verb implements CobolToken, ErrorsNumbers {
	private Vector subjects = new Vector();
	/** one entry per WHEN phrase: EvaluateSuObject[] */
	private Vector whens = new Vector();
	/** the statements of each WHEN phrase (null when shared with the next one) */
	private Vector blocks = new Vector();
	private VerbList objectSet = new VerbList();
	private Block other;

	public Evaluate(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t;
		do {
			subjects.add(new EvaluateSuObject(keyWord, parent, pc, tm, error, true, null));
			t = tm.getToken();
		} while (t.getToknum() == TOK_ALSO);
		while (t.getToknum() == TOK_WHEN) {
			t = tm.getToken();
			if (t.getToknum() == TOK_OTHER) {
				other = new Block(parent, parent.parent, this, pc, tm, error, parent.nesting + 1);
				t = tm.getToken();
				break;
			}
			tm.ungetToken();
			EvaluateSuObject[] objs = new EvaluateSuObject[subjects.size()];
			for (int i = 0; i < objs.length; i++) {
				if (i > 0) {
					t = tm.getToken();
					if (t.getToknum() != TOK_ALSO)
						throw new ExpectedFoundException(t, error, "ALSO");
				}
				EvaluateSuObject s = (EvaluateSuObject) subjects.elementAt(i);
				objs[i] = new EvaluateSuObject(keyWord, parent, pc, tm, error, false,
						s.getType() == 4 ? s.getExpr() : null);
				objectSet.addItem(objs[i]);
			}
			whens.add(objs);
			t = tm.getToken();
			Block b = null;
			if (t.getToknum() != TOK_WHEN) {
				tm.ungetToken();
				b = new Block(parent, parent.parent, this, pc, tm, error, parent.nesting + 1);
				for (int i = 0; i < objs.length; i++)
					objs[i].setBlock(b);
				t = tm.getToken();
			}
			blocks.add(b);
		}
		if (t.getToknum() == TOK_END_EVALUATE) {
			endStmt = true;
		} else {
			error.print(154, CORRECTED, t, "END-EVALUATE");
			tm.ungetToken();
		}
	}

	public void check() throws GeneralErrorException {
		for (int i = 0; i < subjects.size(); i++)
			((EvaluateSuObject) subjects.elementAt(i)).check();
		for (int i = 0; i < objectSet.getItemNum(); i++)
			objectSet.elementAt(i).check();
		for (int i = 0; i < blocks.size(); i++)
			if (blocks.elementAt(i) != null)
				((Block) blocks.elementAt(i)).check();
		if (other != null)
			other.check();
	}

	public Block[] getNestedBlocks() {
		Vector v = new Vector();
		for (int i = 0; i < blocks.size(); i++)
			if (blocks.elementAt(i) != null)
				v.add(blocks.elementAt(i));
		if (other != null)
			v.add(other);
		return (Block[]) v.toArray(new Block[v.size()]);
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(parent.getIndent());
		getCodeDebug(sb);
		StringBuffer cond = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < whens.size(); i++) {
			EvaluateSuObject[] objs = (EvaluateSuObject[]) whens.elementAt(i);
			if (cond.length() > 0)
				cond.append(" || ");
			cond.append(getMatch(objs));
			Block b = (Block) blocks.elementAt(i);
			if (b == null)
				continue;
			if (!first)
				sb.append(" else ");
			sb.append("if (").append(cond).append(") ").append(b.getCode());
			cond.setLength(0);
			first = false;
		}
		if (other != null) {
			if (!first)
				sb.append(" else ");
			sb.append(other.getCode());
		}
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}

	/** The condition of one WHEN phrase: every object matches its subject. */
	private String getMatch(EvaluateSuObject[] objs) {
		StringBuffer sb = new StringBuffer("(");
		for (int i = 0; i < objs.length; i++) {
			if (i > 0)
				sb.append(" && ");
			sb.append(getMatch((EvaluateSuObject) subjects.elementAt(i), objs[i]));
		}
		sb.append(")");
		return sb.toString();
	}

	/** True for an expression with operators (neither one item nor one literal). */
	private static boolean isComputed(Expression e) {
		return e.getAsVar() == null && e.getAsToken() == null;
	}

	private String getMatch(EvaluateSuObject s, EvaluateSuObject o) {
		String m;
		switch (o.getType()) {
		case 3:
		case 7:
			return "true";
		case 6:
			m = o.getCode();
			break;
		case 1:
		case 2:
			m = s.getType() == 4 ? "false" : o.getType() == 1 ? s.getCode() : "!" + s.getCode();
			if (s.getType() == 1)
				m = o.getType() == 1 ? "true" : "false";
			else if (s.getType() == 2)
				m = o.getType() == 2 ? "true" : "false";
			break;
		case 5:
			if (s.getType() == 1)
				m = o.getCode();
			else if (s.getType() == 2)
				m = "!" + o.getCode();
			else
				m = "(" + s.getCode() + " == " + o.getCode() + ")";
			break;
		case 4: {
			// an arithmetic expression on either side: both sides are compared as CobolNum
			Expression se = s.getExpr(), oe = o.getExpr(), te = o.thru ? o.getExprThru() : null;
			boolean num = se != null && oe != null && se.isNumeric() && oe.isNumeric()
					&& (isComputed(se) || isComputed(oe) || te != null && isComputed(te));
			String sc = num ? se.getNumCode() : s.getCode();
			String oc = num ? oe.getNumCode() : o.getCode();
			// alphanumeric sides compare in the PROGRAM COLLATING SEQUENCE, as an IF does
			Alphabet al = se == null || oe == null || se.isNumeric() || oe.isNumeric() ? null
					: pc.getProgramCollatingSeq();
			String a = al != null ? "," + al.getDeclUnivoqueName() : "";
			if (o.thru) {
				String tc = num ? te.getNumCode() : o.getCodeThru();
				m = "(" + sc + ".compareTo(" + oc + a + ") >= 0 && " + sc + ".compareTo(" + tc + a + ") <= 0)";
			} else {
				m = "(" + sc + ".compareTo(" + oc + a + ") == 0)";
			}
			break;
		}
		default:
			return "false";
		}
		return o.isNot() ? "!" + m : m;
	}
}
