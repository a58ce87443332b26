package com.veltera.interfaces.compiler;

/**
 * A method of a COBOL class.
 */
public interface ICobolMethod extends IPccExtension6 {
}
