/*
 * Declares barcode rendering: createImage returns a BufferedImage and createImageAsStream returns
 * a byte array, and both take the same parameters. The int parameters take the constant groups
 * below: a TYPE_ code, a TEXT_POSITION_ value, an ORIENTATION_ value and an ANTIALIASING_ value.
 */
package com.veltera.gui;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

public interface BarcodeCreator {
	
	public final static int TEXT_POSITION_NONE      = 0;

	public final static int TEXT_POSITION_BOTTOM    = 1;

	public final static int TEXT_POSITION_TOP       = 2;

	/**
	 * ORIENTATION_ and ANTIALIASING_ values reuse 0 and 1 from the TEXT_POSITION_ group, so
	 * passing a constant from the wrong group still compiles and no type check catches it.
	 */
	public final static int ORIENTATION_HORIZONTAL  = 0;

	public final static int ORIENTATION_VERTICAL    = 1;

	public final static int ANTIALIASING_OFF        = 0;

	public final static int ANTIALIASING_ON         = 1;

	/**
	 * Barcode type codes run from 1 to 16 with no gaps, and 0 is not a type.
	 */
	public final static int TYPE_CODABAR            = 1;

	public final static int TYPE_CODE128            = 2;

	public final static int TYPE_CODE39             = 3;

	public final static int TYPE_DATAMATRIX         = 4;

	public final static int TYPE_ROYALMAILCBC       = 5;

	public final static int TYPE_USPSINTELLIGENTMAIL= 6;

	public final static int TYPE_POSTNET            = 7;

	public final static int TYPE_INTERLEAVED2OF5    = 8;

	public final static int TYPE_ITF14              = 9;

	public final static int TYPE_PDF417             = 10;

	public final static int TYPE_EAN128             = 11;

	public final static int TYPE_EAN13              = 12;

	public final static int TYPE_EAN8               = 13;

	public final static int TYPE_UPCA               = 14;

	public final static int TYPE_UPCE               = 15;

	public final static int TYPE_QRCODE             = 16;

	/**
	 * These defaults are ints, while createImage and createImageAsStream take Color, so a caller
	 * must convert them before passing them in.
	 */
	public final static int DEFAULT_BACKGROUND      = 0xFFFFFFFF;

	public final static int DEFAULT_FOREGROUND      = 0xFF000000;
	
	public BufferedImage createImage(String barcode, int type, int width,
			int height, int textPosition, int orientation, int antialiasing,
			int margins, Color background, Color foreground, Image logo)
			throws IOException;

	public byte[] createImageAsStream(String barcode, int type, int width,
			int height, int textPosition, int orientation, int antialiasing,
			int margins, final Color background, Color foreground, Image logo) 
			throws IOException;
}
