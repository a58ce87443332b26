package com.veltera.gui;

import com.veltera.rmi.Remote;

import java.io.IOException;

/**
 * An object made on the client for the server, known to both by its object id.
 */
public interface PicobolRemoteObject extends Remote {

	public int getTheObjectId() throws IOException;
}
