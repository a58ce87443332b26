/*
 * Contract for an HTTP server started on a port with a resources path.
 */
package com.veltera.as;

import java.util.logging.Logger;

public interface HttpServerIntf {
	public static final int DEFAULT_PORT = 10996;
	
	public void start(int portNumber, String resourcesPath) throws Exception;
	public void setLogger(final Logger remoteLog);
}
