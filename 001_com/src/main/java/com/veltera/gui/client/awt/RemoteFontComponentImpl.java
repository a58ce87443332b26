package com.veltera.gui.client.awt;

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

	public int getHeight() throws IOException {
		return font().getHeight();
	}

	public int computeScreenWidth(String text) throws IOException {
		return font().computeScreenWidth(text);
	}

	public com.veltera.gui.DescribeFont getDescribeFont() throws IOException {
		return new com.veltera.gui.DescribeFont(theObject, font().getFont(), false);
	}

	public void destroy() throws IOException {
		gf.getClient().delId(theObject);
	}
}
