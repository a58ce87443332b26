package org.krysalis.barcode4j.impl.qr;

import java.util.EnumMap;
import java.util.Map;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.output.CanvasProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Stand-in for the QR code bean of later barcode4j builds (barcode4j 2.1 on Maven Central has
 * none): the symbol is encoded by zxing's core, one square of the module width for each dark
 * module, inside the bean's quiet zone.
 */
public class QRCodeBean extends AbstractBarcodeBean {
	public double getBarWidth(int width) {
		return getModuleWidth();
	}

	/** the modules of the symbol, without zxing's own margin */
	private static BitMatrix encode(String msg) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.MARGIN, 0);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeWriter().encode(msg, BarcodeFormat.QR_CODE, 0, 0, hints);
		} catch (WriterException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public BarcodeDimension calcDimensions(String msg) {
		double side = encode(msg).getWidth() * getModuleWidth();
		double qz = hasQuietZone() ? getQuietZone() : 0;
		return new BarcodeDimension(side, side, side + 2 * qz, side + 2 * qz, qz, qz);
	}

	public void generateBarcode(CanvasProvider canvas, String msg) {
		BitMatrix m = encode(msg);
		double mw = getModuleWidth();
		double qz = hasQuietZone() ? getQuietZone() : 0;
		double side = m.getWidth() * mw;
		canvas.establishDimensions(new BarcodeDimension(side, side, side + 2 * qz, side + 2 * qz, qz, qz));
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					canvas.deviceFillRect(qz + x * mw, qz + y * mw, mw, mw);
	}
}
