/*
 * Node whose token kind decides the direction: kind 783 makes isUp true, kind 242 makes isDown
 * true, and any other kind makes both false. The amount is the first child operand, and the node
 * reports itself unique.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public class AstUpDown extends AstNode {

    public boolean isUp() {
        return getToken().kind == 783;
    }

    public boolean isDown() {
        return getToken().kind == 242;
    }

    public AbstractOperand getAmount() {
        return getChildOperand(0);
    }

    @Override
    public boolean isUniqueNode() {
        return true;
    }

    public AstUpDown(Collector collector, Token token) {
        super(collector, token);
    }
}
