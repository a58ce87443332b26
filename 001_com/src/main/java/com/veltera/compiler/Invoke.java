package com.veltera.compiler;

import java.lang.reflect.Modifier;

/**
 * INVOKE object|class-name "method" [USING arguments] [RETURNING item], and the method call of
 * an inline invocation (object::"method"(arguments)). The method is looked up by name, number
 * of arguments and how each argument fits its parameter in the class of the object; a name
 * with no method may be a public field.
 */
public class Invoke extends Verb implements CobolToken, ErrorsNumbers {
	private VariableName object;
	private String className;
	private Token methodName;
	private java.util.Vector args = new java.util.Vector();
	private VariableName returning;
	private boolean inline;
	private boolean printEOL = true;
	private MyMethod method;
	private MyClass type;
	private boolean field;

	/** The INVOKE statement. */
	public Invoke(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t = tm.getToken();
		if (t.getToknum() == TOK_LITERAL) {
			className = VariableDeclaration.unquote(t.getWord());
		} else {
			tm.ungetToken();
			object = VariableName.getObject(tm, error, parent, pc);
			if (object == null)
				throw new UnexpectedTokenException(tm.getToken(), error);
			// in a method SELF is the object (or class) it runs on, SUPER the same as its superclass
			if (object.getVarDecl() == null && pc instanceof CobolMethod) {
				object.isSelf = object.getName().equals("SELF");
				object.isSuper = object.getName().equals("SUPER");
			}
		}
		methodName = tm.getToken();
		t = tm.getToken();
		if (t.getToknum() == TOK_USING) {
			Expression e;
			while (!(e = new Expression(new int[] { 0 }, keyWord, parent, pc, tm, error)).isVoid())
				args.add(e);
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_RETURNING || t.getToknum() == TOK_GIVING) {
			returning = VariableName.getAny(tm, error, parent, pc);
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_END_INVOKE)
			endStmt = true;
		else
			tm.ungetToken();
	}

	/** The call of an inline invocation on obj; the method and "(arguments)" come next. */
	public Invoke(VariableName obj, Token keyWord, Block parent, Pcc pc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		inline = true;
		printEOL = false;
		object = obj;
		methodName = tm.getToken();
		Token t = tm.getToken();
		if (t.getToknum() == '(') {
			t = tm.getToken();
			if (t.getToknum() != ')') {
				tm.ungetToken();
				do {
					Expression e = new Expression(new int[] { 0 }, keyWord, parent, pc, tm, error);
					args.add(e);
					t = tm.getToken();
					if (e.isVoid())
						throw new UnexpectedTokenException(t, error);
					if (t.getToknum() != ')' && t.getToknum() != ',')
						tm.ungetToken();
				} while (t.getToknum() != ')' && t.getToknum() != TOK_DOT);
			}
		} else {
			tm.ungetToken();
			field = true;
		}
	}

	private String getMethodString() {
		return VariableDeclaration.unquote(methodName.getWord());
	}

	private MyClass getTargetClass() throws GeneralErrorException {
		try {
			if (className != null)
				return pc.existsClass(className);
			if (object.isSelf() || object.isSuper()) {
				MyClass c = MyClass.getInstance(pc.getRoot(), 0);
				return object.isSuper() ? c.getSuperclass() : c;
			}
			return object.getType();
		} catch (ClassNotFoundException e) {
			throw new MissingClassException(className, keyWord, error);
		}
	}

	/** An untyped OBJECT REFERENCE item holds any object: its method is found when the call runs. */
	private boolean isUntyped() {
		return object != null && !field && !(object.getVarDecl() instanceof InlineInvoke)
				&& object.isObjectReference() && object.getVarDecl().getClassName() == null;
	}

	public void check() throws GeneralErrorException {
		if (object != null && object.getVarDecl() == null && !object.isSelf() && !object.isSuper())
			object.check(pc);
		for (int i = 0; i < args.size(); i++)
			((Expression) args.elementAt(i)).check();
		getType();
	}

