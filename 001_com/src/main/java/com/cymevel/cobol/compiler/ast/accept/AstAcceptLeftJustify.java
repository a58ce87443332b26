/*
 * AST node with no behaviour beyond keeping its token and returning true from isUniqueNode, the
 * only method it overrides.
 */
package com.cymevel.cobol.compiler.ast.accept;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstAcceptLeftJustify extends AstNode {
	public AstAcceptLeftJustify(Collector collector, Token token) {
		super(collector, token);
	}

	@Override
	public boolean isUniqueNode() {
		return true;
	}
}
