package com.veltera.gui;

import java.awt.Color;
import java.io.Serializable;

/**
 * The colors of a COLOR phrase: foreground and background as palette indexes 0 to 7 (the COBOL
 * colors 1 to 8, black to white), each with its own high intensity that moves it to 8 to 15. In
 * the COLOR value the foreground is the low bits (1-8), the background is 32 times its color,
 * 1024 is reverse, 2048 low and 4096 high intensity of the foreground, 8192 underline, 16384
 * blink, 65536 low and 131072 high intensity of the background. A negative value is an RGB color
 * (an opaque Color.getRGB()), kept as it is.
 */
public class ColorCmp implements Serializable {
	private static final long serialVersionUID = 1L;

	private int foreground;
	private int background;
	private boolean foregroundSet;
	private boolean backgroundSet;
	private boolean foreHigh;
	private boolean backHigh;
	private boolean reverse;
	private boolean underline;
	private boolean blink;

	/**
	 * No color set yet; with set true both count as set, to be given as RGB colors.
	 */
	public ColorCmp(boolean set) {
		foregroundSet = set;
		backgroundSet = set;
	}

	/** The colors of a COLOR value. */
	public ColorCmp(int color) {
		int f = color & 0x1f;
		int b = (color >> 5) & 0x1f;
		if (f > 0) {
			foreground = (f - 1) & 7;
			foregroundSet = true;
		}
		if (b > 0) {
			background = (b - 1) & 7;
			backgroundSet = true;
		}
		reverse = (color & 1024) != 0;
		foreHigh = (color & 4096) != 0;
		underline = (color & 8192) != 0;
		blink = (color & 16384) != 0;
		backHigh = (color & 131072) != 0;
	}

	/** The COLOR value of a control's COLOR, FOREGROUND-COLOR or BACKGROUND-COLOR (a COBOL color 0-7). */
	public static int ofProperty(String name, int value) {
		return name.equals("FOREGROUND-COLOR") ? (value & 7) + 1
				: name.equals("BACKGROUND-COLOR") ? ((value & 7) + 1) << 5 : value;
	}

	public static boolean isRGB(int color) {
		return color < 0;
	}

	public static Color getRGBColor(int color) {
		return new Color(color & 0xffffff);
	}

	/** The palette index of a color with its intensity; an RGB color is given back as it is. */
	public static int getRealColor(int color, boolean high) {
		if (isRGB(color)) {
			return color;
		}
		return high && color < 8 ? color + 8 : color;
	}

	public int getForeground() {
		return reverse ? background : foreground;
	}

	public int getBackground() {
		return reverse ? foreground : background;
	}

	public boolean isForegroundSet() {
		return reverse ? backgroundSet : foregroundSet;
	}

	public boolean isBackgroundSet() {
		return reverse ? foregroundSet : backgroundSet;
	}

	public void setForeRGB(int rgb) {
		foreground = rgb | 0xff000000;
		foregroundSet = true;
	}

	public void setBackRGB(int rgb) {
		background = rgb | 0xff000000;
		backgroundSet = true;
	}

	public boolean getForeHighIntensity() {
		return reverse ? backHigh : foreHigh;
	}

	public void setForeHighIntensity(boolean b) {
		foreHigh = b;
	}

	public boolean getBackHighIntensity() {
		return reverse ? foreHigh : backHigh;
	}

	public void setBackHighIntensity(boolean b) {
		backHigh = b;
	}

	public void setReverse(boolean b) {
		reverse = b;
	}

	public boolean getUnderline() {
		return underline;
	}

	public boolean getBlink() {
		return blink;
	}
}
