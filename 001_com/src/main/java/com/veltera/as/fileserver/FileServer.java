package com.veltera.as.fileserver;

import com.veltera.as.AppServerImpl;
import com.veltera.as.FileServerIntf;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

/**
 * FILE SERVER.
 * 
 */
public class FileServer implements FileServerIntf {

	/**
	 * Accepts client connections and serves each one in its own
	 * FileServerThread. Exits the process if the port cannot be opened.
	 * 
	 * @param basePort
	 *            file server port number
	 * @param isDaemon
	 *            value passed to setReuseAddress on the server socket
	 */
	@Override
	public void listen(int basePort, boolean isDaemon) {
		Logger logger = AppServerImpl.getLogger();
		ServerSocket s = null;

		try {
			// If the port cannot be opened the process exits with status 3, so the accept loop
			// below never sees a null socket.
			s = new ServerSocket(basePort);
			// Reuse-address is applied after the constructor has already bound the port, so it
			// does not affect this bind.
			s.setReuseAddress(isDaemon);
		} catch (IOException e) {
			String errMsg = "File server port " 
					+ basePort + ": exception";
			AppServerImpl.severe(logger, errMsg, e);
			System.err.println(errMsg);
			System.exit(3);
		}
		VelteraSystem.setAS(true);
		// The loop never ends; an accept failure is printed and the next connection is awaited.
		while (true) {
			try {
				Socket sock = s.accept();
				// Each connection gets its id from RemoteRegistry, which also names the worker
				// thread.
				int id = RemoteRegistry.skipProg();
				FileServerThread isf = 
						new FileServerThread(id, sock, basePort);
				isf.start();
			} catch (IOException e) {
				System.out.println(e);
			}
		}

	}

	public static void main(String[] args) {
		// The port comes from veltera.as.fileserver.port and defaults to 10997 when it is not
		// configured.
		int basePort = Config.a(
				"veltera.as.fileserver.port", 10997);
		FileServer is = new FileServer();
		is.listen(basePort, true);
	}

}
