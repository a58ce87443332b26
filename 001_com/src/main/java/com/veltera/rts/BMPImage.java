package com.veltera.rts;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Loads a Windows bitmap (data starting with "BM"). The decoder gives every bitmap upright,
 * bottom-up and top-down ones alike, so whether the image may be turned changes nothing here.
 */
public class BMPImage {

	private BMPImage() {
	}

	/** The bitmap of the stream, null when the data is no bitmap; the stream must support mark. */
	public static Image createImage(InputStream in, boolean canBeRotated) {
		try {
			in.mark(2);
			int b = in.read();
			int m = in.read();
			in.reset();
			if (b != 'B' || m != 'M') {
				return null;
			}
			return ImageIO.read(in);
		} catch (IOException e) {
			return null;
		}
	}
}
