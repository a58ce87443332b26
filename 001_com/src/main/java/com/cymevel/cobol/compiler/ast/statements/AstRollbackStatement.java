/*
 * Defines a node that adds nothing to AstNode beyond passing the collector and token on.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstRollbackStatement extends AstNode {

	public AstRollbackStatement(Collector collector, Token token) {
		super(collector, token);
	}
}
