/*
 * Adds conversion of raw listing bytes into an IListingInfo.
 */
package com.veltera.interfaces.debugger;

public interface IDebuggerExtension3 extends IDebuggerExtension2 {
	
	public IListingInfo getListingInfo(byte[] listingInfos);
}
