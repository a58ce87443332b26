/*
 * Node whose first child holds an operand, and which answers true to isUniqueNode.
 * getTrailingOperand casts child 0 to AstOperand and returns its operand, so that child must exist
 * and have that type.
 */
package com.cymevel.cobol.compiler.ast.common;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperand;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public class AstTrailing extends AstNode {

    public AbstractOperand getTrailingOperand() { return ((AstOperand)getChild(0)).getOperand(); }

    @Override
    public boolean isUniqueNode() {
        return true;
    }

    public AstTrailing(Collector collector,Token token) {
        super(collector,token);
    }
}
