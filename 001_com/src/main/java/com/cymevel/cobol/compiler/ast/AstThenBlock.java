/*
 * AstBlock subclass that is marked unique through isUniqueNode and printed as then-block by
 * toString.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;

public class AstThenBlock extends AstBlock {

	public AstThenBlock(Collector compiler) {
		super(compiler);
	}

	@Override
	public boolean isUniqueNode() {
		return true;
	}

	@Override
	public String toString() {
		return "then-block"; //$NON-NLS-1$
	}
}
