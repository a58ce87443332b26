/*
 * Wraps one paragraph as a procedure. validate creates the procedure in the current Code and links
 * the label's index to it. walk, which needs validate to have run first, switches code generation
 * to that procedure and walks the statements. The first paragraph walked outside declaratives
 * while no entry point exists also registers the module's default entry point.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Code;
import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Context;
import com.cymevel.cobol.compiler.EntryPoint;
import com.cymevel.cobol.compiler.Procedure;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.CodeBlock;

// wrapper node for a procedure
public class AstParagraph extends AstNode {
    private Procedure procedure;

    public AstParagraph(Collector pl) {
        super(pl, Token.NULL);
    }

    /**
     * The parent must be an AstSection; any other parent fails the cast.
     */
    public boolean insideDeclaratives() {
        return ((AstSection) getParent()).insideDeclaratives();
    }

    @Override
    public void validate() {
        AstParagraphLabel label = getUniqueChild(AstParagraphLabel.class);
        if (label != null) {
            procedure = getCode().createProcedure(new CodeBlock(label.getToken()));
            label.getLabel().setIndex(procedure.getIndex());
        } else {
            procedure = getCode().createProcedure(new CodeBlock());
        }
    }

    @Override
    public void walk() {
        // registering the default implicit entry point if not already done
        if (!insideDeclaratives()) {
            Code code = getCode();
            if (code.getEntryPointsCount() == 0) {
                EntryPoint entryPoint = new EntryPoint(procedure.getIndex(), getCollector().getModuleName(), getCollector().getDefaultArguments());
                code.addEntryPoint(entryPoint);

                // Context.registerEntryPoint returning false is reported with message 82 and the
                // entry point name.
                if (!Context.registerEntryPoint(entryPoint))
                    consoleWrite(82, Token.NULL, entryPoint.getName());
            }
        }

        getCode().switchToProcedure(procedure.getIndex());

        super.walk();

        // check for unreachable code
        if (procedure.getCode().getUnreachableStatements() > 0)
            consoleWrite(79, procedure.getCode().getLastStatement());
    }

    @Override
    public String toString() {
        return "paragraph";
    }
}
