package com.veltera.interfaces.compiler;

/**
 * The subscripts of a data reference.
 */
public interface ISubscriptList {
}
