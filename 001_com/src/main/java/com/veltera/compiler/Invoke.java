package com.veltera.compiler;

import java.lang.reflect.Modifier;

/**
 * INVOKE object|class-name "method" [USING arguments] [RETURNING item], and the method call of
 * an inline invocation (object:>method(arguments)). The method is looked up by name and number
 * of arguments in the class of the object; a name with no method may be a public field.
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
					args.add(new Expression(new int[] { 0 }, keyWord, parent, pc, tm, error));
					t = tm.getToken();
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
			return object.getType();
		} catch (ClassNotFoundException e) {
			throw new MissingClassException(className, keyWord, error);
		}
	}

	public void check() throws GeneralErrorException {
		if (object != null && object.getVarDecl() == null)
			object.check(pc);
		for (int i = 0; i < args.size(); i++)
			((Expression) args.elementAt(i)).check();
		getType();
	}

	/** The type of the value the call returns (or of the field). */
	public MyClass getType() throws GeneralErrorException {
		if (type != null)
			return type;
		MyClass c = getTargetClass();
		String m = getMethodString();
		if (!field) {
			MyMethod[] ms = c.getMethods(false);
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(m) && ms[i].getParameterTypes().length == args.size()) {
					method = ms[i];
					break;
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
				throw new GeneralErrorException(76, 4, methodName, m, error);
			}
		}
		return type;
	}

	public boolean isField() {
		return field;
	}

	public void setPrintEOL(boolean b) {
		printEOL = b;
	}

	/** The Java expression of the call. */
	private String getCallCode() {
		StringBuffer sb = new StringBuffer();
		if (className != null) {
			sb.append(className);
		} else {
			boolean isStatic = method != null && Modifier.isStatic(method.getModifiers());
			if (isStatic && method.getDeclaringClass() != null)
				sb.append(method.getDeclaringClass().getName());
			else
				sb.append("((").append(object.getType().getName(true)).append(") ")
						.append(object.getCode()).append(".getObject())");
		}
		sb.append('.').append(getMethodString());
		if (!field) {
			sb.append('(');
			for (int i = 0; i < args.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(((Expression) args.elementAt(i)).getCode());
			}
			sb.append(')');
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
			if (returning.isObjectReference())
				sb.append(returning.getCode()).append(".set(").append(getCallCode()).append(");");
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
