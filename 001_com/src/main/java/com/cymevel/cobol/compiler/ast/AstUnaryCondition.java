/*
 * Wraps one child operand in an IntermediateCondition built with the operator chosen from the
 * token kind, and caches that condition after the first getOperand call.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Operators;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.AbstractOperand;
import com.cymevel.cobol.compiler.types.IntermediateCondition;
import com.cymevel.cobol.exceptions.COBOLCompilerException;

/**
 * UnaryCondition : NOT Condition
 *
 * Condition:getChildCondition(0)
 */
public class AstUnaryCondition extends AstOperand {
	private Operators operator;
	private AbstractOperand condition;

	public AstUnaryCondition(Collector collector, Token token) {
		super(collector, token);
		// Only kind 491 assigns an operator; every other kind is reported through
		// unsupportedFeature.
		switch (token.kind) {
		case 491:
			operator = Operators.NOT;
			break;
		default:
			unsupportedFeature(token);
		}
	}

	@Override
	public int getPostfixRank() {
		return 1;
	}

	@Override
	public AbstractOperand getOperand() {
		if (condition == null) {
			// The child count must equal the postfix rank of 1 before the condition is built;
			// later calls return the cached value without checking again.
			if (getChildrenCount() != getPostfixRank()) {
				throw new COBOLCompilerException("Internal error, invalid " +
						"AST structure"); //$NON-NLS-1$
			}
			condition = new IntermediateCondition(getToken(), operator, new AbstractOperand[]{getChildOperand(0)});
		}
		return condition;
	}
}
