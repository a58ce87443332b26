/*
 * Answers a client's GUI calls with AWT. Most factory methods build a local object (a window,
 * toolbar, font component, message box, image or menu manager) and register it with
 * getClient().setId to get an integer id. They return a small remote handle holding that id, and
 * later calls find the local object again through getClient().getId. Colour calls go to the shared
 * remote palette, and console calls go straight to System.in and System.out. The instance listens
 * to the csProperty store from construction, and changes to the exclude-events mode and the event
 * list feed isExcludedEvent. Calls this AWT client does not serve throw an IOException built by
 * noPeer.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.Events;
import com.veltera.gui.FontAttribute;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.MouseInfo;
import com.veltera.gui.ParamElementFont;
import com.veltera.gui.ParamElementGeneric;
import com.veltera.gui.ParamElementInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.RemoteFileDialog;
import com.veltera.gui.RemoteFontComponent;
import com.veltera.gui.RemoteImage;
import com.veltera.gui.ScreenInfo;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.SerializableImage;
import com.veltera.gui.client.AbstractGuiFactoryImpl;
import com.veltera.gui.client.KeyboardBuffer;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.gui.client.LocalImage;
import com.veltera.gui.client.RemoteImageImpl;
import com.veltera.rmi.Remote;
import com.veltera.rts.Config;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.ServiceUI;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Acts both as the factory the program calls and as a PropertyChangeListener on its own property
 * store, so the two event-filter fields below follow property changes.
 */
public class GuiFactoryImpl extends AbstractGuiFactoryImpl implements GuiFactory, Remote, PropertyChangeListener {
	private static final long serialVersionUID = 14241254325L;

	//property che controlla gli eventi del control che sono vietati al client
	protected int gui_exclude_events = -1;
	/**
	 * Created on the first gui.events_list change; propertyChange appends to it and does not clear
	 * it, so a second list value adds to the first.
	 */
	protected Vector gui_event_list;
	
	public GuiFactoryImpl() throws IOException {
		// Only changes made after this registration reach propertyChange; values already in the
		// store are not read here.
		getCsProperty().addPropertyChangeListener(this);
	}

	public void finalize(){
		// Undoes the registration made in the constructor.
		getCsProperty().removePropertyChangeListener(this);
	}

	public RemoteContainer getDisplayToolbar(Events evs, int parentWindowId)
			throws IOException {
		RemoteContainerImpl result = new RemoteContainerImpl(this);
		// The toolbar gets the parent window id; its own id is kept by the returned handle and,
		// unlike the windows below, is not passed to the toolbar.
		RemoteDisplayToolBar rdtb = new RemoteDisplayToolBar(evs, this, parentWindowId);
		result.setTheObjectId(getClient().setId(rdtb));
		return result;
	}

	public RemoteContainer getDisplayWindow(Events evs, int t)
			throws IOException {
		return getDisplayWindow(evs, t, -1);
	}

	public RemoteContainer getSubWindow(int parentWindowId) throws IOException {
		RemoteContainerImpl result = new RemoteContainerImpl(this);
		RemoteSubWindow rdw = new RemoteSubWindow(this, parentWindowId);
		result.setTheObjectId(getClient().setId(rdw));
		// Stores the client-assigned id in the sub-window, so the local object and its handle
		// carry the same id.
		rdw.setId(result.getTheObjectId());
		return result;
	}

	public void exit() throws IOException {
		exit(null);
	}
	
	/**
	 * A numeric errStr becomes the exit status: "3" ends with status 3. Other text is printed and
	 * the status stays 0, and null exits with 0 silently, because Integer.parseInt(null) throws
	 * NumberFormatException, which is caught.
	 */
	public void exit(String errStr) throws IOException {
		boolean isErrorCode = false;
		int errorCode = 0;
		try {
			errorCode = Integer.parseInt(errStr);
			isErrorCode = true;
		} catch (Exception e1) {}
		if (!isErrorCode && errStr != null) {
			System.out.println(errStr);
		}
		final int c = errorCode;
		// The method returns at once and the JVM ends about 100 ms later on a new thread, so the
		// caller's return path runs before System.exit.
		new Thread(){
			public void run() {
				//breve attesa prima di terminare la JVM
				try {
					sleep(100);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag; the exit still follows.
					Thread.currentThread().interrupt();
				}
				
				System.exit(c);
			}
		}.start();
	}

