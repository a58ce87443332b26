/*
 * Holds one USING parameter with its passing mode, which is fixed at construction;
 * AstCallStatement reads that mode and the operand in child 0.
 */
package com.cymevel.cobol.compiler.ast.common;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.UsingParameterMode;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstUsingParameter extends AstNode {

    private final UsingParameterMode mode;

    public UsingParameterMode getMode() { return mode; }

    public AstUsingParameter(Collector collector,Token token,UsingParameterMode m) {
        super(collector,token);
        mode = m;
    }

    @Override
    public String toString() {
        // Content and Value get their own labels, while Reference and any other mode fall to the
        // shared default branch and print as by-reference.
        switch(mode) {
            case Content:
                return "by-content";
            case Value:
                return "by-value";
            default:
            case Reference:
                return "by-reference";
        }
    }
}
