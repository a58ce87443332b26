package com.veltera.gui;

import com.veltera.rmi.Remote;

/**
 * File operations run on the client for the server (C$COPY, C$DELETE); the calls come with those routines.
 */
public interface RemoteIO extends Remote {
}
