package com.veltera.gui;

import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * A decoder of the image formats the platform doesn't read (Windows bitmaps and icons of every
 * kind), loaded by name when it is on the class path.
 */
public interface ImageLoader {

	/** The image of the stream, null when it can't be read. */
	public Image loadImage(InputStream instream);

	/** The images of an icon file, null when it can't be read. */
	public List loadIcons(File file);

	public List loadIcons(InputStream instream);
}
