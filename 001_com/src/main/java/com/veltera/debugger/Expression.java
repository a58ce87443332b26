package com.veltera.debugger;

import com.veltera.interfaces.debugger.IExpression;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An expression typed at the prompt: a subscript or a value (an operand), or a condition
 * (operand relation operand, the relation one of = <> > < >= <=). An operand is a number, a text
 * or a data item; with -env it names an environment variable.
 */
public class Expression implements IExpression, DataExternalizable {
	private static final long serialVersionUID = 1000007L;

	private static final String[] RELATIONS = { "<>", ">=", "<=", "=", ">", "<" };

	private Vector<String> elements = new Vector<String>();
	private boolean condition;
	private boolean hex;
	private boolean envProperty;

	public Expression() {
	}

	/** Reads the rest of the line from tm; a condition without a relation is a syntax error. */
	public Expression(DebugTM tm, boolean condition, boolean hex, boolean envProperty) throws DebuggerException {
		this.condition = condition;
		this.hex = hex;
		this.envProperty = envProperty;
		String t;
		while ((t = tm.getToken()) != null) {
			int last = elements.size() - 1;
			if (last >= 0 && (t.equals("=") || t.equals(">")) && isRelation(elements.get(last))
					&& elements.get(last).length() == 1 && !elements.get(last).equals("=")) {
				elements.set(last, elements.get(last) + t);
			} else {
				elements.add(t);
			}
		}
		if (elements.isEmpty() || condition && relation() < 0)
			throw new DebuggerException(DebuggerConstants.SYNTAX_ERROR);
	}

	private static boolean isRelation(String s) {
		for (String r : RELATIONS)
			if (r.equals(s))
				return true;
		return false;
	}

	private int relation() {
		for (int i = 0; i < elements.size(); i++)
			if (isRelation(elements.get(i)))
				return i;
		return -1;
	}

	public int getElementCount() {
		return elements.size();
	}

	public Enumeration getElements() {
		return elements.elements();
	}

	public boolean isCondition() {
		return condition;
	}

	public boolean isHex() {
		return hex;
	}

	public boolean isEnvProperty() {
		return envProperty;
	}

	public boolean containsVariables() {
		for (String e : elements)
			if (!isRelation(e) && Character.isLetter(e.charAt(0)))
				return true;
		return false;
	}

	/**
	 * The value of the expression in the program the debugger stopped in: a Boolean for a
	 * condition, else the text of the operand.
	 */
	public Object evaluate(Debugger debugger, boolean numeric, boolean hex) throws DebuggerException {
		int r = relation();
		if (r < 0)
			return operand(debugger, 0, elements.size());
		String a = operand(debugger, 0, r).trim();
		String b = operand(debugger, r + 1, elements.size()).trim();
		int c;
		try {
			c = new BigDecimal(a).compareTo(new BigDecimal(b));
		} catch (NumberFormatException e) {
			c = a.compareTo(b);
		}
		String rel = elements.get(r);
		boolean res = rel.equals("=") ? c == 0 : rel.equals("<>") ? c != 0 : rel.equals(">") ? c > 0
				: rel.equals("<") ? c < 0 : rel.equals(">=") ? c >= 0 : c <= 0;
		return Boolean.valueOf(res);
	}

	private String operand(Debugger debugger, int from, int to) throws DebuggerException {
		if (to - from > 1 && (to - from) % 2 == 1) {
			// an arithmetic expression (I + 1): its operators from left to right
			BigDecimal v = number(operand(debugger, from, from + 1));
			for (int i = from + 1; i < to; i += 2) {
				BigDecimal w = number(operand(debugger, i + 1, i + 2));
				String op = elements.get(i);
				if (op.equals("/") && w.signum() == 0)
					throw new DebuggerException(DebuggerConstants.EVALUATION_ERROR, op);
				v = op.equals("+") ? v.add(w) : op.equals("-") ? v.subtract(w) : op.equals("*") ? v.multiply(w)
						: op.equals("/") ? v.divide(w, java.math.MathContext.DECIMAL64) : null;
				if (v == null)
					throw new DebuggerException(DebuggerConstants.EVALUATION_ERROR, op);
			}
			return v.stripTrailingZeros().toPlainString();
		}
		if (to - from != 1)
			throw new DebuggerException(DebuggerConstants.EVALUATION_ERROR);
		String e = elements.get(from);
		if (envProperty) {
			String v = System.getenv(e);
			if (v == null)
				throw new DebuggerException(DebuggerConstants.UNKNOWN_ENV_VARIABLE, e);
			return v;
		}
		if (!Character.isLetter(e.charAt(0)) && e.charAt(0) != '\'')
			return e;
		if (e.charAt(0) == '\'')
			return e.substring(1, e.endsWith("'") && e.length() > 1 ? e.length() - 1 : e.length());
		Debugger.VelteraField f = debugger.findVar(new VarName(e), false);
		return hex ? f.getHexValue() : f.getValue();
	}

	private static BigDecimal number(String s) throws DebuggerException {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			throw new DebuggerException(DebuggerConstants.EVALUATION_ERROR, s);
		}
	}

	public String toString() {
		StringBuilder b = new StringBuilder();
		for (String e : elements) {
			if (b.length() > 0)
				b.append(' ');
			b.append(e);
		}
		return b.toString();
	}

	public void writeExternal(DataOutput out) throws IOException {
		out.writeBoolean(condition);
		out.writeBoolean(hex);
		out.writeBoolean(envProperty);
		out.writeInt(elements.size());
		for (String e : elements)
			RtsUtil.writeUTFOptmz(e, out);
	}

	public void readExternal(DataInput in) throws IOException {
		condition = in.readBoolean();
		hex = in.readBoolean();
		envProperty = in.readBoolean();
		int n = in.readInt();
		elements = new Vector<String>();
		for (int i = 0; i < n; i++)
			elements.add(RtsUtil.readUTFOptmz(in));
	}
}
