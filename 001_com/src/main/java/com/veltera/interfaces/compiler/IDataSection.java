package com.veltera.interfaces.compiler;

/**
 * A section that declares data items.
 */
public interface IDataSection {
	IVariableDeclarationList getVariableDeclarationList();
	IToken getFirstToken();
	IToken getLastToken();
}
