/*
 * Defines a node whose only code passes the collector and token to AstNode.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstSearchStatement extends AstNode {

	public AstSearchStatement(Collector collector, Token token) {
		super(collector, token);
	}
}
