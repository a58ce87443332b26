/*
 * AST node that keeps the token it was built with and reports itself as a unique node through
 * isUniqueNode.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstSignSeparate extends AstNode {
	@Override
	public boolean isUniqueNode() {
		return true;
	}

	public AstSignSeparate(Collector collector, Token token) {
		super(collector, token);
	}
}
