/*
 * AST node that exposes its token's kind and image, letting callers such as AstTest compare the
 * kind as a number.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstSymbol extends AstNode {
	public AstSymbol(Collector collector, Token token) {
		super(collector, token);
	}

	public int getSymbolKind() {
		return getToken().kind;
	}

	public String getSymbol() {
		return getToken().image;
	}
}
