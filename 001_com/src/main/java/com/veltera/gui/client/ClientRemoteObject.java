package com.veltera.gui.client;

import com.veltera.rmi.Remote;

import java.io.IOException;

/**
 * What the program holds of an object of the client: the id it is registered under there.
 */
public class ClientRemoteObject implements Remote {
	private static final long serialVersionUID = 1L;

	protected int theObject;

	public ClientRemoteObject() throws IOException {
	}

	public int getTheObjectId() {
		return theObject;
	}

	public void setTheObjectId(int id) {
		theObject = id;
	}

	public void finalize() {
	}

	public void unexport() {
	}
}
