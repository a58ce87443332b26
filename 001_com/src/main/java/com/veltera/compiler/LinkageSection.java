package com.veltera.compiler;

import java.util.HashMap;
import java.util.Map;

/**
 * The LINKAGE SECTION: items that stand for the arguments of a CALL (or the parameters of a
 * method). They own no memory: the procedure division header binds them to the caller's items.
 */
public class LinkageSection extends DataSection {
	/** The item bound to a missing (OMITTED) argument with -clk0. */
	public static final Token lnkNull = new Token(TOK_NAMEID, "LNK$NULL", 0, 0, "");

	/** Items declared with "..." (varargs), with the token that marked them. */
	public Map<VariableDeclaration, Token> varargsItems = new HashMap<VariableDeclaration, Token>();

	public LinkageSection() {
	}

	public void init(CobolMethod m, TokenManager tm, Errors error) {
		super.init(m, tm, error);
	}

	/** Only the last USING item may be varargs. */
	public void checkVarargsItems() throws GeneralErrorException {
		for (Map.Entry<VariableDeclaration, Token> e : varargsItems.entrySet()) {
			VariableDeclaration vd = e.getKey();
			if (vars.getItemNum() > 0 && vars.elementAt(vars.getItemNum() - 1) != vd)
				throw new GeneralErrorException(302, ERROR, e.getValue(), vd.getName(), error);
		}
	}

	/** The varargs item among the USING list, or null. */
	public VariableDeclaration checkUsingVarargs(VariableNameList using) {
		for (VariableName vn = using.getFirst(); vn != null; vn = using.getNext()) {
			if (vn.getVarDecl() != null && varargsItems.containsKey(vn.getVarDecl()))
				return vn.getVarDecl();
		}
		return null;
	}
}
