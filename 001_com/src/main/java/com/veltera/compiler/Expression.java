package com.veltera.compiler;

import java.util.Vector;

/**
 * An operand or an arithmetic expression: identifiers, literals, figurative constants and
 * FUNCTION calls joined by + - * / ** and parentheses. A single operand keeps its own type and
 * code; an arithmetic expression is numeric and its code yields a CobolNum.
 *
 * Types: 0 nothing read, 1 condition (level 88), 2 alphanumeric, 3 numeric, 4 object, 5 Java
 * number.
 */
public class Expression implements CobolToken, ErrorsNumbers {
	public static final int T_VOID = 0;
	public static final int T_BOOLEAN = 1;
	public static final int T_STRING = 2;
	public static final int T_NUMERIC = 3;
	public static final int T_OBJECT = 4;
	public static final int T_JNUMBER = 5;

	/** One element of the expression in source order: an operand or an operator. */
	public static class ExprItem {
		public final Token token;
		public final VariableName var;
		public final char operator;

		ExprItem(Token token, VariableName var, char operator) {
			this.token = token;
			this.var = var;
			this.operator = operator;
		}

		public boolean isOperator() {
			return operator != 0;
		}
	}

	private Vector items = new Vector();
	Token keyWord;
	private Block parent;
	private Pcc pc;
	private TokenManager tm;
	private Errors error;
	private int type;
	private boolean isNull;
	private String code;
	private String nativeCode;
	private Token firstToken;
	/** The identifier when the expression starts with one. */
	VariableName firstVar;
	boolean hasOperator;
	/** True for an expression inside a condition: an unmatched ')' belongs to the condition. */
	private boolean inCondition;

	public Expression(int[] parenCount, Token keyWord, Block parent, Pcc pc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		this(parenCount, keyWord, parent, pc, tm, error, false, false);
	}

	public Expression(int[] parenCount, Token keyWord, Block parent, Pcc pc, TokenManager tm,
			Errors error, boolean inCondition, boolean allowObjects)
			throws GeneralErrorException, EndOfProgramException {
		this.keyWord = keyWord;
		this.parent = parent;
		this.pc = pc;
		this.tm = tm;
		this.error = error;
		this.inCondition = inCondition;
		int[] depth = { 0 };
		Node n = parseSum(depth, parenCount);
		if (n == null) {
			type = T_VOID;
			return;
		}
		code = n.code;
		nativeCode = n.nativeCode;
		type = n.type;
	}

	/* ---------- parser ---------- */

	private static class Node {
		String code;
		/** long arithmetic form, when every operand is an integer */
		String nativeCode;
		int type;
		boolean single;
		VariableName var;
		Token lit;
	}

	private Node parseSum(int[] depth, int[] parenCount)
			throws GeneralErrorException, EndOfProgramException {
		Node left = parseProduct(depth, parenCount);
		if (left == null)
			return null;
		while (true) {
			Token t = tm.getToken();
			char op = opOf(t);
			if (op != '+' && op != '-') {
				tm.ungetToken();
				return left;
			}
			Node right = parseProduct(depth, parenCount);
			if (right == null)
				throw new UnexpectedTokenException(t, error);
			items.add(new ExprItem(t, null, op));
			left = combine(left, op, right);
		}
	}

	private Node parseProduct(int[] depth, int[] parenCount)
			throws GeneralErrorException, EndOfProgramException {
		Node left = parsePower(depth, parenCount);
		if (left == null)
			return null;
		while (true) {
			Token t = tm.getToken();
			char op = opOf(t);
			if (op != '*' && op != '/') {
				tm.ungetToken();
				return left;
			}
			Node right = parsePower(depth, parenCount);
			if (right == null)
				throw new UnexpectedTokenException(t, error);
			items.add(new ExprItem(t, null, op));
			left = combine(left, op, right);
		}
	}

	private Node parsePower(int[] depth, int[] parenCount)
			throws GeneralErrorException, EndOfProgramException {
		Node left = parseUnary(depth, parenCount);
		if (left == null)
			return null;
		// exponents are taken left to right: 2 ** 3 ** 2 is (2 ** 3) ** 2
		while (true) {
			Token t = tm.getToken();
			if (opOf(t) != '^') {
				tm.ungetToken();
				return left;
			}
			Node right = parseUnary(depth, parenCount);
			if (right == null)
				throw new UnexpectedTokenException(t, error);
			items.add(new ExprItem(t, null, '^'));
			left = combine(left, '^', right);
		}
	}

