package com.veltera.compiler;

import java.util.Vector;

/**
 * SUBTRACT operands FROM receivers [GIVING receivers] [ON SIZE ERROR ...] [END-SUBTRACT].
 */
public class Subtract extends Arithmetic {
	private Vector operands;
	private String from;
	private VariableNameList receivers;

	public Subtract(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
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

	public String getCode() {
		String sum = sum(operands);
		String[] values = new String[receivers.getItemNum()];
		for (int i = 0; i < values.length; i++) {
			String base = from != null ? from : Compute.getCobolNumCode(receivers.elementAt(i));
			values[i] = base + ".subtract(" + sum + ")";
		}
		return getStoreCode(receivers, values);
	}
}
