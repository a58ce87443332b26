/*
 * Token-only AST node marked unique, so push accepts one per parent and rejects and reports
 * duplicates.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstObjectComputer extends AstNode {
    @Override
    public boolean isUniqueNode() {
        return true;
    }

    public AstObjectComputer(Collector pl, Token token) {
        super(pl, token);
    }
}
