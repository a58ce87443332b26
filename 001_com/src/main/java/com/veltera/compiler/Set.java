package com.veltera.compiler;

/**
 * SET: receivers TO value (an index, identifier, literal, TRUE/FALSE for condition names, NULL
 * for object references), receivers UP|DOWN BY value; and the "= value" of a DECLARE item.
 */
public class Set extends Verb implements CobolToken, ErrorsNumbers {
	private VariableNameList targets = new VariableNameList();
	private Token tkValue;
	private VariableName vnValue;
	private Expression exprValue;
	/** 0 TO, 1 UP BY, -1 DOWN BY */
	private int direction;
	private boolean toTrue, toFalse;

	public Set(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		VariableName v;
		while ((v = VariableName.getAny(tm, error, parent, pc, new GetVarOpts(this, 1))) != null)
			targets.addItem(v);
		if (targets.getItemNum() == 0)
			throw new UnexpectedTokenException(tm.getToken(), error);
		Token t = tm.getToken();
		if (t.getToknum() == TOK_UP || t.getToknum() == TOK_DOWN) {
			direction = t.getToknum() == TOK_UP ? 1 : -1;
			t = tm.getToken();
			if (t.getToknum() != TOK_BY)
				throw new ExpectedFoundException(t, error, "BY");
		} else if (t.getToknum() != TOK_TO) {
			throw new ExpectedFoundException(t, error, "TO");
		}
		readValue();
	}

	/** The "= value" of a DECLARE item (the '=' already read). */
	public Set(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error,
			VariableName target) throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		targets.addItem(target);
		readValue();
	}

	private void readValue() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() == TOK_TRUE) {
			toTrue = true;
			tkValue = t;
			return;
		}
		if (t.getToknum() == TOK_FALSE) {
			toFalse = true;
			tkValue = t;
			return;
		}
		tm.ungetToken();
		exprValue = new Expression(new int[] { 0 }, keyWord, parent, pc, tm, error);
		if (exprValue.isVoid())
			throw new UnexpectedTokenException(tm.getToken(), error);
		tkValue = exprValue.getAsToken();
		vnValue = exprValue.getAsVar();
	}

	public void check() throws GeneralErrorException {
		if (exprValue != null)
			exprValue.check();
		for (int i = 0; i < targets.getItemNum(); i++) {
			VariableDeclaration vd = targets.elementAt(i).getVarDecl();
			if ((toTrue || toFalse) && vd != null && vd.getLevel() != 88 && !vd.isObjectReference()
					&& !"boolean".equals(vd.getClassName()))
				throw new GeneralErrorException(49, 4, keyWord, vd.getName(), error);
			// SET condition TO FALSE needs the FALSE phrase of the level 88
			if (toFalse && vd != null && vd.getLevel() == 88 && vd.getFalseValue() == null)
				throw new GeneralErrorException(11, 4, keyWord, vd.getName(), error);
			// NULL given to a handle, a pointer or an object reference is its unset value 0, as in
			// IF h = NULL
			if (exprValue != null && exprValue.isNull() && vd != null
					&& (vd.isHandle() || vd.isPointer() || vd.isObjectReference()))
				exprValue.setNumericType();
		}
	}

	public Token getTkValue() {
		return tkValue;
	}

	public VariableName getVnValue() {
		return vnValue;
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < targets.getItemNum(); i++) {
			VariableName v = targets.elementAt(i);
			VariableDeclaration vd = v.getVarDecl();
			sb.append(parent.getIndent());
			if (i == 0)
				getCodeDebug(sb);
			if (toTrue || toFalse) {
				if (vd != null && vd.getLevel() == 88) {
					java.util.Vector vals = vd.getConditionValues();
					Token first = null;
					if (toTrue && !vals.isEmpty())
						first = ((Token[]) vals.elementAt(0))[0];
					else if (toFalse)
						first = vd.getFalseValue();
					if (first != null) {
						// the parent item by its name in code (a LOCAL-STORAGE one's storage too), as IF does
						sb.append(vd.tm.getCodeLiteral(first)).append(".moveTo(")
								.append(new VariableName(vd.getParent()).getNameCode());
						if (v.getIndexes() != null)
							sb.append(v.getIndexes().getCode(false, false, false));
						sb.append(");");
					}
				} else {
					sb.append(v.getCode()).append(".set(").append(toTrue).append(");");
				}
			} else if (direction != 0) {
				sb.append(v.getCode()).append(".set(").append(v.getCode()).append(".num().")
						.append(direction > 0 ? "add(" : "subtract(").append(exprValue.getNumCode())
						.append("), false, false);");
			} else if (vd != null && vd.isJavaLocal() && exprValue.isObjectReference()) {
				// a DECLAREd Java item takes the object of the value
				sb.append(v.getCode()).append(" = ").append(Invoke.objectCode(vnValue, v.getType())).append(";");
			} else if (vd != null && vd.isObjectReference() && vnValue != null && vnValue.getVarDecl() != null
					&& (exprValue.isObjectReference() && vnValue.getVarDecl() instanceof InlineInvoke
							|| vnValue.getVarDecl().isJavaLocal())) {
				// a Java object (not an item) is given to the object reference as RETURNING does; a
				// DECLAREd String or int too, whose value is no object reference
				sb.append(v.getCode()).append(".setIId(").append(Invoke.objectCode(vnValue, vnValue.getType())).append(");");
			} else if (vd != null && vd.isObjectReference() || exprValue.isNull()) {
				sb.append(v.getCode()).append(".set(").append(exprValue.getCode(true)).append(");");
			} else {
				sb.append(exprValue.getCode()).append(".moveTo(").append(v.getCode()).append(");");
			}
			sb.append(eol);
		}
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
