/*
 * Lowers an ADD node to an Add statement. The statement carries the addend operands, the TO
 * targets, any GIVING targets, and the ON SIZE ERROR and NOT ON SIZE ERROR branches.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperandsList;
import com.cymevel.cobol.compiler.ast.common.AstCorresponding;
import com.cymevel.cobol.compiler.ast.common.AstGiving;
import com.cymevel.cobol.compiler.ast.common.AstNotOnSizeError;
import com.cymevel.cobol.compiler.ast.common.AstOnSizeError;
import com.cymevel.cobol.compiler.ast.common.AstTo;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Add;

public class AstAddStatement extends AstNode {

    public AstAddStatement(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public void walk() {

        Add statement;
        AstCorresponding corresponding = getUniqueChild(AstCorresponding.class);


        // A CORRESPONDING phrase is reported as unsupported, and no statement is emitted for the
        // ADD.
        if (corresponding!=null) {
            unsupportedFeature(corresponding.getToken());
        } else {

            AstOperandsList operands = getUniqueChild(AstOperandsList.class);
            AstTo to = getUniqueChild(AstTo.class);

            AstGiving giving = getUniqueChild(AstGiving.class);
            // Without GIVING, the TO child must be present because its operands are read directly.
            if (giving == null) {
                statement = new Add(getToken(), operands.getOperands(), to.getOperands());
            } else {
                // With GIVING, an absent TO is passed as null, and both TO and GIVING targets go
                // to the constructor.
                statement = new Add(getToken(), operands.getOperands(), to != null ? to.getOperands() : null, giving.getOperands());
            }


            statement.setSizeError(walkAsBranch(AstOnSizeError.class));
            statement.setNotSizeError(walkAsBranch(AstNotOnSizeError.class));

            getCode().addStatement(statement);
        }
    }
}
