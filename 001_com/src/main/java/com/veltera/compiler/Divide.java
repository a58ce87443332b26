package com.veltera.compiler;

/**
 * DIVIDE a INTO receivers; DIVIDE a INTO b GIVING receivers; DIVIDE a BY b GIVING receivers;
 * each GIVING form may add REMAINDER r (the dividend less the quotient, truncated to the
 * receiver's decimals, times the divisor).
 */
public class Divide extends Arithmetic {
	private String divisor;
	private String dividend;
	private VariableNameList receivers;
	private VariableName remainder;

	public Divide(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		String first = readOperand();
		if (first == null)
			throw new UnexpectedTokenException(tm.getToken(), error);
		Token t = tm.getToken();
		boolean into;
		if (t.getToknum() == TOK_INTO)
			into = true;
		else if (t.getToknum() == TOK_BY)
			into = false;
		else
			throw new ExpectedFoundException(t, error, "INTO");
		t = tm.getToken();
		tm.ungetToken();
		String second;
		VariableNameList r = null;
		if (t.getToknum() == TOK_NAMEID) {
			r = readReceivers();
			second = Compute.getCobolNumCode(r.getFirst());
		} else {
			second = readOperand();
		}
		t = tm.getToken();
		if (t.getToknum() == TOK_GIVING) {
			receivers = readReceivers();
			t = tm.getToken();
			if (t.getToknum() == TOK_REMAINDER) {
				remainder = VariableName.get(tm, error, pc, new GetVarOpts(this, 1));
			} else {
				tm.ungetToken();
			}
		} else {
			tm.ungetToken();
			if (!into || r == null)
				throw new ExpectedFoundException(t, error, "GIVING");
			receivers = r;
			second = null;
		}
		if (into) {
			divisor = first;
			dividend = second;
		} else {
			dividend = first;
			divisor = second;
		}
		readEnd(TOK_END_DIVIDE);
	}

	public String getCode() {
		// veltera.check.divide applies where no SIZE ERROR is given; with one, a zero divisor is a
		// size error
		boolean check = !ose.hasBlocks();
		String[] values = new String[receivers.getItemNum()];
		for (int i = 0; i < values.length; i++) {
			String d = dividend != null ? dividend : Compute.getCobolNumCode(receivers.elementAt(i));
			values[i] = d + ".divide(" + check + ", " + divisor + ")";
		}
		if (remainder == null)
			return getStoreCode(receivers, values);
		// the remainder takes the quotient truncated to the receiver's decimals (as without
		// ROUNDED), and is stored only when the quotient is, inside the size error code
		VariableName q = receivers.getFirst();
		int dec = q.getVarDecl().getDecimals();
		String quot = values[0] + ".integerPart()";
		if (dec > 0) {
			String p = "CobolNum.noo(java.math.BigDecimal.TEN.pow(" + dec + "))";
			quot = dividend + ".multiply(" + p + ").divide(" + check + ", " + divisor
					+ ").integerPart().divide(" + check + ", " + p + ")";
		}
		StringBuffer out = new StringBuffer();
		out.append(parent.getIndent());
		getCodeDebug(out);
		out.append(ose.getCodeBefore()).append(q.getCode()).append(".set(").append(values[0])
				.append(", ").append(q.rounded).append(", ").append(!check).append(")")
				.append(check ? ";" + eol + parent.getIndent() : " || ").append(remainder.getCode())
				.append(".set(").append(dividend).append(".subtract(").append(quot)
				.append(".multiply(").append(divisor).append(")), false, ").append(!check)
				.append(")").append(ose.getCode()).append(eol);
		getCodeDebugEnd(out);
		return out.toString();
	}
}
