package com.veltera.debugger;

import com.veltera.interfaces.debugger.IExpression;
import com.veltera.interfaces.debugger.IVarName;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A data item named at the prompt: name [OF|IN group]... [(subscript[, subscript]...)]
 * [(left-pos:[length])].
 */
public class VarName implements IVarName {
	private static final long serialVersionUID = 1000007L;

	private String name;
	private Vector<String> ancestors = new Vector<String>();
	private Vector<Expression> subscripts = new Vector<Expression>();
	private Expression leftPos;
	private Expression subLen;
	private String value;

	public VarName() {
	}

	public VarName(String name) {
		this.name = name;
	}

	/** Reads the name from the next tokens of tm; a name that is missing is a syntax error. */
	public VarName(DebugTM tm) throws DebuggerException {
		name = tm.getToken();
		if (name == null || DebuggerConstants.COMMAND_DELIMITERS.indexOf(name.charAt(0)) >= 0)
			throw new DebuggerException(DebuggerConstants.SYNTAX_ERROR);
		String t;
		while ((t = tm.getToken()) != null && (t.equalsIgnoreCase("OF") || t.equalsIgnoreCase("IN"))) {
			String a = tm.getToken();
			if (a == null)
				throw new DebuggerException(DebuggerConstants.SYNTAX_ERROR);
			ancestors.add(a);
		}
		while (t != null && t.equals("(")) {
			Vector<String> parts = new Vector<String>();
			boolean refmod = false;
			while ((t = tm.getToken()) != null && !t.equals(")")) {
				if (t.equals(":"))
					refmod = true;
				parts.add(t);
			}
			if (t == null)
				throw new DebuggerException(DebuggerConstants.SYNTAX_ERROR);
			if (refmod) {
				int c = parts.indexOf(":");
				leftPos = expression(parts, 0, c);
				if (c + 1 < parts.size())
					subLen = expression(parts, c + 1, parts.size());
			} else {
				// subscripts are parted by commas or blanks; an operator joins its operands
				int from = 0;
				for (int i = 1; i <= parts.size(); i++)
					if (i == parts.size() || !isOperator(parts.get(i)) && !isOperator(parts.get(i - 1))) {
						subscripts.add(expression(parts, from, i));
						from = i;
					}
			}
			t = tm.getToken();
		}
		if (t != null)
			tm.ungetToken();
	}

	private static boolean isOperator(String t) {
		return t.equals("+") || t.equals("-") || t.equals("*") || t.equals("/");
	}

	private static Expression expression(Vector<String> parts, int from, int to) throws DebuggerException {
		StringBuilder b = new StringBuilder();
		for (int i = from; i < to; i++)
			b.append(parts.get(i)).append(' ');
		return new Expression(new DebugTM(b.toString()), false, false, false);
	}

	public int getType() {
		return 0;
	}

	public String getName() {
		return name;
	}

	/** The name with its qualifiers, as typed: "WS-A OF WS-GROUP". */
	public String getFullName() {
		StringBuilder b = new StringBuilder(name != null ? name : "");
		for (String a : ancestors)
			b.append(" OF ").append(a);
		return b.toString();
	}

	public boolean hasAncestor() {
		return !ancestors.isEmpty();
	}

	public int getNAncestors() {
		return ancestors.size();
	}

	public Enumeration getAncestors() {
		return ancestors.elements();
	}

	public String getAncestor(int level) {
		return ancestors.get(level);
	}

	public boolean hasSubscript() {
		return !subscripts.isEmpty();
	}

	public boolean hasSubvalue() {
		return leftPos != null;
	}

	public int getNSubscripts() {
		return subscripts.size();
	}

	public Enumeration getSubscripts() {
		return subscripts.elements();
	}

	public IExpression getSubscript(int idx) {
		return subscripts.get(idx);
	}

	public IExpression getLeftPos() {
		return leftPos;
	}

	public IExpression getSubLen() {
		return subLen;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean containsVariables() {
		for (Expression e : subscripts)
			if (e.containsVariables())
				return true;
		return leftPos != null && leftPos.containsVariables() || subLen != null && subLen.containsVariables();
	}

	/** The name as typed: with its qualifiers, subscripts and reference modification. */
	public String toString() {
		StringBuilder b = new StringBuilder(getFullName());
		if (!subscripts.isEmpty()) {
			b.append('(');
			for (int i = 0; i < subscripts.size(); i++)
				b.append(i > 0 ? ", " : "").append(subscripts.get(i));
			b.append(')');
		}
		if (leftPos != null)
			b.append('(').append(leftPos).append(':').append(subLen != null ? subLen.toString() : "").append(')');
		return b.toString();
	}

	public void writeExternal(DataOutput out) throws IOException {
		RtsUtil.writeUTFOptmz(name, out);
		out.writeInt(ancestors.size());
		for (String a : ancestors)
			RtsUtil.writeUTFOptmz(a, out);
		out.writeInt(subscripts.size());
		for (Expression e : subscripts)
			e.writeExternal(out);
		out.writeBoolean(leftPos != null);
		if (leftPos != null)
			leftPos.writeExternal(out);
		out.writeBoolean(subLen != null);
		if (subLen != null)
			subLen.writeExternal(out);
		RtsUtil.writeUTFOptmz(value, out);
	}

	public void readExternal(DataInput in) throws IOException {
		name = RtsUtil.readUTFOptmz(in);
		ancestors = new Vector<String>();
		for (int i = in.readInt(); i > 0; i--)
			ancestors.add(RtsUtil.readUTFOptmz(in));
		subscripts = new Vector<Expression>();
		for (int i = in.readInt(); i > 0; i--) {
			Expression e = new Expression();
			e.readExternal(in);
			subscripts.add(e);
		}
		leftPos = null;
		if (in.readBoolean())
			(leftPos = new Expression()).readExternal(in);
		subLen = null;
		if (in.readBoolean())
			(subLen = new Expression()).readExternal(in);
		value = RtsUtil.readUTFOptmz(in);
	}
}
