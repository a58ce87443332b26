/*
 * Unique AST node for the working-storage section, printed by toString as working-storage-section
 * and otherwise only keeping its token.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.frontend.Token;

public class AstWorkingStorage extends AstNode {
	public AstWorkingStorage(Collector collector, Token token) {
		super(collector, token);
	}

	@Override
	public boolean isUniqueNode() {
		return true;
	}

	@Override
	public String toString() {
		return "working-storage-section"; //$NON-NLS-1$
	}
}
