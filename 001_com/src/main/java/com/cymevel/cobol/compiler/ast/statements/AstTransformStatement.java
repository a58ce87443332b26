/*
 * Adds nothing to AstNode: the constructor passes collector and token through, and no validate or
 * walk is overridden.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstTransformStatement extends AstNode {
    public AstTransformStatement(Collector collector, Token token) {
        super(collector, token);
    }
}
