/*
 * Marker subtype of ICobolVar that adds no members of its own.
 */
package com.veltera.rts;

public interface ICompN extends ICobolVar {
}
