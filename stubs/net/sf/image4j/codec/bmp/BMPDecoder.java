package net.sf.image4j.codec.bmp;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for image4j's BMP decoder (net.sf.image4j:image4j is not served by Maven Central):
 * the Java image reader decodes the BMP.
 */
public class BMPDecoder {
	public static BufferedImage read(InputStream in) throws IOException {
		BufferedImage img = ImageIO.read(in);
		if (img == null)
			throw new IOException("not a BMP image");
		return img;
	}
}
