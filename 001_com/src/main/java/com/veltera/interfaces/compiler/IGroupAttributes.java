package com.veltera.interfaces.compiler;

/**
 * The attributes a screen item hands on to the items of its group.
 */
public interface IGroupAttributes {
}
