package com.veltera.rts;

import com.veltera.gui.IsguiUtility;
import com.veltera.gui.RemoteImage;
import com.veltera.gui.ScreenUtility;

import java.awt.Image;
import java.io.IOException;

/**
 * An image a program holds by a handle (W$BITMAP, W$CAPTURE, W$ROTATE, W$SCALE ...): the image
 * loaded on the client, and the image data when the program gave it, which the runtime decodes
 * itself where it needs the picture (printing on the server, sizes).
 */
public class FileImage {
	private RemoteImage image;
	private byte[] data;
	private Image nativeImage;

	public FileImage(RemoteImage image) {
		this.image = image;
	}

	/** Loads the image data on the client; getImage() is null when it holds no image. */
	public FileImage(byte[] data) {
		this.data = data;
		try {
			image = ScreenUtility.getGuiFactory().loadImage(data);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	public RemoteImage getImage() {
		return image;
	}

	/** The id of the image on the client, -1 when there is none. */
	public int getImageId() {
		try {
			return image != null ? image.getTheObjectId() : -1;
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
			return -1;
		}
	}

	/** The picture decoded here from the image data, null without data. */
	public Image getNativeImage() {
		if (nativeImage == null && data != null) {
			nativeImage = IsguiUtility.createImage(data, new int[] {IsguiUtility.IMG_TYPE_UNKNOWN}, true);
		}
		return nativeImage;
	}

	/** Width in pixels, 0 when the picture is not known here. */
	public int getWidth() {
		Image img = getNativeImage();
		return img != null ? img.getWidth(null) : 0;
	}

	public int getHeight() {
		Image img = getNativeImage();
		return img != null ? img.getHeight(null) : 0;
	}
}
