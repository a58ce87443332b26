/*
 * Adds the length and offset of the variable reported in the response.
 */
package com.veltera.interfaces.debugger;

public interface IDebugResponseExtension extends IDebugResponse {
	
	public int getVarLength();

	public int getVarOffset();

}
