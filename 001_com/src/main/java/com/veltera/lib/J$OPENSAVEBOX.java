package com.veltera.lib;

import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * The Java open/save box of C$OPENSAVEBOX: CALL "J$OPENSAVEBOX" USING op-code, OPENSAVE-DATA.
 * Op-codes: 1 supported, 2 open (8 too), 3 save, 4 and 6 choose a folder, 5 open several
 * files, 7 the next file of those. The data block (1120 bytes, or the longer one whose first
 * 1120 bytes are laid out alike): file name 1-256, flags 257-258, default extension 259-270,
 * title 271-350, filters 351-862 ("description|pattern|..."), default filter 863-864 (COMP-X,
 * from 1), default folder 865-992, base name 993-1120. The file chosen goes to the file name
 * (its full path) and the base name; the answer is 1 when one was chosen, 0 when the box was
 * cancelled or no file is left, -1 when no box can be shown.
 */
public class J$OPENSAVEBOX implements VelteraCall {

	/** The files of an open box for several (op-code 5) not yet handed out by op-code 7. */
	private final List<File> moreFiles = new ArrayList<File>();

	public void finalize() {
	}

	public void perform(int fromPar, int toPar) {
	}

	public Object call(Object[] args) {
		if (args == null || args.length < 1)
			return NumericVar.literal(-1, false);
		int op = ((CobolVar) args[0]).toint();
		CobolVar data = args.length > 1 ? (CobolVar) args[1] : null;
		String[] chosen = new String[2];
		int rc = openSave(op, data != null ? data.toString() : null, chosen);
		if (rc == 1 && data != null) {
			data.sub(1, 256).set(chosen[0]);
			if (data.toString().length() >= 1120)
				data.sub(993, 128).set(chosen[1]);
		}
		return NumericVar.literal(rc, false);
	}

	/**
	 * The box for op-code op and the data block given (as text); chosen gets the full path and
	 * the base name of the file chosen. Also used by the second memory model's routine.
	 */
	public int openSave(int op, String data, String[] chosen) {
		if (op == 1)
			return 1;
		if (data == null || data.length() < 1120)
			return -1;
		if (op == 7) {
			if (moreFiles.isEmpty())
				return 0;
			File f = moreFiles.remove(0);
			chosen[0] = f.getPath();
			chosen[1] = f.getName();
			return 1;
		}
		if (op < 2 || op > 8 || GraphicsEnvironment.isHeadless())
			return -1;
		final String fileName = data.substring(0, 256).trim();
		final String defExt = data.substring(258, 270).trim();
		final String title = data.substring(270, 350).trim();
		final String filters = data.substring(350, 862).trim();
		final int defFilter = ((data.charAt(862) & 0xFF) << 8) | (data.charAt(863) & 0xFF);
		final String defDir = data.substring(864, 992).trim();
		final int mode = op == 3 ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG;
		final boolean folders = op == 4 || op == 6;
		final boolean multi = op == 5;
		final File[][] result = new File[1][];
		Runnable r = new Runnable() {
			public void run() {
				JFileChooser fc = new JFileChooser(defDir.length() > 0 ? defDir : null);
				fc.setDialogType(mode);
				if (title.length() > 0)
					fc.setDialogTitle(title);
				if (folders)
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setMultiSelectionEnabled(multi);
				addFilters(fc, filters, defFilter);
				if (fileName.length() > 0)
					fc.setSelectedFile(new File(fileName));
				if (fc.showDialog(null, null) == JFileChooser.APPROVE_OPTION)
					result[0] = multi ? fc.getSelectedFiles() : new File[] { fc.getSelectedFile() };
			}
		};
		try {
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return 0;
		} catch (java.lang.reflect.InvocationTargetException e) {
			return -1;
		}
		if (result[0] == null || result[0].length == 0 || result[0][0] == null)
			return 0;
		File f = result[0][0];
		// a file saved with no extension takes the default one
		if (mode == JFileChooser.SAVE_DIALOG && defExt.length() > 0 && f.getName().indexOf('.') < 0)
			f = new File(f.getPath() + "." + (defExt.startsWith(".") ? defExt.substring(1) : defExt));
		moreFiles.clear();
		for (int i = 1; i < result[0].length; i++)
			moreFiles.add(result[0][i]);
		chosen[0] = f.getPath();
		chosen[1] = f.getName();
		return 1;
	}

	/** The filters "description|pattern|description|pattern", the default one chosen (from 1). */
	private static void addFilters(JFileChooser fc, String filters, int defFilter) {
		if (filters.length() == 0)
			return;
		String[] p = filters.split("\\|", -1);
		for (int i = 0; i + 1 < p.length; i += 2) {
			final String desc = p[i].trim().length() > 0 ? p[i].trim() : p[i + 1].trim();
			final String[] globs = p[i + 1].trim().split(";");
			FileFilter ff = new FileFilter() {
				public boolean accept(File f) {
					if (f.isDirectory())
						return true;
					for (String g : globs)
						if (matches(g.trim(), f.getName()))
							return true;
					return false;
				}

				public String getDescription() {
					return desc;
				}
			};
			fc.addChoosableFileFilter(ff);
			if (i / 2 + 1 == defFilter)
				fc.setFileFilter(ff);
		}
	}

	/** A file name pattern with * and ?, ignoring case. */
	static boolean matches(String glob, String name) {
		StringBuilder re = new StringBuilder();
		for (char c : glob.toCharArray())
			re.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		return name.toLowerCase().matches(re.toString().toLowerCase());
	}
}
