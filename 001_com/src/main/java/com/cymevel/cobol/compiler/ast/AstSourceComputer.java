/*
 * AST node that stores its collector and token and answers true from isUniqueNode; it adds no
 * other behaviour to AstNode.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstSourceComputer extends AstNode {
	@Override
	public boolean isUniqueNode() {
		return true;
	}
	
	public AstSourceComputer(Collector collector, Token token) {
		super(collector, token);
	}
}
