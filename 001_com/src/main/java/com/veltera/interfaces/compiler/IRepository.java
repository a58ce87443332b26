package com.veltera.interfaces.compiler;

/**
 * The REPOSITORY paragraph: the classes a program names.
 */
public interface IRepository {
	IVariableDeclarationList getAllClasses();
	IToken getFirstToken();
}
