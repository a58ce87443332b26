/*
 * Operand-list node for a TO phrase that answers true to isUniqueNode and prints as its token's
 * text; AstAddStatement reads the TO targets from it.
 */
package com.cymevel.cobol.compiler.ast.common;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstOperandsList;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstTo extends AstOperandsList {

    public AstTo(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public boolean isUniqueNode() {
        return true;
    }

    @Override
    public String toString() {
        return (getToken().image);
    }
}
