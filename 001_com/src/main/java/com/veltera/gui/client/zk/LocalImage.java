package com.veltera.gui.client.zk;

import java.awt.Image;
import java.io.IOException;

import org.zkoss.image.AImage;

/**
 * An image the ZK client holds for the program (W$BITMAP): the picture, and the image data as
 * the browser is sent it.
 */
public class LocalImage extends com.veltera.gui.client.LocalImage {
	private final byte[] data;
	private AImage aimage;

	public LocalImage(Image image, int type, byte[] data) {
		super(image, type, 1);
		this.data = data;
	}

	/** The image data for the browser, null when it can't be had. */
	public AImage getAImage() {
		if (aimage == null && data != null) {
			try {
				aimage = new AImage("bitmap", data);
			} catch (IOException e) {
				return null;
			}
		}
		return aimage;
	}
}
