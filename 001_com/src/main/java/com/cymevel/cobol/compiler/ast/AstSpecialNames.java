/*
 * AST node built from a collector and token, overriding only isUniqueNode so that it returns true.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstSpecialNames extends AstNode {
	@Override
	public boolean isUniqueNode() {
		return true;
	}

	public AstSpecialNames(Collector collector, Token token) {
		super(collector, token);
	}
}
