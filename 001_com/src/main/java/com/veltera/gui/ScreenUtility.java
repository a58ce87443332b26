package com.veltera.gui;

import com.veltera.as.ClientInfo;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;
import java.util.Arrays;

/**
 * Screen helpers of the runtime; the image helpers come from IsguiUtility.
 */
public class ScreenUtility extends IsguiUtility {

	/**
	 * The GUI factory of the runtime environment; null while no GUI has been set up.
	 */
	/**
	 * The client that draws the screens of a program run on its own, unless the setting
	 * veltera.gui.client names another GuiFactory class (the AWT or the terminal client).
	 */
	private static final String DEFAULT_CLIENT = "com.veltera.gui.client.swing.GuiFactoryImpl";

	/**
	 * The GUI factory of the run unit, made on first use (every program's main asks for it
	 * first): in a session of the application server it is asked from the session's
	 * AppFactory, in a program run on its own it is the Swing client beside it.
	 */
	public static GuiFactory getGuiFactory() {
		synchronized (VelteraSystem.getContext()) {
			GuiFactory gf = (GuiFactory) VelteraSystem.get(GuiFactory.class);
			if (gf == null) {
				AppFactory af = (AppFactory) VelteraSystem.get(AppFactory.class);
				try {
					if (af != null) {
						gf = af.newGuiFactory();
					} else if (!VelteraSystem.isAS()) {
						gf = (GuiFactory) Class.forName(Config.getValue(".gui.client", DEFAULT_CLIENT)).getConstructor().newInstance();
					}
				} catch (IOException e) {
					handleIOException(e);
				} catch (ReflectiveOperationException | LinkageError e) {
					System.err.println("GUI client: " + e);
				}
				if (gf != null) {
					VelteraSystem.set(GuiFactory.class, gf);
				}
			}
			return gf;
		}
	}

	/**
	 * A call to the client failed (with a thin client: the link to it): the failure goes to the
	 * trace log and to the error output, and the caller carries on with its default.
	 */
	/** True when the program's client is the web client. */
	public static boolean isWD2() {
		ClientInfo ci = (ClientInfo) VelteraSystem.get(ClientInfo.class);
		return ci != null && ci.isWebClient();
	}

	public static void handleIOException(IOException e) {
		Logger log = LoggerFactory.getCurrLog();
		if (log != null) {
			log.severe("GUI client: " + e);
		}
		System.err.println("GUI client: " + e);
	}

	/** s without its trailing spaces; null stays null. */
	public static String rightTrim(String s) {
		if (s == null) {
			return null;
		}
		int n = s.length();
		while (n > 0 && s.charAt(n - 1) == ' ') {
			n--;
		}
		return s.substring(0, n);
	}

	/** n spaces, none when n is not positive. */
	public static String allSpaces(int n) {
		return getAll(' ', n);
	}

	/** n times c, nothing when n is not positive. */
	public static String getAll(char c, int n) {
		if (n <= 0) {
			return "";
		}
		char[] a = new char[n];
		Arrays.fill(a, c);
		return new String(a);
	}

	/**
	 * Takes the key letter mark out of a title: the letter after the first single '&' is the key
	 * letter, "&&" stands for one '&'. Returns where the key letter is in the title left, -1 when
	 * it has none.
	 */
	public static int getMnemonicIdx(StringBuffer sb) {
		int idx = -1;
		for (int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == '&') {
				sb.deleteCharAt(i);
				if (i < sb.length() && sb.charAt(i) != '&' && idx < 0) {
					idx = i;
				}
			}
		}
		return idx;
	}

	/**
	 * As getMnemonicIdx, returning the key letter itself, 0 when there is none.
	 */
	public static char getMnemonicChar(StringBuffer sb) {
		int idx = getMnemonicIdx(sb);
		return idx >= 0 ? sb.charAt(idx) : 0;
	}

	/** The font of this process for the given text attributes (java.awt.font.TextAttribute keys). */
	public static java.awt.Font getServerFont(java.util.Map attrs) {
		return new java.awt.Font(attrs);
	}

	/** Tab and Shift-Tab reach the program (its fields) instead of moving the focus by themselves. */
	public static void disableFocusTraversalKeys(java.awt.Component c) {
		c.setFocusTraversalKeysEnabled(false);
	}

	/**
	 * W$CREATEFONT on the application server: the font of the stream (type as
	 * java.awt.Font.createFont takes it) is known to this JVM too; its family, null when it
	 * can't be read.
	 */
	public static String createServerFont(int type, java.io.InputStream is) {
		try {
			java.awt.Font f = java.awt.Font.createFont(type, is);
			java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
			return f.getFamily();
		} catch (java.awt.FontFormatException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public static String createServerFont(int type, java.io.File file) {
		try {
			java.awt.Font f = java.awt.Font.createFont(type, file);
			java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
			return f.getFamily();
		} catch (java.awt.FontFormatException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/** True when the clipboard holds text that a component of that class can paste. */
	public static boolean canPaste(Class<?> c) {
		try {
			return java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
					.isDataFlavorAvailable(java.awt.datatransfer.DataFlavor.stringFlavor);
		} catch (IllegalStateException | java.awt.HeadlessException e) {
			return false;
		}
	}
}
