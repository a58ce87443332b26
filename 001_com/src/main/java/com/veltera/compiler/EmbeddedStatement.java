package com.veltera.compiler;

/**
 * A statement of another language embedded in the procedure division (EXEC name ... END-EXEC),
 * handled by an exec handler.
 */
public abstract class EmbeddedStatement extends Verb {
	public EmbeddedStatement(Token startToken, Block parent, Pcc pc, TokenManager tm, Errors error) {
		super(startToken, parent, pc, tm, error);
	}
}
