package com.veltera.compiler;

import java.util.Vector;

/**
 * A report group of the REPORT SECTION (level 01): [name] TYPE IS RH|PH|CH|DE|CF|PF|RF
 * [LINE ...] [NEXT GROUP ...] followed by its report items.
 */
public class ReportGroup implements CobolToken, ErrorsNumbers {
	static final int REPORT_HEADING = 1;
	static final int PAGE_HEADING = 2;
	static final int CONTROL_HEADING = 3;
	static final int DETAIL = 4;
	static final int CONTROL_FOOTING = 5;
	static final int PAGE_FOOTING = 6;
	static final int REPORT_FOOTING = 7;

	private static int count;

	private ReportDescriptor rd;
	private Token name;
	private Pcc pc;
	private TokenManager tm;
	private Errors error;
	int type;
	private VariableName control;
	private int line;
	/** the LINE of the group's first item, when the group has none */
	private int firstItemLine;
	private int column = 1;
	/** the widest line of the group */
	private int width;
	private int nextGroup;
	private Vector items = new Vector();
	private String uniqueName;
	/** The USE BEFORE REPORTING of the group. */
	Use use;

	/** Reads the group entry; levelTok is its level number 01, already read. */
	public ReportGroup(ReportDescriptor rd, Token levelTok, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		this.rd = rd;
		this.pc = pc;
		this.tm = tm;
		this.error = error;
		uniqueName = "rg$" + count++;
		Token t = tm.getToken();
		if (t.getToknum() == TOK_NAMEID) {
			name = t;
			uniqueName = "rg$" + t.getCode().replace('-', '_');
			t = tm.getToken();
		}
		while (t.getToknum() != TOK_DOT) {
			switch (t.getToknum()) {
			case TOK_TYPE:
				readType();
				break;
			case TOK_LINE:
				t = tm.getToken();
				if (t.getToknum() == TOK_NUMBER)
					t = tm.getToken();
				if (t.getToknum() == TOK_IS)
					t = tm.getToken();
				boolean plus = false;
				if (t.getToknum() == TOK_PLUS) {
					plus = true;
					t = tm.getToken();
				}
				if (!Token.isIntLit(t))
					throw new GeneralErrorException(22, 4, t, t.getWord(), error);
				line = t.longValue() | (plus ? 0x10000000 : 0);
				break;
			case TOK_NEXT:
				t = tm.getToken();
				if (t.getToknum() == TOK_GROUP)
					t = tm.getToken();
				if (t.getToknum() == TOK_IS)
					t = tm.getToken();
				boolean nextPlus = false;
				if (t.getToknum() == TOK_PLUS) {
					nextPlus = true;
					t = tm.getToken();
				}
				if (t.getToknum() == TOK_NEXT) {
					tm.getToken();
					nextGroup = 0x20000000;
				} else if (Token.isIntLit(t)) {
					nextGroup = t.longValue() | (nextPlus ? 0x10000000 : 0);
				} else {
					throw new GeneralErrorException(22, 4, t, t.getWord(), error);
				}
				break;
			default:
				throw new UnexpectedTokenException(t, error);
			}
			t = tm.getToken();
		}
		if (type == 0)
			throw new ExpectedFoundException(t, error, "TYPE");
		while ((t = tm.getToken()).getToknum() == TOK_INT_LITERAL && t.longValue() > 1) {
			tm.ungetToken();
			items.add(new ReportVariable(rd, this, pc, tm, error));
		}
		tm.ungetToken();
		rd.setLen(width);
	}

	private void readType() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() == TOK_IS)
			t = tm.getToken();
		String w = t.getWord().toUpperCase();
		if (w.equals("RH") || w.equals("REPORT")) {
			type = REPORT_HEADING;
		} else if (w.equals("PH") || w.equals("PAGE")) {
			type = PAGE_HEADING;
		} else if (w.equals("DE") || w.equals("DETAIL")) {
			type = DETAIL;
		} else if (w.equals("CH") || w.equals("CONTROL")) {
			type = CONTROL_HEADING;
		} else if (w.equals("CF")) {
			type = CONTROL_FOOTING;
		} else if (w.equals("PF")) {
			type = PAGE_FOOTING;
		} else if (w.equals("RF")) {
			type = REPORT_FOOTING;
		} else {
			throw new UnexpectedTokenException(t, error);
		}
		if (w.equals("REPORT") || w.equals("PAGE") || w.equals("CONTROL")) {
			t = tm.getToken();
			String w2 = t.getWord().toUpperCase();
			if (w2.equals("FOOTING"))
				type = type == REPORT_HEADING ? REPORT_FOOTING : type == PAGE_HEADING ? PAGE_FOOTING
						: CONTROL_FOOTING;
			else if (!w2.equals("HEADING"))
				tm.ungetToken();
		}
		if (type == CONTROL_HEADING || type == CONTROL_FOOTING) {
			t = tm.getToken();
			if (t.getToknum() == TOK_FINAL)
				return;
			tm.ungetToken();
			control = VariableName.get(tm, error);
		}
	}

	public void check() throws GeneralErrorException {
		if (control != null)
			control.check(pc);
		for (int i = 0; i < items.size(); i++)
			((ReportVariable) items.elementAt(i)).check();
	}

	/**
	 * An item starts a line of the group: its columns start again from 1. True when an absolute
	 * line does not come after the group's line.
	 */
	public boolean setLine(long l) {
		column = 1;
		// the item keeps its LINE: the group's stays its own, or the group would advance twice
		int first = line != 0 ? line : firstItemLine;
		if (first == 0) {
			firstItemLine = (int) l;
			return false;
		}
		return (l & 0x30000000) == 0 && (first & 0x30000000) == 0 && l <= first;
	}

	public int getColumn() {
		return column;
	}

	/** Sets the next free column; true when it goes back before the current one. */
	public boolean setColumn(long c) {
		boolean back = c < column;
		column = (int) c;
		width = Math.max(width, column - 1);
		return back;
	}

	public Token getName() {
		return name;
	}

	public String getUnivoqueName() {
		return uniqueName;
	}

	public ReportDescriptor getReport() {
		return rd;
	}

	/** The field of the group; its creation and its items go to init. */
	public String getCode(StringBuffer init) {
		StringBuffer sb = new StringBuffer();
		sb.append("   ReportGroup ").append(uniqueName).append(";").append(eol);
		init.append(uniqueName).append(" = ").append(rd.getName()).append(".addGroup(").append(type)
				.append(", 0x").append(Integer.toHexString(line)).append(", 0x")
				.append(Integer.toHexString(nextGroup));
		if (control != null)
			init.append(", ").append(control.getCode());
		init.append(");").append(eol);
		if (use != null) {
			// USE BEFORE REPORTING: the section runs before the group prints
			init.append(uniqueName).append(".setUse(new Runnable() { public void run() { try { declaratives (")
					.append(use.parag.getIdNumber()).append(", ")
					.append(use.parag.getLastParagraphInSameSection().getIdNumber())
					.append("); } catch (GotoException $g) { } } });").append(eol);
		}
		for (int i = 0; i < items.size(); i++) {
			sb.append(((ReportVariable) items.elementAt(i)).getCode(init));
		}
		return sb.toString();
	}

	public static void resetCounters() {
		count = 0;
	}
}
