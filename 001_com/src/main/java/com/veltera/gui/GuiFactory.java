/*
 * Declares the main factory for user-interface work: windows, message boxes, fonts, colors,
 * images, printing, console input and output, cursor, sound, files and settings, most of them
 * handed back as handles such as RemoteContainer, RemoteFontComponent, RemoteImage and
 * RemoteSpoolPrinter. Every method except serverPrintDialog declares IOException, so each call can
 * fail and callers must handle it. Several operations come as overload chains that add parameters,
 * such as getDisplayWindow and getMessageBox. A few are default methods with fixed results, so an
 * implementation that does not override them returns null, false or "-1".
 */
package com.veltera.gui;

import com.veltera.rmi.Remote;
import com.veltera.rts.print.RemoteSpoolPrinter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Hashtable;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

public interface GuiFactory extends Remote {

	/**
	 * Single-letter string keys; when a key comes from parsed input it has to be compared with
	 * equals rather than ==.
	 */
	String METH_MODIFY_KEY = "K";

	String METH_MODIFY_MESSAGE = "M";

	String METH_SET_PROPERTY = "P";

	String METH_SET_OTHER = "O";

	/**
	 * Short abbreviated keys for individual settings; their names parallel setters below such as
	 * setPrintPreviewIconImageId, setDefaultIcon, setDefaultLightWeightPopupEnabled,
	 * setColumnSeparation, setHintsOn, setHintsOff and setFieldsUnboxed, though nothing in this
	 * interface links a key to a setter.
	 */
	String OTHER_PRINT_PREVIEW_ICON = "P_P_I";

	String OTHER_DEFAULT_ICON = "D_I";

	String OTHER_DEF_LIGHT_WEIGHT_POPUP = "D_L_W_P";

	String OTHER_COLUMN_SEPARATION = "C_S";

	String OTHER_HINTS_ON = "H_ON";

	String OTHER_HINTS_OFF = "H_OFF";

	String OTHER_FIELDS_UNBOXED = "F_U";

	int WKBUF_ADD_TO_END = 1;

	int WKBUF_ADD_TO_BEGINNING = 2;

	int WKBUF_CLEAR_BUFFER = 3;

	int WKBUF_START_RECORDING = 4;

	int WKBUF_STOP_RECORDING = 5;

	int WKBUF_IS_RECORDING_ACTIVE = 6;

	int WKBUF_START_RECORDING_FILE = 7;

	int WKBUF_START_RECORDING_FILE_APPEND = 8;

	int WKBUF_LOAD_FROM_FILE = 9;

	/**
	 * WKBUF_SUCCESSFUL and WKBUF_FAILED reuse 0 and 1, and 1 is also WKBUF_ADD_TO_END, so a result
	 * code must not be read as a command or the other way round.
	 */
	int WKBUF_SUCCESSFUL = 0;

	int WKBUF_FAILED = 1;

	/**
	 * Shape codes 0 and 1; any other int matches neither constant.
	 */
	int TEXT_BOX_SHAPE_CIRCLE = 0;

	int TEXT_BOX_SHAPE_SQUARE = 1;

	public RemoteContainer getMenuManager() throws IOException;

	public RemoteContainer getDisplayWindow(Events events, int size)
			throws IOException;

	public RemoteContainer getDisplayWindow(Events events, int size, int flags)
			throws IOException;

	public RemoteContainer getSubWindow(int size) throws IOException;

	public RemoteContainer getDisplayToolbar(Events events, int size)
			throws IOException;

	/**
	 * Each getMessageBox overload extends the previous one: first with status, timeout and time,
	 * then with button labels and a check-box flag, and last with a help file name.
	 */
	public RemoteContainer getMessageBox(Events events, int defButton,
			int cancelButton, String message, String title, int type, int flags,
			int id) throws IOException;

	public RemoteContainer getMessageBox(Events events, int defButton,
			int cancelButton, String message, String title, int type, int flags,
			int id, int statusAct, int timeout, long time) throws IOException;

	public RemoteContainer getMessageBox(Events events, int defButton,
			int cancelButton, String message, String title, int type, int flags,
			int id, int statusAct, int timeout, long time, String[] buttons,
			boolean checkBox) throws IOException;

	public RemoteContainer getMessageBox(Events events, int defButton,
			int cancelButton, String message, String title, int type, int flags,
			int id, int statusAct, int timeout, long time, String[] buttons,
			boolean checkBox, String helpFileName) throws IOException;

