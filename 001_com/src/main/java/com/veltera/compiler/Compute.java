package com.veltera.compiler;

/**
 * COMPUTE receiver [ROUNDED] ... = expression [ON SIZE ERROR ...] [END-COMPUTE].
 */
public class Compute extends Arithmetic {
	private VariableNameList receivers;
	private Expression expr;

	public Compute(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		receivers = readReceivers();
		Token t = tm.getToken();
		if (t.getToknum() != '=' && t.getToknum() != TOK_EQUAL)
			throw new ExpectedFoundException(t, error, "=");
		expr = new Expression(new int[] { 0 }, keyWord, parent, pc, tm, error);
		if (expr.isVoid())
			throw new UnexpectedTokenException(tm.getToken(), error);
		readEnd(TOK_END_COMPUTE);
	}

	public void check() throws GeneralErrorException {
		expr.check();
		if (!expr.isNumeric())
			throw new GeneralErrorException(49, ERROR, keyWord, keyWord.getWord(), error);
		super.check();
	}

	public String getCode() {
		String[] values = new String[receivers.getItemNum()];
		String value = expr.getNumCode(!ose.hasBlocks());
		for (int i = 0; i < values.length; i++)
			values[i] = value;
		return getStoreCode(receivers, values);
	}

	/** The CobolNum code of a numeric operand. */
	static String getCobolNumCode(VariableName var) {
		String l = Expression.declaredLiteral(var);
		if (l != null)
			return l + ".num()";
		if (var.isPrimitive())
			return "CobolNum.noo((double) " + var.getCode() + ")";
		return var.getCode() + ".num()";
	}

	/** A long expression cast to a Java primitive type. */
	static String addCast(String type, String expr) {
		return "(" + type + ") (" + expr + ")";
	}

	/** A CobolNum expression converted to a Java primitive type. */
	static String getConversionMethod(String type, String expr) {
		String t = type.substring(type.lastIndexOf('.') + 1);
		if (t.equals("int") || t.equals("Integer"))
			return "(" + expr + ").intValue()";
		if (t.equals("short") || t.equals("Short"))
			return "(" + expr + ").shortValue()";
		if (t.equals("byte") || t.equals("Byte"))
			return "(" + expr + ").byteValue()";
		if (t.equals("float") || t.equals("Float"))
			return "(" + expr + ").floatValue()";
		if (t.equals("double") || t.equals("Double"))
			return "(" + expr + ").doubleValue()";
		return "(" + expr + ").longValue()";
	}
}
