/*
 * Unique AST node holding an ordered list of operand nodes. getOperands returns their resolved
 * operands and getAstOperands the nodes themselves, both in child order. Each child must be an
 * AstOperand, otherwise the cast throws.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public class AstOperandsList extends AstNode {
    public AbstractOperand[] getOperands() {
        AbstractOperand[] operands = new AbstractOperand[getChildrenCount()];
        for (int i = 0; i < operands.length; i++)
            operands[i] = ((AstOperand) getChild(i)).getOperand();

        return operands;
    }

    public AstOperand[] getAstOperands() {
        AstOperand[] operands = new AstOperand[getChildrenCount()];
        for (int i = 0; i < operands.length; i++)
            operands[i] = (AstOperand) getChild(i);

        return operands;
    }

    @Override
    public boolean isUniqueNode() {
        return true;
    }

    /**
     * Uses Token.NULL because the list has no single source token of its own.
     */
    public AstOperandsList(Collector collector) {
        super(collector, Token.NULL);
    }

    protected AstOperandsList(Collector collector, Token token) {
        super(collector, token);
    }

    @Override
    public String toString() {
        return getChildrenCount() + " item(s)";
    }
}
