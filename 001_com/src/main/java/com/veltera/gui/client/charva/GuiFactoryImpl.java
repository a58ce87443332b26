package com.veltera.gui.client.charva;

import com.veltera.gui.ClientCall;
import com.veltera.gui.Events;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.MouseInfo;
import com.veltera.gui.ParamElementFont;
import com.veltera.gui.ParamVector;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.RemoteFile;
import com.veltera.gui.RemoteFileDialog;
import com.veltera.gui.RemoteFontComponent;
import com.veltera.gui.RemoteIO;
import com.veltera.gui.RemoteImage;
import com.veltera.gui.RemoteProgressDialog;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.AbstractGuiFactoryImpl;
import com.veltera.gui.client.Messages;
import com.veltera.rmi.Remote;
import com.veltera.rts.print.RemoteSpoolPrinter;

import java.awt.GraphicsConfiguration;
import java.io.IOException;
import java.util.Hashtable;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import charva.awt.Toolkit;

/**
 * The terminal client: it draws the program's windows in character cells on the terminal the
 * program runs in (through the charva toolkit) and reads the keys typed there.
 */
public class GuiFactoryImpl extends AbstractGuiFactoryImpl implements GuiFactory {
	private static final long serialVersionUID = 1L;

	private int printPreviewIconImageId = -1;
	private int columnSeparation;
	private RemoteBaseGUIWindow acceptingWindow;
	private Thread keyReader;
	/** The keys typed since ACCEPT FROM INPUT STATUS asked, when no window took them: for the next ACCEPT. */
	private java.util.List<Integer> typedAhead;

	public GuiFactoryImpl() throws IOException {
	}

	/** What the terminal client does not draw: the call fails and the program is told. */
	private static IOException noPeer(String what) {
		return new IOException("terminal client: no " + what + " in this build");
	}

	public RemoteContainer getMessageBox(Events events, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault) throws IOException {
		return getMessageBox(events, wId, fontId, text, title, type, icon, btnDefault, -1, -1, 0);
	}

	public RemoteContainer getMessageBox(Events events, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault, int backidx, int foreidx,
			long timeout) throws IOException {
		throw noPeer("message box");
	}

	public RemoteContainer getMessageBox(Events events, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault, int backidx, int foreidx,
			long timeout, String[] buttons, boolean checkBox) throws IOException {
		return getMessageBox(events, wId, fontId, text, title, type, icon, btnDefault, backidx,
				foreidx, timeout);
	}

	public RemoteContainer getMessageBox(Events events, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault, int backidx, int foreidx,
			long timeout, String[] buttons, boolean checkBox, String helpFileName)
			throws IOException {
		return getMessageBox(events, wId, fontId, text, title, type, icon, btnDefault, backidx,
				foreidx, timeout);
	}

	/** The error goes to the error output, the trace first. */
	public void showError(String msg, String stackTrace, int currentWindowId) throws IOException {
		System.err.println(stackTrace != null ? stackTrace : msg);
	}

	public void modifyMessage(String name, String description) throws IOException {
		Messages.modifyMessage(name, description);
	}

	public String createFont(int type, byte[] fontData) throws IOException {
		throw noPeer("font file");
	}

	/** The text on the standard output (the OUTDD settings are not applied here). */
	public void displayUponSysOut(boolean flush, String str, String outdd, int outddSize,
			boolean outddLeft, boolean addNewline) throws IOException {
		displayUponSysOut(flush, str, addNewline);
	}

	/** The terminal is given back in the mode it had. */
	public void exitGUI() throws IOException {
		Toolkit.getDefaultToolkit().close();
	}

	public void enableKeyboard(int winId) throws IOException {
	}

	/**
	 * ACCEPT FROM INPUT STATUS: true when a key was typed that no ACCEPT has read yet; out of an
	 * ACCEPT the terminal is read from now on, the keys kept for the next one.
	 */
	public synchronized boolean getInputStatus(int activeWindowId, boolean ascii) throws IOException {
		if (acceptingWindow == null && typedAhead == null)
			typedAhead = new java.util.ArrayList<Integer>();
		setAcceptingWindow(acceptingWindow);
		return typedAhead != null && !typedAhead.isEmpty();
	}

