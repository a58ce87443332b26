package com.veltera.gui;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * The built-in decoder of image data the platform's toolkit failed to decode (Windows bitmaps in
 * the first place).
 */
public class BMPDecoder {

	private BMPDecoder() {
	}

	/** The image of the stream, null when it holds no image this decoder knows. */
	public static Image readImage(InputStream in) throws IOException {
		return ImageIO.read(in);
	}
}
