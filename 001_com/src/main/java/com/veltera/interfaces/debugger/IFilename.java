/*
 * File name holder that gives both the original name and a base name.
 */
package com.veltera.interfaces.debugger;

public interface IFilename {

	public String getOrigName();

	public String getBaseName();
}