	/** The terminal draws the 8 COBOL colors (RemoteBaseGUIWindow.COLORS), the bright ones bold. */
	public int getNumColors() throws IOException {
		return RemoteBaseGUIWindow.COLORS.length;
	}

	public PrintService serverPrintDialog(GraphicsConfiguration gc, int x, int y,
			PrintService[] services, PrintService defaultService, DocFlavor flavor,
			PrintRequestAttributeSet attributes) {
		return null;
	}

	public MouseInfo getMouseStatus(int activeWindowId) throws IOException {
		return null;
	}

	public boolean setCursor(int symb, int image, int width, int height, int flag)
			throws IOException {
		return false;
	}

	public void setHintsOn(int clear) throws IOException {
	}

	public void setHintsOff(int clear) throws IOException {
	}

	public void setDefaultLightWeightPopupEnabled(boolean enable) throws IOException {
	}

	public void setFieldsUnboxed(boolean set) throws IOException {
	}

	public void setColumnSeparation(int separation) throws IOException {
		columnSeparation = separation;
	}

	public int getColumnSeparation() {
		return columnSeparation;
	}

	public void setMenubarDefaultKeyboardActionsEnabled(boolean enableWinStyle)
			throws IOException {
	}

	public void setPrintPreviewIconImageId(int id) throws IOException {
		printPreviewIconImageId = id;
	}

	public int getPrintPreviewIconImageId() throws IOException {
		return printPreviewIconImageId;
	}

	public RemoteContainer getMenuManager() throws IOException {
		throw noPeer("menu manager");
	}

	public RemoteContainer getDisplayWindow(Events events, int size) throws IOException {
		return getDisplayWindow(events, size, -1);
	}

	/** A window of the program, registered with the client under the id it answers to. */
	public RemoteContainer getDisplayWindow(Events events, int size, int flags)
			throws IOException {
		RemoteDisplayWindow rdw = new RemoteDisplayWindow(this, events);
		rdw.setId(getClient().setId(rdw));
		return new RemoteContainerImpl(rdw);
	}

	/**
	 * The window whose ACCEPT takes the keys (null when none does); the keys are read from
	 * the terminal from the first ACCEPT (or ACCEPT FROM INPUT STATUS) on.
	 */
	synchronized void setAcceptingWindow(RemoteBaseGUIWindow w) {
		acceptingWindow = w;
		// the keys typed ahead go to the window's ACCEPT (its startAccept holds the window)
		if (w != null && typedAhead != null) {
			for (Integer k : typedAhead)
				w.keyTyped(k.intValue());
			typedAhead = null;
		}
		if ((w != null || typedAhead != null) && keyReader == null) {
			keyReader = new Thread("terminal keys") {
				public void run() {
					Toolkit t = Toolkit.getDefaultToolkit();
					try {
						int key;
						// the toolkit gives the keys of escape sequences (F1 to F12, cursor
						// keys ...) as one key each, and Escape alone as KEY_ESCAPE
						while ((key = t.readKey()) >= 0) {
							RemoteBaseGUIWindow aw;
							synchronized (GuiFactoryImpl.this) {
								aw = acceptingWindow;
								if (aw == null && typedAhead != null)
									typedAhead.add(Integer.valueOf(key));
							}
							if (aw != null)
								aw.keyTyped(key);
						}
					} catch (IOException e) {
						ScreenUtility.handleIOException(e);
					}
				}
			};
			keyReader.setDaemon(true);
			keyReader.start();
		}
	}

	public ParamVector getDisplayWindowAll(Events events, int t, int parentWindowId,
			ParamVector pv) throws IOException {
		throw noPeer("display window");
	}

	/** A sub-window drawn on the character screen of the window registered under parentWindowId. */
	public RemoteContainer getSubWindow(int parentWindowId) throws IOException {
		Object w = getClient().getId(parentWindowId);
		if (!(w instanceof RemoteBaseGUIWindow))
			throw new IOException("terminal client: no window " + parentWindowId + " for the sub window");
		RemoteSubWindow sw = new RemoteSubWindow(this, (RemoteBaseGUIWindow) w);
		sw.setId(getClient().setId(sw));
		return sw;
	}

	public RemoteContainer getDisplayToolbar(Events events, int size) throws IOException {
		throw noPeer("tool bar");
	}

