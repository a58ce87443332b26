/*
 * Creates a SectionDeclaration from the token image when the node is built and adds it to the
 * current scope; when the scope's add returns false, 62 is reported with the declaration and its
 * name.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.scope.SectionDeclaration;

public class AstSectionLabel extends AstNode {
    private SectionDeclaration label;

    public SectionDeclaration getLabel() {
        return label;
    }

    public boolean isUniqueNode() {
        return true;
    }

    public AstSectionLabel(Collector compiler, Token token) {
        super(compiler, token);

        label = new SectionDeclaration(token, token.image);
        if (!getScope().add(label)) {
            consoleWrite(62, label, label.getName());
        }
    }

    public String toString() {
        return "LABEL: " + super.toString();
    }
}
