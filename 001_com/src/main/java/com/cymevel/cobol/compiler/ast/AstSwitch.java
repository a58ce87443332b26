/*
 * Plain AST node that stores the collector and token and adds nothing to AstNode.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstSwitch extends AstNode {
	public AstSwitch(Collector collector, Token token) {
		super(collector, token);
	}
}
