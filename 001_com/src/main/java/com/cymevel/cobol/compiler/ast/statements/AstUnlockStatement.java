/*
 * Emits an Unlock statement whose file comes from the AstFileReference found among the children.
 * That reference is used without a null check, so the node must contain one.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.common.AstFileReference;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Unlock;

public class AstUnlockStatement extends AstAbstractFileIOStatement {
    public AstUnlockStatement(Collector collector, Token token) {
        super(collector, token);
    }

    @Override
    public void walk() {
        Unlock unlock = new Unlock(getToken());
        AstFileReference astFileReference = findChild(AstFileReference.class);
        unlock.getData().setFile(astFileReference.getFile());
        getCode().addStatement(unlock);
    }
}
