package com.veltera.compiler;

import java.util.Vector;

/**
 * SORT file [ON] ASCENDING|DESCENDING [KEY] key... ... [WITH DUPLICATES [IN ORDER]]
 * [COLLATING SEQUENCE IS alphabet] USING file... | INPUT PROCEDURE IS proc [THRU proc]
 * GIVING file... | OUTPUT PROCEDURE IS proc [THRU proc]; MERGE the same with USING only.
 * The sort file (a CobolSort) reads the USING files or takes what the input procedure RELEASEs,
 * then writes the GIVING files or hands the records to the output procedure's RETURN.
 */
public class Sort extends Verb implements CobolToken, ErrorsNumbers {
	private final boolean merge;
	private Select sel;
	private final Vector keys = new Vector(); // of VariableName
	private final Vector descending = new Vector(); // of Boolean
	private Token collating;
	private Alphabet alphabet;
	private final Vector using = new Vector(); // of Select
	private final Vector giving = new Vector(); // of Select
	private LabelName inStart, inEnd, outStart, outEnd;
	private final int[] inNums = new int[2], outNums = new int[2];
	private String inName, outName;

	public Sort(boolean merge, Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		this.merge = merge;
		Token t = tm.getToken();
		if (t.getToknum() != TOK_NAMEID || (sel = pc.getSelect(t.getWord())) == null)
			throw new GeneralErrorException(53, 4, t, t.getWord(), error);
		t = tm.getToken();
		for (;;) {
			if (t.getToknum() == TOK_ON)
				t = tm.getToken();
			if (t.getToknum() != TOK_ASCENDING && t.getToknum() != TOK_DESCENDING)
				break;
			Boolean desc = Boolean.valueOf(t.getToknum() == TOK_DESCENDING);
			t = tm.getToken();
			if (t.getToknum() == TOK_KEY)
				t = tm.getToken();
			if (t.getToknum() == TOK_IS)
				t = tm.getToken();
			while (t.getToknum() == TOK_NAMEID) {
				tm.ungetToken();
				keys.add(VariableName.get(tm, error, pc));
				descending.add(desc);
				t = tm.getToken();
			}
		}
		if (keys.isEmpty())
			throw new ExpectedFoundException(t, error, "KEY");
		if (t.getToknum() == TOK_WITH)
			t = tm.getToken();
		if (t.getToknum() == TOK_DUPLICATES) {
			// records of equal keys keep the order they came in anyway
			t = tm.getToken();
			if (t.getToknum() == TOK_IN)
				t = tm.getToken();
			if ("ORDER".equalsIgnoreCase(t.getWord()))
				t = tm.getToken();
		}
		if (t.getToknum() == TOK_COLLATING) {
			t = tm.getToken();
			if (t.getToknum() != TOK_SEQUENCE)
				throw new ExpectedFoundException(t, error, "SEQUENCE");
			t = tm.getToken();
			if (t.getToknum() == TOK_IS)
				t = tm.getToken();
			collating = t;
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_USING) {
			t = readFiles(using);
		} else if (!merge && t.getToknum() == TOK_INPUT) {
			LabelName[] p = readProcedure();
			inStart = p[0];
			inEnd = p[1];
			t = tm.getToken();
		} else {
			throw new ExpectedFoundException(t, error, "USING");
		}
		if (t.getToknum() == TOK_GIVING) {
			t = readFiles(giving);
		} else if (t.getToknum() == TOK_OUTPUT) {
			LabelName[] p = readProcedure();
			outStart = p[0];
			outEnd = p[1];
			t = tm.getToken();
		} else {
			throw new ExpectedFoundException(t, error, "GIVING");
		}
		tm.ungetToken();
	}

