package com.veltera.gui.client;

import com.veltera.gui.FontAttribute;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * What every client's factory shares, whatever draws the windows: the objects made for the
 * program, the settings, the palette, the fonts made from the program's data, the icon of the
 * windows, the screen and the standard input and output.
 */
public abstract class AbstractGuiFactoryImpl implements GuiFactory {
	private static final long serialVersionUID = 1L;

	private final Client client = new Client();
	private final CsProperty csProperty = new CsProperty();
	private final RemotePalette palette = new RemotePalette(this);
	private final Messages messages = new Messages();
	private final Map<String, Font> createdFonts = new HashMap<String, Font>();
	private Image icon;
	private boolean defaultIcon = true;

	/** A factory beside the program is exported nowhere: nothing to release. */
	public void finalize() {
	}

	public void unexport() {
	}

	public Client getClient() {
		return client;
	}

	public CsProperty getCsProperty() {
		return csProperty;
	}

	/** The captions of the standard dialog buttons. */
	public Messages getMessages() {
		return messages;
	}

	public RemotePalette getRemotePalette() {
		return palette;
	}

	/** The icon of the windows, null for the platform's. */
	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	/** False once the program asked for windows without the default icon. */
	public boolean haveDefaultIcon() {
		return defaultIcon;
	}

	public void setDefaultIcon(boolean b) throws IOException {
		defaultIcon = b;
	}

	/** Keeps a font made from the program's data (W$CREATEFONT) under its family. */
	public void addCreatedFont(Font f) {
		synchronized (createdFonts) {
			createdFonts.put(f.getFamily().toLowerCase(), f);
		}
	}

	public Font getCreatedFont(String family) {
		synchronized (createdFonts) {
			return family == null ? null : createdFonts.get(family.toLowerCase());
		}
	}

	/**
	 * The font of a table of FontAttribute keys; a family the platform doesn't know is looked for
	 * among the fonts the program made.
	 */
	public Font getFont(Hashtable attributes) throws IOException {
		Map attrs = FontAttribute.convertToTextAttributes(attributes);
		Font result = new Font(attrs);
		String family = (String) attrs.get(TextAttribute.FAMILY);
		Font cf;
		if (family != null && !result.getFamily().equalsIgnoreCase(family)
				&& (cf = getCreatedFont(family)) != null) {
			attrs.remove(TextAttribute.FAMILY);
			result = cf.deriveFont(attrs);
		}
		return result;
	}

	public Color getColor(int index) throws IOException {
		return palette.getColor(index);
	}

	public boolean setColor(int index, int red, int green, int blue) throws IOException {
		return palette.setColor(index, red, green, blue);
	}

	public boolean setUserColor(int index, int color) throws IOException {
		return palette.setUserColor(index, color);
	}

	public void setUserRgbColors(int[] indexs, int[] colors) throws IOException {
		palette.setUserRgbColors(indexs, colors);
	}

	public void resetUserRgbColors() throws IOException {
		palette.resetUserRgbColors();
	}

	/** The flags come first, as W$PALETTE passes them (flags, red, green, blue). */
	public Color chooseColor(int flags, int red, int green, int blue) throws IOException {
		return palette.chooseColor(flags, red, green, blue);
	}

	public void setUserGray(boolean set) throws IOException {
		palette.setUserGray(set);
	}

	public void setUserWhite(boolean set) throws IOException {
		palette.setUserWhite(set);
	}

	public int getNumColors() throws IOException {
		return palette.getNumColors();
	}

	public void setProperty(String name, String value) throws IOException {
		csProperty.set(name, value);
	}

	/**
	 * Settings given as name=value lines.
	 */
	public void setProperties(String properties) throws IOException {
		if (properties == null) {
			return;
		}
		String[] lines = properties.split("[\r\n]+");
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq > 0) {
				csProperty.set(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
			}
		}
	}

	public Dimension getScreenSize() throws IOException {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	public Insets getScreenInsets() throws IOException {
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration();
		return Toolkit.getDefaultToolkit().getScreenInsets(gc);
	}

	/** The screen less the task bars. */
	public Rectangle getScreenArea() throws IOException {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	public ScreenInfo getScreenInfo() throws IOException {
		return new ScreenInfo();
	}

	public void displayUponSysOut(boolean flush, String str) throws IOException {
		displayUponSysOut(flush, str, true);
	}

	public void displayUponSysOut(boolean flush, String str, boolean eol) throws IOException {
		System.out.print(str);
		if (eol) {
			System.out.println();
		}
		if (flush) {
			System.out.flush();
		}
	}

	/** A line of the standard input, without its line end; what was read at its end. */
	public String acceptFromSysIn() throws IOException {
		StringBuilder result = new StringBuilder();
		int c;
		while ((c = System.in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				result.append((char) c);
			}
		}
		return result.toString();
	}

	public String acceptFromSysIn(String prompt) throws IOException {
		System.out.print(prompt);
		System.out.flush();
		return acceptFromSysIn();
	}

	/** Waits for a line of the standard input and drops it. */
	public void acceptOmitted() throws IOException {
		acceptFromSysIn();
	}

	public void acceptOmitted(String prompt) throws IOException {
		acceptFromSysIn(prompt);
	}

	public void exit() throws IOException {
		exit(null);
	}

	/**
	 * Ends the client: a number is the exit status, other text is printed first.
	 */
	public void exit(String errorType) throws IOException {
		int code = 0;
		try {
			code = Integer.parseInt(errorType);
		} catch (NumberFormatException e) {
			if (errorType != null) {
				System.out.println(errorType);
			}
		}
		Client.setExiting();
		System.exit(code);
	}
}
