package com.veltera.gui;

import com.veltera.rmi.Remote;

/**
 * A file the client opens for the server (remote file handler); its calls come with that handler.
 */
public interface RemoteFile extends Remote {
}
