/*
 * Checks and lowers a record rewrite: validate resolves the first child to a record item and
 * reports key clauses on files that are neither Relative nor Indexed. walk depends on the record
 * field that validate sets, and emits an optional Move from the FROM operand into the record, then
 * one Rewrite carrying the record, its file and both branch bodies.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstDataItemReference;
import com.cymevel.cobol.compiler.ast.common.AstFrom;
import com.cymevel.cobol.compiler.ast.common.AstInvalidKey;
import com.cymevel.cobol.compiler.ast.common.AstNotInvalidKey;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.memory.RecordItem;
import com.cymevel.cobol.compiler.scope.FileDeclaration;
import com.cymevel.cobol.compiler.stmts.Move;
import com.cymevel.cobol.compiler.stmts.Rewrite;
import com.cymevel.cobol.compiler.types.AbstractOperand;
import com.cymevel.cobol.compiler.types.DataItemReference;

public class AstRewriteStatement extends AstAbstractFileIOStatement {

	/**
	 * Set only when the first child names a record item; walk reads it without checking it again,
	 * so validate must run first.
	 */
	private DataItemReference record = null;

	public AstRewriteStatement(Collector collector, Token token) {
		super(collector, token);
	}

	@Override
	public void validate() {
		AstDataItemReference ref = (AstDataItemReference)getChild(0);
		AbstractOperand op = ref.getOperand();

		boolean ok = (op instanceof DataItemReference);
		if (ok) {
			DataItemReference dataItemReference = (DataItemReference)op;

			if (dataItemReference.getDataItem() instanceof RecordItem) {
				record = dataItemReference;
			} else {
				ok = false;
			}
		}

		if (ok) {
			FileDeclaration fd = ((RecordItem)record.getDataItem()).getFile();
			// When the file declaration reports its SELECT as missing, the organization check is
			// skipped and no message 72 is written.
			if (!(fd.getIsSelectMissing())) {
				switch (fd.getOrganization()) {
					case Relative:
					case Indexed:
						break;
					// Any organization other than Relative and Indexed gets message 72 once per
					// key clause present; e.g. a Sequential file with both clauses yields two
					// messages.
					default:
						AstInvalidKey invalidKey = findChild(AstInvalidKey.class);
						if (invalidKey != null) {
							consoleWrite(
									72,
									invalidKey.getToken(),
									fd.getOrganization().getDescription());
						}
						AstNotInvalidKey notInvalidKey = findChild(AstNotInvalidKey.class);
						if (notInvalidKey != null) {
							consoleWrite(
									72,
									notInvalidKey.getToken(),
									fd.getOrganization().getDescription());
						}
						break;
				}
			}
		} else {
			// Message 73 covers both failures: an operand that is not a data item reference, and a
			// data item that is not a record.
			consoleWrite(73, getToken());
		}
	}

	@Override
	public void walk() {
		AstFrom from = findChild(AstFrom.class);
		// The Move is added before the Rewrite, so the FROM value is already in the record when
		// the rewrite statement runs.
		if (from != null) {
			getCode().addStatement(
					new Move(getToken(),
							 from.getChildOperand(0),
							 record));
		}
		Rewrite rewrite = new Rewrite(getToken());
		rewrite.getData().setRecord(record);
		rewrite.getData().setFile(((RecordItem)record.getDataItem()).getFile());
		rewrite.getData().setSuccessBody(walkAsBranch(AstNotInvalidKey.class));
		rewrite.getData().setFailBody(walkAsBranch(AstInvalidKey.class));
		getCode().addStatement(rewrite);
	}
}
