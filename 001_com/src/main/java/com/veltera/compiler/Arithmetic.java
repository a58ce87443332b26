package com.veltera.compiler;

import java.util.Vector;

/**
 * What SUBTRACT, MULTIPLY, DIVIDE and COMPUTE share: operand and receiver lists, ROUNDED, the
 * size error phrases and the store code "receiver.set(value, rounded, sizeErrorCheck)", which
 * returns true on a size error.
 */
abstract class Arithmetic extends Verb implements CobolToken, ErrorsNumbers, OnSizeErrorProvider {
	protected OnSizeError ose;

	protected Arithmetic(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error) {
		super(keyWord, parent, pc, tm, error);
	}

	/** Reads one numeric operand: a numeric literal or identifier. Returns its CobolNum code. */
	protected String readOperand() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() == TOK_INT_LITERAL || t.getToknum() == TOK_NUM_LITERAL
				|| t.getToknum() == TOK_ZERO || t.getToknum() == TOK_ZEROS
				|| t.getToknum() == TOK_ZEROES)
			return getCodeLiteral(t) + ".num()";
		if (t.getToknum() == TOK_NAMEID || t.getToknum() == TOK_FUNCTION) {
			tm.ungetToken();
			Expression e = new Expression(new int[] { 0 }, keyWord, parent, pc, tm, error);
			VariableName v = e.getAsVar();
			if (v == null || !e.isNumeric())
				throw new GeneralErrorException(109, ERROR, t, t.getWord(), error);
			return Compute.getCobolNumCode(v);
		}
		tm.ungetToken();
		return null;
	}

	/** Reads a list of operands (at least one). */
	protected Vector readOperands() throws GeneralErrorException, EndOfProgramException {
		Vector v = new Vector();
		String s;
		while ((s = readOperand()) != null)
			v.add(s);
		if (v.isEmpty())
			throw new UnexpectedTokenException(tm.getToken(), error);
		return v;
	}

	/** Reads receivers: identifiers, each optionally ROUNDED. */
	protected VariableNameList readReceivers() throws GeneralErrorException, EndOfProgramException {
		VariableNameList l = new VariableNameList();
		VariableName v;
		while ((v = VariableName.get(tm, error, pc, new GetVarOpts(this, 1))) != null) {
			if (v.getVarDecl() == null || !v.getVarDecl().isNumeric())
				throw new GeneralErrorException(109, ERROR, v.getNameToken(), v.getName(), error);
			Token t = tm.getToken();
			if (t.getToknum() == TOK_ROUNDED)
				v.rounded = true;
			else
				tm.ungetToken();
			l.addItem(v);
		}
		if (l.getItemNum() == 0)
			throw new UnexpectedTokenException(tm.getToken(), error);
		return l;
	}

	/** Reads the size error phrases and the END word. */
	protected void readEnd(int endToken) throws GeneralErrorException, EndOfProgramException {
		ose = new OnSizeError(keyWord, parent, this, pc, tm, error);
		Token t = tm.getToken();
		if (t.getToknum() == endToken)
			endStmt = true;
		else
			tm.ungetToken();
	}

	/** Writes one store per receiver, value being the CobolNum code of each receiver's value. */
	protected String getStoreCode(VariableNameList receivers, String[] values) {
		StringBuffer out = new StringBuffer();
		out.append(parent.getIndent());
		getCodeDebug(out);
		out.append(ose.getCodeBefore());
		for (int i = 0; i < receivers.getItemNum(); i++) {
			VariableName v = receivers.elementAt(i);
			if (i > 0) {
				out.append(ose.hasBlocks() ? " | " : ";" + eol + parent.getIndent());
			}
			out.append(v.getCode()).append(".set(").append(values[i]).append(", ")
					.append(v.rounded).append(", ").append(ose.hasBlocks()).append(")");
		}
		out.append(ose.getCode());
		out.append(eol);
		getCodeDebugEnd(out);
		return out.toString();
	}

	public OnSizeError getOnSizeError() {
		return ose;
	}

	public Block[] getNestedBlocks() {
		return ose != null ? ose.getNestedBlocks() : new Block[0];
	}

	public void check() throws GeneralErrorException {
		if (ose != null)
			ose.check();
	}

	/** "a.add(b).add(c)" of a list of CobolNum codes. */
	static String sum(Vector v) {
		StringBuffer sb = new StringBuffer((String) v.elementAt(0));
		for (int i = 1; i < v.size(); i++)
			sb.append(".add(").append(v.elementAt(i)).append(")");
		return sb.toString();
	}
}
