package com.veltera.gui.client.swing;

import com.veltera.gui.RemoteFontComponent;
import com.veltera.gui.client.ClientRemoteObject;
import com.veltera.gui.client.LocalFontCmp;

import java.io.IOException;

/**
 * A font of the client (a LocalFontCmp in its registry), as the program holds it.
 */
public class RemoteFontComponentImpl extends ClientRemoteObject implements RemoteFontComponent {
	private static final long serialVersionUID = 1L;

	private final GuiFactoryImpl gf;

	public RemoteFontComponentImpl(GuiFactoryImpl gf) throws IOException {
		this.gf = gf;
	}

	private LocalFontCmp font() throws IOException {
		Object o = gf.getClient().getId(theObject);
		if (!(o instanceof LocalFontCmp)) {
			throw new IOException("font " + theObject + " is gone");
		}
		return (LocalFontCmp) o;
	}

	public String getFamily() throws IOException {
		return font().getFamily();
	}

	/** Height of a line of the font in pixels. */
	public int getHeight() throws IOException {
		return font().getHeight();
	}

	public int computeScreenWidth(String text) throws IOException {
		return font().computeScreenWidth(text);
	}

	/** Id 0 (a font chooser cancelled) describes no font. */
	public com.veltera.gui.DescribeFont getDescribeFont() throws IOException {
		if (theObject == 0)
			return new com.veltera.gui.DescribeFont(0, null, false);
		return new com.veltera.gui.DescribeFont(theObject, font().getFont(), false);
	}

	public void destroy() throws IOException {
		gf.getClient().delId(theObject);
	}
}
