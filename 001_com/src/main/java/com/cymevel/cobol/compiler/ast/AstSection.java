/*
 * Ties a procedure section to generated code. Each node creates its Section through
 * getCode().createSection() when built; validate links an optional AstSectionLabel's declaration
 * to that Section, then creates a new procedure with an empty CodeBlock.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Section;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.scope.SectionDeclaration;
import com.cymevel.cobol.compiler.stmts.CodeBlock;

public class AstSection extends AstNode {
    private Section section;

    public AstSection(Collector compiler) {
        super(compiler, Token.NULL);
        section = getCode().createSection();
    }

    public boolean hasLabel() {
        // Only the first child is checked, so getLabel returns null whenever that child is not the
        // label.
        return getChildrenCount() > 0 && getChild(0) instanceof AstSectionLabel;
    }

    public SectionDeclaration getLabel() {
        return hasLabel() ? this.<AstSectionLabel>getChild(0).getLabel() : null;
    }

    public boolean insideDeclaratives() {
        return getParent() instanceof AstDeclaratives;
    }

    public void validate() {
        AstSectionLabel label = getUniqueChild(AstSectionLabel.class);

        if (label != null) {
            label.getLabel().setSection(section);
        }

        getCode().createProcedure(new CodeBlock());
    }

    public String toString() {
        return "section";
    }

    public Section getSection() {
        return section;
    }
}
