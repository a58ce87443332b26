package com.veltera.as;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;

import java.util.logging.Logger;

/**
 * The application server's HTTP server (veltera.as.http.port): the files of a folder, by their
 * paths under it.
 */
public class HttpServer implements HttpServerIntf {
	private Logger log = AppServerImpl.getLogger();

	public void start(int portNumber, String resourcesPath) throws Exception {
		Server server = new Server(portNumber);
		ResourceHandler files = new ResourceHandler();
		files.setResourceBase(resourcesPath);
		files.setDirectoriesListed(false);
		server.setHandler(files);
		server.start();
		log.info("HTTP server on port " + portNumber + ", resources " + resourcesPath);
	}

	public void setLogger(final Logger remoteLog) {
		log = remoteLog;
	}
}
