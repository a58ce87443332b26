/*
 * Syntax-tree node that adds nothing to AstNode except answering true to isUniqueNode.
 */
package com.cymevel.cobol.compiler.ast.common;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstUntil extends AstNode {
    public AstUntil(Collector collector, Token token) {
        super(collector,token);
    }

    @Override
    public boolean isUniqueNode() {
        return true;
    }
}
