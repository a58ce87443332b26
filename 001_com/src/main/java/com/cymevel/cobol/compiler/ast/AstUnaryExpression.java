/*
 * Builds a signed-expression operand: the constructor maps the token kind to NEG or POS, and
 * getOperand wraps the single child's operand in an IntermediateResult with that operator.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Operators;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.AbstractOperand;
import com.cymevel.cobol.compiler.types.IntermediateResult;
import com.cymevel.cobol.exceptions.COBOLCompilerException;

/**
 * UnaryExpression : ('+'|'-') Expression
 *
 * Expression: getChildExpression(0)
 */
public class AstUnaryExpression extends AstOperand {

	private Operators operator;

	public AstUnaryExpression(Collector collector, Token token) {
		super(collector, token);
		// Any other token kind throws at construction, so operator is set once the object exists.
		switch (token.kind) {
		case 838:
			operator = Operators.NEG;
			break;
		case 843:
			operator = Operators.POS;
			break;
		default:
			throw new COBOLCompilerException("Unsupported feature"); //$NON-NLS-1$
		}
	}

	@Override
	public int getPostfixRank() {
		return 1;
	}

	@Override
	public AbstractOperand getOperand() {
		// Nothing is cached here: each call checks for exactly one child and builds a new
		// IntermediateResult.
		if (getChildrenCount() != getPostfixRank()) {
			throw new COBOLCompilerException("Internal error, invalid " +
					"AST structure"); //$NON-NLS-1$
		}
		AstOperand exp = (AstOperand) getChild(0);
		return new IntermediateResult(getToken(), operator, exp.getOperand());
	}
}
