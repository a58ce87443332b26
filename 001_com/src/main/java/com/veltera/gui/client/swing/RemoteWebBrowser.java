/*
 * A GUI control that hosts a browser implementation. The browser class is chosen by a client-side
 * property and loaded by reflection. The constructor reads the settings, and a property listener
 * keeps three of them current afterwards. init builds the browser, loads the stored value into it,
 * wraps it in a PicobolPanel and turns browser events into RemoteRecordAccept records on the event
 * queue; for navigate requests, handleResponse later either opens or aborts the page. getProp and
 * setProp map numeric property ids to browser queries and actions, and destroy detaches every
 * listener before destroying the browser on an IsguiWorker.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.Constants;
import com.veltera.gui.IsguiWorker;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.client.PicobolWidget;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.OSValidator;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class RemoteWebBrowser extends RemoteBaseGUIControl implements Constants {
	
	public static final String JDIC_WEBBROWSER_CLASSNAME = "com.veltera.gui.client.swing.JDICWebBrowser";
	private static final String DJ_WEBBROWSER_OLDCLASSNAME = "com.veltera.dj.DJWebBrowser";
	public static final String DJ_WEBBROWSER_CLASSNAME = "com.veltera.browser.dj.DJWebBrowser";
	private static final String JAVAFX_WEBBROWSER_OLDCLASSNAME = "com.veltera.fx.JFXWebBrowser";
    public static final String JAVAFX_WEBBROWSER_CLASSNAME = "com.veltera.browser.fx.JFXWebBrowser";
    public static final String DEFAULT_SEARCH_URL = "www.google.com";
    public static final String DEFAULT_HOME_URL = "www.vendor-home.example";

	/**
	 * Requested size in character cells. The three setters below only store it; the pixel size
	 * comes from getGUIControlHeight and getGUIControlWidth.
	 */
	private float rows = 0;
	private float cols = 0;

	/**
	 * Last text given to setValue or held before init. It is treated as HTML when it starts with
	 * "<html>" in any case; otherwise it is a URL, a path or a plain value.
	 */
	private String value = null;
	private String fileName = null;
	/**
	 * Stays null until init runs, which is why nearly every method checks it first.
	 */
	private PicobolWebBrowser webBrowser = null;
	/**
	 * These flags are set through setStyle; when one is true, keyPressed swallows the matching key
	 * before the base class sees it.
	 */
	private boolean useReturn = false;
	private boolean useTab = false;
	private boolean useAlt = false;
	private boolean noMsgBeforeNavigate = false;
	private String searchUrl = null;
	private String homeUrl = null;
	private String webBrowserClassName = null;
	/**
	 * Holds the attributes parsed from the part of the class name after '?'. It stays null when
	 * the name has no '?', and init then uses the no-argument constructor.
	 */
	private Map<String,String> webBrowserAttrs = null;
	
	/**
	 * These listeners are kept in fields so destroy can remove exactly these instances.
	 */
	private PropertyChangeListener pcListener = null;
	private CobolEventListener ceListener = null;
	private SearchKeyEventListener shListener = null;

	public RemoteWebBrowser(GuiFactoryImpl gf) {
		super(gf);
		this.noMsgBeforeNavigate = gf.getCsProperty().get("veltera.gui.webbrowser.no_msg_before_navigate", false);
		this.searchUrl = gf.getCsProperty().get("veltera.gui.web_browser.search", DEFAULT_SEARCH_URL);
		this.homeUrl = gf.getCsProperty().get("veltera.gui.web_browser.home", DEFAULT_HOME_URL);
		this.webBrowserClassName = gf.getCsProperty().get("veltera.gui.webbrowser.class", JAVAFX_WEBBROWSER_CLASSNAME);
		// Older class names are mapped to their current equivalents, so configurations that still
		// use them keep working.
		if(DJ_WEBBROWSER_OLDCLASSNAME.equals(webBrowserClassName)) {
			webBrowserClassName = DJ_WEBBROWSER_CLASSNAME;
		} else if(JAVAFX_WEBBROWSER_OLDCLASSNAME.equals(webBrowserClassName)) {
			webBrowserClassName = JAVAFX_WEBBROWSER_CLASSNAME;
		}
		// the class name may carry constructor attributes: name?key=value&key2=value2
		int attrsIdx = webBrowserClassName.indexOf('?');
		// For example, "a.B?x=1&y&z=p=q" gives class "a.B" and attributes x="1", y="" and z="p=q",
		// because each token is split only at its first '='.
		if(attrsIdx >= 0) {
			String attrs = webBrowserClassName.substring(attrsIdx+1);
			this.webBrowserAttrs = new HashMap<String,String>();
			webBrowserClassName = webBrowserClassName.substring(0, attrsIdx);
			StringTokenizer tok = new StringTokenizer(attrs, "&");
			while(tok.hasMoreTokens()) {
				String at = tok.nextToken();
				int eIdx = at.indexOf('=');
				if(eIdx >= 0) {
					webBrowserAttrs.put(at.substring(0, eIdx), at.substring(eIdx+1));
				} else {
					webBrowserAttrs.put(at, "");
				}
			}
		}
		
		// Only these three settings follow later property changes; the browser class name is read
		// once here.
		gf.getCsProperty().addPropertyChangeListener(pcListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String name = evt.getPropertyName();
				if(name.equals("veltera.gui.webbrowser.no_msg_before_navigate")) {
					noMsgBeforeNavigate = gf.getCsProperty().get("veltera.gui.webbrowser.no_msg_before_navigate", false);
				} else if(name.equals("veltera.gui.web_browser.search")) {
					searchUrl = gf.getCsProperty().get("veltera.gui.web_browser.search", DEFAULT_SEARCH_URL);				
				} else if(name.equals("veltera.gui.web_browser.home")) {
					homeUrl = gf.getCsProperty().get("veltera.gui.web_browser.home", DEFAULT_HOME_URL);				
				}
			}
		});
	}
	
	public float getDefaultWidth() {
		return 1;
	}

	public float getDefaultHeight() {
		return 1;
	}

	public void setCols(float cols) {
		setRowsCols(this.rows, cols);
	}

	public void setRows(float rows) {
		setRowsCols(rows, this.cols);
	}

	public void setRowsCols(float rows, float cols) {
		this.rows = rows;
		this.cols = cols;
	}

	/**
	 * A repeat call does nothing once init has set the component, so the browser is created only
	 * once.
	 */
	public void initialize() {
		if (guiComponent != null) {
			return;
		}
		init();
	}
	
	private static URL getUrl(String s) {
		URL u = null;
		if(s != null) {
			boolean w = OSValidator.isWindows();
			String s1 = s.toLowerCase();
			// On Windows, a string starting with "file:" is lowercased before it is parsed.
			if(w && s1.startsWith("file:")) {
				s = s1;
			}
			try {
				u = new URL(s);
			} catch (MalformedURLException e) {
				if(s.indexOf("://") == -1) {
					File f = new File(s);
					if(f != null && f.exists()) {
						if(OSValidator.isWindows()) {
							s = "file:///" + s1;
						} else {
							s = "file://" + s;
						}
						try {
							u = new URL(s);
						} catch (MalformedURLException e1) {
						}
					} else {
						try {
							u = new URL("http://" + s);
						} catch (MalformedURLException e1) {
						}
					}
				}
			}
		}
		return u;
	}

	void init() {
		String content = null;
		URL url = null;
		// An HTML value is kept as content, and only other values are turned into a URL; this
		// makes the url and content branches below exclusive.
		if(value != null && value.toLowerCase().startsWith("<html>")) {
			content = value;
		} else {
			url = getUrl(value);
		}

		Object[] severities = null;
		try {
			// Any failure here becomes a VelteraRuntimeException, including a missing class, a
			// missing constructor or a class that does not implement PicobolWebBrowser.
			Class clazz = Class.forName(webBrowserClassName);
			if(clazz != null) {
				if(webBrowserAttrs != null) {
					try {
						// If the Map constructor is absent or throws, the no-argument constructor
						// is used instead and the attributes are dropped.
						Constructor constructor = clazz.getConstructor( new Class[] { Map.class } );
						webBrowser = (PicobolWebBrowser)constructor.newInstance(new Object[] { webBrowserAttrs });
					} catch (Exception e) {
						Constructor constructor = clazz.getConstructor( new Class[] {  } );
						webBrowser = (PicobolWebBrowser)constructor.newInstance(new Object[] {  });
					}
				} else {
					Constructor constructor = clazz.getConstructor( new Class[] {  } );
					webBrowser = (PicobolWebBrowser)constructor.newInstance(new Object[] {  });
				}
			}
		} catch (Exception e) {
			throw new VelteraRuntimeException(e);
		}

		// The file name and the navigate flag are set before the page is loaded.
		webBrowser.setFileName(fileName);
		webBrowser.setNoMsgBeforeNavigate(noMsgBeforeNavigate);
		// The order of precedence is a parsed URL, then HTML content, then the raw non-empty value
		// for the browser to interpret.
		if (url != null) {
			webBrowser.setURL(url);
		} else if (content != null) {
			webBrowser.setContent(content);
		} else if (value != null && value.length() > 0) {
			webBrowser.setValue(value);
		}

		setComponent(new PicobolPanel((PicobolWidget)webBrowser));
		
		// Every browser event becomes a record pushed as a CobolEventCouple that names this
		// control as its source; only the navigate-request id sets the final flag.
		webBrowser.addCobolEventListener(ceListener = new CobolEventListener() {
			public void cobolEvent(CobolEvent evt) {
				CobolEventCouple co = null;
				// 16429: navigate request event, which waits for a response
				RemoteRecordAccept ra = new RemoteRecordAccept (
						evt.getType(), 0, evt.getId(),
						(short)0, 0, false, false, 
						evt.getId() == 16429 ? true : false);
				co = new CobolEventCouple(RemoteWebBrowser.this, ra);
				pushEvent(co);
			}							
		});

		// Search-key checks go to the virtual keyboard, using the "web-browser" context.
		webBrowser.addSearchKeyEventListener(shListener = new SearchKeyEventListener() {
			public boolean isSearchKeyEvent(SearchKeyEvent evt) {
				return gf.getRemoteVirtualKeyboard().isSearchKey(evt.getCode(), evt.isShiftDown(), evt.isControlDown(), evt.isAltDown(), "web-browser");
			}			
		});
		
		// The key listener is added to the panel, so keyPressed below filters keys for the whole
		// control.
		guiComponent.addKeyListener(this);
		super.intInitialize();
	}

	/**
	 * Pixel height is the font cell height times rows, truncated; a font height of 16 and 2.5 rows
	 * give 40. It is 0 while there is no font.
	 */
	public int getGUIControlHeight(float rows) {
        int h = 0;
        if(font != null) {
            h = (int)(font.getHeight() * rows);
        }
        return h;
	}

	public int getGUIControlWidth(float cols) {
        int w = 0;
        if(font != null) {
            w = (int)(font.getWidth() * cols);
        }
        return w;
	}

	/**
	 * Returns the browser's current URL once one is loaded; before init, or for HTML content, it
	 * returns the stored text.
	 */
	public String getValue() {
		return webBrowser != null && webBrowser.getURL() != null ?
				webBrowser.getURL().toString() :
					value;
	}

	/**
	 * The text is stored even with no browser, so init applies it later; the method then returns
	 * null. With a browser, it returns the text only when the text was applied as content, a URL
	 * or a non-empty value.
	 */
	public String setValue(String text) {
		this.value = text;
		String ret = null;
		if(webBrowser != null) {
			if(text != null && text.toLowerCase().startsWith("<html>")) {
				webBrowser.setContent(text);
				ret = text;
			} else {				
				URL u = getUrl(this.value);
				if(u != null) {
					webBrowser.setURL(u);
					ret = text;
				} else if (text != null && text.length() > 0) {
					webBrowser.setValue(text);
					ret = text;
				}
			}
		}
		return ret;
	}
	
	public void setTitle(String string) {
		// no title
	}
		
	/**
	 * Each bit is tested on its own, so one call can change several flags; flags whose bit is
	 * absent stay as they are.
	 */
	public void setStyle(int style, boolean enabled) {
		// use return when not enabled
		if ((style & 0x100) == 0x100) {
			useReturn = enabled;
		}
		// use tab when not enabled
		if ((style & 0x200) == 0x200) {
			useTab = enabled;
		}
		// use alt when not enabled
		if ((style & 0x400) == 0x400) {
			useAlt = enabled;
		}
		// no message before navigate
		if ((style & 0x800) == 0x800) {
			// A live browser gets the change at once; before init, init passes the stored flag on.
			noMsgBeforeNavigate = enabled;
			// the component is the PicobolPanel holding the browser
			if(webBrowser != null) {
				webBrowser.setNoMsgBeforeNavigate(noMsgBeforeNavigate);
			}
		}
	}

	/**
	 * Returns an empty string, never null, when there is no browser or title.
	 */
	public String getTitle() {
		if (webBrowser != null && webBrowser.getTitle() != null) {
			return webBrowser.getTitle();
		}
		return "";
	}

	protected void intFocusGained(boolean temporary) {
	}	
	
	public void setElementAt(int[] offsets) {
        // not necessary
    }
    public void setImage(int row, int column, int transparentPixel, int alignment) {
        // not necessary
    }
   
    /**
     * The layout is redone only when calculate is set; the cast relies on init having installed a
     * PicobolPanel.
     */
    public void setSize(int parentHeight, int parentWidth, boolean calculate) {
        super.setSize(parentHeight, parentWidth, calculate);
        if(guiComponent != null && calculate) {
            ((PicobolPanel)guiComponent).doLayout();
        }
    }

    public void setBorder(boolean bool) {
        // not necessary
    }
    
    public boolean isSelfAct() {
        return false;
    }

    public boolean isInputField() {
    	return true;
    }

    public void displayProp() {
    }

    /**
     * All results are strings. The URL prefers the browser's own string over URL.toString, busy is
     * "1" or "0", and the progress maximum is fixed at "100". Unknown ids go to the base class.
     */
    public String getProp(int propNum) {
        switch (propNum) {
	    	case 155: // url
	    		if (webBrowser != null) {
	    			String urlS = webBrowser.getURLString();
	    			if (urlS != null) {
	    				return urlS;
	    			} else {
		    			URL url = webBrowser.getURL();
		    			if (url != null) {
		    				return url.toString();
		    			}
	    			}
	    		}
	            return "";
    		case 24: // busy
    			if (webBrowser != null) {
    				return webBrowser.isBusy() ? "1" : "0";
    			}
    			return "0";

    		case 282: // file name
    			return fileName != null ? fileName : "";

    		case 175: // progress
    			return webBrowser != null ? webBrowser.getProgress() : "0";
    			
    		case 146: // progress max
    			return "100";

    		case 228: // status text
    			return webBrowser != null ? webBrowser.getStatusText() : "";
    			
	    	default:
	    	    return super.getProp(propNum);
        }
    }


    /**
     * A null or non-numeric value leaves intV at -1. Each action below then returns "0" and does
     * nothing, since an action runs only when the value is 1 and a browser exists; it returns "1"
     * when it runs.
     */
    public String setProp(Integer num, String value, int flags) {
        int intV = -1;
        try {
            intV = Integer.parseInt(value.trim());
        } catch (Exception e) {
        }

        switch (num.intValue()) {
			case 101: // home
				if (webBrowser != null) {
					// Home and search navigate by passing the configured URL string to the
					// browser's setValue.
					if (intV == 1 && homeUrl != null) {
						webBrowser.setValue(homeUrl);
						return "1";
					}
				}
				return "0";
				
			case 102: // search
				if (webBrowser != null) {
					if (intV == 1 && searchUrl != null) {
						webBrowser.setValue(searchUrl);
						return "1";
					}
				}
				return "0";
				
			case 278: // print
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.printContent(true);
						return "1";
					}
				}
				return "0";
				
			case 279: // print without prompt
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.printNoPrompt(true);
						return "1";
					}
				}
				return "0";
				
			case 280: // save
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.saveAs(true);
						return "1";
					}
				}
				return "0";
				
			case 281: // save without prompt
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.saveAsNoPrompt(true);
						return "1";
					}
				}
				return "0";
				
			case 282: // file name
				// The file name is stored and returns "1" even without a browser, and init passes
				// it on later.
				fileName = value != null ? value.trim() : null;
				if (webBrowser != null) {
					webBrowser.setFileName(fileName);
				}
				return "1";

			case 311: // select all
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.selectAll();
						return "1";
					}
				}
				return "0";
				
			case 312: // copy selection
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.copySelection();
						return "1";
					}
				}
				return "0";
				
			case 99: // back
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.back();
						return "1";
					}
				}
				return "0";
				
			case 100: // forward
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.forward();
						return "1";
					}
				}
				return "0";

			case 229: // stop
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.stop();
						return "1";
					}
				}
				return "0";
				
			case 181: // refresh
				if (webBrowser != null) {
					if (intV == 1) {
						webBrowser.refresh();
						return "1";
					}
				}
				return "0";
			
            default:
            	return super.setProp(num, value, flags);
        }
    }

    /**
     * Returning early keeps the key from super.keyPressed. The Alt check applies only to keys
     * other than Enter and Tab.
     */
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
	    	case KeyEvent.VK_ENTER:
	    		if (useReturn) {
	    			return;
	    		}
	    		break;
	    	case KeyEvent.VK_TAB:
	    		if (useTab) {
	    			return;
	    		}
	    		break;
	    	default:
	    		if(e.isAltDown() && useAlt) {
	    			return;
	    		}
	    		break;
        }
        super.keyPressed(e);
	}

	public void handleResponse(int exception, int trapCode) {
    }

	/**
	 * Only navigate-request records are handled here. Exception codes 4 and 7 abort the pending
	 * open, and any other code lets it proceed.
	 */
	public void handleResponse(int exception, RemoteRecordAccept ra) {
		if (webBrowser != null) {
			// 16429: navigate request event
			if (ra.getEventType() == 16429) {
				if (exception != 4 && exception != 7) {
					webBrowser.doOpenURL();
				} else {
					webBrowser.abortOpenURL();
				}
			}
		}
    }

	public String getType() {
		return "webbrowser";
	}

	/**
	 * Listeners are removed before the browser is destroyed on a worker. A failure to start that
	 * worker is printed and does not stop super.destroy.
	 */
	public void destroy() {
		if(gf != null && gf.getCsProperty() != null) {
			gf.getCsProperty().removePropertyChangeListener(pcListener);
		}
		pcListener = null;
		if(guiComponent != null) {
			guiComponent.removeKeyListener(this);
		}
		if(webBrowser != null) {
			if(ceListener != null) {
				webBrowser.removeCobolEventListener(ceListener);
			}
			if(shListener != null) {
				webBrowser.removeSearchKeyEventListener(shListener);
			}
			try {
				new IsguiWorker(true,() -> webBrowser.destroy()).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.destroy();
	}

	public void setPopupMenu(RemoteMenu menu) {
		super.setPopupMenu(menu);
        // The browser's own popup menu is enabled exactly when a menu is set.
        webBrowser.setPopupMenuEnabled(menu != null);
	}
}
