/*
 * Checks and lowers a COMPUTE node. validate reports each receiving operand that is not numeric.
 * walk builds a ComputeArith from the receiving operands, the assignment's expression and the
 * context's arithmetic type, and attaches the size-error branches.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.IOperand;
import com.cymevel.cobol.compiler.ast.AstAssignment;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperand;
import com.cymevel.cobol.compiler.ast.AstOperandsList;
import com.cymevel.cobol.compiler.ast.common.AstNotOnSizeError;
import com.cymevel.cobol.compiler.ast.common.AstOnSizeError;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.ComputeArith;

public class AstComputeStatement extends AstNode {

    public AstComputeStatement(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public void validate() {
        AstOperandsList operands = getUniqueChild(AstOperandsList.class);
        for(AstOperand op : operands.getAstOperands()) {
            // Message 44 is written against the operand's token once per non-numeric receiver, and
            // the loop goes on to check every receiver.
            if (IOperand.isOtherThanNumeric(op.getOperand())) {
                consoleWrite(44,op.getToken());
            }
        }
    }

    @Override
    public void walk() {

        ComputeArith computeStatement;

        AstOperandsList operandsList = getUniqueChild(AstOperandsList.class);
        AstAssignment rightPart = getUniqueChild(AstAssignment.class);

        // The arithmetic type is read from the context's ARITHMETIC setting at walk time; it is
        // not stored on this node.
        computeStatement = new ComputeArith(
                this.getToken(),
                getContext().getARITHMETIC().getArithmeticType(),
                operandsList.getOperands(),
                rightPart.getExpression()
                );

        computeStatement.setSizeError(walkAsBranch(AstOnSizeError.class));
        computeStatement.setNotSizeError(walkAsBranch(AstNotOnSizeError.class));

        getCode().addStatement(computeStatement);
    }
}