	public RemoteFontComponent getFont(Hashtable attributes, boolean printer) throws IOException {
		throw noPeer("font");
	}

	public RemoteFontComponent getFont(Hashtable attributes, int cellWidth, int cellHeight,
			boolean printer) throws IOException {
		throw noPeer("font");
	}

	public RemoteFontComponent getFont(String name, int style, float size, boolean printer)
			throws IOException {
		throw noPeer("font");
	}

	public RemoteFontComponent getFont(String name, int style, float size, int cellWidth,
			int cellHeight, boolean printer) throws IOException {
		throw noPeer("font");
	}

	public ParamElementFont getFontPE(Hashtable attributes, int cellWidth, int cellHeight,
			boolean printer) throws IOException {
		throw noPeer("font");
	}

	public RemoteFontComponent chooseFont(int chooseFontFlag, int pointSize, int fontOptFlags,
			Hashtable attributes) throws IOException {
		throw noPeer("font chooser");
	}

	public RemoteSpoolPrinter getSpoolPrinter(int mode) throws IOException {
		throw noPeer("spool printer");
	}

	public RemoteSpoolPrinter getSpoolPrinter(boolean printerSetup, boolean flag2,
			boolean flag3, String devname, boolean windowsPrint, Events events, int mode)
			throws IOException {
		throw noPeer("spool printer");
	}

	public RemoteImage loadImage(byte[] imageData) throws IOException {
		throw noPeer("image");
	}

	public RemoteImage loadClientImage(String name) throws IOException {
		throw noPeer("image");
	}

	public Object loadImage(String icon, int width, int height, int computeSize,
			int defaultSize, int resolution, int scaleToFit, int loadImmediately, int forExport,
			int noRemoteImage, int sizeRelatedToProp) throws IOException {
		throw noPeer("image");
	}

	public RemoteImage align(int imageId, double x, double y, int mode) throws IOException {
		throw noPeer("image");
	}

	public RemoteImage rotate(int imageId, double angle) throws IOException {
		throw noPeer("image");
	}

	public RemoteImage scale(int imageId, double x, double y, int w, int h, boolean keep)
			throws IOException {
		throw noPeer("image");
	}

	public byte[] videoCapture(int background, String color, String encoding)
			throws IOException {
		throw noPeer("screen capture");
	}

	public RemoteFileDialog getRemoteFileDialog(boolean fileName) throws IOException {
		throw noPeer("file dialog");
	}

	public RemoteFile getRemoteFile(String className) throws IOException {
		throw noPeer("client file");
	}

	public RemoteIO getRemoteIO() throws IOException {
		throw noPeer("client file");
	}

	public RemoteProgressDialog getRemoteProgressDialog(String title, String text, int min,
			int max, int parent) throws IOException {
		throw noPeer("progress dialog");
	}

	public ClientCall getClientCall() throws IOException {
		throw noPeer("client call");
	}

	public Remote getFactoryExtension(String str) throws IOException {
		throw noPeer("factory extension " + str);
	}

	public boolean playSound(byte[] sound, int info) throws IOException {
		throw noPeer("sound");
	}

	public boolean modifyKey(String key, String name) throws IOException {
		throw noPeer("key table");
	}

	public String keybuf(int command, String[] keymap) throws IOException {
		throw noPeer("keyboard buffer");
	}

	public int execCmdFromServer(String exe, String[] exp, String[][] exp2, boolean wait)
			throws IOException {
		throw noPeer("command execution");
	}

	public int desktop(String exp, String path) throws IOException {
		throw noPeer("desktop call");
	}

	public int desktop(String op, String url, byte[] data) throws IOException {
		throw noPeer("desktop call");
	}

	public Object callStaticMethod(String className, String methodName, String signature,
			Object[] parameters) throws IOException {
		throw noPeer("static method call");
	}

	public void showHint(String str, float x, float y, int width, int height)
			throws IOException {
		throw noPeer("hint");
	}

	public void sendMessage(String data, String content, boolean append) throws IOException {
		throw noPeer("message");
	}

	public int getExceptionValue(int check, int getID) throws IOException {
		throw noPeer("key table");
	}

	public int getTerminationValue(int getID, int check) throws IOException {
		throw noPeer("key table");
	}

	public int[] getLafColors() throws IOException {
		throw noPeer("look and feel colors");
	}
}
