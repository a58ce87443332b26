/*
 * AST node with no behaviour beyond keeping its token and returning true from isUniqueNode, its
 * only override.
 */
package com.cymevel.cobol.compiler.ast.accept;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstAcceptOff extends AstNode {
	public AstAcceptOff(Collector collector, Token token) {
		super(collector, token);
	}

	@Override
	public boolean isUniqueNode() {
		return true;
	}
}
