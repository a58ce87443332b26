package com.veltera.compiler;

/**
 * MOVE sending TO receivers, and MOVE CORRESPONDING group TO group. The sending item (a
 * literal, figurative constant or identifier) is moved with moveTo, which converts it to the
 * receiver's class.
 */
public class Move extends Verb implements CobolToken, ErrorsNumbers {
	private Token literal;
	private Expression source;
	private VariableNameList receivers = new VariableNameList();
	private boolean corresponding;

	public Move(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t = tm.getToken();
		if (t.getToknum() == TOK_CORR || t.getToknum() == TOK_CORRESPONDING) {
			corresponding = true;
		} else {
			tm.ungetToken();
		}
		source = new Expression(new int[] { 0 }, keyWord, parent, pc, tm, error);
		if (source.isVoid())
			throw new UnexpectedTokenException(tm.getToken(), error);
		if (source.hasOperator)
			throw new GeneralErrorException(49, 4, keyWord, keyWord.getWord(), error);
		literal = source.getAsToken();
		t = tm.getToken();
		if (t.getToknum() != TOK_TO)
			throw new ExpectedFoundException(t, error, "TO");
		VariableName v;
		while ((v = VariableName.getAny(tm, error, parent, pc, new GetVarOpts(this, 1))) != null)
			receivers.addItem(v);
		if (receivers.getItemNum() == 0)
			throw new UnexpectedTokenException(tm.getToken(), error);
		if (corresponding && (source.getAsVar() == null || receivers.getItemNum() != 1))
			throw new GeneralErrorException(11, 4, keyWord, keyWord.getWord(), error);
	}

	public void check() throws GeneralErrorException {
		source.check();
	}

	public String getCode() {
		StringBuffer out = new StringBuffer();
		if (corresponding) {
			getCodeDebug(out);
			getCodeCorresponding(out, source.getAsVar(), receivers.getFirst(), false);
			getCodeDebugEnd(out);
			return out.toString();
		}
		String from = source.getCode();
		VariableName src = source.getAsVar();
		boolean group = src != null && src.getVarDecl() != null && src.getVarDecl().isGroup();
		for (int i = 0; i < receivers.getItemNum(); i++) {
			VariableName to = receivers.elementAt(i);
			out.append(parent.getIndent());
			if (i == 0)
				getCodeDebug(out);
			if (to.isObjectReference()) {
				out.append(to.getCode()).append(".set(").append(from).append(");");
			} else if (group && to.isNumeric() && !to.isPrimitive()) {
				// a group move is alphanumeric: the bytes go to the numeric item as they are
				out.append(from).append(".moveTo(").append(to.getCode()).append(".sub(1));");
			} else {
				out.append(from).append(".moveTo(").append(to.getCode()).append(");");
			}
			out.append(eol);
		}
		getCodeDebugEnd(out);
		return out.toString();
	}

	void getCodeCorrEach(StringBuffer out, String fromString, VariableDeclaration fromDecl,
			String toString, VariableDeclaration toDecl) {
		out.append(parent.getIndent()).append(fromString).append(".moveTo(").append(toString)
				.append(");").append(eol);
	}

	/**
	 * True when the record has an OCCURS DEPENDING ON whose object is inside a group, so that a
	 * move into it must take the length from the group.
	 */
	static boolean isDepOnGroupItem(VariableDeclaration record) {
		VariableDeclarationList l = record.getChildren();
		if (l == null)
			return false;
		for (int i = 0; i < l.getItemNum(); i++) {
			VariableDeclaration c = l.elementAt(i);
			VariableName dep = c.getCountIn();
			if (dep != null && dep.getVarDecl() != null && dep.getVarDecl().getParent() != null
					&& dep.getVarDecl().getParent().getLevel() > 0)
				return true;
			if (isDepOnGroupItem(c))
				return true;
		}
		return false;
	}
}
