package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.AbstractOperand;

/**
 * Reference to a data item; the data name is the first child.
 */
public class AstSimpleDataItemReference extends AstOperand {
	/**
	 * Built with Token.NULL; the data name child carries the real source position.
	 */
	public AstSimpleDataItemReference(Collector collector) {
		super(collector, Token.NULL);
	}

	/**
	 * Assumes the data name was added as the first child; any other node there fails the cast.
	 */
	public AstDataName getAstDataName() {
		return (AstDataName) getChild(0);
	}

	/**
	 * Callers get null here, not an operand, so they must resolve the data name themselves.
	 */
	@Override
	public AbstractOperand getOperand() {
		// no operand is resolved for this node
		return null;
	}
}
