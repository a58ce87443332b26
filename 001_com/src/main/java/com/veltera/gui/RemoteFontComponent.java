package com.veltera.gui;

import java.io.IOException;

/**
 * A font made on the client, as the server holds it.
 */
public interface RemoteFontComponent extends PicobolRemoteObject {

	public String getFamily() throws IOException;

	/** Height of a line in pixels. */
	public int getHeight() throws IOException;

	/** Width in pixels of the text drawn with this font. */
	public int computeScreenWidth(String text) throws IOException;

	public void destroy() throws IOException;

	/** What the font is: family, size, style, pitch and attributes. */
	public DescribeFont getDescribeFont() throws IOException;
}