	/** The type of the value the call returns (or of the field). */
	public MyClass getType() throws GeneralErrorException {
		if (type != null)
			return type;
		if (isUntyped()) // any object, Factory.invoke's result
			return type = MyClass.getInstance(Object.class);
		MyClass c = getTargetClass();
		String m = getMethodString();
		if (!field) {
			MyMethod[] ms = c.getMethods(false);
			int best = -1;
			boolean bestKeeps = false;
			for (int i = 0; i < ms.length; i++) {
				MyClass[] p = ms[i].getParameterTypes();
				if (ms[i].getName().equals(m) && p.length == args.size()) {
					// the method whose parameters fit the arguments best, else the first one; one
					// that keeps the digits of decimal arguments before one that drops them
					int s = 0;
					boolean keeps = true;
					for (int j = 0; j < p.length && s >= 0; j++) {
						int f = fit((Expression) args.elementAt(j), p[j]);
						s = f > 0 ? s + f : -1;
						keeps &= !dropsDigits((Expression) args.elementAt(j), p[j]);
					}
					keeps &= s >= 0;
					if (keeps != bestKeeps ? keeps : Math.max(s, 0) > best) {
						best = Math.max(s, 0);
						bestKeeps = keeps;
						method = ms[i];
					}
				}
			}
		}
		if (method != null) {
			type = method.getReturnType();
		} else {
			try {
				type = c.getField(m, false).getType();
				field = true;
			} catch (Exception e) {
				throw new GeneralErrorException(76, ERROR, methodName, m, error);
			}
		}
		return type;
	}

	public boolean isField() {
		return field;
	}

