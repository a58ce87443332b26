/*
 * Embeds a JavaFX WebView in a Swing panel and exposes it through the PicobolWebBrowser interface.
 * Commands from Swing callers are posted to the JavaFX application thread with Platform.runLater.
 * Queries that need an answer, executeScript and call, post the work and then block the caller
 * until the FX thread fills a shared result array. Because they block, any FX-thread handler that
 * needs them hands its work to runInBackground. Listeners installed by setCallbacks copy the
 * engine's status, title, progress, busy flag and history position into fields and fire numbered
 * CobolEvents to registered listeners.
 */
package com.veltera.browser.fx;

import com.veltera.gui.client.KeyboardBuffer;
import com.veltera.gui.client.PicobolWidget;
import com.veltera.gui.client.swing.CobolEvent;
import com.veltera.gui.client.swing.CobolEventListener;
import com.veltera.gui.client.swing.PicobolWebBrowser;
import com.veltera.gui.client.swing.SearchKeyEventListener;
import com.veltera.rts.FindDialog;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import netscape.javascript.JSObject;

/**
 * WebBrowser implementation based on the JavaFX browser.
 * 
 */
public class JFXWebBrowser extends JPanel implements PicobolWidget, PicobolWebBrowser, FindDialog.FindListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Looked up by name so printing can be reached through reflection; it stays null when the
	 * class is absent, and print then does nothing.
	 */
	private static Class<?> javafxPrinterJob;
	static {
		try {
			javafxPrinterJob = Class.forName("javafx.print.PrinterJob");
		} catch (ClassNotFoundException e) {
			javafxPrinterJob = null;
		}
		// With implicit exit off, the JavaFX runtime keeps running after its last window closes,
		// so later browsers can still post work to it.
		Platform.setImplicitExit(false);
	}

	private JFXPanel jfxPanel;
	private WebView browser;
	private WebEngine webEngine;
	private ContextMenu contextMenu;
	/**
	 * Holds the latest value from either the engine's status events or the load worker's messages,
	 * whichever changed last.
	 */
	private String statusText;
	private URL url;
	private String urlString;
	private String title;
	/**
	 * Load progress as a percentage, rounded from the worker's 0.0 to 1.0 value.
	 */
	private int progress;
	/**
	 * Written by listeners on the FX thread and read by callers on other threads; back and forward
	 * rely on the two history flags.
	 */
	private boolean busy, canGoBack, canGoForward;
	private Vector<CobolEventListener> eventListeners = new Vector<CobolEventListener>();
	private Vector<SearchKeyEventListener> searchKeyListeners = new Vector<SearchKeyEventListener>();
	/**
	 * Target file for saveAsNoPrompt; when it is null, a save without a prompt writes nothing.
	 */
	private String saveAsFilename;
	private boolean activated;
	/**
	 * Chain of key listeners built by the overridden addKeyListener, and fed only by the
	 * forwarding listener the constructor registers.
	 */
	private KeyListener keyListener;
	/**
	 * Created on first use by find() and reused after that; destroy disposes of it and clears the
	 * field.
	 */
	private FindDialog findDialog;

	/**
	 * Create a new JFXWebBrowser.
	 */
	public JFXWebBrowser() {
		super(new BorderLayout());
		// Constructing a JFXPanel starts the JavaFX toolkit, which must happen before createScene
		// calls Platform.runLater.
		jfxPanel = new JFXPanel();
		createScene();
		add(jfxPanel, BorderLayout.CENTER);
		// super.addKeyListener is used because this class's own addKeyListener only adds to the
		// chain; key presses and releases are passed on only while the context menu is hidden, and
		// typed keys are dropped.
		super.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (keyListener != null && (contextMenu == null || !contextMenu.isShowing())) {
					keyListener.keyReleased(e);
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (keyListener != null && (contextMenu == null || !contextMenu.isShowing())) {
					keyListener.keyPressed(e);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void createScene() {
		// JavaFX's scene classes set up here first: set up at once by its thread (the WebView) and
		// by the event thread (adding the panel), they would wait for each other for ever
		new Group();
		// javafx wants this on its own thread...
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// browser and webEngine stay null until this task runs, and later runLater tasks
				// that use them run after it because the FX queue keeps their order.
				browser = new WebView();
				webEngine = browser.getEngine();
				// The built-in menu is turned off so that the custom contextMenu built in
				// setCallbacks is the only one a right click shows.
				browser.setContextMenuEnabled(false);
				
				setCallbacks();
				Scene scene = new Scene(browser);
				jfxPanel.setScene(scene);
			}
		});
	}

	private void find() {
		// The find dialog is a Swing component, so it is built and shown on the Swing event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					find();
				}
			});
			return;
		}
		// Walks up the parents to the first JFrame or JDialog, which becomes the owner of the find
		// dialog; with neither, the dialog has no owner.
		JFrame ownerFrame = null;
		JDialog ownerDialog = null;
		Container cnt = getParent();
		while (cnt != null) {
			if (cnt instanceof JFrame) {
				ownerFrame = (JFrame) cnt;
				break;
			} else if (cnt instanceof JDialog) {
				ownerDialog = (JDialog) cnt;
				break;
			}
			cnt = cnt.getParent();
		}

		if (findDialog == null) {
			if (ownerFrame != null) {
				findDialog = new FindDialog(ownerFrame, "Find", false, false);
			} else if (ownerDialog != null) {
				findDialog = new FindDialog(ownerDialog, "Find", false, false);
			} else {
				findDialog = new FindDialog((JFrame) null, "Find", false, false);
			}
			// The dialog reports its searches back through find(FindParam), which runs the search
			// on a background thread.
			findDialog.setFindListener(this);
		}
		// A dialog that is already showing is left where it is rather than moved back over the
		// browser.
		if (!findDialog.isVisible()) {
			findDialog.setLocationRelativeTo(this);
			findDialog.open();
			findDialog.toFront();
		}
	}

	/**
	 * Reached only from a background thread, because executeScript waits for the FX thread to
	 * finish the script.
	 */
	private void findImpl(FindDialog.FindParam param) {
		try {
			// find.js defines the myfind js function
			InputStream is = getClass().getResourceAsStream("find.js");
			byte[] bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			String function = new String(bytes);
			// escape the search text so it stays inside the js string literal
			String toSearch = String.valueOf(param.toSearch).replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\n", "\\n").replace("\r", "\\r");
			// For the search text a"b, the escaped text and two flags add a line such as
			// myfind(window, "a\"b", false, true), which calls the function that find.js has just
			// defined.
			function += "\nmyfind(window, \"" + toSearch + "\", " + param.matchCase + ", " + param.backSearch + ")";
			executeScript(function);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the FX thread from createScene, once webEngine is set.
	 */
	private void setCallbacks() {
		final Worker<Void> worker = webEngine.getLoadWorker();

		browser.setOnKeyPressed(new EventHandler<javafx.scene.input.KeyEvent>() {

			@Override
			public void handle(javafx.scene.input.KeyEvent e) {
				if (e.isControlDown() && e.getCode() == KeyCode.F) {
					find();
				} else if (e.isControlDown() && e.getCode() == KeyCode.C) {
					// The copy runs off the FX thread because getSelection blocks until the FX
					// thread runs its script, so blocking here would wait on itself.
					runInBackground(new Runnable() {

						@Override
						public void run() {
							copySelection();
						}
					});
				}
			}
		});

		webEngine.setOnStatusChanged(new EventHandler<WebEvent<String>>() {
			@Override
			public void handle(final WebEvent<String> evt) {
				// A null status becomes an empty string, so getStatusText returns "" instead of
				// null after such an event.
				statusText = evt.getData() != null ? evt.getData() : "";
				pushEvent(16434);
			}
		});

		webEngine.locationProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Keeps url and urlString in step with every page the engine moves to, including
				// pages reached by clicking a link.
				setURLString(newValue);
				pushEvent(16431);
			}
		});

		webEngine.titleProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				title = newValue;
				pushEvent(16435);
			}
		});

		worker.progressProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Example: a worker progress of 0.456 is stored as 46; the worker's indeterminate
				// value of -1 is stored as -100.
				progress = (int) Math.round(newValue.doubleValue() * 100.0);
				pushEvent(16433);
			}
		});

		worker.runningProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				boolean wasBusy = busy;
				busy = newValue == Boolean.TRUE;
				// The event fires only when the running flag goes from true to false, that is,
				// once when a load finishes.
				if (wasBusy && !busy) {
					pushEvent(16432);
				}
			}
		});

		worker.messageProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				statusText = newValue;
				pushEvent(16434);
			}
		});

		webEngine.getHistory().currentIndexProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> ov, Number oldValue, Number newValue) {
				// Example: with three history entries and index 1, both flags are true; at index
				// 0, back is off, and at index 2, forward is off.
				int historySize = webEngine.getHistory().getEntries().size();
				canGoBack = newValue.intValue() > 0;
				canGoForward = newValue.intValue() < historySize - 1;
			}
		});

		contextMenu = new ContextMenu();
		List<MenuItem> items = new ArrayList<MenuItem>();
		MenuItem item = new MenuItem("Reload");
		item.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				intReload();
			}
		});
		items.add(item);
		items.add(new SeparatorMenuItem());

		item = new MenuItem("Back");
		item.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				intBack();
			}
		});
		items.add(item);
		// The Back, Forward and Copy items are kept so that the right-click handler can enable or
		// disable them each time the menu opens.
		final MenuItem backItem = item;

		item = new MenuItem("Forward");
		item.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				intForward();
			}
		});
		items.add(item);
		final MenuItem forwardItem = item;
		items.add(new SeparatorMenuItem());

		item = new MenuItem("Copy");
		item.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				MenuItem it = (MenuItem) event.getSource();
				// Copies the selection text that the right-click handler stored in the item's user
				// data when the menu opened.
				intCopySelection((String) it.getUserData());
			}
		});
		items.add(item);
		final MenuItem copyItem = item;

		item = new MenuItem("Select All");
		item.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// selectAll runs on a background thread because each of its script steps blocks
				// until the FX thread has run it.
				runInBackground(new Runnable() {

					@Override
					public void run() {
						selectAll("window");
					}
				});
			}
		});
		items.add(item);
		items.add(new SeparatorMenuItem());
		item = new MenuItem("Find");
		item.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				find();
			}
		});
		items.add(item);
		items.add(new SeparatorMenuItem());
		item = new MenuItem("Print");
		item.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				print(true);
			}
		});
		items.add(item);
		item = new MenuItem("Save As");
		item.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Saving reads the page through executeScript, so it cannot run on the FX thread
				// that handles the menu.
				runInBackground(new Runnable() {

					@Override
					public void run() {
						save(true);
					}
				});
			}
		});
		items.add(item);
		contextMenu.getItems().clear();
		contextMenu.getItems().addAll(items.toArray(new MenuItem[items.size()]));
		browser.setOnMousePressed(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent e) {
				if (e.getButton() == MouseButton.SECONDARY) {
					final double x = e.getScreenX();
					final double y = e.getScreenY();

					// The menu is shown at once; this task then sets the items' enabled state and
					// the copy text once its script calls come back.
					runInBackground(new Runnable() {

						@Override
						public void run() {
							backItem.setDisable(!canGoBack);
							forwardItem.setDisable(!canGoForward);
							String selection = getSelection("window");
							copyItem.setDisable(selection == null || selection.length() == 0);
							copyItem.setUserData(selection);
						}
					});
					contextMenu.show(browser, x, y);
				} else {
					// Any button other than the secondary one closes the menu.
					contextMenu.hide();
				}
			}
		});
	}

	@Override
	public void addCobolEventListener(CobolEventListener cel) {
		// A listener that is already registered is not added twice, so each one gets each event
		// once.
		if (!eventListeners.contains(cel)) {
			eventListeners.addElement(cel);
		}
	}

	public void removeCobolEventListener(CobolEventListener cel) {
		eventListeners.removeElement(cel);
	}

	public void addSearchKeyEventListener(SearchKeyEventListener skel) {
		if (!searchKeyListeners.contains(skel)) {
			searchKeyListeners.addElement(skel);
		}
	}

	public void removeSearchKeyEventListener(SearchKeyEventListener skel) {
		searchKeyListeners.removeElement(skel);
	}

	@Override
	public URL getURL() {
		return url;
	}

	@Override
	public String getURLString() {
		return urlString;
	}

	@Override
	public void setURL(URL u) {
		// A null URL clears both the URL and its string form, and loadURL then starts no load.
		url = u;
		if (url != null) {
			urlString = url.toExternalForm();
		} else {
			urlString = null;
		}
		loadURL();
	}

	public void setURL(final String url) {
		urlString = url;
		if (urlString != null) {
			this.url = toURL(url);
		} else {
			this.url = null;
		}
		loadURL();
	}

	@Override
	public void setValue(final String url) {
		setURL(url);
	}

	@Override
	public void setContent(final String value) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Renders the string itself as the page instead of loading it from a URL.
				webEngine.loadContent(value);
			}
		});
	}

	/**
	 * Does nothing while url is null.
	 */
	private void loadURL() {
		if (url != null) {
			// Captured now because url may change before the FX thread runs the load.
			final String newUrl = url.toExternalForm();
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					webEngine.load(newUrl);
				}
			});
		}
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public String getStatusText() {
		return statusText;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getProgress() {
		// Returns the stored percentage as text, for example "46".
		return String.valueOf(progress);
	}

	@Override
	public void back() {
		// Checks the history flag recorded on the FX thread; when going back is not possible,
		// nothing is posted.
		if (canGoBack) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					intBack();
				}
			});
		}
	}

	/**
	 * Called directly from the context menu, which already runs on the FX thread; back() posts it
	 * there.
	 */
	private void intBack() {
		webEngine.getHistory().go(-1);
	}

	@Override
	public void forward() {
		if (canGoForward) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					intForward();
				}
			});
		}
	}

	private void intForward() {
		webEngine.getHistory().go(1);
	}

	@Override
	public void refresh() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				intReload();
			}
		});
	}

	private void intReload() {
		webEngine.reload();
	}

	@Override
	public void stop() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Cancelling turns the worker's running flag off, so the busy listener fires its
				// end-of-load event.
				webEngine.getLoadWorker().cancel();
			}
		});
	}

	@Override
	public void abortOpenURL() {
	}

	@Override
	public void doOpenURL() {
	}

	@Override
	public void destroy() {
		// Removes the panel's children and disposes of the find dialog; a later find() builds a
		// new dialog.
		jfxPanel.removeAll();
		if (findDialog != null) {
			findDialog.dispose();
			findDialog = null;
		}
	}

	@Override
	public void printContent(boolean bShowUI) {
		// The flag is ignored, and the print dialog is always shown; printNoPrompt likewise always
		// prints without it.
		print(true);
	}

	@Override
	public void printNoPrompt(boolean printNoPrompt) {
		print(false);
	}

	private void print(final boolean showPrintDialog) {
		if (javafxPrinterJob == null) {
			return;
		}
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					// Every PrinterJob member is reached through reflection, so no compile-time
					// link to javafx.print is needed; a null job means no printer, and nothing is
					// printed.
					Object job = javafxPrinterJob.getMethod("createPrinterJob").invoke(null);
					if (job != null) {
						boolean doPrint = true;
						if (showPrintDialog) {
							doPrint = (Boolean) javafxPrinterJob.getMethod("showPrintDialog", Window.class).invoke(job, (Window) null);
						}
						// The page is printed and the job is ended only when the dialog was
						// accepted or no dialog was asked for.
						if (doPrint) {
							webEngine.getClass().getMethod("print", javafxPrinterJob).invoke(webEngine, job);
							job.getClass().getMethod("endJob").invoke(job);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	public void saveAs(boolean bShowUI) {
		save(true);
	}

	@Override
	public void saveAsNoPrompt(boolean saveAsNoPrompt) {
		save(false);
	}

	private File getFileFromChooser(String dirfile, int type, String[] exts, String desc) {
		// The dialog type is set, but the chooser is always opened as a save dialog; cancelling
		// returns null.
		final JFileChooser jfc = new JFileChooser(dirfile);
		jfc.setDialogType(type);
		class ChooserFileFilter extends FileFilter {
			private String[] arrayext;
			private String descriptor;

			public ChooserFileFilter(String[] exts, String desc) {
				// With the extension html and the description HTML Files, the filter reads "HTML
				// Files (*.html)".
				StringBuffer sbdescr = new StringBuffer(desc + " (");
				arrayext = exts;
				for (int i = 0; i < arrayext.length; i++) {
					if (i > 0)
						sbdescr.append(", ");
					sbdescr.append("*." + arrayext[i]);
				}
				sbdescr.append(")");
				descriptor = sbdescr.toString();
			}

			public boolean accept(File file) {
				boolean accepted = false;
				if (file.isDirectory()) {
					return true;
				}
				String fname = file.getName();
				// The text after the last dot is lowercased, so Page.HTML matches html; a name
				// without a dot compares its whole name, since lastIndexOf returns -1 and the cut
				// starts at 0.
				String fext = fname.substring(fname.lastIndexOf(".") + 1, fname.length()).toLowerCase();
				if (fext != null) {
					for (int i = 0; i < arrayext.length; i++) {
						if (fext.equals(arrayext[i])) {
							accepted = true;
						}
					}
				}
				return accepted;
			}

			public String getDescription() {
				return descriptor;
			}
		}

		jfc.setFileFilter(new ChooserFileFilter(exts, desc));
		int returnChooser = JFileChooser.CANCEL_OPTION;
		KeyboardBuffer.enable(null);
		(returnChooser) = jfc.showSaveDialog(this);
		if (returnChooser == JFileChooser.APPROVE_OPTION) {
			return (jfc.getSelectedFile());
		} else {
			return null;
		}
	}

	private void save(boolean showSaveDialog) {
		// The page is read before the chooser opens, so it is read even when the user then
		// cancels.
		String html = getContents();
		if (showSaveDialog) {
			File selectedFile = getFileFromChooser(".", JFileChooser.SAVE_DIALOG, new String[] { "html" }, "HTML Files");
			if (selectedFile != null) {
				save(selectedFile, html);
			}
		} else if (saveAsFilename != null) {
			save(new File(saveAsFilename), html);
		}
	}

	private void save(File outputFile, String html) {
		try {
			// PrintWriter writes in the platform's default charset; a path that cannot be opened
			// only prints a stack trace.
			PrintWriter pw = new PrintWriter(outputFile);
			pw.write(html);
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getContents() {
		// Blocks until the FX thread has run the script, so it must not be called from the FX
		// thread.
		return (String) executeScript("document.documentElement.outerHTML");
	}

	private Object executeScript(final String script) {
		// Slot 0 flags that the task is done, and slot 1 carries the script's result; the array is
		// also the lock and wait/notify monitor shared by both threads.
		final Object[] result = new Object[] { Boolean.FALSE, null };
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				Object o = null;
				try {
					o = webEngine.executeScript(script);
				} finally {
					synchronized (result) {
						result[0] = Boolean.TRUE;
						result[1] = o;
						result.notify();
					}
				}
			}
		});

		synchronized (result) {
			// The loop checks the flag again after each wake-up, and interrupts are ignored, so
			// the caller keeps waiting until the FX task has finished.
			while (result[0] == Boolean.FALSE) {
				try {
					result.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return result[1];
	}

	@Override
	public void setFileName(String fileName) {
		saveAsFilename = fileName;
	}

	public String getFileName() {
		return saveAsFilename;
	}

	private static URL toURL(final String text) {
		try {
			return new URL(text);
		} catch (final MalformedURLException exception) {
			try {
				return new URL("http://" + text);
			} catch (final MalformedURLException ignore) {
				return null;
			}
		}
	}

	@Override
	public void setNoMsgBeforeNavigate(boolean noMsg) {
	}

	@Override
	public void setActiveAccept(boolean flag) {
		// Only stored and returned; nothing else in this class reads it.
		activated = flag;
	}

	@Override
	public boolean getActiveAccept() {
		return activated;
	}

	@Override
	public void setSelfAct(boolean selfAct) {
	}

	@Override
	public boolean getSelfAct() {
		return false;
	}

	@Override
	public void asyncProcessEvent(AWTEvent evt) {
	}

	private void setURLString(final String url) {
		urlString = url;
		try {
			this.url = new URL(url);
		} catch (final MalformedURLException e) {
			this.url = null;
		}
	}

	/**
	 * Runs on the FX thread that fired the engine listener; each listener's exception is swallowed
	 * so that the listeners after it still get the event.
	 */
	private void pushEvent(int cobev) {
		CobolEvent ce = new CobolEvent(this, 7, cobev);
		for (CobolEventListener l : eventListeners) {
			try {
				l.cobolEvent(ce);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void selectAll() {
		selectAll("window");
	}

	private void selectAll(String window) {
		String activeElementName = (String) executeScript(window + ".document.activeElement.tagName");
		// Only an element whose tag is FRAME is entered, and the search moves on to its content
		// window, for example window.document.activeElement.contentWindow.
		if (activeElementName.equalsIgnoreCase("FRAME")) {
			selectAll(window + ".document.activeElement.contentWindow");
			return;
		}
		JSObject activeElement = (JSObject) executeScript(window + ".document.activeElement");
		// A focused INPUT has its own text selected; any other element has its contents selected
		// by replacing the page's selection with a new range.
		if (activeElementName.equalsIgnoreCase("INPUT")) {
			call(activeElement, "select");
		} else {
			JSObject selection = (JSObject) executeScript(window + ".getSelection()");
			JSObject range = (JSObject) executeScript(window + ".document.createRange()");
			call(range, "selectNodeContents", activeElement);
			call(selection, "removeAllRanges");
			call(selection, "addRange", range);
		}
	}

	private String getSelection(String window) {
		// Searches depth-first: when this window has no selection, each frame is tried in order
		// until one gives non-empty text.
		String selection = (String) executeScript(window + ".getSelection().toString()");
		if (selection == null || selection.length() == 0) {
			// Example: with an empty top-level selection and two frames, where frames[0] is empty
			// and frames[1] holds "abc", the loop stops after window.frames[1] and returns "abc".
			Integer frameCount = (Integer) executeScript(window + ".frames.length");
			if (frameCount != null) {
				for (int i = 0; i < frameCount && (selection == null || selection.length() == 0); ++i) {
					selection = getSelection(window + ".frames[" + i + "]");
				}
			}
		}
		return selection;
	}

	/**
	 * Uses the same handshake as executeScript, calling a method on a JavaScript object on the FX
	 * thread and waiting for its return value.
	 */
	private Object call(final JSObject jsobject, final String methodName, final Object... args) {
		final Object[] result = new Object[] { Boolean.FALSE, null };
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				Object o = jsobject.call(methodName, args);
				synchronized (result) {
					result[0] = Boolean.TRUE;
					result[1] = o;
					result.notify();
				}
			}
		});

		synchronized (result) {
			while (result[0] == Boolean.FALSE) {
				try {
					result.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return result[1];
	}

	@Override
	public void copySelection() {
		String selection = getSelection("window");
		if (selection != null && selection.length() > 0) {
			intCopySelection(selection);
		}
	}

	private void intCopySelection(String selection) {
		StringSelection ss = new StringSelection(selection);
		// The StringSelection is both the content and the clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
	}

	@Override
	public void find(final FindDialog.FindParam param) {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				findImpl(param);
			}
		});
	}

	/**
	 * Starts a new thread for each task; the blocking script helpers rely on this to stay off the
	 * FX thread.
	 */
	protected void runInBackground(Runnable run) {
		new Thread(run).start();
	}

	@Override
	public void addKeyListener(KeyListener l) {
		// AWTEventMulticaster returns the other listener when one side is null, so the first
		// listener is stored as itself, and later ones extend the chain.
		keyListener = AWTEventMulticaster.add(keyListener, l);
	}

	@Override
	public void removeKeyListener(KeyListener l) {
		keyListener = AWTEventMulticaster.remove(keyListener, l);
	}
}
