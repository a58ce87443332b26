package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

/**
 * Represents the multiple statements that ends with a period
 */
public class AstSentence extends AstNode {
	/**
	 * The sentence has no token of its own; its position comes from its first statement.
	 */
	public AstSentence(Collector collector) {
		super(collector, null);
	}

	@Override
	public Token getToken() {
		// An empty sentence reports a null token, so callers must handle null here.
		if (getChildrenCount() > 0) {
			return getChild(0).getToken();
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return "sentence"; //$NON-NLS-1$
	}
}
