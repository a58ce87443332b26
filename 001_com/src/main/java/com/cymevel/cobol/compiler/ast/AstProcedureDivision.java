/*
 * Finishes the procedure division. Before walking its children it binds each USING parameter to
 * the matching linkage entry and records them as the default entry-point arguments. After the walk
 * it registers declaratives ranges, closes the generated code with a final Stop and runs flow
 * analysis on it.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.EntryPointArguments;
import com.cymevel.cobol.compiler.LinkageParam;
import com.cymevel.cobol.compiler.Section;
import com.cymevel.cobol.compiler.ast.common.AstUsing;
import com.cymevel.cobol.compiler.ast.common.AstUsingParameter;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.scope.DataItemDeclaration;
import com.cymevel.cobol.compiler.scope.FileDeclaration;
import com.cymevel.cobol.compiler.stmts.Stop;

public class AstProcedureDivision extends AstNode {

    public AstProcedureDivision(Collector compiler, Token token) {
        super(compiler, token);
    }

    @Override
    public void walk() {
        AstUsing anUsing = getUniqueChild(AstUsing.class);
        if (anUsing != null) {
            int childrenCount = anUsing.getChildrenCount();
            LinkageParam[] lp = new LinkageParam[childrenCount];

            for (int i = 0; i < childrenCount; ++i) {
                AstUsingParameter parameter = anUsing.getChild(i);
                AstDataName variable = parameter.<AstDataName>getChild(0);
                // The lookup takes no qualifier. Zero matches report 41, several report 42, and
                // only a single match goes on to the linkage search.
                DataItemDeclaration[] dataName = getScope().getDataItem(variable.getDataName(), null);

                if (dataName.length == 0) {
                    consoleWrite(41, variable.getToken(), variable.getDataName());
                } else if (dataName.length > 1) {
                    consoleWrite(42, variable.getToken(), variable.getDataName());
                } else {
                    // Matching is by identity with the declaration object; a data item outside the
                    // linkage list leaves lp[i] null and reports 84. Failed slots stay null, so
                    // array positions still line up with the USING list.
                    for (LinkageParam l : getCollector().getLinkage()) {
                        if (l.getDataItemDeclaration() == dataName[0]) {
                            l.setUsed(true);
                            lp[i] = l;
                            break;
                        }
                    }

                    if (lp[i] == null) {
                        consoleWrite(84, variable.getToken(), variable.getDataName());
                    }
                }
            }

            getCollector().setDefaultArguments(new EntryPointArguments(lp));
        }

        super.walk();

        // n_errors only records that getFiles(false) returned at least one file; each such file
        // with a declarative section has its start and end range added.
        boolean n_errors = false;
        for (FileDeclaration fd : getCollector().getFiles(false)) {
            n_errors = true;

            Section declaratives = fd.getDeclarativeSection();
            if (declaratives != null) {
                getCode().addDeclaratives(declaratives.getStart(), declaratives.getEnd());
            }
        }
        if (n_errors) {
            // When any file exists, the first four entries of getErrorProcedures() are also added,
            // skipping null ones.
            for (int errorSectionNumber = 0; errorSectionNumber < 4; ++errorSectionNumber) {
                Section declaratives = getCode().getErrorProcedures().get(errorSectionNumber);
                if (declaratives != null) {
                    getCode().addDeclaratives(declaratives.getStart(), declaratives.getEnd());
                }
            }
        }

        // The closing Stop on Token.NULL is appended only after all children and declaratives
        // ranges are in, and flowAnalysis then runs over the completed code.
        getCode().end(new Stop(Token.NULL, null, null, true));
        getCode().flowAnalysis();
    }

    public String toString() {
        return "procedure-division";
    }
}
