/*
 * AST node for a subscript list whose children are operand nodes; validate resolves each child's
 * operand into the array that getSubscripts returns.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.types.AbstractOperand;

public class AstSubscript extends AstNode {
	private AbstractOperand[] subscripts;

	public AbstractOperand[] getSubscripts() {
		return subscripts;
	}

	@Override
	public boolean isUniqueNode() {
		return true;
	}

	public AstSubscript(Collector collector, Token token) {
		super(collector, token);
	}

	/**
	 * Until validate runs getSubscripts returns null; a child that is not an AstOperand fails the
	 * cast here, and no children give an empty array.
	 */
	@Override
	public void validate() {
		//check the children
		AstNode[] children = getChildren();
		subscripts = new AbstractOperand[children.length];
		for (int i = 0; i < subscripts.length; i++) {
			subscripts[i] = ((AstOperand) children[i]).getOperand();
		}
	}

	@Override
	public String toString() {
		return "subscript"; //$NON-NLS-1$
	}
}
