/*
 * Token-only AST node marked unique, so a parent accepts one and rejects and reports any second
 * one.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstNumericSign extends AstNode {
    public AstNumericSign(Collector pl, Token token) {
        super(pl, token);
    }

    @Override
    public boolean isUniqueNode() {
        return true;
    }
}
