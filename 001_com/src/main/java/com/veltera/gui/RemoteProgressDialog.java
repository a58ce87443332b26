package com.veltera.gui;

import com.veltera.rmi.Remote;

import java.io.IOException;

/**
 * Progress dialog shown on the client by W$PROGRESSDIALOG.
 */
public interface RemoteProgressDialog extends Remote {

	public void destroy() throws IOException;

	/** True once the user has pressed the dialog's cancel button. */
	public boolean queryCancel() throws IOException;

	public void resetTimer() throws IOException;

	/** The bar shows value of maximum. */
	public void setProgress(int value, int maximum) throws IOException;

	/** Line number line (1 for the first) of the dialog's text reads text. */
	public void setLine(String text, int line, boolean centered) throws IOException;
}
