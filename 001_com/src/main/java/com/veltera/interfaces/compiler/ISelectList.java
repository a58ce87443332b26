package com.veltera.interfaces.compiler;

/**
 * The SELECT clauses of a program.
 */
public interface ISelectList {
}
