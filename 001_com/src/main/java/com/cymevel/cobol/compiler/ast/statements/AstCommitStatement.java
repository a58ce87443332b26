/*
 * File I/O node for COMMIT that adds no behavior to its AstAbstractFileIOStatement base.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstCommitStatement extends AstAbstractFileIOStatement {
    public AstCommitStatement(Collector collector, Token token) {
        super(collector,token);
    }
}
