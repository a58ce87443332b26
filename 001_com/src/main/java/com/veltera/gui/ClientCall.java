package com.veltera.gui;

import com.veltera.rmi.Remote;

/**
 * A way for the server to call code on the client; the calls come with their callers.
 */
public interface ClientCall extends Remote {
}