	public void exit() throws IOException;

	public void exit(String errorType) throws IOException;

	public void exitGUI() throws IOException;

	/**
	 * These four getFont overloads return RemoteFontComponent, while getFont(Hashtable) further
	 * down returns a plain Font, so the return type depends on which overload is picked.
	 */
	public RemoteFontComponent getFont(Hashtable attributes, boolean global)
			throws IOException;

	public RemoteFontComponent getFont(Hashtable attributes, int actualSize,
			int maxScaleFactor, boolean global) throws IOException;

	public RemoteFontComponent getFont(String fontName, int size, float angle,
			boolean forPrinting) throws IOException;

	public RemoteFontComponent getFont(String fontName, int type,
			float rotation, int style, int size, boolean mirrored)
			throws IOException;

	/**
	 * Takes the same arguments as the second getFont but returns a ParamElementFont instead of a
	 * RemoteFontComponent.
	 */
	public ParamElementFont getFontPE(Hashtable attributes, int actualSize,
			int maxScaleFactor, boolean global) throws IOException;

	public RemoteFontComponent chooseFont(int chooseFontFlag, int pointSize,
			int fontOptFlags, Hashtable attributes) throws IOException;

	public String createFont(int type, byte[] fontData) throws IOException;

	public RemoteSpoolPrinter getSpoolPrinter(int mode) throws IOException;

	public RemoteSpoolPrinter getSpoolPrinter(boolean printerSetup,
			boolean flag2, boolean flag3, String devname, boolean windowsPrint,
			Events events, int mode) throws IOException;
	
	/**
	 * The only abstract method here that declares no IOException, so implementations cannot throw
	 * it as a checked exception from this call.
	 */
	public PrintService serverPrintDialog(GraphicsConfiguration gc,
			int startPageNumber, int endPageNumber,
			PrintService[] printServiceList,
			PrintService defaultPrintService, DocFlavor flavor,
			PrintRequestAttributeSet attributes);

	public void displayUponSysOut(boolean autoResize, String dispout)
			throws IOException;

	public void displayUponSysOut(boolean autoResize, String dispout,
			boolean ret) throws IOException;

	public void displayUponSysOut(boolean autoResize, String dispout,
			String redirFile, int wait, boolean toClient, boolean retft)
			throws IOException;

	public String acceptFromSysIn() throws IOException;

	public void acceptOmitted() throws IOException;

	public String acceptFromSysIn(String prompt) throws IOException;

	public void acceptOmitted(String prompt) throws IOException;

	public void showError(String message, String technical, int sourceLine)
			throws IOException;

	public Color getColor(int index) throws IOException;

	/**
	 * setColor takes separate red, green and blue components, while setUserColor takes the whole
	 * color as a single int.
	 */
	public boolean setColor(int index, int red, int green, int blue)
			throws IOException;

	public boolean setUserColor(int index, int color) throws IOException;

	public void setUserRgbColors(int[] indexs, int[] colors) throws IOException;

	public void resetUserRgbColors() throws IOException;

	public Color chooseColor(int red, int green, int blue, int flags)
			throws IOException;

	public void setUserGray(boolean set) throws IOException;

	public void setUserWhite(boolean set) throws IOException;

	public boolean modifyKey(String key, String name) throws IOException;

	public void modifyMessage(String key, String name) throws IOException;

	public void setProperties(String properties) throws IOException;

	public Font getFont(Hashtable attributes) throws IOException;

	public Dimension getScreenSize() throws IOException;

	public Insets getScreenInsets() throws IOException;

	public Rectangle getScreenArea() throws IOException;

	public RemoteImage loadImage(byte[] imageData) throws IOException;

	public RemoteImage loadClientImage(String name) throws IOException;

	/**
	 * This overload and the next default to returning null, so a caller must handle null when an
	 * implementation does not override them.
	 */
	default RemoteImage loadImage(int imageId, int size[], String[] names, int[] ref) throws IOException { return null; }
	default RemoteImage loadImage(int instance, int method, int len, String list, int rw, int rh, int rgb, int notused) throws IOException { return null;}

	/**
	 * Unlike the other loadImage overloads this one returns Object, so callers must check the
	 * runtime type before using the result.
	 */
	public Object loadImage(String icon, int width, int height, int computeSize,
			int defaultSize, int resolution, int scaleToFit, int loadImmediately, 
			int forExport, int noRemoteImage, int sizeRelatedToProp) throws IOException;

