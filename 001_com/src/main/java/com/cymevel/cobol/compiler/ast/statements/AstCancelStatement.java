/*
 * Builds one Cancel statement holding one array slot per child operand, in child order.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.IOperand;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Cancel;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public class AstCancelStatement extends AstNode {
    public AstCancelStatement(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public void walk() {

        int size = getChildrenCount();
        AbstractOperand[] operands = new AbstractOperand[size];
        AbstractOperand op;
        for (int i=0;i<size;i++) {
            // A numeric operand is reported as message 81 and its slot stays null, so positions
            // are kept. For example, children A, 5, B give [A, null, B].
            if (IOperand.isNumeric(op = getChildOperand(i))) {
                consoleWrite(81,op);
            } else {
                operands[i] = getChildOperand(i);
            }
        }
        getCode().addStatement(new Cancel(getToken(),operands));

    }
}
