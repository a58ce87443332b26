package net.sf.image4j.codec.ico;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for image4j's ICO decoder (net.sf.image4j:image4j is not served by Maven Central):
 * icon files cannot be decoded here, every call fails with an IOException.
 */
public class ICODecoder {
	public static List<BufferedImage> read(File file) throws IOException {
		throw new IOException("ICO decoding not available: " + file);
	}

	public static List<BufferedImage> read(InputStream in) throws IOException {
		throw new IOException("ICO decoding not available");
	}
}
