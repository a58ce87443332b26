/*
 * Lowers an unstring node into an Unstring statement by reading children by position: the source
 * operand, an optional delimiter clause, the target clause, then optional pointer and tallying
 * symbols. The index i moves past each part that is present, while the overflow branches are found
 * by class, not by position.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstAllClause;
import com.cymevel.cobol.compiler.ast.AstCustomDataItemReference;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperand;
import com.cymevel.cobol.compiler.ast.AstSymbol;
import com.cymevel.cobol.compiler.ast.common.AstDelimitedBy;
import com.cymevel.cobol.compiler.ast.common.AstNotOnOverflow;
import com.cymevel.cobol.compiler.ast.common.AstOnOverflow;
import com.cymevel.cobol.compiler.ast.common.AstTo;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Unstring;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public class AstUnstringStatement extends AstNode {
    /**
     * Filled by validate from the first child operand; walk reads that operand again itself.
     */
    private AbstractOperand source;

    public AstUnstringStatement(Collector collector, Token token) {
        super(collector, token);
    }

    @Override
    public void validate() {
        source = denyPromotion(getChildOperand(0));
    }

    @Override
    public void walk() {
        Unstring stmt = new Unstring(getToken());
        int i = 0;
        stmt.setSource(denyPromotion(getChildOperand(i++)));
        AstDelimitedBy delimiters = tryGetChild(AstDelimitedBy.class, i);
        // Delimiters are added before the targets are read, so the getDelimiterItem checks below
        // see them; each one is flagged when its node is an AstAllClause.
        if(delimiters != null){
            i++;
            for(int j = 0; j < delimiters.getChildrenCount(); ++j){
                AstOperand child = (AstOperand) delimiters.getChild(j);
                stmt.addDelimiter(child.getOperand(), child instanceof AstAllClause);
            }
        }
        AstTo into = (AstTo) getChild(i++);
        for (int j = 0; j < into.getChildrenCount(); j++) {
            AstCustomDataItemReference cdiRef = (AstCustomDataItemReference) into.getChild(j);
            Unstring.IntoItem ii = stmt.addInto(cdiRef.getOperand());
            ii.delimiter = denyPromotion(cdiRef.getDelimiterOperand());
            // A per-target delimiter or count is still stored when the statement has no delimiter
            // item, but message 57 is reported for it.
            if (ii.delimiter != null) {
                if(stmt.getDelimiterItem() == null) {
                    consoleWrite(57, ii.delimiter, ii.delimiter);
                }
            }
            ii.count = denyPromotion(cdiRef.getCountOperand());
            if (ii.count != null) {
                if (stmt.getDelimiterItem() == null) {
                    consoleWrite(57, ii.count, ii.count);
                }
            }
        }
        // The kind 542 check runs before the kind 733 check, so pointer and tallying are
        // recognised only in that order; a symbol of another kind is left in place and i does not
        // move.
        if (i < getChildrenCount()) {
            AstSymbol symbol = tryGetChild(AstSymbol.class, i);
            if (symbol != null) {
                if (symbol.getSymbolKind() == 542) {
                    i++;
                    stmt.setPointer(symbol.getChildOperand(0));
                }
            }
        }
        if (i < getChildrenCount()) {
            AstSymbol symbol = tryGetChild(AstSymbol.class, i);
            if (symbol != null) {
                if (symbol.getSymbolKind() == 733) {
                    i++;
                    stmt.setTallying(symbol.getChildOperand(0));
                }
            }
        }
        stmt.setOnOverflow(walkAsBranch(AstOnOverflow.class));
        stmt.setNotOnOverflow(walkAsBranch(AstNotOnOverflow.class));
        getCode().addStatement(stmt);
    }
}
