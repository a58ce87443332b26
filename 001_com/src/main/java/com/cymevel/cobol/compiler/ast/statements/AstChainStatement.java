/*
 * Syntax-tree node for CHAIN that overrides nothing, adding no behavior to its AstNode base.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstChainStatement extends AstNode {
    public AstChainStatement(Collector collector,Token token) {
        super(collector,token);
    }
}
