/*
 * Resolves a procedure name to a range of generated code: a paragraph resolves to its single
 * index, a section to its start and end. walk does the lookup, optionally qualified by an AstOf
 * child naming the section, and getStart and getEnd expose the result. Exactly one match is
 * required; otherwise checkRefCount reports an error.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.scope.ParagraphDeclaration;
import com.cymevel.cobol.compiler.scope.Scope;
import com.cymevel.cobol.compiler.scope.SectionDeclaration;

public class AstProcedureName extends AstNode {
    /**
     * The section that is current when the node is built, captured at construction rather than in
     * walk, so that an unqualified paragraph is first looked for inside it.
     */
    private final SectionDeclaration container;
    /**
     * Both stay -1 unless resolution finds exactly one target.
     */
    private int start = -1;
    private int end = -1;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public AstProcedureName(Collector compiler, Token token) {
        super(compiler, token);
        container = getScope().getCurrentSection();
    }

    /**
     * Reports 66 for no match and 67 for several, and returns true only for exactly one.
     */
    private boolean checkRefCount(int refCount, AstNode n) {
        if (refCount == 0) {
            consoleWrite(66, n.getToken(), n);
            return false;
        } else if (refCount > 1) {
            consoleWrite(67, n.getToken(), n);
            return false;
        }
        return true;
    }

    public void walk() {
        Scope scope = getScope();
        String name = getToken().image;
        SectionDeclaration[] section;
        ParagraphDeclaration[] paragraph;

        if (getChildrenCount() > 0) {
            AstOf name_of = getChild(0);
            section = scope.getSection(name_of.getQualifier());
            if (checkRefCount(section.length, name_of)) {

                paragraph = getScope().getParagraph(name, section[0]);
                if (checkRefCount(paragraph.length, this)) {
                    start = paragraph[0].getIndex();
                    end = start;
                }
            }
        } else {
            // An unqualified name counts sections and paragraphs together. Paragraphs of the
            // enclosing section are preferred, with a search outside it only if none are found
            // there. A section and a paragraph sharing the name therefore give a count of 2 and
            // report 67.
            section = scope.getSection(name);
            paragraph = scope.getParagraph(name, container);
            if (paragraph.length == 0) {
                paragraph = scope.getParagraph(name);
            }

            if (checkRefCount(section.length + paragraph.length, this)) {
                if (section.length > 0) {
                    start = section[0].getSection().getStart();
                    end = section[0].getSection().getEnd();
                } else {
                    start = paragraph[0].getIndex();
                    end = start;
                }
            }
        }
    }
}
