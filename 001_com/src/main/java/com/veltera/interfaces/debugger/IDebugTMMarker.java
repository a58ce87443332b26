/*
 * Opaque marker type with no members; setMarker returns one and rewindToMarker accepts it.
 */
package com.veltera.interfaces.debugger;

public interface IDebugTMMarker {
}
