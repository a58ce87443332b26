/*
 * Unique paragraph label node that declares its name in the current scope when constructed; if the
 * scope refuses the add, the refusal is reported with message 62.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.scope.ParagraphDeclaration;

public class AstParagraphLabel extends AstNode {
    private final ParagraphDeclaration label;

    @Override
    public boolean isUniqueNode() {
        return true;
    }

    public AstParagraphLabel(Collector pl, Token token) {
        super(pl, token);

        label = new ParagraphDeclaration(token, token.image);
        if (!getScope().add(label))
            consoleWrite(62, label, label.getName());
    }

    public ParagraphDeclaration getLabel() {
        return label;
    }
}
