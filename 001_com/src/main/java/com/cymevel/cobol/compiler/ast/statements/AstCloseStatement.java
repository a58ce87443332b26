/*
 * Lowers a CLOSE node into one Close statement per file-reference child, in child order. Each
 * statement is bound to that reference's file. The options found under the reference are copied
 * into the statement's data: REEL or UNIT with their nested DISP, REMOVAL, REWIND and LOCK, plus
 * REWIND and LOCK given directly.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstSymbol;
import com.cymevel.cobol.compiler.ast.common.AstFileReference;
import com.cymevel.cobol.compiler.ast.common.AstLock;
import com.cymevel.cobol.compiler.ast.common.AstRewind;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Close;

public class AstCloseStatement extends AstAbstractFileIOStatement {

    public AstCloseStatement(Collector collector,Token token) {
        super(collector,token);
    }

    @Override
    public void walk() {

        AstNode[] children = getChildren();
        int count = children.length;
        for (int i = 0; i < count; i++) {
            // Every child of the CLOSE node must be an AstFileReference, or this cast fails.
            AstFileReference f = (AstFileReference) children[i];
            Close closeStmt = new Close(this.getToken());
            getCode().addStatement(closeStmt);
            closeStmt.getData().setFile(f.getFile());

            for(AstNode attrNode : f.getChildren()) {
                if (attrNode instanceof AstSymbol) {
                    // Only REEL and UNIT symbols are acted on; any other symbol kind matches no
                    // case and sets nothing.
                    switch (attrNode.getToken().kind) {
                        case 594: // REEL
                        case 773: // UNIT
                            if (attrNode.getToken().kind == 594) {
                                closeStmt.getData().setReel(true);
                            } else {
                                closeStmt.getData().setUnit(true);
                            }
                            // Options nested under REEL or UNIT are read from that symbol's own
                            // children. DISP and REMOVAL set their flags, and other symbol kinds
                            // are ignored.
                            for(AstNode attrChildNode : attrNode.getChildren()) {
                                if (attrChildNode instanceof AstSymbol) {
                                    switch (attrChildNode.getToken().kind) {
                                        case 235: // DISP
                                            closeStmt.getData().setDisp(true);
                                            break;
                                        case 603: // REMOVAL
                                            closeStmt.getData().setForRemoval(true);
                                            break;
                                    }
                                } else if (attrChildNode instanceof AstRewind) {
                                    // The rewind flag is the inverse of isNoRewind, so a NO REWIND
                                    // phrase clears it and a plain REWIND sets it.
                                    closeStmt.getData().setRewind(!((AstRewind) attrChildNode).isNoRewind());
                                } else if (attrChildNode instanceof AstLock) {
                                    closeStmt.getData().setWithLock(true);
                                }
                            }
                            break;
                    }
                } else if (attrNode instanceof AstRewind) {
                    // REWIND and LOCK placed directly under the file reference set the same flags
                    // as the nested forms. When several rewind nodes appear, the last one visited
                    // decides the flag.
                    closeStmt.getData().setRewind(!((AstRewind) attrNode).isNoRewind());
                } else if (attrNode instanceof AstLock) {
                    closeStmt.getData().setWithLock(true);
                }
            }
        }
    }
}
