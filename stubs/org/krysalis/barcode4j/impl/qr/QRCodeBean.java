package org.krysalis.barcode4j.impl.qr;

import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.output.CanvasProvider;

/**
 * Stand-in for the QR code bean of later barcode4j builds (barcode4j 2.1 on Maven Central has
 * none): QR codes cannot be made here, generating one fails.
 */
public class QRCodeBean extends AbstractBarcodeBean {
	public double getBarWidth(int width) {
		return getModuleWidth();
	}

	public void generateBarcode(CanvasProvider canvas, String msg) {
		throw new UnsupportedOperationException("QR codes are not available");
	}
}
