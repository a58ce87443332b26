package com.veltera.interfaces.compiler;

/**
 * A reference to a data item in the source (name, qualifiers, subscripts).
 */
public interface IVariableName {
}
