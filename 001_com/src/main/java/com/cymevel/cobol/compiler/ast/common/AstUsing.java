/*
 * Container node for CALL's USING parameters that answers true to isUniqueNode; AstCallStatement
 * reads each of its children as an AstUsingParameter.
 */
package com.cymevel.cobol.compiler.ast.common;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstUsing extends AstNode {

    public AstUsing(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public boolean isUniqueNode() {
        return true;
    }
}
