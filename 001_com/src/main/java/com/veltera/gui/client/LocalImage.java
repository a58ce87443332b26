/*
 * Wraps an image that is given either as an AWT Image or as encoded bytes, which are decoded
 * lazily through ScreenUtility.createImage. getWidth, getHeight and save all go through getImage,
 * so the first of them triggers decoding. save encodes the image with ImageIO as bmp, jpg, gif or
 * png, either into a file or into a returned byte array.
 */
package com.veltera.gui.client;

import com.veltera.gui.ScreenUtility;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class LocalImage {
	
	private Image theImage;
	private byte theImageBytes[];
	private boolean lightGrayTransparent;
	private int type;
	private final int bitmapLoadMethod;
	
	public LocalImage(Image image, int type, int bitmapLoadMethod) {
		this.theImage = image;
		this.type = type;
		this.bitmapLoadMethod = bitmapLoadMethod;
	}

	public LocalImage(byte[] bytes, int type, boolean lightGrayTransparent, int bitmapLoadMethod) {
		this.theImageBytes = bytes;
		this.type = type;
		this.lightGrayTransparent = lightGrayTransparent;
		this.bitmapLoadMethod = bitmapLoadMethod;
	}
	
	public Image getImage() {
		// The bytes are decoded at most once and then dropped. If decoding yields null, later
		// calls also return null, because nothing is left to decode.
		if(theImage==null && theImageBytes!=null) {
			theImage = ScreenUtility.createImage(theImageBytes, new int[] {type}, true, lightGrayTransparent, bitmapLoadMethod);
			theImageBytes=null;
		}
		return theImage;
	}
	
	public int getType() {
		return type;
	}
	
	public int getWidth() {
		Image i = getImage();
		return i!=null ? i.getWidth(null) : 0;
	}

	public int getHeight() {
		Image i = getImage();
		return i!=null ? i.getHeight(null) : 0;
	}
	
	/**
	 * Returns the encoded bytes when toDisk is false, {1} after a successful file write, and an
	 * empty array when there is no image or writing throws an IOException. Any format letter other
	 * than 'b', 'j' or 'g' selects png.
	 */
	public byte[] save(String fileName, char format_ext, int quality, int bColor, boolean toDisk) {
		Image image = getImage();
		if(image==null) return new byte[0];
		
		String formatName;
		switch (format_ext) {
		case 'b':
			formatName = "bmp";
			break;
		case 'j':
			formatName = "jpg";
			break;
		case 'g':
			formatName = "gif";
			break;
		default:
			formatName = "png";
		}		 
		 
		Iterator iter = ImageIO.getImageWritersByFormatName(formatName);
		ImageWriter writer = (ImageWriter)iter.next();
		Image image2write = image;
		ImageWriteParam iwp = null;
		// bmp and jpg are written as opaque RGB. png and gif use ARGB so the transparency added
		// below is kept.
		int imageType = BufferedImage.TYPE_INT_RGB;
		if("jpg".equals(formatName)) {
			iwp = new JPEGImageWriteParam(null);
			iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// quality is a percentage: 75 becomes a compression quality of 0.75.
			iwp.setCompressionQuality(quality/100f);
		} else if("png".equals(formatName) || "gif".equals(formatName) ) {
			// A negative bColor means no color is made transparent.
			if(bColor>=0)image2write = ScreenUtility.makeColorTransparent(image2write, bColor);
			imageType = BufferedImage.TYPE_INT_ARGB;
		}
		
		ByteArrayOutputStream bout = null;
		ImageOutputStream ios;
		try {
			if(toDisk) {
				ios = new FileImageOutputStream(new File(fileName));
			} else {
				bout = new ByteArrayOutputStream();
				ios = new MemoryCacheImageOutputStream(bout);
			}
			
			writer.setOutput(ios); 
			writer.write( null, new IIOImage(getBufferedImage(image2write, imageType), null, null), iwp); 
			ios.close();
			writer.dispose() ;
			if(toDisk) {
				return new byte[] {1}; 
			}
			return bout.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}
	
	/**
	 * A BufferedImage is returned as it is, ignoring imageType. Any other image is first waited on
	 * until fully loaded, so its width and height are known, and is then painted into a new buffer
	 * of the requested type.
	 */
	private static BufferedImage getBufferedImage(Image image, int imageType) {
		if(image instanceof BufferedImage) return (BufferedImage)image;
		// This code ensures that all the pixels in the image are loaded
		MediaTracker mediaTracker = new MediaTracker(new Component() {});
		mediaTracker.addImage(image, 1);
		try {
		  mediaTracker.waitForID(1);
		} catch (InterruptedException ie) {}

		// Create a buffered image of the requested type
		BufferedImage bimage = new BufferedImage(
		  image.getWidth(null), image.getHeight(null), imageType
		);

		// Copy image to buffered image
		Graphics2D g = bimage.createGraphics();

		// Paint the image onto the buffered image
		g.drawImage(image, 0, 0, null);
		g.dispose();

		return bimage;
	}	

	/** An image of the type given, loaded the default way. */
	public LocalImage(Image image, int type) {
		// Uses bitmap load method 0.
		this(image, type, 0);
	}
}
