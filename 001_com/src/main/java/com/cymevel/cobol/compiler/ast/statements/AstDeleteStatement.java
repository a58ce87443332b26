/*
 * Lowers a DELETE node into one Delete statement bound to the file of the file-reference child
 * that findChild returns. The statement gets INVALID KEY and NOT INVALID KEY branches.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.common.AstFileReference;
import com.cymevel.cobol.compiler.ast.common.AstInvalidKey;
import com.cymevel.cobol.compiler.ast.common.AstNotInvalidKey;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Delete;

public class AstDeleteStatement extends AstAbstractFileIOStatement {

    public AstDeleteStatement(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public void walk() {

        Delete stmt = new Delete(getToken());
        AstFileReference fileNode = findChild(AstFileReference.class);
        stmt.getData().setFile(fileNode.getFile());

        // Only Relative and Indexed organizations pass without a message. Any other organization
        // is reported as message 72 with its description, and the statement is still built.
        switch (stmt.getData().getFile().getOrganization()) {
            case Relative:
            case Indexed:
                break;
            default:
                consoleWrite(72, getToken(), stmt.getData().getFile().getOrganization().getDescription());
                break;
        }


        // The INVALID KEY branch becomes the fail body and the NOT INVALID KEY branch the success
        // body.
        stmt.getData().setFailBody(walkAsBranch(AstInvalidKey.class));
        stmt.getData().setSuccessBody(walkAsBranch(AstNotInvalidKey.class));

        getCode().addStatement(stmt);
    }
}
