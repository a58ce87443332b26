package com.veltera.gui.client;

import com.veltera.gui.RemoteImage;

import java.io.IOException;

/**
 * An image of the client (a LocalImage in its registry), as the program holds it.
 */
public class RemoteImageImpl extends ClientRemoteObject implements RemoteImage {
	private static final long serialVersionUID = 1L;

	private final AbstractGuiFactoryImpl gf;

	public RemoteImageImpl(AbstractGuiFactoryImpl gf, int theObject) throws IOException {
		this.gf = gf;
		this.theObject = theObject;
	}

	/** Nothing when the image has gone from the registry. */
	public byte[] save(String fileName, char format, int quality, int transparentColor,
			boolean toDisk) throws IOException {
		Object o = gf.getClient().getId(theObject);
		return o instanceof LocalImage
				? ((LocalImage) o).save(fileName, format, quality, transparentColor, toDisk)
				: new byte[0];
	}
}
