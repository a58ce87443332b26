/*
 * Static wrappers that forward palette and color requests to the GUI factory from ScreenUtility;
 * each catches an IOException, passes it to ScreenUtility.handleIOException and returns a fallback
 * of false, null or 0 instead.
 */
package com.veltera.gui.server;

import com.veltera.gui.ScreenUtility;

import java.awt.Color;
import java.io.IOException;

/**
 * This  class holds the methods used by remote SET PALETTE, SET COLOR, INQUIRE PALETTE,
 * INQUIRE COLOR. It provides all the remote procedures on the server side.
 */
public class ServerPalette {

	public static boolean setColor(int handle, int red, int green, int blue) {
		try {
			return ScreenUtility.getGuiFactory().setColor(handle, red, green, blue);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return false;
	}

	public static boolean setUserColor(int colNo, int value) {
		try {
			return ScreenUtility.getGuiFactory().setUserColor(colNo, value);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return false;
	}

	/**
	 * Returns true whenever forwarding raised no IOException; the factory gives no result here to
	 * check.
	 */
	public static boolean setUserRgbColors(int[] reds, int[] greens) {
		try {
			ScreenUtility.getGuiFactory().setUserRgbColors(reds, greens);
			return true;
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return false;
	}
	
	public static boolean resetUserRgbColors() {
		try {
			ScreenUtility.getGuiFactory().resetUserRgbColors();
			return true;
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return false;
	}

	/**
	 * Callers must allow for null when the factory call fails.
	 */
	public static Color chooseColor(int red, int green, int blue, int mode) {
		try {
			return ScreenUtility.getGuiFactory().chooseColor(red, green, blue, mode);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return null;
	}

	public static Color getColor(int handle) {
		try {
			return ScreenUtility.getGuiFactory().getColor(handle);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return null;
	}

	public static void setUserGray(boolean b) {
		try {
			ScreenUtility.getGuiFactory().setUserGray(b);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	public static void setUserWhite(boolean b) {
		try {
			ScreenUtility.getGuiFactory().setUserWhite(b);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	/**
	 * A failure returns 0, which looks the same as a factory answer of no colors.
	 */
	public static int getNumColors() {
		try {
			return ScreenUtility.getGuiFactory().getNumColors();
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return 0;
	}

}
