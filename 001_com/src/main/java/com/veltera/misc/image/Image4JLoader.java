/*
 * Adapts the image4j decoders to ImageLoader. BMP data becomes one Image, and ICO data from a file
 * or a stream becomes a list of images. Any IOException yields null instead of being thrown.
 */
package com.veltera.misc.image;

import com.veltera.gui.ImageLoader;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.sf.image4j.codec.bmp.BMPDecoder;
import net.sf.image4j.codec.ico.ICODecoder;

public class Image4JLoader implements ImageLoader {

	public Image loadImage(InputStream instream) {
		try {
			return BMPDecoder.read(instream);
		} catch (IOException e) {
			// ignore
		}
		// Reached only when decoding failed, so callers must check for null.
		return null;
	}

	public List loadIcons(File file) {
		try {
			return ICODecoder.read(file);
		} catch (IOException e) {
			// ignore
		}
		return null;
	}

	public List loadIcons(InputStream instream) {
		try {
			return ICODecoder.read(instream);
		} catch (IOException e) {
			// ignore
		}
		return null;
	}
}
