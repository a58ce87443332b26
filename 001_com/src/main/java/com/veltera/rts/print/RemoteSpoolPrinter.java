/*
 * Combines PicobolRemoteObject and SpoolPrinterInterface into one type that adds no members of its
 * own.
 */
package com.veltera.rts.print;

import com.veltera.gui.PicobolRemoteObject;

public interface RemoteSpoolPrinter extends PicobolRemoteObject,
		SpoolPrinterInterface {
}
