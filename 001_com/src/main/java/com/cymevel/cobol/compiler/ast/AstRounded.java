/*
 * Marks the operand of its first child as rounded. validate sets the flag when that operand
 * implements IRoundable and reports 53 otherwise, while getOperand passes the child's operand
 * through so the node stands in for it.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.AbstractOperand;
import com.cymevel.cobol.compiler.types.IRoundable;

public class AstRounded extends AstOperand {
    public int getPostfixRank() {
        return 1;
    }

    public AstRounded(Collector compiler, Token token) {
        super(compiler, token);
    }

    public void validate() {
        AbstractOperand child = getOperand();
        if (child instanceof IRoundable) {
            ((IRoundable) child).setRounded(true);
        } else {
            consoleWrite(53, getToken());
        }
    }

    public AbstractOperand getOperand() {
        final AstOperand child = getChild(0);
        return child.getOperand();
    }
}
