package com.veltera.interfaces.compiler;

/**
 * The data items declared in a section or record.
 */
public interface IVariableDeclarationList {
}