	/**
	 * fontType is the Font.createFont type (TRUETYPE_FONT or TYPE1_FONT). Any failure gives null
	 * instead of an exception. A loaded font is kept through addCreatedFont, so getFont(Hashtable)
	 * can fall back to it when AWT does not know the family.
	 */
	public String createFont(int fontType, byte[] fontStream) throws IOException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(fontStream);
			Font f = Font.createFont(fontType, bais);
			bais.close();
			addCreatedFont(f);
			return f.getName();
		} catch (IOException ioe) {
			return null;
		} catch (IllegalArgumentException iae) {
			return null;
		} catch (Exception fontFormatException) {
			return null; 
		}		
	}
	
    public Font getFont(Hashtable attrs) throws IOException {
    	// FAMILY and SIZE must be present; a missing one fails with NullPointerException.
    	String family = attrs.get(FontAttribute.FAMILY).toString();
    	// The size is cut to whole points before use: 12.7 becomes 12.0.
    	float size = (int)((Float)attrs.get(FontAttribute.SIZE)).floatValue();
    	int style = Font.PLAIN;
    	Float flt = (Float)attrs.get(FontAttribute.WEIGHT);
    	// A weight above WEIGHT_REGULAR (1.0), such as WEIGHT_BOLD (2.0), adds BOLD; a missing or
    	// regular weight leaves the style plain.
    	if ((flt = (Float)attrs.get(FontAttribute.WEIGHT)) != null &&
    			flt  > TextAttribute.WEIGHT_REGULAR){
    		style |= Font.BOLD;
    	}
    	// A posture above POSTURE_REGULAR (0.0), such as POSTURE_OBLIQUE (0.2), adds ITALIC.
    	if ((flt = (Float)attrs.get(FontAttribute.POSTURE)) != null &&
    			flt > TextAttribute.POSTURE_REGULAR){
    		style |= Font.ITALIC;
    	}
		Font result = new Font(family, style, (int)size);
		Font cf = null;
		// AWT substitutes a default family for a name it does not know, so a family mismatch
		// signals that case. If a font of that name was loaded through createFont, it is derived
		// with the same style and size; otherwise the substituted font is returned.
		if (!result.getFamily().equalsIgnoreCase(family) && (cf=getCreatedFont(family))!=null){
			result = cf.deriveFont(style, size);
		}
		return result;
	}

	public void displayUponSysOut(boolean flush, String str) throws IOException {
		displayUponSysOut(flush,str,true);
	}
	
	/**
	 * The text is printed without a line end unless eol is true, and flush forces it out at once.
	 */
	public void displayUponSysOut(boolean flush, String str, boolean eol) throws IOException {
		System.out.print(str);
		if (eol) {
			System.out.println();
		}
		if (flush) {
			System.out.flush();
		}
	}

	/**
	 * Reads bytes up to a newline or end of stream and drops every carriage return, so "abc\r\n"
	 * gives "abc". End of stream with nothing read gives "". Each byte becomes one char, with no
	 * charset decoding.
	 */
	public String acceptFromSysIn() throws IOException {
		StringBuffer result = new StringBuffer();
		int c = 0;
		do {
			c = System.in.read();
			if (c < 0 || c == '\n')
				break;
			if (c == '\r')
				continue;
			result.append((char) c);
		} while (true);
		return result.toString();
	}
	
	/**
	 * Consumes a single byte, blocking until one arrives or the stream ends; any error is ignored.
	 */
	public void acceptOmitted() throws IOException {
		try {
			System.in.read();
		} catch (Exception e) {
		}
	}

	public RemoteContainer getDisplayWindow(Events evs, int t, int parWinId)
			throws IOException {
		RemoteContainerImpl result = new RemoteContainerImpl(this);
		// parWinId is passed to the window unchanged; the two-argument overload passes -1.
		RemoteDisplayWindow rdw = new RemoteDisplayWindow(evs, this, t, parWinId);
		result.setTheObjectId(getClient().setId(rdw));
		rdw.setId(result.getTheObjectId());
		return result;
	}

	/**
	 * Without a known window or its main window, the error box has no owner. If even that fails
	 * (for example a HeadlessException), the stack trace is printed to stderr, or the message when
	 * there is no trace.
	 */
	public void showError(String msg, String stackTrace, int currentWindowId) throws IOException {
		RemoteDisplayWindow dw = (RemoteDisplayWindow)getClient().getId(currentWindowId);
		BorderedFrame owner = null;
		if (dw == null || (owner = dw.getMainWindow()) == null){
			try {
				new AWTErrorBox(this, msg, stackTrace).show();
			} catch (Throwable ex){
				if (stackTrace != null){
					System.err.println(stackTrace);
				} else {
					System.err.println(msg);
				}
			}
		} else {
			// The owned box is built on the Frame or on the dialog, depending on which kind of
			// window the main window wraps.
			if (owner.isFrame()){
				new AWTErrorBox(this, msg, stackTrace, (Frame)owner.getWindow()).show();
			} else {
				new AWTErrorBox(this, msg, stackTrace, owner.getDialog()).show();
			}
		}
	}

	public boolean setColor(int idx, int r, int g, int b) throws IOException {
		// All palette calls below go to the one palette returned by getRemotePalette, so a colour
		// set here is seen by every window of this factory.
		return getRemotePalette().setColor(idx,r,g,b);
	}

	public void setUserGray(boolean b) throws IOException {
		getRemotePalette().setUserGray(b);
	}

	public void setUserWhite(boolean b) throws IOException {
		getRemotePalette().setUserWhite(b);
	}

	public Color chooseColor(int flags,int r, int g, int b) throws IOException {
		return getRemotePalette().chooseColor(flags,r,g,b);
	}

	public boolean setUserColor(int idx, int userColorId) throws IOException {
		return getRemotePalette().setUserColor(idx,userColorId);
	}

	public Color getColor(int idx) throws IOException {
		return getRemotePalette().getColor(idx);
	}

	public RemoteFontComponent getFont(String name, int style, float size, boolean printer) throws IOException {
		RemoteFontComponentImpl result = new RemoteFontComponentImpl(this);
		result.setTheObjectId(getClient().setId(new AwtFontCmp(this,name,style,size,printer)));
		return result;
	}

	public RemoteFontComponent getFont(String name, int style, float size, int cellWidth, int cellHeight, boolean printer) throws IOException {
		RemoteFontComponentImpl result = new RemoteFontComponentImpl(this);
		LocalFontCmp lfcmp = new AwtFontCmp(this,name,style,size,printer);
		// The cell sizes are set before registration, so the object is complete when its id is
		// handed out.
		lfcmp.setCellHeight(cellHeight);
		lfcmp.setCellWidth(cellWidth);
		result.setTheObjectId(getClient().setId(lfcmp));
		return result;
	}

	public RemoteFontComponent getFont(Hashtable attrs, boolean printer) throws IOException {
		RemoteFontComponentImpl result = new RemoteFontComponentImpl(this);
		result.setTheObjectId(getClient().setId(new AwtFontCmp(this,attrs,printer)));
		return result;
	}
	
	public RemoteFontComponent getFont(Hashtable attrs, int cellWidth, int cellHeight, boolean printer) throws IOException {
		RemoteFontComponentImpl result = new RemoteFontComponentImpl(this);
		LocalFontCmp lfcmp = new AwtFontCmp(this,attrs,printer);
		lfcmp.setCellWidth(cellWidth);
		lfcmp.setCellHeight(cellHeight);
		result.setTheObjectId(getClient().setId(lfcmp));
		return result;		
	}
	
	public ParamElementFont getFontPE(Hashtable attrs, int cellWidth, int cellHeight, boolean printer) throws IOException {
		RemoteFontComponent rfci = getFont(attrs, cellWidth, cellHeight, printer);
		// Wraps the new handle, its id and its family into one parameter element of type 2071, so
		// the caller gets all three in a single reply.
		return new ParamElementFont((short) 2071, rfci, rfci.getTheObjectId(), rfci.getFamily());
	}
    
	public RemoteFontComponent chooseFont(int chooseFlags, Hashtable font) throws IOException {
		RemoteFontComponentImpl result = new RemoteFontComponentImpl(this);
		// The returned font is built from the passed attributes as a screen font (printer false).
		result.setTheObjectId(getClient().setId(new AwtFontCmp(this,font,false)));
		return result;
	}

	public RemoteContainer getMessageBox(Events evs, int wId, int fontId, String text,
    		 							 String title, int type, int icon, int btnDefault)
    		 								throws IOException {
		// The short form passes -1 for the background and foreground indices and for the timeout.
		return getMessageBox(evs, wId, fontId, text, title, type, icon, btnDefault,-1,-1,-1);
	}
	
	public RemoteContainer getMessageBox(Events evs, int wId, int fontId, String text,
		 							     String title, int type, int icon, int btnDefault,
		 							     int backidx, int foreidx, long timeout)
		 								 throws IOException {
		RemoteContainerImpl result = new RemoteContainerImpl(this);
		// The message box is registered like the windows, and the handle carries its id.
		result.setTheObjectId(getClient().setId(new RemoteMessageBox(this, evs, wId, fontId,
									text, title, type, icon, btnDefault, backidx, foreidx)));
		return result;
	}
	
	public Dimension getScreenSize() throws IOException {
		try {
			// Toolkit.getScreenSize throws HeadlessException with no display; callers then get
			// null and must allow for it.
			return Toolkit.getDefaultToolkit().getScreenSize();
		} catch (Exception ex){
			/* HEADLESS environment */
			return null;
		}
	}

	public Insets getScreenInsets() throws IOException {
		// Reports no reserved border on any side of the screen.
		return new Insets(0,0,0,0);
	}

	public RemoteImage loadImage(byte[] imgStream) throws IOException {
		// A one-element array works as an out parameter: createImage writes the image type into
		// type[0].
		int type[] = {0};
		Image img = ScreenUtility.createImage(imgStream,type,true);
		// An image that cannot be built gives null instead of a handle.
		if (img != null){
			LocalImage lim = new LocalImage(img,type[0]);
			int theObject = getClient().setId(lim);		
			return new RemoteImageImpl(this,theObject);
		}
		return null;
	}
	
	public RemoteImage loadImage(SerializableImage simg) throws IOException {
		// No decoder runs here, so the LocalImage gets type 0.
		int type[] = {0};
		Image img = simg.getImage();
		
		if (img != null){
			LocalImage lim = new LocalImage(img,type[0]);
			int theObject = getClient().setId(lim);		
			return new RemoteImageImpl(this,theObject);
		}
		return null;
	}
	
	public byte[] videoCapture(int winId, String path, String fmt) throws IOException {
		return null;
	}
	
	public RemoteFileDialog getRemoteFileDialog() throws IOException {
		return new RemoteFileDialogImpl(this);		
	}

  /**
   * Succeeds only for a positive id of a registered display window. CUSTOM_CURSOR takes the image
   * with hotspot (x, y); any other type goes to new Cursor(type), which throws
   * IllegalArgumentException for an unknown type. That exception, like any other, is caught and
   * gives false.
   */
  public boolean setCursor(int type, int winId, SerializableImage simg,
    int x, int y) throws IOException {
    boolean result;
    try {
      RemoteDisplayWindow dw;
      if (winId > 0 && ((dw = (RemoteDisplayWindow)getClient().getId(winId)) != null)){
        Cursor c;
        switch (type){
        case Cursor.CUSTOM_CURSOR:
          Image img = simg.getImage();
          
          c = Toolkit.getDefaultToolkit().createCustomCursor(img,new Point(x,y),"_");
          break;
        default:
          c = new Cursor(type);
        }
        // The cursor is set from the root owner down, so every window in the owner tree of this
        // window shows it, not only the window named.
        Window w = dw.mainWindow.getWindow();
        Window owner;
        //risale fino alla finestra radice
        while ((owner = w.getOwner()) != null) {
        	w = owner;
        }
        mySetCursor(w,c);
        result = true;
      } else {
        result = false;
      }
    } catch (Exception ex){
      result = false;
    }
    return result;
  }
  
  /**
   * Sets the cursor on the window, then recursively on each window it owns, depth first.
   */
  private void mySetCursor(Window win, Cursor c) {
	  win.setCursor(c);
	  Window windows[] = win.getOwnedWindows();
	  for (int i = 0; i < windows.length; i++) {
		  mySetCursor(windows[i], c);
	  }
  }
  
	public boolean playSound(byte[] sound, int flags) throws IOException {
		return true;
	}

	public void modifyMessage(String name, String description) throws IOException {
		getMessages().modifyMessage(name, description);
	}

	public void setHintsOn(final int millisenconds) throws IOException {
	}

	public void setHintsOff(int millisenconds) throws IOException {
	}
	
	public void setMenubarDefaultKeyboardActionsEnabled(boolean b) throws IOException {
	}
	
	public void enableKeyboard(int winId) throws IOException {
		RemoteDisplayWindow dw;
        // An id of 0 or below, or one not registered, is ignored.
        if (winId > 0 && ((dw = (RemoteDisplayWindow)getClient().getId(winId)) != null)){
        	KeyboardBuffer.enable(dw.mainWindow.getWindow());
        }
	}

	public int getNumColors() throws IOException {
		return getRemotePalette().getNumColors();
	}

	public boolean getInputStatus(int activeWindowId) throws IOException {
		RemoteDisplayWindow dw = (RemoteDisplayWindow)getClient().getId(activeWindowId);
		// When the window is unknown or its main window is not in an active accept, input status
		// is enabled in KeyboardBuffer before the status is read.
		if (dw == null || !dw.getMainWindow().isActiveAccept()){
			KeyboardBuffer.enableInputStatus();
		}
		return KeyboardBuffer.getInputStatus();
	}
	
	public PrintService serverPrintDialog(GraphicsConfiguration gc,int x, int y, PrintService[] services, PrintService defaultService, DocFlavor flavor, PrintRequestAttributeSet attributes) {
		// The keyboard buffer is off while the modal print dialog runs and back on afterwards.
		// ServiceUI.printDialog returns null when the user cancels.
		KeyboardBuffer.setBufferOff();
		PrintService result = ServiceUI.printDialog(gc,x,y,services,defaultService,flavor,attributes);
		KeyboardBuffer.setBufferOn();
		return result;
	}
	
	public void setDefaultLightWeightPopupEnabled(boolean b) throws IOException {
	}

	public MouseInfo getMouseStatus(int activeWindowId) throws IOException {
		RemoteDisplayWindow rdw = (RemoteDisplayWindow)getClient().getId(activeWindowId);
		// An unknown window id gives null instead of mouse information.
		if (rdw == null){
			return null;
		}
		return rdw.getMouseStatus();

	}

	public RemoteContainer getMenuManager() throws IOException {
		RemoteContainerImpl result = new RemoteContainerImpl(this);
		// One menu manager per factory: while the stored id resolves, the same manager is reused.
		// When it resolves to no object, a new manager is made and its id stored, so repeated
		// calls return handles to the same manager.
		MenuManager mm = (MenuManager)getClient().getId(getMenuManagerId());
		if (mm == null){
			setMenuManagerId(getClient().setId(mm = new MenuManager(this)));
		}
		result.setTheObjectId(getMenuManagerId());
		return result; 
	}

	public void setProperty(String key, String value) throws IOException {
		// Writes to the same store this factory has listened on since construction.
		getCsProperty().set(key, value);
	}
	
	//Gestione delle property gui_exclude_events e gui_event_list
	private void loadControlEvents(Vector v, String controlStr) {
		if( controlStr != null){
			StringTokenizer st = new StringTokenizer(controlStr, ",");
			int numTok;
			if ((numTok=st.countTokens()) > 0) {
				for (int i = 0; i < numTok; i++) {
					String temp = st.nextToken().trim().toUpperCase();
					boolean error = false;
					int v1 = -1;
	
					//il controlString può essere un numero oppure un nome simbolico
					try{
						if(temp != null){
							v1 = (int)Float.parseFloat(temp);
						}
					}catch(NumberFormatException e){
						error = true;
					}
	
					//Se è un numero lo aggiungo direttamente nel vettore
					if(!error)
						v.addElement(new Integer(v1));
					else{
						//Si vuole il numero identificativo dell'evento; -1 se il nome non è riconosciuto
						int e = -1;
	
						//Determino l'evento
						if (temp.equals("CMD-CLOSE"))
							e = 1;
						else if (temp.equals("CMD-GOTO"))
							e = 3;
						else if (temp.equals("CMD-CLICKED"))
							e = 4;
						else if (temp.equals("CMD-DBLCLICK"))
							e = 5;
						else if (temp.equals("CMD-ACTIVATE"))
							e = 6;
						else if (temp.equals("CMD-TABCHANGED"))
							e = 7;
						else if (temp.equals("CMD-HELP"))
							e = 8;
						else if (temp.equals("CMD-AFTER"))
							e = 9;
						else if (temp.equals("CMD-BEFORE"))
							e = 10;
						else if (temp.equals("CMD-EXCEPTION"))
							e = 11;
						else if (temp.equals("CMD-EXIT"))
							e = 12;

						else if (temp.equals("NTF-SELCHANGE"))
							e = 4099;
						else if (temp.equals("NTF-CHANGED"))
							e = 4100;
						else if (temp.equals("NTF-PL-NEXT"))
							e = 4101;
						else if (temp.equals("NTF-PL-PREV"))
							e = 4102;
						else if (temp.equals("NTF-PL-NEXTPAGE"))
							e = 4103;
						else if (temp.equals("NTF-PL-PREVPAGE"))
							e = 4104;
						else if (temp.equals("NTF-PL-FIRST"))
							e = 4105;
						else if (temp.equals("NTF-PL-LAST"))
							e = 4106;
						else if (temp.equals("NTF-PL-SEARCH"))
							e = 4107;
						else if (temp.equals("NTF-RESIZED"))
							e = 4114;

						else if (temp.equals("MSG-SB-NEXT"))
							e = 16385;
						else if (temp.equals("MSG-SB-PREV"))
							e = 16386;
						else if (temp.equals("MSG-SB-NEXTPAGE"))
							e = 16387;
						else if (temp.equals("MSG-SB-PREVPAGE"))
							e = 16388;
						else if (temp.equals("MSG-SB-THUMB"))
							e = 16389;
						else if (temp.equals("MSG-SB-THUMBTRACK"))
							e = 16390;
						else if (temp.equals("MSG-VALIDATE"))
							e = 16391;
						else if (temp.equals("MSG-BEGIN-ENTRY"))
							e = 16392;
						else if (temp.equals("MSG-FINISH-ENTRY"))
							e = 16393;
						else if (temp.equals("MSG-CANCEL-ENTRY"))
							e = 16394;
						else if (temp.equals("MSG-GOTO-CELL"))
							e = 16395;
						else if (temp.equals("MSG-GOTO-CELL-MOUSE"))
							e = 16396;
						else if (temp.equals("MSG-GOTO-CELL-OUT-NEXT"))
							e = 16440;
						else if (temp.equals("MSG-GOTO-CELL-OUT-PREV"))
							e = 16439;
						else if (temp.equals("MSG-MENU-INPUT"))
							e = 16397;
						else if (temp.equals("MSG-INIT-MENU"))
							e = 16398;
						else if (temp.equals("MSG-END-MENU"))
							e = 16399;
						else if (temp.equals("MSG-BITMAP-CLICKED"))
							e = 16400;
						else if (temp.equals("MSG-BITMAP-DBLCLICK"))
							e = 16401;
						else if (temp.equals("MSG-HEADING-CLICKED"))
							e = 16402;
						else if (temp.equals("MSG-HEADING-DBLCLICK"))
							e = 16403;
						else if (temp.equals("MSG-GOTO-CELL-DRAG"))
							e = 16404;
						else if (temp.equals("MSG-HEADING-DRAGGED"))
							e = 16405;
						else if (temp.equals("MSG-BEGIN-DRAG"))
							e = 16406;
						else if (temp.equals("MSG-END-DRAG"))
							e = 16407;
						else if (temp.equals("MSG-BEGIN-HEADING-DRAG"))
							e = 16408;
						else if (temp.equals("MSG-END-HEADING-DRAG"))
							e = 16409;
						else if (temp.equals("MSG-COL-WIDTH-CHANGED"))
							e = 16410;
						else if (temp.equals("MSG-TV-SELCHANGING"))
							e = 16411;
						else if (temp.equals("MSG-TV-SELCHANGE"))
							e = 16412;
						else if (temp.equals("MSG-TV-EXPANDING"))
							e = 16413;
						else if (temp.equals("MSG-TV-EXPANDED"))
							e = 16414;
						else if (temp.equals("MSG-CLOSE"))
							e = 16415;
						else if (temp.equals("MSG-SPIN-UP"))
							e = 16416;
						else if (temp.equals("MSG-SPIN-DOWN"))
							e = 16417;
						else if (temp.equals("MSG-PAGED-NEXT"))
							e = 16419;
						else if (temp.equals("MSG-PAGED-PREV"))
							e = 16420;
						else if (temp.equals("MSG-PAGED-NEXTPAGE"))
							e = 16421;
						else if (temp.equals("MSG-PAGED-PREVPAGE"))
							e = 16422;
						else if (temp.equals("MSG-PAGED-FIRST"))
							e = 16423;
						else if (temp.equals("MSG-PAGED-LAST"))
							e = 16424;
						else if (temp.equals("MSG-GRID-RBUTTON_DOWN"))
							e = 16426;
						else if (temp.equals("MSG-GRID-RBUTTON_UP"))
							e = 16427;
						else if (temp.equals("MSG-TV-DBLCLICK"))
							e = 16428;
						else if (temp.equals("MSG-WB-BEFORE-NAVIGATE"))
							e = 16429;
						else if (temp.equals("MSG-WB-NAVIGATE-COMPLETE"))
							e = 16430;
						else if (temp.equals("MSG-WB-DOWNLOAD-BEGIN"))
							e = 16431;
						else if (temp.equals("MSG-WB-DOWNLOAD-COMPLETE"))
							e = 16432;
						else if (temp.equals("MSG-WB-PROGRESS-CHANGE"))
							e = 16433;
						else if (temp.equals("MSG-WB-STATUS_TEXT-CHANGE"))
							e = 16434;
						else if (temp.equals("MSG-WB-TITLE-CHANGE"))
							e = 16435;
						else if (temp.equals("MSG-AX-EVENT"))
							e = 16436;
						else if (temp.equals("MSG-GRID-BEGIN-SORT"))
							e = 16437;
						else if (temp.equals("MSG-ROW-HEIGHT-CHANGED"))
							e = 16438;
						else if (temp.equals("MSG-SL-THUMB"))
							e = 17001;
						else if (temp.equals("MSG-JB-EVENT"))
							e = 17011;
						else if (temp.equals("MSG-MOUSE-CLICKED"))
							e = 17021;
						else if (temp.equals("MSG-MOUSE-DBLCLICK"))
							e = 17022;
						else if (temp.equals("MSG-MOUSE-ENTERED"))
							e = 17023;
						else if (temp.equals("MSG-MOUSE-EXITED"))
							e = 17024;
						else if (temp.equals("MSG-SB-DBLCLICK"))
							e = 17031;
						
						// A name that matched nothing left e at -1 and adds nothing.
						if (e != -1)
							v.addElement(new Integer(e));
					}
				}
			}
		}		
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		String value;
		int intValue;
		
		// Both keys carry the Config.getPrefix() prefix; other properties are ignored.
		String prop = e.getPropertyName();
		value = (String)e.getNewValue();	    	
		if (prop.equals(Config.getPrefix()+"gui.exclude_events")) {
			intValue = -1;
			try {
				// A value that is not an integer, including null, leaves the current mode
				// unchanged.
				intValue = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				return;
			}
			gui_exclude_events = intValue;
	    } else {
	    	if (prop.equals(Config.getPrefix()+"gui.events_list")) {
	    		// The list is created even when the value is null, and loadControlEvents then adds
	    		// nothing.
	    		if (gui_event_list == null) 
	    			gui_event_list = new Vector();
	    		loadControlEvents(gui_event_list, value);
	    	}
	    }
	}

	/**
	 * Controlla se l'evento passato come parametro è proibito o è esplicitamente abilitato.
	 */
	public boolean isExcludedEvent(String type, int e) {
		// Traced with list [4]: in mode 1, event 4 gives true and event 5 false; in mode 0, event
		// 4 gives false and event 5 true. In mode 0 with no list, nothing is excluded. The type
		// argument does not affect the answer.
		boolean result = false, found = false;
		// Se non c'è necessità di filtrare gli eventi, risposta immediata
		if (gui_exclude_events == -1)
			return result;

		if (gui_event_list != null)
			found = gui_event_list.contains(new Integer(e));

		if (gui_exclude_events == 1) {
			//sono esplicitamente vietati tutti gli eventi della lista
			result = found;
		} else {
			if (gui_exclude_events == 0) {
				//sono esplicitamente abilitati tutti gli eventi della lista
				if (gui_event_list != null)
					result = !found;
			}
		}
		return result;

	}
	
	/**
	 * pv must hold at least one element, since nextElement is called without a check.
	 */
	public ParamVector getDisplayWindowAll(Events evs, int t, int parentWindowId, ParamVector pv) throws IOException {
		ParamVector ret = null;
		RemoteContainer result;
		ParamVElement pe = null;
		Enumeration params = pv.elements();
		// Only the first element is inspected. If it has type 2074, its string goes to
		// setProperties and the element is removed before the rest is sent, so the window never
		// sees it.
		if ((pe = (ParamVElement)params.nextElement()) != null && pe.getType() == 2074){
			setProperties(((ParamElementString)pe).getValueString());
			pv.remove(pe);
		}
		result = getDisplayWindow(evs, t, parentWindowId);
		if (result != null){
			// A null reply from the window becomes an empty vector, so the two leading elements
			// are always added.
			if ((ret = result.sendParams(pv)) == null){
				ret = new ParamVector();
			}							
			// Because addFirst is called twice, the reply begins with the generic element wrapping
			// the handle, then the 2073 element with its id, then the window's own answers.
			ret.addFirst(new ParamElementInt((short) 2073,result.getTheObjectId()));
			ret.addFirst(new ParamElementGeneric(result));
		}
		return ret;
	}

  public ScreenInfo getScreenInfo(){
    return null;
  }

	// The calls of GuiFactory the AWT client answers beside the ones above

	private int menuManagerId;
	/**
	 * One keyboard map per factory, made with it and returned by getRemoteVirtualKeyboard.
	 */
	private RemoteVirtualKeyboard virtualKeyboard = new RemoteVirtualKeyboard();
	private boolean fieldsUnboxed;
	private int columnSeparation;
	private int printPreviewIconImageId;

	/** What the AWT client does not draw: the call fails and the program is told. */
	private static IOException noPeer(String what) {
		// Returned rather than thrown, so each caller writes "throw noPeer(...)" and the compiler
		// accepts methods with a return value that end there.
		return new IOException("AWT client: no " + what);
	}

	/** The client id of the menu manager (W$MENU), 0 until it is made. */
	int getMenuManagerId() {
		return menuManagerId;
	}

	void setMenuManagerId(int id) {
		menuManagerId = id;
	}

	/** The keyboard map of the client. */
	public RemoteVirtualKeyboard getRemoteVirtualKeyboard() {
		return virtualKeyboard;
	}

	public RemoteContainer getMessageBox(Events evs, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault, int backidx, int foreidx,
			long timeout, String[] buttons, boolean checkBox) throws IOException {
		// Delegates to the eleven-argument form, so the box is built from those values alone.
		return getMessageBox(evs, wId, fontId, text, title, type, icon, btnDefault, backidx,
				foreidx, timeout);
	}

	public RemoteContainer getMessageBox(Events evs, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault, int backidx, int foreidx,
			long timeout, String[] buttons, boolean checkBox, String helpFileName)
			throws IOException {
		return getMessageBox(evs, wId, fontId, text, title, type, icon, btnDefault, backidx,
				foreidx, timeout);
	}

	/** Closes every window of the client. */
	public void exitGUI() throws IOException {
		// Window.getWindows lists every window the application made, owned and hidden ones
		// included. Each is disposed, but unlike exit the JVM keeps running.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** The text on the standard output (the OUTDD settings are not applied here). */
	public void displayUponSysOut(boolean flush, String str, String outdd, int outddSize,
			boolean outddLeft, boolean addNewline) throws IOException {
		// addNewline decides whether a line end follows the text.
		displayUponSysOut(flush, str, addNewline);
	}

	public RemoteFontComponent chooseFont(int chooseFontFlag, int pointSize, int fontOptFlags,
			Hashtable attributes) throws IOException {
		// Delegates with the same flag and attributes to the two-argument form.
		return chooseFont(chooseFontFlag, attributes);
	}

	public com.veltera.rts.print.RemoteSpoolPrinter getSpoolPrinter(int mode) throws IOException {
		// Each spool printer request fails with an IOException naming the feature.
		throw noPeer("spool printer");
	}

	public com.veltera.rts.print.RemoteSpoolPrinter getSpoolPrinter(boolean printerSetup,
			boolean flag2, boolean flag3, String devname, boolean windowsPrint, Events evs,
			int mode) throws IOException {
		throw noPeer("spool printer");
	}

	public boolean modifyKey(String key, String name) throws IOException {
		throw noPeer("key table");
	}

	public RemoteImage loadClientImage(String name) throws IOException {
		throw noPeer("image");
	}

	public Object loadImage(String icon, int width, int height, int computeSize,
			int defaultSize, int resolution, int scaleToFit, int loadImmediately, int forExport,
			int noRemoteImage, int sizeRelatedToProp) throws IOException {
		throw noPeer("image");
	}

	public RemoteFileDialog getRemoteFileDialog(boolean fileName) throws IOException {
		// The fileName flag yields the same dialog as the no-argument form.
		return getRemoteFileDialog();
	}

	public com.veltera.gui.ClientCall getClientCall() throws IOException {
		throw noPeer("client call");
	}

	public void setFieldsUnboxed(boolean set) throws IOException {
		// Stored as given and kept for later calls.
		fieldsUnboxed = set;
	}

	public void setColumnSeparation(int separation) throws IOException {
		// Read back by getColumnSeparation.
		columnSeparation = separation;
	}

	/** The space between the columns of list boxes, in tenths of a character. */
	public int getColumnSeparation() {
		return columnSeparation;
	}

	public int execCmdFromServer(String exe, String[] exp, String[][] exp2, boolean wait)
			throws IOException {
		throw noPeer("command execution");
	}

	public void setPrintPreviewIconImageId(int id) throws IOException {
		// Read back by getPrintPreviewIconImageId; 0 until set.
		printPreviewIconImageId = id;
	}

	public int getPrintPreviewIconImageId() throws IOException {
		return printPreviewIconImageId;
	}

	public Object callStaticMethod(String className, String methodName, String signature,
			Object[] parameters) throws IOException {
		throw noPeer("static method call");
	}

	public com.veltera.gui.RemoteProgressDialog getRemoteProgressDialog(String title, String text,
			int max, int imageId, int parent) throws IOException {
		throw noPeer("progress dialog");
	}

	public void showHint(String str, float x, float y, int width, int height)
			throws IOException {
		throw noPeer("hint");
	}

	public int desktop(String exp, String path) throws IOException {
		throw noPeer("desktop call");
	}

	public int desktop(String op, String url, byte[] data) throws IOException {
		throw noPeer("desktop call");
	}

	public String keybuf(int command, String[] keymap) throws IOException {
		throw noPeer("keyboard buffer");
	}

	public com.veltera.rmi.Remote getFactoryExtension(String str) throws IOException {
		throw noPeer("factory extension " + str);
	}

	public RemoteImage rotate(int imageId, double angle) throws IOException {
		throw noPeer("image");
	}

	public RemoteImage scale(int imageId, double x, double y, int w, int h, boolean keep)
			throws IOException {
		throw noPeer("image");
	}

	public RemoteImage align(int imageId, double x, double y, int mode) throws IOException {
		throw noPeer("image");
	}

	public void sendMessage(String data, String content, boolean append) throws IOException {
		throw noPeer("message");
	}

	/**
	 * A file handler of this client, of the DynamicFile class named, that the program drives.
	 */
	public com.veltera.gui.RemoteFile getRemoteFile(String className) throws IOException {
		try {
			// The class is loaded by name and built with its public no-argument constructor, and
			// it must be a DynamicFile. A missing class, missing constructor, exception from the
			// constructor (wrapped as InvocationTargetException) or wrong type becomes an
			// IOException whose message names the class and the cause.
			return new com.veltera.gui.client.io.RemoteFileImpl((com.veltera.rts.DynamicFile) Class
					.forName(className).getConstructor().newInstance());
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IOException("AWT client: no file handler " + className + ": " + e);
		}
	}

	public com.veltera.gui.RemoteIO getRemoteIO() throws IOException {
		// Each call returns a new RemoteIOImpl.
		return new com.veltera.gui.client.io.RemoteIOImpl();
	}

	public int getExceptionValue(int check, int getID) throws IOException {
		throw noPeer("key table");
	}

	public int getTerminationValue(int getID, int check) throws IOException {
		throw noPeer("key table");
	}

	/** W$ cursor calls name no window here: the cursor is set with a window (setCursor above). */
	public boolean setCursor(int symb, int image, int width, int height, int flag)
			throws IOException {
		// Returns false, the same answer the windowed setCursor gives on failure.
		return false;
	}

	public int[] getLafColors() throws IOException {
		throw noPeer("look and feel colors");
	}
}
