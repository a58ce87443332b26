package com.veltera.gui.client.zk;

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
import com.veltera.gui.client.AbstractGuiFactoryImpl;
import com.veltera.rmi.Remote;
import com.veltera.rts.print.RemoteSpoolPrinter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.io.IOException;
import java.util.Hashtable;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import org.zkoss.zk.ui.Executions;

/**
 * The ZK web client: it draws the program's windows on the web page the program was started
 * from (see ZKRichlet), with ZK components. The program's thread reaches the page by server
 * push.
 */
public class GuiFactoryImpl extends AbstractGuiFactoryImpl implements GuiFactory {
	private static final long serialVersionUID = 1L;

	private int printPreviewIconImageId = -1;
	private int columnSeparation;
	/** The page of the program. */
	ZKEnvManager zkenvmng;
	/** The mold the widgets are drawn in (ZK's own; "bs" would be the bootstrap one). */
	private String currentMold = "default";
	private Dimension desktopSize, screenSize;

	/**
	 * Made on the program's thread while it holds the page's desktop (see ZKRichlet): the
	 * thread gives the page back at once, and takes it around each change.
	 */
	public GuiFactoryImpl() throws IOException {
		zkenvmng = new ZKEnvManager(null);
		if (Executions.getCurrent() != null) {
			clientInfo = new ClientInfo(Executions.getCurrent().getBrowser("mobile") != null);
			Executions.deactivate(zkenvmng.getDesktop());
		}
	}

	/** What the page's browser is. */
	public static class ClientInfo {
		private final boolean mobile;

		ClientInfo(boolean mobile) {
			this.mobile = mobile;
		}

		/** The browser of a phone or a tablet. */
		public boolean isMobile() {
			return mobile;
		}
	}

	private ClientInfo clientInfo;

	/** The page's browser; null when the factory was made off a page. */
	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public String getCurrentMold() {
		return currentMold;
	}

	/** What the ZK client does not draw: the call fails and the program is told. */
	private static IOException noPeer(String what) {
		return new IOException("ZK client: no " + what + " in this build");
	}

	public RemoteContainer getMessageBox(Events events, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault) throws IOException {
		return getMessageBox(events, wId, fontId, text, title, type, icon, btnDefault, -1, -1, 0);
	}

	public RemoteContainer getMessageBox(Events events, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault, int backidx, int foreidx,
			long timeout) throws IOException {
		if (zkenvmng.getDesktop() == null)
			throw noPeer("page for the message box");
		// shown at once; the answer goes to events when the user presses a button
		RemoteMessageBox mb = new RemoteMessageBox(this, events, wId, fontId, text, title, type, icon,
				btnDefault, backidx, foreidx);
		return new RemoteContainerImpl(this, getClient().setId(mb));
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

	/** The error goes to the servlet container's error output, the trace first. */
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

	/** The page stays; the program's windows went with the program. */
	public void exitGUI() throws IOException {
	}

	/** STOP RUN ends the program's session, not the servlet container. */
	public void exit(String errorType) throws IOException {
		exitGUI();
	}

	public void enableKeyboard(int winId) throws IOException {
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

	/** The client's menus (W$MENU), reached by their server ids. */
	public RemoteContainer getMenuManager() throws IOException {
		return new RemoteContainerImpl(this, getClient().setId(new MenuManager(this)));
	}

	public RemoteContainer getDisplayWindow(Events events, int t) throws IOException {
		return getDisplayWindow(events, t, -1);
	}

	/**
	 * A window of the program of type t (on its parent window's page, else the program's page),
	 * registered with the client under the id it answers to, in the default font.
	 */
	public RemoteContainer getDisplayWindow(final Events events, final int t, final int parentWindowId)
			throws IOException {
		if (zkenvmng.getDesktop() == null)
			throw noPeer("page for the window");
		RemoteDisplayWindow w = null;
		if (zkenvmng.enableDesktop()) {
			try {
				w = new RemoteDisplayWindow(events, this, t, parentWindowId, zkenvmng.getDesktop());
				w.setFont(Font.SANS_SERIF, Font.PLAIN, 12);
			} finally {
				zkenvmng.disableDesktop();
			}
		}
		if (w == null)
			throw noPeer("page for the window");
		w.setId(getClient().setId(w));
		return new RemoteContainerImpl(this, w.getId());
	}

	/** The browser's desktop size (the size of a maximized window) and its screen size. */
	public void setDesktopSize(int w, int h) {
		desktopSize = new Dimension(w, h);
	}

	public void setScreenSize(int w, int h) {
		screenSize = new Dimension(w, h);
	}

	/** The browser's screen, once the page told it. */
	public Dimension getScreenSize() throws IOException {
		return screenSize != null ? screenSize : super.getScreenSize();
	}

	public ParamVector getDisplayWindowAll(Events events, int t, int parentWindowId,
			ParamVector pv) throws IOException {
		throw noPeer("display window");
	}

	public RemoteContainer getSubWindow(int size) throws IOException {
		throw noPeer("sub window");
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

	/** An image of the program's data (bmp, png, jpeg, gif), kept by the client. */
	public RemoteImage loadImage(byte[] imageData) throws IOException {
		int[] type = { 0 };
		java.awt.Image img = com.veltera.gui.IsguiUtility.createImage(imageData, type, true);
		if (img == null)
			return null;
		return new com.veltera.gui.client.RemoteImageImpl(this,
				getClient().setId(new LocalImage(img, type[0], imageData)));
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
