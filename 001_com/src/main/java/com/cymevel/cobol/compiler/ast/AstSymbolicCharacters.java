/*
 * AST node that passes its collector and token to AstNode and adds nothing else.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstSymbolicCharacters extends AstNode {
	public AstSymbolicCharacters(Collector collector, Token token) {
		super(collector, token);
	}
}
