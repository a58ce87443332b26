/*
 * AST node holding only its token, with the default walk over its children.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstPerformVarying extends AstNode {
    public AstPerformVarying(Collector pl, Token token) {
        super(pl, token);
    }
}
