package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.common.AstFileReference;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.DeleteFile;

/**
 * Emits one DELETE FILE per file reference child, each bound to its own file.
 */
public class AstDeleteFileStatement extends AstAbstractFileIOStatement {

    public AstDeleteFileStatement(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public void walk() {

        // With no file reference children, nothing is emitted.
        for (AstFileReference fileNode : findChildren(AstFileReference.class)) {
            DeleteFile stmt = new DeleteFile(getToken());
            stmt.getData().setFile(fileNode.getFile());
            getCode().addStatement(stmt);
        }
    }
}
