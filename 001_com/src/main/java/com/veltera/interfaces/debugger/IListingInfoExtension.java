/*
 * Adds a charset name to the listing info.
 */
package com.veltera.interfaces.debugger;

public interface IListingInfoExtension extends IListingInfo {

	String getCharset();

}
