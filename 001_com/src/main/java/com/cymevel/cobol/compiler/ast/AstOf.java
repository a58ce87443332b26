/*
 * AST node whose getQualifier returns the data name of the AstDataName child held in its
 * unique-child map.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstOf extends AstNode {
    public AstOf(Collector pl, Token token) {
        super(pl, token);
    }

    public String getQualifier() {
        return getUniqueChild(AstDataName.class).getDataName();
    }
}
