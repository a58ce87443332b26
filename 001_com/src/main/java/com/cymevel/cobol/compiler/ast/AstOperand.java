/*
 * Base for AST nodes that yield an operand: subclasses supply getOperand, may override the postfix
 * rank, and use createLiteral to encode text or bytes in the context codepage.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Utils;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.memory.Literal;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public abstract class AstOperand extends AstNode {
    public AstOperand(Collector pl, Token token) {
        super(pl, token);
    }

    // rank of a postfix expression node
    public int getPostfixRank() {
        return 0;
    }

    public abstract AbstractOperand getOperand();

    protected Literal createLiteral(byte[] bytes) {
        return new Literal(getContext().getCodepage(), bytes);
    }

    /**
     * The string is turned into bytes in the context codepage before being wrapped.
     */
    protected Literal createLiteral(String literalString) {
        return createLiteral(Utils.getBytes(literalString, getContext().getCodepage()));
    }

}
