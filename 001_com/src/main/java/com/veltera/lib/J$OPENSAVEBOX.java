package com.veltera.lib;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Java open/save box of C$OPENSAVEBOX: CALL "J$OPENSAVEBOX" USING op-code, OPENSAVE-DATA.
 * Op-codes: 1 supported, 2 open (8 too), 3 save, 4 and 6 choose a folder, 5 open several
 * files, 7 the next file of those. The data block (1120 bytes, or the longer one whose first
 * 1120 bytes are laid out alike): file name 1-256, flags 257-258, default extension 259-270,
 * title 271-350, filters 351-862 ("description|pattern|..."), default filter 863-864 (COMP-X,
 * from 1), default folder 865-992, base name 993-1120. The file chosen goes to the file name
 * (its full path) and the base name; the answer is 1 when one was chosen, 0 when the box was
 * cancelled or no file is left, -1 when no box can be shown. The box is the client's file
 * dialog.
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
		if (op < 2 || op > 8)
			return -1;
		final String fileName = data.substring(0, 256).trim();
		final String defExt = data.substring(258, 270).trim();
		final String title = data.substring(270, 350).trim();
		final String filters = data.substring(350, 862).trim();
		final int defFilter = ((data.charAt(862) & 0xFF) << 8) | (data.charAt(863) & 0xFF);
		final String defDir = data.substring(864, 992).trim();
		// the client's file dialog: 0 opens, 1 saves, 2 chooses a folder
		final int mode = op == 3 ? 1 : op == 4 || op == 6 ? 2 : 0;
		String[] files;
		try {
			GuiFactory gf = ScreenUtility.getGuiFactory();
			if (gf == null)
				return -1;
			files = gf.getRemoteFileDialog(true).showDialog(mode, op == 5, title, defDir, fileName,
					filters, defFilter);
		} catch (IOException e) {
			return -1;
		}
		if (files == null || files.length == 0)
			return 0;
		File f = new File(files[0]);
		// a file saved with no extension takes the default one
		if (mode == 1 && defExt.length() > 0 && f.getName().indexOf('.') < 0)
			f = new File(f.getPath() + "." + (defExt.startsWith(".") ? defExt.substring(1) : defExt));
		moreFiles.clear();
		for (int i = 1; i < files.length; i++)
			moreFiles.add(new File(files[i]));
		chosen[0] = f.getPath();
		chosen[1] = f.getName();
		return 1;
	}
}
