package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.client.LocalImage;

import java.awt.Image;

import javax.swing.JComponent;

/**
 * A bitmap, drawn by PicobolBmpLabel: BITMAP-HANDLE names an image the program loaded
 * (W$BITMAP), BITMAP-NUMBER the picture of a strip of several (1 for the first).
 */
public class RemoteBitmap extends RemoteBaseGUIControl {

	private final PicobolBmpLabel label = new PicobolBmpLabel();
	private Image image;
	private int bitmapNumber = 1;

	public RemoteBitmap(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return label;
	}

	protected void show() {
		if (image != null)
			label.setImage(image, image, bitmapNumber);
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "BITMAP-HANDLE": {
			Object o = gf.getClient().getId((int) toFloat(value));
			image = o instanceof LocalImage ? ((LocalImage) o).getImage() : null;
			show();
			return image != null ? "1" : "0";
		}
		case "BITMAP-NUMBER":
			bitmapNumber = (int) toFloat(value);
			show();
			return "1";
		default:
			return null;
		}
	}
}
