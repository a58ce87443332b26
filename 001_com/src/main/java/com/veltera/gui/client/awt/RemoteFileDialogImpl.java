package com.veltera.gui.client.awt;

import com.veltera.gui.RemoteFileDialog;
import com.veltera.gui.client.ClientRemoteObject;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * The file dialog of the AWT client as the program holds it; the dialog interface declares no
 * calls.
 */
public class RemoteFileDialogImpl extends ClientRemoteObject implements RemoteFileDialog {
	private static final long serialVersionUID = 1L;

	public RemoteFileDialogImpl(GuiFactoryImpl gf) throws IOException {
	}

	/** The dialog shows the file: the view does not hide it. */
	static boolean intAccept(File f, FileSystemView view) {
		return !view.isHiddenFile(f);
	}
}
