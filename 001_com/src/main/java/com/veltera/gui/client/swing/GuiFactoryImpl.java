package com.veltera.gui.client.swing;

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
import com.veltera.gui.client.KeyboardBuffer;
import com.veltera.gui.client.Messages;
import com.veltera.gui.client.io.RemoteFileImpl;
import com.veltera.rmi.Remote;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.print.RemoteSpoolPrinter;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.ServiceUI;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

/**
 * The Swing client: it draws the program's screens beside it (or on the thin client's side)
 * with Swing.
 */
public class GuiFactoryImpl extends AbstractGuiFactoryImpl implements GuiFactory {
	private static final long serialVersionUID = 1L;

	private int printPreviewIconImageId = -1;
	private int columnSeparation;
	private boolean fieldsUnboxed;
	private boolean menubarDefaultKeyboardActions;

	public GuiFactoryImpl() throws IOException {
	}

	private final RemoteVirtualKeyboard virtualKeyboard = new RemoteVirtualKeyboard();

	/** The keyboard map of the client. */
	public RemoteVirtualKeyboard getRemoteVirtualKeyboard() {
		return virtualKeyboard;
	}

	private Image chipsBoxMouseEnteredImage, chipsBoxMouseExitedImage;

	/** The close mark of the chips boxes' chips with the mouse over it, null for the default. */
	public Image getChipsBoxMouseEnteredImage() {
		return chipsBoxMouseEnteredImage;
	}

	public void setChipsBoxMouseEnteredImage(Image img) {
		chipsBoxMouseEnteredImage = img;
	}

	/** The close mark of the chips boxes' chips, null for the default. */
	public Image getChipsBoxMouseExitedImage() {
		return chipsBoxMouseExitedImage;
	}

	public void setChipsBoxMouseExitedImage(Image img) {
		chipsBoxMouseExitedImage = img;
	}

	/** True while the runtime's tracing is on: the widgets then write their state in full. */
	public boolean isGuiTraced() {
		return com.veltera.logger.LoggerFactory.getCurrLog() != null;
	}

	/** What the Swing client does not draw yet: the call fails and the program is told. */
	private static IOException noPeer(String what) {
		return new IOException("Swing client: no " + what + " in this build");
	}

	public RemoteContainer getMessageBox(Events events, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault) throws IOException {
		return getMessageBox(events, wId, fontId, text, title, type, icon, btnDefault, -1, -1, 0);
	}

