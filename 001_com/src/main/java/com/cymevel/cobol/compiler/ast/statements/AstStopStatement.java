/*
 * Turns a stop node's children into a Stop statement. validate reads the exit code, its optional
 * size and a kill flag from the first child, and walk passes those fields to the emitted Stop, so
 * validate must run before walk.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperand;
import com.cymevel.cobol.compiler.ast.common.AstGiving;
import com.cymevel.cobol.compiler.ast.common.AstSize;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Stop;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public class AstStopStatement extends AstNode {
    public AstStopStatement(Collector collector, Token token) {
        super(collector, token);
    }

    /**
     * Set only when the first child's token has kind 637; it is passed to Stop as its last
     * argument.
     */
    private boolean killUnit;
    private AbstractOperand exitCode;
    private AbstractOperand exitCodeSize;

    @Override
    public void validate() {
        AstNode child = getChild(0);
        // A first child of kind 637 with no children leaves exitCode and exitCodeSize null.
        if (child.getToken() != null && child.getToken().kind == 637) {
            killUnit = true;
            if (child.getChildrenCount() > 0) {
                AstNode child1 = child.getChild(0);
                if (child1 instanceof AstGiving) {
                    exitCode = ((AstGiving) child1).getOperands()[0];
                    if (child.getChildrenCount() > 1) {
                        AstSize ast = (AstSize) child.getChild(1);
                        exitCodeSize = ((AstOperand) ast.getChild(0)).getOperand();
                    }
                } else {
                    exitCode = ((AstOperand) child1).getOperand();
                }
            }
        } else {
            // Any other first child must itself be an operand; it supplies the exit code and
            // leaves killUnit false.
            exitCode = ((AstOperand) child).getOperand();
        }
    }

    @Override
    public void walk() {
        getCode().addStatement(new Stop(getToken(), exitCode, exitCodeSize, killUnit));
    }
}
