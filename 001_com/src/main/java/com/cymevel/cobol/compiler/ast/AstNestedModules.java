/*
 * AST node that takes its token from its first child, so it needs at least one child, and prints
 * its child count.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstNestedModules extends AstNode {
    public AstNestedModules(Collector collector) {
        super(collector);
    }

    @Override
    public Token getToken() {
        return getChild(0).getToken();
    }

    @Override
    public String toString() {
        return "nested-modules (" + getChildrenCount() + ")";
    }
}
