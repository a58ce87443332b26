/*
 * Makes the com.veltera.lib XML reader available in this package, with no added members.
 */
package com.veltera.lib_n;

public class C$XML_READ extends com.veltera.lib.C$XML_READ {
	
}
