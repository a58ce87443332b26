package com.veltera.rts;

/**
 * Marks the classes that work with the data types of the sort utility (see SortKeyItem for the
 * type codes).
 */
public interface VarType {
}
