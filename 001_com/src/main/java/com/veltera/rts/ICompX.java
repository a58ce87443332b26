/*
 * Marker extension of ICobolVar; it declares no methods beyond the base interface.
 */
package com.veltera.rts;

public interface ICompX extends ICobolVar {
}
