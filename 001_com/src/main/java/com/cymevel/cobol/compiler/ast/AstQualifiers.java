/*
 * Collects the qualifier names of its children into a new array in child order; every child is
 * cast to AstOf, so all children must be AstOf nodes.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;

public class AstQualifiers extends AstNode {
    public AstQualifiers(Collector compiler) {
        super(compiler);
    }

    public boolean isUniqueNode() {
        return true;
    }

    public String[] getQualifiers() {
        final int n = getChildrenCount();
        String[] result = new String[n];

        for (int i = 0; i < n; ++i) {
            result[i] = ((AstOf) getChild(i)).getQualifier();
        }

        return result;
    }
}