	/**
	 * Shows the box and returns once it is answered (the answer goes to events): there is then
	 * no box left to address, so no container comes back.
	 */
	public RemoteContainer getMessageBox(Events events, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault, int backidx, int foreidx,
			long timeout) throws IOException {
		try {
			new RemoteMessageBox(this, events, wId, fontId, text, title, type, icon, btnDefault,
					backidx, foreidx, timeout);
		} catch (HeadlessException e) {
			throw new IOException("Swing client: no display for the message box");
		}
		return null;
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

	/**
	 * The error box of the run; where none can be shown (a headless JVM) the text goes to
	 * stderr, the trace first.
	 */
	public void showError(String msg, String stackTrace, int currentWindowId) throws IOException {
		try {
			new SwingErrorBox(this, msg, stackTrace).setVisible(true);
		} catch (Throwable ex) {
			System.err.println(stackTrace != null ? stackTrace : msg);
		}
	}

	public void modifyMessage(String name, String description) throws IOException {
		Messages.modifyMessage(name, description);
	}

	public String createFont(int type, byte[] fontData) throws IOException {
		try {
			Font f = Font.createFont(type, new ByteArrayInputStream(fontData));
			addCreatedFont(f);
			return f.getFamily();
		} catch (FontFormatException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** The text on the standard output (the OUTDD settings are not applied here). */
	public void displayUponSysOut(boolean flush, String str, String outdd, int outddSize,
			boolean outddLeft, boolean addNewline) throws IOException {
		displayUponSysOut(flush, str, addNewline);
	}

	/** Closes every window of the client. */
	public void exitGUI() throws IOException {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	public void enableKeyboard(int winId) throws IOException {
		Object o = getClient().getId(winId);
		if (o instanceof RemoteBaseGUIWindow) {
			o = ((RemoteBaseGUIWindow) o).getWindow();
		}
		if (o instanceof Window) {
			KeyboardBuffer.enable((Window) o);
		}
	}

	/**
	 * ACCEPT FROM INPUT STATUS: true when a key was typed that no ACCEPT has read yet; out of an
	 * ACCEPT of the window the keys typed from now on are kept for its next one (as the AWT
	 * client keeps them between ACCEPTs).
	 */
	public boolean getInputStatus(int activeWindowId, boolean ascii) throws IOException {
		Object o = getClient().getId(activeWindowId);
		if (!(o instanceof RemoteBaseGUIWindow) || !((RemoteBaseGUIWindow) o).isAccepting()) {
			KeyboardBuffer.disable(null, 0);
			KeyboardBuffer.enableInputStatus();
		}
		return KeyboardBuffer.getInputStatus();
	}

	public PrintService serverPrintDialog(GraphicsConfiguration gc, int x, int y,
			PrintService[] services, PrintService defaultService, DocFlavor flavor,
			PrintRequestAttributeSet attributes) {
		// The keyboard buffer is off while the print dialog owns the input.
		KeyboardBuffer.setBufferOff();
		PrintService result = ServiceUI.printDialog(gc, x, y, services, defaultService, flavor,
				attributes);
		KeyboardBuffer.setBufferOn();
		return result;
	}

	/**
	 * W$MOUSE: where the mouse was last seen over the window of the client id given (in pixels
	 * of its panel and in hundredths of its cells, from 1), and which buttons are down; null when
	 * the id is no window.
	 */
	public MouseInfo getMouseStatus(int activeWindowId) throws IOException {
		Object o = getClient().getId(activeWindowId);
		if (!(o instanceof RemoteBaseGUIWindow))
			return null;
		final RemoteBaseGUIWindow w = (RemoteBaseGUIWindow) o;
		final MouseInfo mi = new MouseInfo();
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				java.awt.Component src = KeyboardBuffer.getLastMouseEventSource();
				int x = KeyboardBuffer.getLastCursorX();
				int y = KeyboardBuffer.getLastCursorY();
				if (src == null || x < 0 || !javax.swing.SwingUtilities.isDescendingFrom(src, w.getWindow()))
					return;
				java.awt.Point p = javax.swing.SwingUtilities.convertPoint(src, x, y, w.getPanel());
				if (!w.getPanel().contains(p))
					return;
				mi.setColPx(p.x);
				mi.setRowPx(p.y);
				mi.setColHundredths(100 + Math.round(p.x * 100 / w.getCellWidth()));
				mi.setRowHundredths(100 + Math.round(p.y * 100 / w.getCellHeight()));
			}
		});
		mi.setLeftDown(KeyboardBuffer.isLeftButtonDown());
		mi.setMiddleDown(KeyboardBuffer.isMiddleButtonDown());
		mi.setRightDown(KeyboardBuffer.isRightButtonDown());
		return mi;
	}

	/** No window of this client has the id: the cursor stays. */
	public boolean setCursor(int symb, int image, int width, int height, int flag)
			throws IOException {
		return false;
	}

	public void setHintsOn(int clear) throws IOException {
		ToolTipManager.sharedInstance().setEnabled(true);
	}

	public void setHintsOff(int clear) throws IOException {
		ToolTipManager.sharedInstance().setEnabled(false);
	}

	public void setDefaultLightWeightPopupEnabled(boolean enable) throws IOException {
		JPopupMenu.setDefaultLightWeightPopupEnabled(enable);
	}

	public void setFieldsUnboxed(boolean set) throws IOException {
		fieldsUnboxed = set;
	}

	public boolean isFieldsUnboxed() {
		return fieldsUnboxed;
	}

	public void setColumnSeparation(int separation) throws IOException {
		columnSeparation = separation;
	}

	public int getColumnSeparation() {
		return columnSeparation;
	}

	public void setMenubarDefaultKeyboardActionsEnabled(boolean enableWinStyle)
			throws IOException {
		menubarDefaultKeyboardActions = enableWinStyle;
	}

	public boolean isMenubarDefaultKeyboardActionsEnabled() {
		return menubarDefaultKeyboardActions;
	}

	public void setPrintPreviewIconImageId(int id) throws IOException {
		printPreviewIconImageId = id;
	}

	public int getPrintPreviewIconImageId() throws IOException {
		return printPreviewIconImageId;
	}

	// What follows needs Swing peers (windows, controls, fonts, images, files, printers) that
	// are not written yet.

	private MenuManager menuManager;

	/** The client's menu manager: the program's menu commands go to it. */
	public synchronized RemoteContainer getMenuManager() throws IOException {
		if (menuManager == null) {
			menuManager = new MenuManager(this);
			menuManager.setId(getClient().setId(menuManager));
		}
		return menuManager;
	}

	public RemoteContainer getDisplayWindow(Events events, int size) throws IOException {
		return getDisplayWindow(events, size, -1);
	}

	/**
	 * A window of the program: a frame, registered with the client under the id it answers to;
	 * the program's calls reach it directly.
	 */
	public RemoteContainer getDisplayWindow(Events events, int size, int flags)
			throws IOException {
		RemoteDisplayWindow rdw;
		try {
			rdw = new RemoteDisplayWindow(this, events);
		} catch (HeadlessException e) {
			throw new IOException("Swing client: no display for the window");
		}
		rdw.setId(getClient().setId(rdw));
		return rdw;
	}

	public ParamVector getDisplayWindowAll(Events events, int t, int parentWindowId,
			ParamVector pv) throws IOException {
		throw noPeer("display window");
	}

	/** A sub-window drawn on the character screen of the window registered under parentWindowId. */
	public RemoteContainer getSubWindow(int parentWindowId) throws IOException {
		Object w = getClient().getId(parentWindowId);
		if (!(w instanceof RemoteBaseGUIWindow))
			throw new IOException("Swing client: no window " + parentWindowId + " for the sub window");
		RemoteSubWindow sw = new RemoteSubWindow(this, (RemoteBaseGUIWindow) w);
		sw.setId(getClient().setId(sw));
		return sw;
	}

	/** A tool bar of the window registered under parentWindowId. */
	public RemoteContainer getDisplayToolbar(Events events, int parentWindowId) throws IOException {
		Object w = getClient().getId(parentWindowId);
		if (!(w instanceof RemoteDisplayWindow))
			throw new IOException("Swing client: no window " + parentWindowId + " for the tool bar");
		RemoteDisplayToolBar tb = new RemoteDisplayToolBar(this, events, (RemoteDisplayWindow) w);
		tb.setId(getClient().setId(tb));
		return tb;
	}

	public RemoteFontComponent getFont(Hashtable attributes, boolean printer) throws IOException {
		return register(new SwingFontCmp(this, attributes, false));
	}

	public RemoteFontComponent getFont(Hashtable attributes, int cellWidth, int cellHeight,
			boolean printer) throws IOException {
		SwingFontCmp f = new SwingFontCmp(this, attributes, false);
		f.setCellWidth(cellWidth);
		f.setCellHeight(cellHeight);
		return register(f);
	}

	public RemoteFontComponent getFont(String name, int style, float size, boolean printer)
			throws IOException {
		return register(new SwingFontCmp(this, name, style, size, false));
	}

	public RemoteFontComponent getFont(String name, int style, float size, int cellWidth,
			int cellHeight, boolean printer) throws IOException {
		SwingFontCmp f = new SwingFontCmp(this, name, style, size, false);
		f.setCellWidth(cellWidth);
		f.setCellHeight(cellHeight);
		return register(f);
	}

	public ParamElementFont getFontPE(Hashtable attributes, int cellWidth, int cellHeight,
			boolean printer) throws IOException {
		RemoteFontComponent f = getFont(attributes, cellWidth, cellHeight, printer);
		return new ParamElementFont((short) 2071, f, f.getTheObjectId(), f.getFamily());
	}


	/** The font in the client's registry, and what the program holds of it. */
	private RemoteFontComponent register(SwingFontCmp f) throws IOException {
		RemoteFontComponentImpl result = new RemoteFontComponentImpl(this);
		result.setTheObjectId(getClient().setId(f));
		return result;
	}

	/**
	 * W$FONT WFONT-CHOOSE-FONT: the user chooses a family, a size (between the least and the
	 * greatest given, where given), bold and italic, starting from the font of the attributes;
	 * the font chosen is registered. A font of id 0 answers a cancelled box.
	 */
	public RemoteFontComponent chooseFont(int chooseFontFlag, int minSize, int maxSize,
			Hashtable attributes) throws IOException {
		final Font start = new SwingFontCmp(this, attributes, false).getFont();
		final int min = minSize > 0 ? minSize : 1;
		final int max = maxSize >= min ? maxSize : Math.max(min, 144);
		final Font[] chosen = new Font[1];
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				javax.swing.JComboBox<String> family = new javax.swing.JComboBox<String>(
						java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment()
								.getAvailableFontFamilyNames());
				family.setSelectedItem(start.getFamily());
				javax.swing.JSpinner size = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(
						Math.min(Math.max(start.getSize(), min), max), min, max, 1));
				javax.swing.JCheckBox bold = new javax.swing.JCheckBox("Bold", start.isBold());
				javax.swing.JCheckBox italic = new javax.swing.JCheckBox("Italic", start.isItalic());
				KeyboardBuffer.setBufferOff();
				try {
					if (javax.swing.JOptionPane.showConfirmDialog(
							java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
							new Object[] { family, size, bold, italic }, "Font",
							javax.swing.JOptionPane.OK_CANCEL_OPTION,
							javax.swing.JOptionPane.PLAIN_MESSAGE) == javax.swing.JOptionPane.OK_OPTION)
						chosen[0] = new Font((String) family.getSelectedItem(),
								(bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0),
								((Number) size.getValue()).intValue());
				} finally {
					KeyboardBuffer.setBufferOn();
				}
			}
		});
		if (chosen[0] == null)
			return new RemoteFontComponentImpl(this);
		return register(new SwingFontCmp(this, chosen[0]));
	}

	public RemoteSpoolPrinter getSpoolPrinter(int mode) throws IOException {
		return getSpoolPrinter(false, false, false, null, false, null, mode);
	}

	/** A spool printer of this client, for a program of the application server. */
	public RemoteSpoolPrinter getSpoolPrinter(boolean printerSetup, boolean flag2,
			boolean flag3, String devname, boolean windowsPrint, Events events, int mode)
			throws IOException {
		return new com.veltera.gui.client.RemoteSpoolPrinterImpl(this, printerSetup, flag2, flag3, devname,
				windowsPrint, events);
	}

	/** An image of the program's data (bmp, png, jpeg, gif), kept by the client. */
	public RemoteImage loadImage(byte[] imageData) throws IOException {
		int[] type = { 0 };
		java.awt.Image img = com.veltera.gui.IsguiUtility.createImage(imageData, type, true);
		if (img == null)
			return null;
		return new com.veltera.gui.client.RemoteImageImpl(this,
				getClient().setId(new com.veltera.gui.client.LocalImage(img, type[0], 1)));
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

	/** W$ROTATE: a copy of the image of the client id given, turned by angle degrees. */
	public RemoteImage rotate(int imageId, double angle) throws IOException {
		com.veltera.gui.client.LocalImage li = localImage(imageId);
		return newImage(com.veltera.gui.IsguiUtility.rotate(li.getImage(), -Math.toRadians(angle)),
				li.getType());
	}

	/**
	 * W$SCALE: a copy of the image of the client id given, width by height pixels; scaling the
	 * fit (IsguiUtility.S_FIT_*), alignment where the image lies in it (IsguiUtility.A_*),
	 * progressive halving for the best quality.
	 */
	public RemoteImage scale(int imageId, double width, double height, int scaling,
			int alignment, boolean progressive) throws IOException {
		com.veltera.gui.client.LocalImage li = localImage(imageId);
		return newImage(com.veltera.gui.IsguiUtility.scale(li.getImage(), width, height, scaling,
				alignment, progressive), li.getType());
	}

	private com.veltera.gui.client.LocalImage localImage(int imageId) throws IOException {
		Object o = getClient().getId(imageId);
		if (!(o instanceof com.veltera.gui.client.LocalImage)
				|| ((com.veltera.gui.client.LocalImage) o).getImage() == null)
			throw new IOException("Swing client: no image " + imageId);
		return (com.veltera.gui.client.LocalImage) o;
	}

	private RemoteImage newImage(java.awt.Image img, int type) throws IOException {
		return new com.veltera.gui.client.RemoteImageImpl(this,
				getClient().setId(new com.veltera.gui.client.LocalImage(img, type, 1)));
	}

	/**
	 * W$CAPTURE: the image of the window of the client id given (of the whole screen when the
	 * id is no window), as PNG.
	 */
	public byte[] videoCapture(int windowId, String caption, String title) throws IOException {
		final Object o = getClient().getId(windowId);
		final java.awt.image.BufferedImage[] img = new java.awt.image.BufferedImage[1];
		try {
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Window w = o instanceof RemoteBaseGUIWindow ? ((RemoteBaseGUIWindow) o).getWindow() : null;
					if (w != null && w.isShowing()) {
						img[0] = new java.awt.image.BufferedImage(w.getWidth(), w.getHeight(),
								java.awt.image.BufferedImage.TYPE_INT_RGB);
						java.awt.Graphics2D g = img[0].createGraphics();
						w.paintAll(g);
						g.dispose();
					}
				}
			});
			if (img[0] == null)
				img[0] = new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(
						java.awt.Toolkit.getDefaultToolkit().getScreenSize()));
		} catch (Exception e) {
			throw new IOException("Swing client: no capture: " + e.getMessage());
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img[0], "png", out);
		return out.toByteArray();
	}

	/** The file dialog of C$OPENSAVEBOX. */
	public RemoteFileDialog getRemoteFileDialog(boolean fileName) throws IOException {
		return new RemoteFileDialogImpl(this);
	}

	/**
	 * A file handler of this client, of the DynamicFile class named, that the program drives.
	 */
	public RemoteFile getRemoteFile(String className) throws IOException {
		try {
			return new RemoteFileImpl((DynamicFile) Class.forName(className).getConstructor()
					.newInstance());
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IOException("Swing client: no file handler " + className + ": " + e);
		}
	}

	/** The files of this client's machine, for the program's client file calls. */
	public RemoteIO getRemoteIO() throws IOException {
		return new com.veltera.gui.client.io.RemoteIOImpl();
	}

	/** W$PROGRESSDIALOG: title, message, the bar's maximum, an image id and the owner window. */
	public RemoteProgressDialog getRemoteProgressDialog(String title, String text, int max,
			int imageId, int parent) throws IOException {
		try {
			return new ProgressDialog(this, title, text, max, imageId, parent);
		} catch (HeadlessException e) {
			throw new IOException("Swing client: no display for the progress dialog");
		}
	}

	public ClientCall getClientCall() throws IOException {
		return new com.veltera.gui.client.ClientCallImpl();
	}

	public Remote getFactoryExtension(String str) throws IOException {
		throw noPeer("factory extension " + str);
	}

	/** The sound WIN$PLAYSOUND plays: stopped by the next one, or by an empty one. */
	private javax.sound.sampled.Clip sound;

	/**
	 * WIN$PLAYSOUND: plays the sound given (WAV, AU or AIFF data); flags 1 waits until it ends,
	 * 2 plays it over and over, 4 leaves a sound that still plays alone (and answers false).
	 * Empty data stops the sound that plays. False when the data plays on no line.
	 */
	public synchronized boolean playSound(byte[] data, int flags) throws IOException {
		if (sound != null && sound.isActive() && (flags & 4) != 0)
			return false;
		if (sound != null) {
			sound.close();
			sound = null;
		}
		if (data.length == 0)
			return true;
		final javax.sound.sampled.Clip clip;
		try {
			clip = javax.sound.sampled.AudioSystem.getClip();
			clip.open(javax.sound.sampled.AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
		} catch (javax.sound.sampled.LineUnavailableException
				| javax.sound.sampled.UnsupportedAudioFileException | IllegalArgumentException e) {
			return false;
		}
		sound = clip;
		if ((flags & 2) != 0) {
			clip.loop(javax.sound.sampled.Clip.LOOP_CONTINUOUSLY);
			return true;
		}
		final java.util.concurrent.CountDownLatch ended = new java.util.concurrent.CountDownLatch(1);
		clip.addLineListener(e -> {
			if (e.getType() == javax.sound.sampled.LineEvent.Type.STOP)
				ended.countDown();
		});
		clip.start();
		if ((flags & 1) != 0) {
			try {
				ended.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return true;
	}

	public boolean modifyKey(String key, String name) throws IOException {
		throw noPeer("key table");
	}

	/**
	 * W$GETC: waits for the next key the user presses in this client and answers its code (the
	 * character typed, or the key code of a key that types none).
	 */
	public String getChar(int infoWant, boolean getext) throws IOException {
		final java.util.concurrent.ArrayBlockingQueue<Integer> key =
				new java.util.concurrent.ArrayBlockingQueue<Integer>(1);
		java.awt.KeyEventDispatcher d = new java.awt.KeyEventDispatcher() {
			public boolean dispatchKeyEvent(java.awt.event.KeyEvent e) {
				if (e.getID() == java.awt.event.KeyEvent.KEY_TYPED
						&& e.getKeyChar() != java.awt.event.KeyEvent.CHAR_UNDEFINED)
					key.offer(Integer.valueOf(e.getKeyChar()));
				else if (e.getID() == java.awt.event.KeyEvent.KEY_PRESSED
						&& e.getKeyChar() == java.awt.event.KeyEvent.CHAR_UNDEFINED
						&& e.getKeyCode() != java.awt.event.KeyEvent.VK_SHIFT
						&& e.getKeyCode() != java.awt.event.KeyEvent.VK_CONTROL
						&& e.getKeyCode() != java.awt.event.KeyEvent.VK_ALT)
					key.offer(Integer.valueOf(e.getKeyCode()));
				return true;
			}
		};
		java.awt.KeyboardFocusManager kfm = java.awt.KeyboardFocusManager
				.getCurrentKeyboardFocusManager();
		kfm.addKeyEventDispatcher(d);
		try {
			return String.valueOf(key.take());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "-1";
		} finally {
			kfm.removeKeyEventDispatcher(d);
		}
	}

	/** The keys typed while W$KEYBUF records (OPEN to CLOSE); null when it does not. */
	private StringBuilder keysRecorded;
	private java.awt.KeyEventDispatcher keyRecorder;

	/**
	 * W$KEYBUF: 1 REWRITE and 2 TYPE type the text into the focused control of the window of
	 * the client id given (keymap: id, text); 4 OPEN starts recording the keys the user types,
	 * 5 CLOSE stops it and answers the keys recorded; 3 STATUS answers 1 while recording, and
	 * 6 the number of keys recorded so far.
	 */
	public synchronized String keybuf(int command, String[] keymap) throws IOException {
		switch (command) {
		case 1:
		case 2: {
			Object o = keymap.length > 1 ? getClient().getId(Integer.parseInt(keymap[0].trim())) : null;
			final Window w = o instanceof RemoteBaseGUIWindow ? ((RemoteBaseGUIWindow) o).getWindow() : null;
			if (w == null)
				return "0";
			final String text = keymap[1];
			RemoteBaseGUIWindow.onEdt(new Runnable() {
				public void run() {
					java.awt.Component c = w.getFocusOwner();
					KeyboardBuffer.insertString(c != null ? c : w, text);
				}
			});
			return "1";
		}
		case 3:
			return keysRecorded != null ? "1" : "0";
		case 4:
			if (keysRecorded == null) {
				keysRecorded = new StringBuilder();
				keyRecorder = new java.awt.KeyEventDispatcher() {
					public boolean dispatchKeyEvent(java.awt.event.KeyEvent e) {
						synchronized (GuiFactoryImpl.this) {
							if (keysRecorded != null && e.getID() == java.awt.event.KeyEvent.KEY_TYPED)
								keysRecorded.append(e.getKeyChar());
						}
						return false;
					}
				};
				java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager()
						.addKeyEventDispatcher(keyRecorder);
			}
			return "1";
		case 5: {
			String text = keysRecorded != null ? keysRecorded.toString() : "";
			if (keyRecorder != null)
				java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager()
						.removeKeyEventDispatcher(keyRecorder);
			keysRecorded = null;
			keyRecorder = null;
			return text;
		}
		case 6:
			return String.valueOf(keysRecorded != null ? keysRecorded.length() : 0);
		default:
			return "0";
		}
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

	/** The hint shown by W$HINT, until the next one or the tool-tip time is over. */
	private javax.swing.Popup hint;

	/**
	 * W$HINT: text shown as a tool tip at column x, line y (cells, from 1) of the window of the
	 * client id given; empty text takes the hint away.
	 */
	public void showHint(final String str, final float x, final float y, int flags,
			final int windowId) throws IOException {
		final Object o = getClient().getId(windowId);
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				if (hint != null)
					hint.hide();
				hint = null;
				if (!(o instanceof RemoteBaseGUIWindow) || str == null || str.trim().length() == 0)
					return;
				RemoteBaseGUIWindow w = (RemoteBaseGUIWindow) o;
				if (!w.getPanel().isShowing())
					return;
				javax.swing.JToolTip tip = w.getPanel().createToolTip();
				tip.setTipText(str.trim());
				java.awt.Point p = w.getPanel().getLocationOnScreen();
				final javax.swing.Popup shown = javax.swing.PopupFactory.getSharedInstance().getPopup(
						w.getPanel(), tip,
						p.x + Math.round(Math.max(x - 1, 0) * w.getCellWidth()),
						p.y + Math.round(Math.max(y - 1, 0) * w.getCellHeight()));
				hint = shown;
				shown.show();
				javax.swing.Timer t = new javax.swing.Timer(ToolTipManager.sharedInstance().getDismissDelay(),
						e -> {
							shown.hide();
							if (hint == shown)
								hint = null;
						});
				t.setRepeats(false);
				t.start();
			}
		});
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
