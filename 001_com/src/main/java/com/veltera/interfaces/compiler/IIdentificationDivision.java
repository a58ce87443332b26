package com.veltera.interfaces.compiler;

/**
 * The identification division of a program.
 */
public interface IIdentificationDivision {
}