	private Node parseUnary(int[] depth, int[] parenCount)
			throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		char op = opOf(t);
		if (op == '-' || op == '+') {
			Node n = parseUnary(depth, parenCount);
			if (n == null)
				throw new UnexpectedTokenException(t, error);
			if (op == '+')
				return n;
			hasOperator = true;
			Node r = new Node();
			r.type = T_NUMERIC;
			r.code = num(n) + ".negate()";
			r.nativeCode = n.nativeCode != null ? "(-" + n.nativeCode + ")" : null;
			return r;
		}
		tm.ungetToken();
		return parsePrimary(depth, parenCount);
	}

	private Node parsePrimary(int[] depth, int[] parenCount)
			throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() == '(') {
			depth[0]++;
			Node n = parseSum(depth, parenCount);
			if (n == null) {
				// "( condition )": the parenthesis belongs to the condition
				depth[0]--;
				tm.ungetToken();
				if (inCondition) {
					return null;
				}
				throw new UnexpectedTokenException(t, error);
			}
			Token c = tm.getToken();
			if (c.getToknum() != ')') {
				if (inCondition && parenCount != null) {
					// a relational operator follows: the "(" opened a condition
					tm.ungetToken();
					depth[0]--;
					parenCount[0]++;
					return n;
				}
				throw new ExpectedFoundException(c, error, ")");
			}
			depth[0]--;
			Node p = new Node();
			p.type = n.type;
			p.code = n.single ? n.code : "(" + n.code + ")";
			p.nativeCode = n.nativeCode != null ? "(" + n.nativeCode + ")" : null;
			p.single = n.single;
			p.var = n.var;
			p.lit = n.lit;
			return p;
		}
		if (firstToken == null)
			firstToken = t;
		Node n = new Node();
		n.single = true;
		switch (t.getToknum()) {
		case TOK_NAMEID:
			tm.ungetToken();
			VariableName vn = VariableName.getAny(tm, error, parent, pc);
			return varNode(vn, t);
		case TOK_FUNCTION: {
			Token fn = tm.getToken();
			tm.ungetToken();
			Function f = new Function(pc, t, tm, error);
			VariableName fv = new VariableName(fn);
			fv.setVarDecl(f);
			return varNode(fv, fn);
		}
		case TOK_INT_LITERAL:
		case TOK_NUM_LITERAL:
			n.type = T_NUMERIC;
			n.lit = t;
			n.code = tm.getCodeLiteral(t);
			if (t.getToknum() == TOK_INT_LITERAL && t.getWord().length() < 19)
				n.nativeCode = toNum(t);
			items.add(new ExprItem(t, null, (char) 0));
			return n;
		case TOK_LITERAL:
			if (t.isNull())
				return nullNode(n, t);
			n.type = T_STRING;
			n.lit = t;
			n.code = tm.getCodeLiteral(t);
			items.add(new ExprItem(t, null, (char) 0));
			return n;
		case TOK_ZERO:
		case TOK_ZEROS:
		case TOK_ZEROES:
			n.type = T_NUMERIC;
			n.lit = t;
			n.code = tm.getCodeLiteral(t);
			n.nativeCode = "0L";
			items.add(new ExprItem(t, null, (char) 0));
			return n;
		case TOK_SPACE:
		case TOK_SPACES:
		case TOK_HIGH_VALUE:
		case TOK_HIGH_VALUES:
		case TOK_LOW_VALUE:
		case TOK_LOW_VALUES:
		case TOK_QUOTE:
		case TOK_QUOTES:
			n.type = T_STRING;
			n.lit = t;
			n.code = tm.getCodeLiteral(t);
			items.add(new ExprItem(t, null, (char) 0));
			return n;
		case TOK_ALL: {
			Token l = tm.getToken();
			// a literal or figurative constant, not a name
			if (l.getToknum() != TOK_LITERAL && l.getToknum() != TOK_INT_LITERAL
					&& l.getToknum() != TOK_NUM_LITERAL && l.getToknum() != TOK_ZERO)
				throw new UnexpectedTokenException(l, error);
			l.setAll(true);
			n.type = T_STRING;
			n.lit = l;
			n.code = tm.getCodeLiteral(l);
			items.add(new ExprItem(l, null, (char) 0));
			return n;
		}
		case TOK_NULL:
		case TOK_NULLS:
			return nullNode(n, t);
		}
		tm.ungetToken();
		if (t == firstToken)
			firstToken = null;
		return null;
	}

	/** NULL: the null reference. */
	private Node nullNode(Node n, Token t) {
		n.type = T_OBJECT;
		n.lit = t;
		n.code = "null";
		isNull = true;
		items.add(new ExprItem(t, null, (char) 0));
		return n;
	}

	private Node varNode(VariableName vn, Token t) {
		Node n = new Node();
		n.single = true;
		n.var = vn;
		if (firstVar == null)
			firstVar = vn;
		items.add(new ExprItem(t, vn, (char) 0));
		VariableDeclaration vd = vn.getVarDecl();
		if (vd != null && vd.getLevel() == 88) {
			n.type = T_BOOLEAN;
			n.code = vn.getCode88();
			return n;
		}
		n.code = vn.getCode();
		String lit = declaredLiteral(vn);
		if (lit != null) {
			String cl = vd.getClassName();
			n.type = cl.equals("java.lang.String") ? T_STRING : T_NUMERIC;
			if (cl.matches("byte|short|int|long"))
				n.nativeCode = "((long) " + n.code + ")";
			n.code = lit;
			return n;
		}
		if (vd == null)
			n.type = T_STRING;
		else if (vd.isObjectReference())
			n.type = T_OBJECT;
		else if (vn.isNumeric())
			n.type = T_NUMERIC;
		else
			n.type = T_STRING;
		if (n.type == T_NUMERIC && couldBeNativeInt(vd))
			n.nativeCode = n.code + ".tolong()";
		return n;
	}

	/**
	 * A DECLAREd Java number or String reads as a literal of its value, as an inline INVOKE's
	 * result does: the code of that literal, null for another item.
	 */
	static String declaredLiteral(VariableName vn) {
		VariableDeclaration vd = vn.getVarDecl();
		return vd != null && vd.getClass() == VariableDeclaration.class && vd.isJavaLocal()
				? InlineInvoke.literalCode(vd.getClassName(), vn.getCode()) : null;
	}

	/** True for a DECLAREd Java number. */
	static boolean isDeclaredNumber(VariableName vn) {
		return declaredLiteral(vn) != null && !vn.getVarDecl().getClassName().equals("java.lang.String");
	}

	private Node combine(Node l, char op, Node r) throws GeneralErrorException {
		hasOperator = true;
		if (l.type == T_STRING || r.type == T_STRING || l.type == T_BOOLEAN
				|| r.type == T_BOOLEAN)
			throw new GeneralErrorException(49, ERROR, keyWord, keyWord != null ? keyWord.getWord()
					: "", error);
		Node n = new Node();
		n.type = T_NUMERIC;
		switch (op) {
		case '+':
			n.code = num(l) + ".add(" + num(r) + ")";
			break;
		case '-':
			n.code = num(l) + ".subtract(" + num(r) + ")";
			break;
		case '*':
			n.code = num(l) + ".multiply(" + num(r) + ")";
			break;
		case '/':
			n.code = num(l) + ".divide(true, " + num(r) + ")";
			break;
		default:
			// an integer exponent gives the exact power (a double keeps 17 digits)
			if (r.nativeCode != null)
				n.code = "CobolNum.noo(" + num(l) + ".bigDecimalValue().pow((int) " + r.nativeCode
						+ ", java.math.MathContext.DECIMAL128))";
			else
				n.code = "CobolNum.noo(Math.pow(" + num(l) + ".doubleValue(), " + num(r)
						+ ".doubleValue()))";
		}
		if (l.nativeCode != null && r.nativeCode != null && op != '/' && op != '^')
			n.nativeCode = "(" + l.nativeCode + " " + op + " " + r.nativeCode + ")";
		return n;
	}

	/** The CobolNum form of an operand. */
	private static String num(Node n) {
		if (n.single)
			return n.code + ".num()";
		return n.code;
	}

	private static char opOf(Token t) {
		switch (t.getToknum()) {
		case '+':
			return '+';
		case '-':
			return '-';
		case '*':
			return '*';
		case '/':
			return '/';
		case TOK_POWER:
			return '^';
		}
		return 0;
	}

	/* ---------- checks and code ---------- */

	public void check() throws GeneralErrorException {
		for (int i = 0; i < items.size(); i++) {
			ExprItem it = (ExprItem) items.elementAt(i);
			if (it.var != null && it.var.getVarDecl() == null)
				it.var.check(pc);
		}
	}

	/** The code of the expression; a single operand gives its item, else a CobolNum. */
	public String getCode() {
		return code;
	}

	/** With nat, the long form when couldBeNative(), else getCode. */
	public String getCode(boolean nat) {
		if (nat && nativeCode != null)
			return nativeCode;
		return code;
	}

	/** The code as a CobolNum. */
	public String getNumCode() {
		if (hasOperator)
			return code;
		return code + ".num()";
	}

	/**
	 * The code as a CobolNum; without checkDivide (a SIZE ERROR phrase is given) a zero divisor
	 * is a size error, whatever veltera.check.divide says.
	 */
	public String getNumCode(boolean checkDivide) {
		return checkDivide ? getNumCode() : getNumCode().replace(".divide(true, ", ".divide(false, ");
	}

	public boolean couldBeNative() {
		return nativeCode != null;
	}

	public boolean couldBeNativeInt() {
		return nativeCode != null;
	}

	public static boolean couldBeNativeInt(Token t) {
		return t != null && (t.getToknum() == TOK_INT_LITERAL && t.getWord().length() < 19);
	}

	public static boolean couldBeNativeInt(VariableDeclaration vd) {
		return vd != null && vd.isNumeric() && vd.isInteger() && !vd.isEdited()
				&& vd.getLogicLen() <= 18;
	}

	/** The Java long literal of an integer literal token. */
	public static String toNum(Token t) {
		return t.getAsLong();
	}

	public ExprItem[] getExpressionItems() {
		return (ExprItem[]) items.toArray(new ExprItem[items.size()]);
	}

	/** The literal when the expression is a single literal, else null. */
	public Token getAsToken() {
		if (hasOperator || items.size() != 1)
			return null;
		ExprItem it = (ExprItem) items.elementAt(0);
		return it.var == null ? it.token : null;
	}

	/** The identifier when the expression is a single identifier, else null. */
	public VariableName getAsVar() {
		if (hasOperator || items.size() != 1)
			return null;
		return ((ExprItem) items.elementAt(0)).var;
	}

	public Token getFirstToken() {
		return firstToken;
	}

	public int getType() {
		return type;
	}

	public MyClass getCType() {
		VariableName v = getAsVar();
		if (v != null)
			return v.getType();
		return null;
	}

	public boolean isVoid() {
		return type == T_VOID;
	}

	public boolean isNumeric() {
		return type == T_NUMERIC;
	}

	public boolean isString() {
		return type == T_STRING;
	}

	public boolean isObjectReference() {
		return type == T_OBJECT && !isNull;
	}

	public boolean isNull() {
		return isNull;
	}

	public boolean isPrimitiveInteger() {
		return false;
	}

	public boolean isPrimitiveWrapper() {
		return false;
	}

	public boolean isJavaNumericWrapper() {
		MyClass c = type == T_OBJECT ? getCType() : null;
		return c != null && c.isAssignableTo(Number.class);
	}

	public boolean isJavaString() {
		MyClass c = type == T_OBJECT ? getCType() : null;
		return c != null && c.isAssignableTo(String.class);
	}

	public void setNull() {
		isNull = true;
		type = T_OBJECT;
	}

	public void setObject() {
		type = T_OBJECT;
	}

	/** A NULL compared with a numeric item (a handle) is the unset value 0. */
	public void setNumericType() {
		type = T_NUMERIC;
		if (isNull)
			nativeCode = "0L";
	}

	/** Makes a numeric operand compare as a string; returns a severity when it cannot. */
	public int setStringType() {
		if (type == T_NUMERIC && hasOperator)
			return 4;
		VariableName v = getAsVar();
		if (v != null && v.getVarDecl() != null && v.getVarDecl().getDecimals() > 0) {
			type = T_STRING;
			return 2;
		}
		type = T_STRING;
		return 0;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			ExprItem it = (ExprItem) items.elementAt(i);
			if (i > 0)
				sb.append(' ');
			sb.append(it.isOperator() ? String.valueOf(it.operator) : it.token.getWord());
		}
		return sb.toString();
	}
}
