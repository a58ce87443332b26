/*
 * Syntax-tree node for ALTER that overrides neither walk nor validate, so it adds nothing beyond
 * AstNode.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstAlterStatement extends AstNode {
    public AstAlterStatement(Collector collector, Token token) {
        super(collector,token);
    }

}
