/*
 * Runs a progress dialog on the GUI side, driven by the numeric command in the first argument.
 * Command 1 opens a dialog and returns its handle. Commands 2 to 6 take that handle and close the
 * dialog, set the bar, ask whether the user cancelled, set a text line or reset its timer. Handle
 * arguments go through isHandle and getId, which accept either an object variable or a numeric
 * handle looked up in UserHandles. Every path returns the shared RESULT field, which is set to 0
 * on bad input or an IOException.
 */
package com.veltera.lib_n;

import com.veltera.gui.Constants;
import com.veltera.gui.RemoteProgressDialog;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.BaseGUIWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;

import java.io.IOException;

public class W$PROGRESSDIALOG implements Constants, VelteraCall {

	/**
	 * Four-byte storage behind RESULT. The same RESULT instance is returned by every call, so the
	 * success paths of commands 2, 3, 5 and 6, which do not assign it, return whatever the
	 * previous call left there.
	 */
	private Memory RESULT_MEMORY = Factory.getNotOptmzdMem(4);
	private ObjectVar RESULT = Factory.getVarObject(RESULT_MEMORY, 0, 4, false,
			null, null, null, "RESULT", false, 0, 0, false, false,
			false);

/**
 * Empty constructor.
 */
	public W$PROGRESSDIALOG() {
		
	}
	
	public Object call(Object[] parms) {
		if (parms == null) { 
			return call((CobolVar[])null); 
		} else { 
			// Each element must be a CobolVar, or the cast fails.
			CobolVar p[] = new CobolVar[parms.length];
			for (int i=0; i<parms.length; i++) { 
				p[i] = (CobolVar)parms[i]; 
			}
			return call(p);
		} 
	}
 
	private CobolVar call(CobolVar[] args) {
		// A missing or non-numeric command gives 0 without touching the GUI.
		if (args == null || args.length == 0 || !(args[0] instanceof NumericVar)) {
			RESULT.set(0);
			return RESULT;
		}
		 
		NumericVar command = (NumericVar) args[0];
		Object id = null;
		RemoteProgressDialog msgDial = null;
		int cmd = command.toint();
		try {
			switch (cmd) {
			case 1: // open
				String title = null;
				if (args.length > 1)
					title = args[1].toString();
				String fileName = null;
				if (args.length > 2)
					fileName = args[2].toString();
				int msg = 0;
				if (args.length > 3 && args[3] instanceof NumericVar) {
					msg = ((NumericVar) args[3]).toint();
				}
				// Stays -1 unless the fifth argument resolves to a FileImage, whose image id is
				// then passed to the dialog.
				int fileId = -1;
				if (args.length > 4 && isHandle(args[4])) {
					id = getId(args[4]);
					if (id instanceof FileImage)
						fileId = ((FileImage)id).getImageId();
				}
				int parentId = -1;
				// The parent is the window active on the calling thread, or -1 when there is none.
				BaseGUIWindow w = ScrFactory.getGUIEnviroment().getThreadActiveWindow();
				if (w != null)
					parentId = w.getTheObjectId();
				msgDial = ScreenUtility.getGuiFactory().getRemoteProgressDialog(title, fileName, msg, fileId, parentId);
				if (msgDial != null)
					RESULT.setId(msgDial);
				else
					RESULT.set(0);
				break;
			case 2: // close
				if (args.length > 1 && isHandle(args[1])) {
					id = getId(args[1]);
					if (id instanceof RemoteProgressDialog)
						((RemoteProgressDialog)id).destroy();
					else
						RESULT.set(0);
				} else
					RESULT.set(0);
				break;
			case 3: // set progress bar
				// Needs the handle plus two numerics in the third and fourth arguments, which are
				// passed in that order to setProgress as ints.
				if (args.length > 3 && isHandle(args[1]) && args[2] instanceof NumericVar && args[3] instanceof NumericVar) {
					id = getId(args[1]);
					if (id instanceof RemoteProgressDialog) {
						((RemoteProgressDialog)id).setProgress(((NumericVar)args[2]).toint(), ((NumericVar)args[3]).toint() );
					} else
						RESULT.set(0);
				} else
					RESULT.set(0);
				break;
			case 4: // query cancel
				if (args.length > 1 && isHandle(args[1])) {
					id = getId(args[1]);
					if (id instanceof RemoteProgressDialog)
						RESULT.set(((RemoteProgressDialog)id).queryCancel() ? 1 : 0);
					else
						RESULT.set(0);
				} else
					RESULT.set(0);
				break;
			case 5: // set line
				if (args.length > 3 && isHandle(args[1]) && args[3] instanceof NumericVar) {
					id = getId(args[1]);
					if (id instanceof RemoteProgressDialog) {
						// The optional fifth argument, if numeric, becomes the boolean flag passed
						// to setLine. Without it the flag is false.
						boolean tstamp = false;
						if (args.length > 4 && args[4] instanceof NumericVar)
							tstamp = ((NumericVar)args[4]).toboolean();
						((RemoteProgressDialog)id).setLine(args[2].toString(), ((NumericVar)args[3]).toint(), tstamp );
					} else
						RESULT.set(0);
				} else
					RESULT.set(0);
				break;
			case 6: // reset timer
				if (args.length > 1 && isHandle(args[1])) {
					id = getId(args[1]);
					if (id instanceof RemoteProgressDialog)
						((RemoteProgressDialog)id).resetTimer();
					else
						RESULT.set(0);
				} else
					RESULT.set(0);
				break;
			default:
				RESULT.set(0);
				break;
			}
		} catch (IOException e) {
			// error reports the exception through the GUI utility and forces RESULT to 0.
			error(e);
		}

		return RESULT;
	}

 
	private void error(IOException e) {
		ScreenUtility.handleIOException(e);
		RESULT.set(0);
	}
 
	public void finalize() {}

	public void perform(int p1, int p2) {}

	private boolean isHandle(CobolVar var) {
		return (var instanceof ObjectVar || var instanceof NumericVar);
	}

	/**
	 * An object variable yields its stored object and a numeric one is used as a key into
	 * UserHandles. Anything else gives null, which the instanceof checks in call turn into a 0
	 * result.
	 */
	private Object getId(CobolVar var) {
		if (var instanceof ObjectVar)
			return ((ObjectVar)var).getId();
		if (var instanceof NumericVar)
			return UserHandles.getId( var.toint() );
		return null;
	}

}
