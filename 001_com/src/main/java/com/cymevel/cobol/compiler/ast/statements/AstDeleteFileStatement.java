package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.common.AstFileReference;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.DeleteFile;

/**
 * Emits one DELETE FILE per nested DELETE FILE child, and every one is bound to the first file
 * reference found.
 */
public class AstDeleteFileStatement extends AstAbstractFileIOStatement {

    public AstDeleteFileStatement(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public void walk() {

        // With no nested children of this type, nothing is emitted.
        for (AstDeleteFileStatement node : findChildren(AstDeleteFileStatement.class)) {
            DeleteFile stmt = new DeleteFile(getToken());
            AstFileReference fileNode = findChild(AstFileReference.class);
            stmt.getData().setFile(fileNode.getFile());
            getCode().addStatement(stmt);
        }
    }
}
