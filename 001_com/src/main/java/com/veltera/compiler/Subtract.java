package com.veltera.compiler;

import java.util.Vector;

/**
 * SUBTRACT operands FROM receivers [GIVING receivers] [ON SIZE ERROR ...] [END-SUBTRACT].
 */
public class Subtract extends Arithmetic {
	private Vector operands;
	private String from;
	private VariableNameList receivers;
	private VariableName corrFrom, corrTo;

	public Subtract(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token c = tm.getToken();
		if (c.getToknum() == TOK_CORR || c.getToknum() == TOK_CORRESPONDING) {
			readCorresponding();
			return;
		}
		tm.ungetToken();
		operands = readOperands();
		Token t = tm.getToken();
		if (t.getToknum() != TOK_FROM)
			throw new ExpectedFoundException(t, error, "FROM");
		t = tm.getToken();
		tm.ungetToken();
		// FROM a GIVING b: a may be a literal
		Vector fromList;
		int mark = 0;
		VariableNameList r = null;
		if (t.getToknum() == TOK_NAMEID) {
			r = readReceivers();
			t = tm.getToken();
			if (t.getToknum() == TOK_GIVING) {
				if (r.getItemNum() != 1)
					throw new UnexpectedTokenException(t, error);
				from = Compute.getCobolNumCode(r.getFirst());
				receivers = readReceivers();
			} else {
				tm.ungetToken();
				receivers = r;
			}
		} else {
			from = readOperand();
			t = tm.getToken();
			if (t.getToknum() != TOK_GIVING)
				throw new ExpectedFoundException(t, error, "GIVING");
			receivers = readReceivers();
		}
		readEnd(TOK_END_SUBTRACT);
	}

	/** SUBTRACT CORR[ESPONDING] group FROM group [ROUNDED] [size error] [END-SUBTRACT]. */
	private void readCorresponding() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		tm.ungetToken();
		corrFrom = VariableName.get(tm, error, pc);
		if (corrFrom == null || corrFrom.getVarDecl() == null || !corrFrom.getVarDecl().isGroup())
			throw new GeneralErrorException(11, 4, t, t.getWord(), error);
		t = tm.getToken();
		if (t.getToknum() != TOK_FROM)
			throw new ExpectedFoundException(t, error, "FROM");
		t = tm.getToken();
		tm.ungetToken();
		corrTo = VariableName.get(tm, error, pc);
		if (corrTo == null || corrTo.getVarDecl() == null || !corrTo.getVarDecl().isGroup())
			throw new GeneralErrorException(11, 4, t, t.getWord(), error);
		t = tm.getToken();
		if (t.getToknum() == TOK_ROUNDED)
			corrTo.rounded = true;
		else
			tm.ungetToken();
		corrFrom.getVarDecl().setUsedAll();
		corrTo.getVarDecl().setUsedAll();
		readEnd(TOK_END_SUBTRACT);
	}

	void getCodeCorrEach(StringBuffer out, String fromString, VariableDeclaration fromDecl,
			String toString, VariableDeclaration toDecl) {
		out.append(toString).append(".set(").append(toString).append(".num().subtract(")
				.append(fromString).append(".num()), ").append(corrTo.rounded).append(", ")
				.append(ose.hasBlocks()).append(ose.hasBlocks() ? ") | " : ");");
	}

	public String getCode() {
		if (corrTo != null) {
			StringBuffer out = new StringBuffer();
			out.append(parent.getIndent());
			getCodeDebug(out);
			StringBuffer pairs = new StringBuffer();
			getCodeCorresponding(pairs, corrFrom, corrTo, true);
			if (ose.hasBlocks()) {
				if (pairs.length() == 0)
					pairs.append("false");
				else
					pairs.setLength(pairs.length() - 3);
				out.append(ose.getCodeBefore()).append(pairs).append(ose.getCode());
			} else {
				out.append(pairs);
			}
			out.append(eol);
			getCodeDebugEnd(out);
			return out.toString();
		}
		String sum = sum(operands);
		String[] values = new String[receivers.getItemNum()];
		for (int i = 0; i < values.length; i++) {
			String base = from != null ? from : Compute.getCobolNumCode(receivers.elementAt(i));
			values[i] = base + ".subtract(" + sum + ")";
		}
		return getStoreCode(receivers, values);
	}
}
