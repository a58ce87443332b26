package com.veltera.gui;

import com.veltera.rmi.Remote;

/**
 * File open/save dialog shown on the client.
 */
public interface RemoteFileDialog extends Remote {
}
