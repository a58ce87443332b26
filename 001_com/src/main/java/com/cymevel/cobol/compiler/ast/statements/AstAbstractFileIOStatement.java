/*
 * Base node for file I/O statements that holds a FileDeclaration. The declaration stays null until
 * setFile assigns it, and getFile returns whatever was last set.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.scope.FileDeclaration;

public class AstAbstractFileIOStatement extends AstNode {

    private FileDeclaration file = null;
    public FileDeclaration getFile() {
        return file;
    }
    public void setFile(FileDeclaration value) {
        file = value;
    }

    public AstAbstractFileIOStatement(Collector collector,Token value) {
        super(collector,value);
    }
}
