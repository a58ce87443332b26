/*
 * Marker interface with no members; implementing classes carry only the type tag.
 */
package com.veltera.rts;

public interface IsResident {	
}