	/** Reads file names into v; returns the token after them. */
	private Token readFiles(Vector v) throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		Select s;
		while (t.getToknum() == TOK_NAMEID && (s = pc.getSelect(t.getWord())) != null) {
			v.add(s);
			t = tm.getToken();
		}
		if (v.isEmpty())
			throw new GeneralErrorException(53, 4, t, t.getWord(), error);
		return t;
	}

	/** Reads PROCEDURE [IS] name [THRU name] after INPUT or OUTPUT. */
	private LabelName[] readProcedure() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() != TOK_PROCEDURE)
			throw new ExpectedFoundException(t, error, "PROCEDURE");
		t = tm.getToken();
		if (t.getToknum() != TOK_IS)
			tm.ungetToken();
		LabelName[] p = new LabelName[2];
		p[0] = LabelName.get(parent, tm, error, pc);
		if (p[0] == null)
			throw new ExpectedFoundException(tm.getToken(), error, "procedure-name");
		t = tm.getToken();
		if (t.getToknum() == TOK_THRU || t.getToknum() == TOK_THROUGH) {
			p[1] = LabelName.get(parent, tm, error, pc);
			if (p[1] == null)
				throw new ExpectedFoundException(tm.getToken(), error, "procedure-name");
		} else {
			tm.ungetToken();
		}
		return p;
	}

	public void check() throws GeneralErrorException {
		if (!sel.isSort())
			throw new GeneralErrorException(ERR_104, ERROR, keyWord, sel.fileName.getWord(), error);
		if (collating != null) {
			EnvironmentDivision e = pc.getEnvironmentDivision();
			ConfigurationSection cs = e != null ? e.getConfigurationSection() : null;
			SpecialNames sn = cs != null ? cs.getSpecialNames() : null;
			if (sn != null)
				alphabet = sn.getAlphabet(collating);
			if (alphabet == null)
				throw new GeneralErrorException(25, 4, collating, "ALPHABET " + collating.getWord(), error);
		} else {
			alphabet = pc.getProgramCollatingSeq();
		}
		if (inStart != null) {
			inStart.setFoundIn(parent.getParent());
			if (inEnd != null)
				inEnd.setFoundIn(parent.getParent());
			inName = Perform.check(inStart, inEnd, inNums, pc.inDeclaratives, pc);
		}
		if (outStart != null) {
			outStart.setFoundIn(parent.getParent());
			if (outEnd != null)
				outEnd.setFoundIn(parent.getParent());
			outName = Perform.check(outStart, outEnd, outNums, pc.inDeclaratives, pc);
		}
	}

	/** "new CobolFile[] {...}, new ICobolVar[] {paths...}", or "null, null". */
	private static String files(Vector v) {
		if (v.isEmpty())
			return "null, null";
		StringBuffer f = new StringBuffer("new CobolFile[] {");
		StringBuffer p = new StringBuffer("new ICobolVar[] {");
		for (int i = 0; i < v.size(); i++) {
			Select s = (Select) v.elementAt(i);
			f.append(i > 0 ? ", " : "").append(s.getName());
			p.append(i > 0 ? ", " : "").append(s.getPathCode());
		}
		return f.append("}, ").append(p).append("}").toString();
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		String ind = parent.getIndent();
		sb.append(ind);
		getCodeDebug(sb);
		sb.append(sel.getName()).append(merge ? ".merge(" : ".sort(").append("new ICobolVar[] {");
		for (int i = 0; i < keys.size(); i++)
			sb.append(i > 0 ? ", " : "").append(((VariableName) keys.elementAt(i)).getCode());
		sb.append("}, new boolean[] {");
		for (int i = 0; i < descending.size(); i++)
			sb.append(i > 0 ? ", " : "").append(descending.elementAt(i));
		sb.append("}, ").append(alphabet != null ? alphabet.getDeclUnivoqueNameBytes() : "null");
		sb.append(", ").append(files(using)).append(", ").append(files(giving)).append(");");
		if (inStart != null) {
			sb.append(eol);
			Perform.getPerformCode(pc, inNums[0], inNums[1], ind, sb, inName, inStart, false);
			sb.append(eol).append(ind).append(sel.getName()).append(".endInput();");
		}
		if (outStart != null) {
			sb.append(eol);
			Perform.getPerformCode(pc, outNums[0], outNums[1], ind, sb, outName, outStart, false);
		}
		sb.append(eol).append(ind).append(sel.getName()).append(".endOutput();");
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