	/** A COBOL item passed as it is: a parameter of an item class, or of an interface it has. */
	private static boolean isCobolType(MyClass p) {
		try {
			return p.velteRaVar() || p.isInterface()
					&& p.isAssignableFrom(MyClass.getInstance(Pcc.TYPES_PACKAGE + ".CobolVar"));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** How argument e fits parameter p: 0 not at all, 1 by a conversion, up to 4 well. */
	private static int fit(Expression e, MyClass p) {
		if (e.isNull())
			return p.isPrimitive() ? 0 : 1;
		if (e.isObjectReference()) {
			MyClass t = e.getCType();
			return t != null && p.isAssignableFrom(t) ? 3 : p.isPrimitive() ? 0 : 1;
		}
		if (e.getType() == Expression.T_BOOLEAN)
			return p.isClass(boolean.class) ? 3 : 0;
		if (isCobolType(p))
			return 4;
		if (p.isClass(Object.class))
			return 2;
		if (p.isAssignableFrom(String.class))
			return e.isString() ? 3 : 1;
		if (!p.isPrimitive() || p.isClass(boolean.class) || p.isClass(char.class))
			return 0;
		if (!e.isNumeric())
			return 1;
		if (isDecimal(e))
			return p.isClass(double.class) ? 3 : 1;
		return p.isClass(long.class) ? 3 : p.isClass(int.class) ? 2 : 1;
	}

	/** A numeric argument that may have digits after the point (no integer item or literal). */
	private static boolean isDecimal(Expression e) {
		Token t = e.getAsToken();
		return !e.couldBeNative() && (t == null || !t.getWord().matches("[+-]?[0-9]+"))
				&& (e.getAsVar() == null || !e.getAsVar().isInteger());
	}

	/** A decimal argument to an integer parameter drops its digits after the point. */
	private static boolean dropsDigits(Expression e, MyClass p) {
		return e.isNumeric() && isDecimal(e) && (p.isClass(long.class) || p.isClass(int.class)
				|| p.isClass(short.class) || p.isClass(byte.class));
	}

	/**
	 * The object of object reference v, cast to type; an inline invocation gives its result, a
	 * DECLAREd item is the Java variable.
	 */
	static String objectCode(VariableName v, MyClass type) {
		return "((" + type.getName(true) + ") " + (v.getVarDecl() instanceof InlineInvoke
				? ((InlineInvoke) v.getVarDecl()).getObjectCode()
				: v.getVarDecl().isJavaLocal() ? v.getCode() : v.getCode() + ".getObject()") + ")";
	}

	/** The code of argument e as the parameter type p takes it (toint, toString, its object). */
	private static String argCode(Expression e, MyClass p) {
		String c = e.getCode();
		if (e.isNull())
			return "((" + p.getName(true) + ") " + c + ")";
		if (e.isObjectReference())
			return objectCode(e.getAsVar(), p);
		// an arithmetic expression (a CobolNum) goes to an item parameter as a literal of its value
		if (e.hasOperator && isCobolType(p))
			return "Factory.getNumLiteral(" + c + ".bigDecimalValue().toPlainString(), false)";
		if (e.getType() == Expression.T_BOOLEAN || isCobolType(p) || p.isClass(Object.class))
			return c;
		if (p.isAssignableFrom(String.class))
			return c + ".toString()";
		if (!p.isPrimitive())
			return c;
		if (e.getAsVar() != null || e.getAsToken() != null)
			return c + ".to" + p.getName() + "()";
		// an arithmetic expression is a CobolNum
		return "((" + p.getName() + ") " + c + (p.isClass(double.class) || p.isClass(float.class)
				? ".doubleValue())" : ".longValue())");
	}

	public void setPrintEOL(boolean b) {
		printEOL = b;
	}

	/** The Java expression of the call. */
	private String getCallCode() {
		StringBuffer sb = new StringBuffer();
		boolean untyped = isUntyped();
		if (untyped) {
			// Factory.invoke(object, "method", new Object[] { items, objects of object references },
			// the RETURNING item that is no object reference or null)
			sb.append("Factory.invoke(").append(objectCode(object, type)).append(", \"").append(getMethodString())
					.append("\", new Object[] {");
		} else if (method != null && "new".equals(method.getName())) {
			// a constructor: its class is the target's
			sb.append("new ").append(method.getDeclaringClass().getName(true));
		} else if (className != null) {
			sb.append(className).append('.').append(getMethodString());
		} else {
			boolean isStatic = method != null && Modifier.isStatic(method.getModifiers());
			if (isStatic && method.getDeclaringClass() != null)
				sb.append(method.getDeclaringClass().getName());
			else if (object.isSelf() || object.isSuper())
				sb.append(pc.getRoot().getFullClassName()).append(object.isSelf() ? ".this" : ".super");
			else
				sb.append(objectCode(object, object.getType()));
			sb.append('.').append(getMethodString());
		}
		if (!field) {
			sb.append(untyped ? "" : "(");
			MyClass[] p = method != null ? method.getParameterTypes() : null;
			for (int i = 0; i < args.size(); i++) {
				if (i > 0)
					sb.append(", ");
				Expression e = (Expression) args.elementAt(i);
				sb.append(untyped && e.isObjectReference() ? objectCode(e.getAsVar(), type)
						: p != null ? argCode(e, p[i]) : e.getCode());
			}
			sb.append(!untyped ? ")" : returning != null && !returning.isObjectReference()
					? "}, " + returning.getCode() + ")" : "}, null)");
		}
		return sb.toString();
	}

	public String getCode() {
		if (inline)
			return getCallCode();
		StringBuffer sb = new StringBuffer();
		sb.append(parent.getIndent());
		getCodeDebug(sb);
		if (returning != null) {
			// a DECLAREd Java item is the Java variable
			if (returning.getVarDecl().isJavaLocal())
				sb.append(returning.getCode()).append(" = (").append(returning.getVarDecl().getClassName())
						.append(") ").append(getCallCode()).append(";");
			else if (returning.isObjectReference())
				sb.append(returning.getCode()).append(".setIId(").append(getCallCode()).append(");");
			else if (isUntyped())
				sb.append(getCallCode()).append(";");
			else if (!type.isPrimitive() && !isCobolType(type) && !type.isAssignableTo(String.class)
					|| (type.isClass(double.class) || type.isClass(float.class)) && !returning.getVarDecl().isNumeric())
				// another object (a BigDecimal ...), or a double to an item that is not numeric, gives
				// its value as text, as Factory.invoke's ret
				sb.append(returning.getCode()).append(".set(String.valueOf(").append(getCallCode()).append("));");
			else
				sb.append(returning.getCode()).append(".set(").append(getCallCode()).append(");");
		} else {
			sb.append(getCallCode()).append(";");
		}
		if (printEOL)
			sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
