/*
 * Runs a native routine by name and calling convention, returning a long.
 */
package com.veltera.so;

public interface IDynamicCall
{
	long call(String name, int callConv, Object[] arg);
}
