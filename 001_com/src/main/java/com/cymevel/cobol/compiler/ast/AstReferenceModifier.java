/*
 * Checks the operands of a reference modifier. validate stores the first child's operand as from
 * and an optional second child's operand as to, and reports 45 at the offending child's token for
 * each one that IOperand.isInteger rejects.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.IOperand;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public class AstReferenceModifier extends AstNode {

	private AbstractOperand from;
	private AbstractOperand to;

	public AbstractOperand getFrom() {
		return from;
	}

	public AbstractOperand getTo() {
		return to;
	}

	public boolean isUniqueNode() {
		return true;
	}

	public AstReferenceModifier(Collector compiler, Token token) {
		super(compiler, token);
	}

	public void validate() {
		AstOperand first = getChild(0);
		from = first.getOperand();
		if (!IOperand.isInteger(from)) {
			consoleWrite(45, first.getToken());
		}

		// With a single child, to stays null.
		if (getChildrenCount() > 1) {
			AstOperand last = getChild(1);
			to = last.getOperand();
			if (!IOperand.isInteger(to)) {
				consoleWrite(45, last.getToken());
			}
		}
	}

	public String toString() {
		return "reference-modifier";
	}

}
