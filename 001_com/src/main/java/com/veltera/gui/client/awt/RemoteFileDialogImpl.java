package com.veltera.gui.client.awt;

import com.veltera.gui.RemoteFileDialog;
import com.veltera.gui.client.ClientRemoteObject;
import com.veltera.gui.client.KeyboardBuffer;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * The file dialog of the AWT client (C$OPENSAVEBOX): a java.awt.FileDialog over the active
 * window, its filter MyFilter (the default filter's pattern).
 */
public class RemoteFileDialogImpl extends ClientRemoteObject implements RemoteFileDialog {
	private static final long serialVersionUID = 1L;

	public RemoteFileDialogImpl(GuiFactoryImpl gf) throws IOException {
	}

	/** The dialog shows the file: the view does not hide it. */
	static boolean intAccept(File f, FileSystemView view) {
		return !view.isHiddenFile(f);
	}

	public String[] showDialog(int mode, boolean several, String title, String dir, String file,
			String filters, int defFilter) throws IOException {
		if (GraphicsEnvironment.isHeadless())
			throw new IOException("AWT client: no display for the file dialog");
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		int m = mode == 1 ? FileDialog.SAVE : FileDialog.LOAD;
		FileDialog fd = w instanceof Dialog ? new FileDialog((Dialog) w, title, m)
				: new FileDialog(w instanceof Frame ? (Frame) w : null, title, m);
		fd.setMultipleMode(several);
		String[] p = filters.split("\\|", -1);
		int i = 2 * (defFilter > 0 ? defFilter - 1 : 0);
		if (i + 1 < p.length && p[i + 1].trim().length() > 0)
			fd.setFilenameFilter(new MyFilter(p[i].trim(), p[i + 1].trim(),
					FileSystemView.getFileSystemView()));
		if (dir.length() > 0)
			fd.setDirectory(dir);
		if (file.length() > 0)
			fd.setFile(file);
		// The keyboard buffer is off while the dialog owns the input.
		KeyboardBuffer.setBufferOff();
		try {
			fd.setVisible(true);
		} finally {
			KeyboardBuffer.setBufferOn();
		}
		if (fd.getFile() == null)
			return new String[0];
		// no folder mode in the AWT dialog: the folder the user chose a file in
		if (mode == 2)
			return new String[] { fd.getDirectory() };
		// the AWT dialog of X fills getFiles only when several may be chosen
		File[] f = several ? fd.getFiles() : new File[] { new File(fd.getDirectory(), fd.getFile()) };
		String[] paths = new String[f.length];
		for (int k = 0; k < f.length; k++)
			paths[k] = f[k].getPath();
		return paths;
	}
}
