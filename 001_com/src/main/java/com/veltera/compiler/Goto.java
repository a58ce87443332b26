package com.veltera.compiler;

/**
 * GO TO procedure, GO TO procedure ... DEPENDING ON identifier, and the target-less GO TO of a
 * paragraph changed by ALTER. A paragraph method returns the number of the paragraph to go to;
 * the perform loop of the program continues there.
 */
public class Goto extends Verb implements CobolToken, ErrorsNumbers {
	private static int alterCount;

	private java.util.Vector labels = new java.util.Vector();
	private int[] toNums;
	private VariableName depending;
	private String alterVarName;

	public Goto(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t = tm.getToken();
		if (t.getToknum() != TOK_TO)
			tm.ungetToken();
		LabelName l;
		while ((l = LabelName.get(parent, tm, error, pc)) != null)
			labels.add(l);
		t = tm.getToken();
		if (t.getToknum() == TOK_DEPENDING) {
			t = tm.getToken();
			if (t.getToknum() != TOK_ON)
				tm.ungetToken();
			depending = VariableName.get(tm, error, pc);
			if (depending == null || labels.isEmpty())
				throw new UnexpectedTokenException(t, error);
		} else {
			tm.ungetToken();
			if (labels.size() > 1)
				throw new ExpectedFoundException(t, error, "DEPENDING");
		}
	}

	public void check() throws GeneralErrorException {
		Paragraph par = parent.getParent();
		toNums = new int[labels.size()];
		for (int i = 0; i < labels.size(); i++) {
			LabelName l = (LabelName) labels.elementAt(i);
			l.setFoundIn(par);
			l.check();
			toNums[i] = l.getParIdNumber();
			par.setHasGoto(l.getParagraph());
		}
		if (labels.isEmpty()) {
			// target set by ALTER
			par.setHasGoto(true);
		}
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		String ind = parent.getIndent();
		sb.append(ind);
		getCodeDebug(sb);
		if (alterVarName != null) {
			sb.append("if (true) return ").append(alterVarName).append(";");
		} else if (depending != null) {
			sb.append("switch (").append(depending.getCode()).append(".toint()) {").append(eol);
			for (int i = 0; i < toNums.length; i++) {
				sb.append(ind).append("case ").append(i + 1).append(": return ").append(toNums[i])
						.append(";").append(eol);
			}
			sb.append(ind).append("}");
		} else if (toNums != null && toNums.length > 0) {
			sb.append("if (true) return ").append(toNums[0]).append(";");
		} else {
			sb.append(";");
		}
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}

	public VariableName getDepending() {
		return depending;
	}

	/** From now on the target is held in a field that ALTER assigns. */
	public void setVariableTarget() {
		if (alterVarName == null) {
			alterVarName = "alter$" + alterCount++;
			pc.addVariableTargetGoto(this);
		}
	}

	public String getAlterVarName() {
		return alterVarName;
	}

	public int[] getToNums() {
		return toNums;
	}

	public static void resetCounters() {
		alterCount = 0;
	}
}