	public byte[] videoCapture(int background, String color, String encoding)
			throws IOException;

	public RemoteFileDialog getRemoteFileDialog(boolean fileName)
			throws IOException;

	public boolean setCursor(int symb, int image, int width, int height,
			int flag) throws IOException;

	public boolean playSound(byte[] sound, int info) throws IOException;

	public ClientCall getClientCall() throws IOException;

	public void setHintsOn(int clear) throws IOException;

	public void setHintsOff(int clear) throws IOException;

	public void setFieldsUnboxed(boolean set) throws IOException;

	public void setColumnSeparation(int separation) throws IOException;

	public void setMenubarDefaultKeyboardActionsEnabled(boolean enableWinStyle)
			throws IOException;

	public void setDefaultLightWeightPopupEnabled(boolean enable)
			throws IOException;

	public void enableKeyboard(int enable) throws IOException;

	public int getNumColors() throws IOException;

	/**
	 * The one-argument form delegates to the two-argument form with ascii false; since that form
	 * returns false by default, overriding only the two-argument form changes both results.
	 */
	default public boolean getInputStatus(int channel) throws IOException { return getInputStatus(channel, false); }
	default boolean getInputStatus(int channel, boolean ascii) throws IOException { return false; }
	/**
	 * Same pattern: getChar(infoWant) calls getChar(infoWant, false), which by default returns the
	 * string "-1" rather than null, so callers can test for that string.
	 */
	default public String getChar(int infoWant) throws IOException { return getChar(infoWant, false); }
	default String getChar(int infoWant, boolean getext) throws IOException { return "-1"; }
        
	public MouseInfo getMouseStatus(int infoWant) throws IOException;

	public void setDefaultIcon(boolean b) throws IOException;

	public void setProperty(String name, String value) throws IOException;

	public int execCmdFromServer(String exe, String[] exp, String[][] exp2,
			boolean wait) throws IOException;

	public void setPrintPreviewIconImageId(int id) throws IOException;

	public int getPrintPreviewIconImageId() throws IOException;

	public Object callStaticMethod(String className, String methodName,
			String param, Object[] objs) throws IOException;

	public ParamVector getDisplayWindowAll(Events events, int size, int flags,
			ParamVector windowLinks) throws IOException;

	public RemoteProgressDialog getRemoteProgressDialog(String str, String titleName,
			int secDelayVisible, int minVal, int maxVal) throws IOException;

	public void showHint(String str, float x, float y, int width, int height)
			throws IOException;

	public int desktop(String exp, String path) throws IOException;

	public int desktop(String op, String url, byte[] data) throws IOException;

	public ScreenInfo getScreenInfo() throws IOException;

	public String keybuf(int command, String[] keymap) throws IOException;

	public Remote getFactoryExtension(String str) throws IOException;

	/**
	 * rotate, scale and align identify the source image by an int rather than a RemoteImage, and
	 * each returns a RemoteImage.
	 */
	public RemoteImage rotate(int image, double degree) throws IOException;

	public RemoteImage scale(int image, double scalex, double scaley, int size, int smoothing, boolean updateName)
			throws IOException;

	public RemoteImage align(int image, double ascent, double descent,
			int alignSmallestSize) throws IOException;

	/**
	 * Web-client defaults: enabling, disabling and sending return false and the event poll returns
	 * null until an implementation overrides them.
	 */
	default public boolean enableWebClientCommunication(int flags) throws IOException { return false; }
	default public boolean disableWebClientCommunication() throws IOException { return false; }
	default public Object[] getWebClientActionEvent(int msec) throws IOException { return null; }
	default public boolean sendWebClientActionEvent(String data, String event, byte[] pairs) throws IOException { return false; }

	public void sendMessage(String data, String content, boolean append)
			throws IOException;

	public RemoteFile getRemoteFile(String filename) throws IOException;
	
	public RemoteIO getRemoteIO() throws IOException;

	/**
	 * getExceptionValue takes (check, getID) while getTerminationValue takes (getID, check); both
	 * are ints, so swapped arguments compile without warning.
	 */
	public int getExceptionValue(int check, int getID) throws IOException;

	public int getTerminationValue(int getID, int check) throws IOException;

	public int[] getLafColors() throws IOException;
}
