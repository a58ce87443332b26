package com.veltera.gui;

import com.veltera.rmi.Remote;

import java.io.IOException;

/**
 * File open/save dialog shown on the client.
 */
public interface RemoteFileDialog extends Remote {

	/**
	 * Shows the box and answers the full paths of the files chosen, none when it was cancelled:
	 * mode 0 opens, 1 saves, 2 chooses a folder; several lets the user choose more than one
	 * file; filters "description|pattern|description|pattern", defFilter the one first chosen
	 * (from 1). A client that shows no box fails the call.
	 */
	default String[] showDialog(int mode, boolean several, String title, String dir, String file,
			String filters, int defFilter) throws IOException {
		throw new IOException("no file dialog on this client");
	}
}
