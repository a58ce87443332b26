/*
 * Lowers a SET statement: with a TO child it emits one Move per target, otherwise it emits one Add
 * or Subtract of the up/down amount applied to all targets.
 */
package com.cymevel.cobol.compiler.ast.statements;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.ast.AstNode;
import com.cymevel.cobol.compiler.ast.AstOperandsList;
import com.cymevel.cobol.compiler.ast.common.AstTo;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.stmts.Add;
import com.cymevel.cobol.compiler.stmts.Move;
import com.cymevel.cobol.compiler.stmts.Subtract;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public class AstSetStatement extends AstNode {

	public AstSetStatement(Collector collector, Token token) {
		super(collector, token);
	}

	@Override
	public void walk() {
		// Both forms take their receivers from the single operand list child.
		AstOperandsList operands = getUniqueChild(AstOperandsList.class);

		AstTo set_to_grammar = getUniqueChild(AstTo.class);
		// SET ... TO moves the first source operand into every target operand.
		if (set_to_grammar != null) {
			for (AbstractOperand target : operands.getOperands()) {
				getCode().addStatement(new Move(getToken(), set_to_grammar.getOperands()[0], target));
			}
		} else {
			// Without a TO child an AstUpDown child must exist; isUp picks Add, otherwise
			// Subtract, each with the one amount as the only source and every operand as a
			// receiver, so three targets still give one statement.
			AstUpDown set_updown_grammar = getUniqueChild(AstUpDown.class);
			if (set_updown_grammar.isUp()) {
				getCode().addStatement(new Add(getToken(), new AbstractOperand[]{set_updown_grammar.getAmount()}, operands.getOperands()));
			} else {
				getCode().addStatement(new Subtract(getToken(), new AbstractOperand[]{set_updown_grammar.getAmount()}, operands.getOperands()));
			}
		}
	}
}
