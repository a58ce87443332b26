/*
 * Behaves like EntryPoint over a shared program instance and adds only the IsResident marker.
 */
package com.veltera.rts;

public class EntryPointResident extends EntryPoint implements IsResident {
	public EntryPointResident(WithEntryPoints wep,int entry) {
		super(wep,entry);
	}
}
