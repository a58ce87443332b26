/*
 * Builds a Ztring statement by scanning children in order. Groups add source items to a pending
 * list, and each delimiter clause stamps its delimiter onto the pending items and empties the
 * list. The first other child is taken as the target clause, after which the pointer, the overflow
 * branches and the finished statement are set and added.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstGroup;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstSymbol;
import com.cymevel.cobol.compiler.ast.common.AstDelimitedBy;
import com.cymevel.cobol.compiler.ast.common.AstNotOnOverflow;
import com.cymevel.cobol.compiler.ast.common.AstOnOverflow;
import com.cymevel.cobol.compiler.ast.common.AstTo;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Ztring;
import com.cymevel.cobol.compiler.types.AbstractOperand;

import java.util.ArrayList;
import java.util.Iterator;

public class AstStringStatement extends AstNode {
    public AstStringStatement(Collector collector, Token token) {
        super(collector, token);
    }

    @Override
    public void walk() {
        int i = 0;
        Ztring stmt = new Ztring(getToken());
        AstGroup group;
        // Never reassigned, so it stays null; the SIZE case and items with no delimiter clause
        // both get a null delimiter.
        AbstractOperand delimiter = null;
        ArrayList<Ztring.ZtringItem> tt = new ArrayList<>();
        // The loop ends only by the return in the target branch, so the children must include a
        // node that is neither a group nor a delimiter clause. Example: group(A,B), delimiter D,
        // group(C), SIZE, target X gives A and B delimiter D, C a null delimiter, and into X.
        for (; ; ) {
            AstNode item = getChild(i);
            if (item instanceof AstGroup) {
                group = (AstGroup) item;
                for (int j = 0; j < group.getChildrenCount(); j++) {
                    tt.add(stmt.addSource(denyPromotion(group.getChildOperand(j))));
                }
            } else {
                if (item instanceof AstDelimitedBy) {
                    AstSymbol symbol = item.tryGetChild(AstSymbol.class, 0);
                    //DELIMITED BY SIZE
                    if (symbol != null && symbol.getToken() != null && symbol.getToken().kind == 675) {
                        setDelimiter(tt, delimiter);
                    } else {
                        //DELIMITED BY operand
                        setDelimiter(tt, denyPromotion(item.getChildOperand(0)));
                    }
                } else {
                    //DELIMITED BY none
                    setDelimiter(tt, delimiter);
                    // That node is cast to AstTo, so it must be the target clause.
                    stmt.setInto(denyPromotion(((AstTo) getChild(i)).getChildOperand(0)));
                    i++;
                    if (i < getChildrenCount() && getChild(i) instanceof AstSymbol) {
                        // A symbol child after TO is read as the pointer clause.
                        stmt.setPointer(((AstSymbol) getChild(i)).getChildOperand(0));
                    }
                    stmt.setOnOverflow(walkAsBranch(AstOnOverflow.class));
                    stmt.setNotOnOverflow(walkAsBranch(AstNotOnOverflow.class));
                    getCode().addStatement(stmt);
                    return;
                }
            }
            i++;
        }
    }

    /**
     * Clearing after the assignment keeps a later delimiter from touching items that an earlier
     * clause already covered.
     */
    private void setDelimiter(ArrayList<Ztring.ZtringItem> tt, AbstractOperand delimiter) {
        Iterator<Ztring.ZtringItem> iterator = tt.iterator();

        while (iterator.hasNext()) {
            iterator.next().delimiter = delimiter;
        }

        tt.clear();
    }
}
