package com.veltera.interfaces.compiler;

/**
 * A compilation unit seen from an extension of the compiler.
 */
public interface IPcc {
}
