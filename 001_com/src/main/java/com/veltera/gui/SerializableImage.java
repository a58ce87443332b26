package com.veltera.gui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * An image that can be sent to a client: it travels as PNG bytes and is an image again on the
 * other side.
 */
public class SerializableImage implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient Image image;

	public SerializableImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		byte[] b = null;
		if (image != null) {
			BufferedImage bi;
			if (image instanceof BufferedImage) {
				bi = (BufferedImage) image;
			} else {
				bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				bi.getGraphics().drawImage(image, 0, 0, null);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(bi, "png", bos);
			b = bos.toByteArray();
		}
		out.writeObject(b);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] b = (byte[]) in.readObject();
		image = b != null ? ImageIO.read(new ByteArrayInputStream(b)) : null;
	}
}
