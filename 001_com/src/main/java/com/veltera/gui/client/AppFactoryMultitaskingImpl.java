package com.veltera.gui.client;

import com.veltera.gui.AppFactory;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.client.swing.SwingErrorBox;
import com.veltera.gui.client.swing.GuiFactoryImpl;

import java.io.IOException;

/**
 * The thin client as the application server sees it (it reaches the server by reference): it
 * gives the program its screens on this client and is told when the program ends. The end wakes
 * the one waiting on gotit and, unless the client is embedded, ends the client with the
 * program's exit code.
 */
public class AppFactoryMultitaskingImpl implements AppFactory {
	private static final long serialVersionUID = 1L;

	/**
	 * Opens a connection of its own for a new thread of the program; gives its port.
	 */
	public interface Handler {
		int handleMultitasking();
	}

	private final Object gotit;
	private final boolean embedded;
	private final String[][] appSettings;
	private GuiFactory guiFactory;
	private Handler handler;

	public AppFactoryMultitaskingImpl(Object gotit, boolean embedded, String[][] appSettings,
			boolean nodisconnecterr, GuiFactory guiFactory) {
		this.gotit = gotit;
		this.embedded = embedded;
		this.appSettings = appSettings;
		this.guiFactory = guiFactory;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The screens of the program: the GuiFactory given by the one who started the client, else
	 * the Swing one.
	 */
	public synchronized GuiFactory newGuiFactory() throws IOException {
		if (guiFactory == null)
			guiFactory = new GuiFactoryImpl();
		return guiFactory;
	}

	/**
	 * The program ended: errorType is its exit code, or the message of what stopped it (shown
	 * here, the client then ends with 1).
	 */
	public void exit(String errorType) throws IOException {
		int code;
		try {
			code = Integer.parseInt(errorType.trim());
		} catch (NumberFormatException e) {
			SwingErrorBox.message(errorType, "", false);
			code = 1;
		}
		end(code);
	}

	public void killedByServer(int code) throws IOException {
		SwingErrorBox.message("Session terminated by the Server", "", true);
		end(code);
	}

	private void end(final int code) {
		if (!embedded) {
			Client.setExiting();
			// the answer to the server's call goes out before the client ends (the thread keeps
			// the client running until then: not a daemon, as the thread of the call is)
			Thread exit = new Thread("ClientExit") {
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					System.exit(code);
				}
			};
			exit.setDaemon(false);
			exit.start();
		}
		synchronized (gotit) {
			gotit.notifyAll();
		}
	}

	public boolean getNoexit() throws IOException {
		return embedded;
	}

	public String[][] getIsconfig() throws IOException {
		return appSettings;
	}

	/**
	 * Licence activation through the client: this client holds no licence key to activate with.
	 */
	public String activateLic(byte[] lic, String exp, int len) throws IOException {
		return null;
	}

	public void finalize() {
	}

	public void unexport() {
	}
}
