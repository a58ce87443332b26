/*
 * Checks and lowers a START statement. validate accepts Relative and Indexed files, checking any
 * key reference against the file, and writes message 72 with the organization description
 * otherwise. walk builds one Start by scanning children in order: symbol children set partial
 * comparison flags, while the file, key, size and the two key-clause branches fill its data before
 * it is added to the code.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstFileKeyReference;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstSymbol;
import com.cymevel.cobol.compiler.ast.common.AstFileReference;
import com.cymevel.cobol.compiler.ast.common.AstInvalidKey;
import com.cymevel.cobol.compiler.ast.common.AstNotInvalidKey;
import com.cymevel.cobol.compiler.ast.common.AstSize;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Start;

public class AstStartStatement extends AstAbstractFileIOStatement {

	public AstStartStatement(Collector collector, Token token) {
		super(collector, token);
	}

	@Override
	public void validate() {
		// The file reference child must be present; its organization decides whether the key
		// reference is checked at all.
		AstFileReference fileReference = findChild(AstFileReference.class);
		switch (fileReference.getFile().getOrganization()) {
			case Relative:
			case Indexed:
				AstFileKeyReference fileKeyReference = findChild(AstFileKeyReference.class);
				if (fileKeyReference != null) {
					fileKeyReference.validate(fileReference.getFile());
				}
				break;
			default:
				consoleWrite(72, getToken(), fileReference.getFile().getOrganization().getDescription());
				break;
		}
	}

	@Override
	public void walk() {
		Start start = new Start(getToken());
		for (AstNode child : getChildren()) {
			// Each symbol child sets at most one flag and unlisted kinds set nothing, so an
			// operator spread over several symbol children sets several flags in child order.
			if (child instanceof AstSymbol) {
				// Relational operator token kinds of the KEY clause
				switch (child.getToken().kind) {
					case 298:
					case 852:
						start.getData().setPartialEqual();
						break;
					case 437:
					case 849:
						start.getData().setPartialLess();
						break;
					case 848:
						start.getData().setPartialLessOrEqualTo();
						break;
					case 365:
					case 851:
						start.getData().setPartialGreater();
						break;
					case 850:
						start.getData().setPartialGreaterOrEqualTo();
						break;
					case 491:
						start.getData().setPartialNot();
						break;
					case 519:
						start.getData().setPartialOrEqualTo();
						break;
				}
			} else if (child instanceof AstFileReference) {
				AstFileReference r = (AstFileReference) child;
				start.getData().setFile(r.getFile());
			} else if (child instanceof AstFileKeyReference) {
				// The key node is walked before its key is read; swapping these calls would read
				// the key before that walk has run.
				child.walk();
				AstFileKeyReference key = (AstFileKeyReference) child;
				start.getData().setKey(key.getKey());
			} else if (child instanceof AstSize) {
				start.getData().setSize(child.getChildOperand(0));
			} else if (child instanceof AstInvalidKey) {
				// Branch bodies are walked in child order, and an absent clause leaves its body
				// unset.
				start.getData().setFailBody(walkAsBranch(child));
			} else if (child instanceof AstNotInvalidKey) {
				start.getData().setSuccessBody(walkAsBranch(child));
			}
		}

		// One Start statement is added, after every child has been processed.
		getCode().addStatement(start);
	}
}
