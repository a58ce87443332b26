package com.veltera.gui;

import java.io.IOException;

/**
 * An image loaded on the client, as the server holds it.
 */
public interface RemoteImage extends PicobolRemoteObject {

	/**
	 * Writes the image in the given format ('B' bmp, 'J' jpeg, 'P' png) to fileName, or returns its
	 * bytes when fileName is empty.
	 */
	public byte[] save(String fileName, char format, int compression, int transparentColor,
			boolean clientServer) throws IOException;
}
