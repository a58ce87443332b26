/*
 * A prepared method invocation, run by invoke, which returns an Object.
 */
package com.veltera.rts;

public interface IsRemoteMethod {
	public Object invoke();
}
