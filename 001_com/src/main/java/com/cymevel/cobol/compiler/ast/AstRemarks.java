/*
 * A unique node that only stores its token and adds no behavior beyond marking itself unique.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstRemarks extends AstNode {
    public boolean isUniqueNode() {
        return true;
    }

    public AstRemarks(Collector compiler, Token token) {
        super(compiler, token);
    }
}
