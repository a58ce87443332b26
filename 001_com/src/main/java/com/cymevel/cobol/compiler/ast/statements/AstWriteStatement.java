/*
 * Checks and lowers a write node. validate accepts only a first child that references a record
 * item, stores it in record and checks ADVANCING or AFTER POSITIONING against the file's
 * organization. walk needs that record: it builds a Write bound to the record and its file, then
 * reads the remaining clauses in child order. A FROM clause is emitted as a Move into the record
 * ahead of the Write, because the Write is added to the code only after the loop.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstDataItemReference;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstSymbol;
import com.cymevel.cobol.compiler.ast.common.AstAdvancing;
import com.cymevel.cobol.compiler.ast.common.AstAfterPositioning;
import com.cymevel.cobol.compiler.ast.common.AstAtEnd;
import com.cymevel.cobol.compiler.ast.common.AstFrom;
import com.cymevel.cobol.compiler.ast.common.AstInvalidKey;
import com.cymevel.cobol.compiler.ast.common.AstMnemonicName;
import com.cymevel.cobol.compiler.ast.common.AstNotAtEnd;
import com.cymevel.cobol.compiler.ast.common.AstNotInvalidKey;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.memory.RecordItem;
import com.cymevel.cobol.compiler.scope.FileDeclaration;
import com.cymevel.cobol.compiler.stmts.Move;
import com.cymevel.cobol.compiler.stmts.Write;
import com.cymevel.cobol.compiler.types.DataItemReference;

public class AstWriteStatement extends AstAbstractFileIOStatement {

    /**
     * Set by validate only when the first child refers to a record item; walk reads its data item
     * and file.
     */
    private DataItemReference record = null;

    public AstWriteStatement(Collector collector, Token ruleToken) {
        super(collector, ruleToken);
    }

    @Override
    public void validate() {
        AstDataItemReference child = (AstDataItemReference) getChild(0);
        if (child.isConditionName()) {
            consoleWrite(73, child.getToken());
        } else {
            DataItemReference operand = (DataItemReference) child.getOperand();
            if (operand.getDataItem() instanceof RecordItem) {
                record = operand;
                FileDeclaration fileDeclaration = ((RecordItem) record.getDataItem()).getFile();
                // Organization checks run only when getIsSelectMissing is false.
                if (!fileDeclaration.getIsSelectMissing()) {
                    FileDeclaration.Organization organization = fileDeclaration.getOrganization();
                    AstAdvancing ast = findChild(AstAdvancing.class);
                    if (ast != null) {
                        // ADVANCING passes for line sequential files, and for record sequential
                        // files only when the context's MF setting is on. Example: a record
                        // sequential file with the setting off gets message 72 naming its
                        // organization.
                        if (organization != FileDeclaration.Organization.LineSequential) {
                            if (!getContext().isMFSet()
                                    || organization != FileDeclaration.Organization.RecordSequential) {
                                consoleWrite(72, ast.getToken(), fileDeclaration.getOrganization().getDescription());
                            }
                        }
                    } else {
                        AstAfterPositioning afterPositioning = findChild(AstAfterPositioning.class);
                        if (afterPositioning != null) {
                            // AFTER POSITIONING is checked only when no ADVANCING clause exists,
                            // and only record sequential files pass.
                            if (organization != FileDeclaration.Organization.RecordSequential) {
                                consoleWrite(72, afterPositioning.getToken(), fileDeclaration.getOrganization().getDescription());
                            }
                        }
                    }
                }
            } else {
                consoleWrite(73, getToken());
            }
        }
    }

    @Override
    public void walk() {
        Write write = new Write(getToken());

        write.getData().setRecord(record);
        write.getData().setFile(((RecordItem) record.getDataItem()).getFile());

        for (AstNode node : getChildren()) {
            if (node instanceof AstFrom) {
                // The Move copies the FROM operand into the record, so the record holds that data
                // when the Write runs.
                Move move = new Move(getToken(), node.getChildOperand(0), record);
                getCode().addStatement(move);
            } else if (node instanceof AstAfterPositioning) {
                write.getData().setAfterPositioning(node.getChildOperand(0));
            } else if (node instanceof AstAdvancing) {
                // Token kind 16 sets After and kind 66 sets Before; any other kind leaves the
                // position unset.
                switch (node.getToken().kind) {
                    case 16:
                        write.getData().setAdvancingPosition(Write.AdvancingPosition.After);
                        break;
                    case 66:
                        write.getData().setAdvancingPosition(Write.AdvancingPosition.Before);
                        break;
                }
                for (AstNode astLeaf : node.getChildren()) {
                    if (astLeaf instanceof AstMnemonicName) {
                        // Mnemonic names are compared after scope normalization; names other than
                        // FORMFEED and TAB set no unit.
                        switch (getScope().normalize(astLeaf.getToken().image)) {
                            case "FORMFEED":
                                write.getData().setAdvancingUnit(Write.AdvancingUnit.Formfeed);
                                break;
                            case "TAB":
                                write.getData().setAdvancingUnit(Write.AdvancingUnit.Tab);
                                break;
                        }
                    } else if (astLeaf instanceof AstSymbol) {
                        switch (astLeaf.getToken().kind) {
                            case 530:
                                write.getData().setAdvancingUnit(Write.AdvancingUnit.Page);
                                break;
                        }
                    } else {
                        // Any leaf that is neither a mnemonic name nor a symbol sets the advancing
                        // lines from the advancing node's first child operand.
                        write.getData().setAdvancingLines(node.getChildOperand(0));
                    }
                }
            } else if (node instanceof AstNotAtEnd) {
                // The AT END and INVALID KEY pairs feed the same success and fail bodies of the
                // Write data.
                write.getData().setSuccessBody(walkAsBranch(node));
            } else if (node instanceof AstAtEnd) {
                write.getData().setFailBody(walkAsBranch(node));
            } else if (node instanceof AstNotInvalidKey) {
                write.getData().setSuccessBody(walkAsBranch(node));
            } else if (node instanceof AstInvalidKey) {
                write.getData().setFailBody(walkAsBranch(node));
            }
        }

        getCode().addStatement(write);
    }
}
