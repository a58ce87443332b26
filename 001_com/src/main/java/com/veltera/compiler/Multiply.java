package com.veltera.compiler;

/**
 * MULTIPLY operand BY receivers, or MULTIPLY operand BY operand GIVING receivers.
 */
public class Multiply extends Arithmetic {
	private String operand;
	private String by;
	private VariableNameList receivers;

	public Multiply(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		operand = readOperand();
		if (operand == null)
			throw new UnexpectedTokenException(tm.getToken(), error);
		Token t = tm.getToken();
		if (t.getToknum() != TOK_BY)
			throw new ExpectedFoundException(t, error, "BY");
		t = tm.getToken();
		tm.ungetToken();
		if (t.getToknum() == TOK_NAMEID) {
			VariableNameList r = readReceivers();
			t = tm.getToken();
			if (t.getToknum() == TOK_GIVING) {
				by = Compute.getCobolNumCode(r.getFirst());
				receivers = readReceivers();
			} else {
				tm.ungetToken();
				receivers = r;
			}
		} else {
			by = readOperand();
			t = tm.getToken();
			if (t.getToknum() != TOK_GIVING)
				throw new ExpectedFoundException(t, error, "GIVING");
			receivers = readReceivers();
		}
		readEnd(TOK_END_MULTIPLY);
	}

	public String getCode() {
		String[] values = new String[receivers.getItemNum()];
		for (int i = 0; i < values.length; i++) {
			String factor = by != null ? by : Compute.getCobolNumCode(receivers.elementAt(i));
			values[i] = factor + ".multiply(" + operand + ")";
		}
		return getStoreCode(receivers, values);
	}
}
