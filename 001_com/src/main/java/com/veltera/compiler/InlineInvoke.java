/*
 * Wraps a method or field call that is used as a data item. It builds an Invoke on an object,
 * optionally reads an AS type, and exposes the call's result type through the VariableDeclaration
 * interface so the call can stand as an operand. preCheck derives clazz from the Invoke and the AS
 * type and then marks the item numeric or sets its class name; check reruns preCheck if clazz is
 * still null. getUnivoqueName and getObjectCode supply the Java expression, wrapping number and
 * String results as literals.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IInlineInvoke;

public class InlineInvoke extends VariableDeclaration implements
		IInlineInvoke {
	private Invoke inlInvoke;

	private VariableName obj;

	private MyClass clazz;

	private As oas;

	private Token lastToken;

	private InlineInvoke(Pcc pc, Token tk, TokenManager tm) {
		super(pc, tk, tm);
		this.pc = pc;
		this.parent = null;
		name = tk;
		// Fixed level 77 and dimension 0, with no parent.
		level = 77;
		dimension = 0;
	}

	public InlineInvoke(VariableName o, Block parent, Pcc pc, Token varInd,
			TokenManager tm, Errors error) throws EndOfProgramException,
			GeneralErrorException {
		this(pc, varInd, tm);
		obj = o;
		this.error = error;
		// A synthetic token 546 holding "::" and the position and file index of varInd serves as
		// the Invoke keyword, so errors point at the original place.
		Token tok = new Token(546, "::", varInd.getFLN(), varInd
				.getOffset(), varInd.getFileName());
		tok.setFileIndex(varInd.getFileIndex());
		inlInvoke = new Invoke(obj, tok, parent, pc, tm, error);
		varInd = tm.getToken();
		// Token 280 starts an AS clause, which a lambda expression may not have (error 274); any
		// other token is pushed back.
		if (varInd.getToknum() == 280) {
			if (o.isLambdaExpression()) {
				throw new GeneralErrorException(274, 4, tok, varInd.getWord(), this.error);
			}
			oas = new As(tok, parent, pc, tm, error,
					null);
		} else {
			tm.ungetToken();
		}
		preCheck();
		checkInvokeNotifier();
	}

	private void checkInvokeNotifier() throws GeneralErrorException,
			EndOfProgramException {
		if (Pcc.getInvokeNotifier() != null) {
			// Steps back and re-reads one token to record the last token of the expression. A
			// false answer from the notifier ends parsing with EndOfProgramException.
			tm.ungetToken();
			lastToken = tm.getToken();
			if (!Pcc.getInvokeNotifier().foundInlineInvoke(this)) {
				throw new EndOfProgramException();
			}
		}
	}

	public Token getLastToken() {
		return lastToken;
	}

	public void preCheck() throws GeneralErrorException {
		clazz = inlInvoke.getType();

		if (oas != null && clazz != null) {
			MyClass cc = oas.getType();
			if (cc == null) {
				throw new MissingClassException(oas.as, oas.keyWord,
						error);
			}
			// Between two primitives only boolean-ness must agree: an int call with AS double
			// passes, while AS boolean gives dcBoolean false and djBoolean true, which is error
			// 80.
			if (clazz.isPrimitive() && cc.isPrimitive()) {
				boolean djBoolean, dcBoolean;
				dcBoolean = clazz.isAssignableFrom(boolean.class);
				djBoolean = cc.isAssignableFrom(boolean.class);
				if (dcBoolean != djBoolean) {
					throw new GeneralErrorException(
							80,
							4, inlInvoke.keyWord, cc
									.toString(), error);
				}
				clazz = cc;
				if (!isBoolean()) {
					setNumeric(true);
				}
			} else {
				// For other types isAssignableFrom(cc, false) must hold, or the result is error
				// 80.
				if (!clazz.isAssignableFrom(cc, false)) {
					throw new GeneralErrorException(
							80,
							4, inlInvoke.keyWord, cc
									.toString(), error);
				}
			}
			clazz = cc;
		}
		if (clazz != null) {
			// A NumericVar subtype is marked numeric, a PicX subtype keeps the default class name,
			// and any other type's name becomes the item's class name.
			if (clazz.isAssignableTo(Pcc.TYPES_PACKAGE + ".NumericVar")) {
				setNumeric(true);
			} else if (!clazz.isAssignableTo(Pcc.TYPES_PACKAGE + ".PicX")) {
				setClassName(clazz.getName());
			}
		}
	}

	public boolean isInteger() {
		return clazz.isClass(byte.class) || clazz.isClass(short.class)
				|| clazz.isClass(int.class)
				|| clazz.isClass(long.class);
	}

	boolean notElementary() {
		return false;
	}

	/** The result of the call is one item, never a group. */
	public boolean isGroup() {
		return false;
	}

	public boolean isField() {
		return inlInvoke.isField();
	}

	public void check() throws GeneralErrorException {
		if (clazz == null) {
			preCheck();
		}
		inlInvoke.check();
	}

	public Invoke getInvoke() {
		return inlInvoke;
	}

	public String getTypeName() {
		return clazz.getName();
	}

	public boolean isObjectReference() {
		return !clazz.velteRaVar() && !clazz.isPrimitive();
	}

	public boolean isBoolean() {
		return clazz.isClass(boolean.class);
	}

	/** A Java number or String result is read as a COBOL literal of its value. */
	public String getUnivoqueName() {
		String c = getObjectCode();
		// E.g. an int result c becomes Factory.getNumLiteral((long) c, 18, 0, false); any other
		// type returns c itself.
		String l = clazz.isPrimitive() || clazz.isClass(String.class) ? literalCode(clazz.getName(), c) : null;
		return l != null ? l : c;
	}

	/**
	 * The code of a COBOL literal of the value c of a Java number or String type (its name, as
	 * Class.getName gives it; a DECLAREd item's too); null for another type.
	 */
	static String literalCode(String type, String c) {
		if (type.matches("byte|short|int|long"))
			return "Factory.getNumLiteral((long) " + c + ", 18, 0, false)";
		// BigDecimal.valueOf(...).toPlainString() writes the value without an exponent.
		if (type.matches("float|double"))
			return "Factory.getNumLiteral(java.math.BigDecimal.valueOf(" + c + ").toPlainString(), false)";
		if (type.equals("java.lang.String"))
			return "Factory.getStrLiteral(" + c + ")";
		return null;
	}

	/** The Java value of the invocation, as its method (or field) gives it. */
	String getObjectCode() {
		if (oas != null) {
			try {
				// A velteRaVar result with a primitive or String AS type is converted by appending
				// ".to" and the AS text followed by "()".
				if (inlInvoke.getType().velteRaVar()
						&& oas.isPrimitiveOrString()) {
					return inlInvoke.getCode() + ".to" + oas.as + "()";
				}
			} catch (GeneralErrorException e) {
				// cannot be
			}
			// Otherwise the AS code is placed before the call, with both inside parentheses.
			return "(" + oas.getCode() + inlInvoke.getCode() + ")";
		} else {
			return inlInvoke.getCode();
		}
	}

	public String toString() {
		return super.toString() + "::" + inlInvoke;
	}

	public boolean isLocal() {
		return true;
	}
}
