package com.veltera.interfaces.compiler;

/**
 * A section of the procedure division.
 */
public interface ISection {
}
