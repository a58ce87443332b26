/*
 * Serves one accepted socket on its own thread. It registers itself with the application server
 * under its id, then runs an IIOP listener that answers the calls described by Methods against a
 * fresh FileServerImpl until the connection ends. Finally it ends the session and unregisters.
 */
package com.veltera.as.fileserver;

import IT.gallaza.iiop.Connection;
import IT.gallaza.iiop.CorbaException;
import IT.gallaza.iiop.CorbaShutdownException;
import IT.gallaza.iiop.Listener;

import com.veltera.as.AbstractClientThread;
import com.veltera.as.AppServerImpl;
import com.veltera.as.ClientInfo;
import com.veltera.gui.AppFactory;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

public class FileServerThread extends AbstractClientThread  {
	public static final String prog = "File server";

	public final Socket sock;

	public final int id;

	FileServerThread(int id, Socket sock, int basePort) {
		super(Thread.currentThread().getThreadGroup(), 
				"IsFileServerThread-" + id, id, 
				sock.getInetAddress().getHostAddress(), basePort);
		this.sock = sock;
		this.id = id;
		clInfo = new ClientInfo(hostaddress, id, prog, null);
	}

	@Override
	public void run() {
		Logger logger = AppServerImpl.getLogger();
		FileServerImpl fsi = new FileServerImpl();
		try {
			try {
				AppServerImpl.add(id, this);
			} catch (Throwable e) {
				System.err.println(e.getMessage());
				try {
					sock.close();
				} catch (IOException e1) {
				}
				// This return sits inside the outer try, so even when registration fails the
				// finally block still calls E_exit and cleanUp for this id.
				return;
			}

			// answer to requests
			Methods methods = new Methods(fsi);
			Connection conn = new Connection(sock);
			Listener listener = new Listener();
			listener.go(methods, fsi, conn);
		} catch (CorbaException e) {
			AppServerImpl.warning(logger, null, e);
		} finally {
			try {
				// E_exit gets a one-element array holding null. A CorbaShutdownException here only
				// means the connection is already down, and cleanUp runs either way.
				fsi.E_exit(new Object[] {null});
			} catch (CorbaShutdownException e) {
				// connection already shut down
			} finally {
				AppServerImpl.cleanUp(id, null);
			}
		}
	}

	@Override
	public void shutdown(Boolean[] async) {
	}


	@Override
	public String info(String msg) { 
	    msg = "UserId " + clInfo.getUserId() + ", User="  
	            + clInfo.getUserName() + ", prog=" 
	            + prog + ", clienthost=" + hostaddress;
	    return msg;
	}

	@Override
	public AppFactory getAppFactory() {
		return null;
	}

}
