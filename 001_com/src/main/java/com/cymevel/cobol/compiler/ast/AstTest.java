/*
 * Unique AST node whose first child must be an AstSymbol; isAfter and isBefore compare that
 * child's token kind with 16 and 66 respectively.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstTest extends AstNode {
	public AstTest(Collector collector, Token token) {
		super(collector, token);
	}

	@Override
	public boolean isUniqueNode() {
		return true;
	}

	public boolean isAfter() {
		return (((AstSymbol) getChild(0)).getSymbolKind() == 16);
	}

	public boolean isBefore() {
		return (((AstSymbol) getChild(0)).getSymbolKind() == 66);
	}
}
