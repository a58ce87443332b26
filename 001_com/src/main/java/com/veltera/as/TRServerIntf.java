/*
 * Declares a default port and a start method taking a port and a flag to try the next port.
 */
package com.veltera.as;

public interface TRServerIntf {
	
	int DEFAULT_PORT = 10995;
	
	void start(int port, boolean tryPortPlus1)
		throws Exception;
}
