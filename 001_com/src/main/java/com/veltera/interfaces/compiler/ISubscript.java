package com.veltera.interfaces.compiler;

/**
 * One subscript of a data reference.
 */
public interface ISubscript {
	Object getExpression();
}
