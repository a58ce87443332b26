package com.veltera.gui.client.swing;

import com.veltera.gui.RemoteFileDialog;
import com.veltera.gui.client.ClientRemoteObject;
import com.veltera.gui.client.KeyboardBuffer;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**
 * The file dialog of the Swing client (C$OPENSAVEBOX): a file chooser over the active window,
 * its filters MyFilter.
 */
public class RemoteFileDialogImpl extends ClientRemoteObject implements RemoteFileDialog {
	private static final long serialVersionUID = 1L;

	public RemoteFileDialogImpl(GuiFactoryImpl gf) throws IOException {
	}

	/** The dialog shows the file: the view does not hide it. */
	static boolean intAccept(File f, FileSystemView view) {
		return !view.isHiddenFile(f);
	}

	public String[] showDialog(final int mode, final boolean several, final String title,
			final String dir, final String file, final String filters, final int defFilter)
			throws IOException {
		if (GraphicsEnvironment.isHeadless())
			throw new IOException("Swing client: no display for the file dialog");
		final File[][] result = new File[1][];
		Runnable r = new Runnable() {
			public void run() {
				JFileChooser fc = new JFileChooser(dir.length() > 0 ? dir : null);
				fc.setDialogType(mode == 1 ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
				if (title.length() > 0)
					fc.setDialogTitle(title);
				if (mode == 2)
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setMultiSelectionEnabled(several);
				String[] p = filters.split("\\|", -1);
				for (int i = 0; i + 1 < p.length; i += 2) {
					MyFilter ff = new MyFilter(p[i + 1].trim(),
							p[i].trim().length() > 0 ? p[i].trim() : p[i + 1].trim(),
							fc.getFileSystemView());
					fc.addChoosableFileFilter(ff);
					if (i / 2 + 1 == defFilter)
						fc.setFileFilter(ff);
				}
				if (file.length() > 0)
					fc.setSelectedFile(new File(file));
				// The keyboard buffer is off while the dialog owns the input.
				KeyboardBuffer.setBufferOff();
				try {
					if (fc.showDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager()
							.getActiveWindow(), null) == JFileChooser.APPROVE_OPTION)
						result[0] = several ? fc.getSelectedFiles() : new File[] { fc.getSelectedFile() };
				} finally {
					KeyboardBuffer.setBufferOn();
				}
			}
		};
		try {
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new IOException("Swing client: file dialog: " + e.getCause());
		}
		if (result[0] == null || result[0].length == 0 || result[0][0] == null)
			return new String[0];
		String[] paths = new String[result[0].length];
		for (int i = 0; i < paths.length; i++)
			paths[i] = result[0][i].getPath();
		return paths;
	}
}
