package com.veltera.gui.client.awt;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

/**
 * The web browser of the AWT client: AWT draws no pages, so the control shows the address and a
 * click opens it in the desktop's browser.
 */
public class DesktopWebBrowser extends Panel {
	private static final long serialVersionUID = 1L;

	private final Label address = new Label();
	private URL url;

	public DesktopWebBrowser() {
		super(new BorderLayout());
		add(address, BorderLayout.NORTH);
		address.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (url != null && Desktop.isDesktopSupported())
					try {
						Desktop.getDesktop().browse(url.toURI());
					} catch (Exception ex) {
						address.setText(url + ": " + ex.getMessage());
					}
			}
		});
	}

	public DesktopWebBrowser(URL aURL) {
		this();
		setURL(aURL);
	}

	public void setURL(URL aURL) {
		url = aURL;
		address.setText(aURL == null ? "" : aURL.toString());
	}

	public URL getURL() {
		return url;
	}
}
