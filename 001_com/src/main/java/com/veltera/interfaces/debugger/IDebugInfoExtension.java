/*
 * Extends IDebugInfo with a raw listing byte array and with file and path separator strings.
 */
package com.veltera.interfaces.debugger;

public interface IDebugInfoExtension extends IDebugInfo{

	public byte[] getListingInfos();
	
	public String getFileSeparator();
	
	public String getPathSeparator();

}
