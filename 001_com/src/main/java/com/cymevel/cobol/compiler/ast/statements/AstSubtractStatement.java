/*
 * Lowers a subtract node into a Subtract statement, choosing the constructor by whether a GIVING
 * clause is present. It then attaches the size-error and not-size-error branches before adding the
 * statement to the code.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperandsList;
import com.cymevel.cobol.compiler.ast.common.AstCorresponding;
import com.cymevel.cobol.compiler.ast.common.AstFrom;
import com.cymevel.cobol.compiler.ast.common.AstGiving;
import com.cymevel.cobol.compiler.ast.common.AstNotOnSizeError;
import com.cymevel.cobol.compiler.ast.common.AstOnSizeError;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Subtract;

public class AstSubtractStatement extends AstNode {
    public AstSubtractStatement(Collector collector, Token token) {
        super(collector, token);
    }

    @Override
    public void walk() {
        AstCorresponding ast = getUniqueChild(AstCorresponding.class);
        // A CORRESPONDING clause is reported as unsupported and the method returns, so no
        // statement is emitted for that node.
        if (ast != null) {
            unsupportedFeature(ast.getToken());
            return;
        }
        // The operands list and the FROM clause are dereferenced below without a null check, so
        // both must be present; only GIVING may be absent.
        AstOperandsList operands = getUniqueChild(AstOperandsList.class);
        AstFrom from = getUniqueChild(AstFrom.class);
        AstGiving giving = getUniqueChild(AstGiving.class);

        Subtract subtract;
        if (giving == null) {
            subtract = new Subtract(getToken(), operands.getOperands(), from.getOperands());
        } else {
            subtract = new Subtract(getToken(),
                                    operands.getOperands(),
                                    from.getOperands(),
                                    giving.getOperands());
        }
        subtract.setSizeError(walkAsBranch(AstOnSizeError.class));
        subtract.setNotSizeError(walkAsBranch(AstNotOnSizeError.class));

        getCode().addStatement(subtract);
    }
}
