/*
 * Drives a remote progress dialog from COBOL-style calls. The first argument selects the
 * operation: 1 create, 2 destroy, 3 set progress, 4 query cancel, 5 set a text line, 6 reset the
 * timer. The remaining arguments are read by position. Create stores the dialog object in RESULT.
 * Every other operation takes that dialog back as a handle, which getId resolves either from an
 * ObjectVar or, for a numeric handle, through UserHandles. Missing or mistyped arguments and I/O
 * failures set RESULT to 0.
 */
package com.veltera.lib;

import com.veltera.gui.Constants;
import com.veltera.gui.RemoteProgressDialog;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.BaseGUIWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.FileImage;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;

import java.io.IOException;

public class W$PROGRESSDIALOG
implements
	Constants,
	VelteraCall
{
	/**
	 * A single 4-byte object variable that lives as long as the instance. Every call returns this
	 * same RESULT, so its content is whatever the latest call left there.
	 */
	private byte[] RESULT_MEM = Factory.getMem(4);
	private ObjectVar RESULT = Factory.getVarObject(RESULT_MEM, 0, 4, false, null, null, null, "RESULT", false, 0, 0, false, false, false);

	/**
	 * Each argument must be a CobolVar, or the cast throws ClassCastException. A null array is
	 * passed on as null and yields 0.
	 */
	public Object call(Object[] args) {
		if (args == null) return call((CobolVar[])null);
		CobolVar[] p = new CobolVar[args.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = (CobolVar)args[i];
		}
		return call(p);
	}
	private CobolVar call(CobolVar[] p) {
		// If the first argument is not a numeric opcode, nothing is attempted and 0 is returned.
		if (p==null || p.length == 0 || !(p[0] instanceof NumericVar))
		{
			RESULT.set(0);		
			return RESULT;
		}
		switch(p[0].toint())
		{
		case 1: // INIT
			{
				String title = null;
				if (p.length > 1) title = p[1].toString();

				String message = null;
				if (p.length > 2) message = p[2].toString();
				
				int maxValue = 0;
				if (p.length > 3 && p[3] instanceof NumericVar) {
					maxValue = p[3].toint();
				}
				
				// An image is sent only if the fifth argument resolves to a FileImage; otherwise
				// -1 is sent. The parent is also -1 when the thread has no active window.
				int imageId = -1;
				if (p.length > 4 && isHandle(p[4])) {
					Object id = getId(p[4]);
					if (id instanceof FileImage) {
						imageId = ((FileImage)id).getImageId();
					}
				}
				
				int wparent = -1;
				BaseGUIWindow currWin = ScrFactory.getGUIEnviroment().getThreadActiveWindow();
				if (currWin != null) wparent = currWin.getTheObjectId();

				try {
					RemoteProgressDialog progressDialog = ScreenUtility.getGuiFactory().
						getRemoteProgressDialog(title, message, maxValue, imageId, wparent);
					if (progressDialog != null) {
						// The dialog object itself is stored here, and later opcodes get it back
						// through getId on an ObjectVar.
						RESULT.setId(progressDialog);
					} else { 
						RESULT.set(0);
					}
				} catch (IOException e) {
					error(e);
				}
			}
			break;
		case 2: // destroy
			{
				if (p.length > 1 && isHandle(p[1])) {
					Object id = getId(p[1]);
					if (id instanceof RemoteProgressDialog) {
						RemoteProgressDialog pd = (RemoteProgressDialog)id;
						try {
							pd.destroy();
						} catch (IOException ioe) {
							error(ioe);
						}
					} else { 
						RESULT.set(0);
					}
				} else { 
					RESULT.set(0);
				}
			}
			break;
		case 3: // setProgress
			{
				// Both values must be numeric and are passed to setProgress in argument order.
				if (p.length > 3 && isHandle(p[1]) && p[2] instanceof NumericVar && p[3] instanceof NumericVar) {
					Object id = getId(p[1]);
					if (id instanceof RemoteProgressDialog) {
						RemoteProgressDialog pd = (RemoteProgressDialog)id;
						try {
							pd.setProgress(p[2].toint(), p[3].toint());
						} catch (IOException ioe) {
							error(ioe);
						}
					} else { 
						RESULT.set(0);
					}
				} else { 
					RESULT.set(0);
				}
			}
			break;
		case 4: // queryCancel
			{
				if (p.length > 1 && isHandle(p[1])) {
					Object id = getId(p[1]);
					if (id instanceof RemoteProgressDialog) {
						RemoteProgressDialog pd = (RemoteProgressDialog)id;
						try {
							boolean cancel = pd.queryCancel();
							// Cancellation is reported as 1, otherwise 0.
							RESULT.set(cancel?1:0);
						} catch (IOException ioe) {
							error(ioe);
						}
					} else { 
						RESULT.set(0);
					}
				} else { 
					RESULT.set(0);
				}
			}
			break;
		case 5: // setLine
			{
				// Argument 3 is taken as text through toString, and argument 4 must be numeric.
				// The centering flag defaults to false when argument 5 is absent or not numeric.
				if (p.length > 3 && isHandle(p[1]) && p[3] instanceof NumericVar) {
					Object id = getId(p[1]);
					if (id instanceof RemoteProgressDialog) {
						RemoteProgressDialog pd = (RemoteProgressDialog)id;
						boolean centered = false;
						if (p.length > 4 && p[4] instanceof NumericVar) {
							centered = p[4].toboolean();
						}
						try {
							pd.setLine(p[2].toString(), p[3].toint(), centered);
						} catch (IOException ioe) {
							error(ioe);
						}
					} else { 
						RESULT.set(0);
					}
				} else { 
					RESULT.set(0);
				}
			}
			break;
		case 6: // resetTimer
			{
				if (p.length > 1 && isHandle(p[1])) {
					Object id = getId(p[1]);
					if (id instanceof RemoteProgressDialog) {
						RemoteProgressDialog pd = (RemoteProgressDialog)id;
						try {
							pd.resetTimer();
						} catch (IOException ioe) {
							error(ioe);
						}
					} else {
						RESULT.set(0);
					}
				} else { 
					RESULT.set(0);
				}
			}
			break;
		default:
			RESULT.set(0);
		}
		return RESULT;
	}
	
	private void error(IOException e) {
		ScreenUtility.handleIOException(e);
		RESULT.set(0);
	}
	
	public void finalize() {}
	public void perform(int p1, int p2) {}
	
	/**
	 * A handle is accepted as either an object reference or a numeric user handle. Any other type
	 * is rejected before getId is called.
	 */
	private boolean isHandle(CobolVar p) {
		return p instanceof ObjectVar || p instanceof NumericVar;
	}
	/**
	 * Returns null for any other type, and callers then treat the handle as the wrong kind of
	 * object and answer 0.
	 */
	private Object getId(CobolVar p) {
		if (p instanceof ObjectVar) {
			return ((ObjectVar)p).getId();
		} else if (p instanceof NumericVar) {
			return UserHandles.getId(p.toint());
		}
		return null;
	}
}
