package com.veltera.interfaces.compiler;

/**
 * A token of the compiler's source: word, number and position.
 */
public interface IToken {
}
