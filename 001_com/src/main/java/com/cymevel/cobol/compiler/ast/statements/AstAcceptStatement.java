/*
 * Turns an ACCEPT node into a statement. An OMITTED first child yields AcceptOmitted; otherwise
 * the first child is taken as the receiving operand and the FROM child decides what to emit.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperand;
import com.cymevel.cobol.compiler.ast.AstSymbol;
import com.cymevel.cobol.compiler.ast.common.AstFrom;
import com.cymevel.cobol.compiler.ast.common.AstOmitted;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.AcceptFromTime;
import com.cymevel.cobol.compiler.stmts.AcceptOmitted;

public class AstAcceptStatement extends AstNode {

    public AstAcceptStatement(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public void walk() {

        AstNode child0 = getChild(0);
        if (child0 instanceof AstOmitted) {
            getCode().addStatement(new AcceptOmitted(this.getToken()));
        } else {
            AstOperand varOperand = (AstOperand) child0;
            // Only a FROM source whose symbol has the TIME token kind emits AcceptFromTime. With
            // no FROM child, or with any other source, walk adds no statement.
            AstFrom node = getUniqueChild(AstFrom.class);
            if (node != null) {
                AstSymbol system = (AstSymbol)node.getChild(0);
                // 747: token kind of the TIME source
                if (system.getToken().kind == 747) {
                    getCode().addStatement(new AcceptFromTime(this.getToken(),varOperand.getOperand()));
                }
            }
        }
    }
}
