package com.veltera.misc.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** A QR code drawn by Barcode4JCreator decodes back to its text; an unknown type. */
class Barcode4JCreatorTest {
	@Test
	void qrCodeDecodesBackToItsText() throws Exception {
		String text = "velteRa QR 27: 12345";
		BufferedImage img = new Barcode4JCreator().createImage(text, 200, 160, 16, 96, 0, 0, 0, null, null, null);
		assertEquals(img.getWidth(), img.getHeight(), "a QR symbol is square");
		// a white quiet zone around the symbol, as on the page
		BufferedImage page = new BufferedImage(img.getWidth() + 80, img.getHeight() + 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		g.drawImage(img, 40, 40, null);
		g.dispose();
		String read = new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(page)))).getText();
		assertEquals(text, read);
	}

	@Test
	void unknownBarcodeTypeIsRefused() {
		IOException e = assertThrows(IOException.class,
				() -> new Barcode4JCreator().createImage("X", 100, 100, 99, 96, 0, 0, 0, null, null, null));
		assertEquals("Unknown type: 99", e.getMessage());
	}
}
