/*
 * A VariableDeclaration built only from the token manager, adding nothing.
 */
package com.veltera.compiler;

class CapacityVar extends VariableDeclaration {
	CapacityVar (TokenManager tm) {
		super (tm);
	}
}
