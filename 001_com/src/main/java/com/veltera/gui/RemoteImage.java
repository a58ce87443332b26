package com.veltera.gui;

import java.io.IOException;

/**
 * An image loaded on the client, as the server holds it.
 */
public interface RemoteImage extends PicobolRemoteObject {

	/**
	 * The image in the given format ('b' bmp, 'j' jpeg of the given quality, 'g' gif, png for any
	 * other), written to fileName when toDisk is set (the result is then one byte, 1 when
	 * written), otherwise returned as bytes; transparentColor (not negative) becomes transparent
	 * in png and gif.
	 */
	public byte[] save(String fileName, char format, int quality, int transparentColor,
			boolean toDisk) throws IOException;
}
