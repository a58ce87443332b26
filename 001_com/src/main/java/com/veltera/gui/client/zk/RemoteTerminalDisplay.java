/*
 * Holds a text value and, when shown, runs it on the ZK client as JavaScript if the value is
 * wrapped in a script tag. setValue and setTitle only store the string. setVisible(true) parses
 * it, can first load an external script file by evaluating a loader call and blocking until a
 * hidden textbox reports completion, and then evaluates the inline body. Most layout, style and
 * event methods do nothing or return fixed sizes, so the control takes no screen space.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.client.VelteraLayout;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Textbox;

public class RemoteTerminalDisplay extends RemoteBaseGUIControl {
	public final String rcsid = "$Id: RemoteTerminalDisplay.java 16580 2013-09-20 14:25:49Z devuser $";

	/**
	 * Text last passed to setValue or setTitle; clear() resets it to null.
	 */
	private String value;

	public RemoteTerminalDisplay(GuiFactoryImpl gf) {
		super(gf);
		temporary = true;
	}

	@Override
	public void initialize() {
		intInitialize();
	}

	protected void intFocusGained(boolean athome) {
	}

	public void displayProp() {
	}

	/**
	 * The height is always one unit whatever is requested, while the width passes through
	 * truncated to an int.
	 */
	public int getGUIControlHeight(float height) {
		return 1;
	}

	public int getGUIControlWidth(float width) {
		return (int) width;
	}

	public float getDefaultWidth() {
		return 0f;
	}

	public float getDefaultHeight() {
		return 0f;
	}

	public String getTitle() {
		return "";
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public void setTitle(String t) {
		setValue(t);
	}

	@Override
	public boolean isSelfAct() {
		return false;
	}

	@Override
	public void setBorder(boolean t) {
	}

	@Override
	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
	}

	@Override
	public void setElementAt(int[] idxs) {
	}

	@Override
	public String setValue(String v) {
		// Stores the string as given and returns null; nothing is checked or converted here.
		this.value = v;
		return null;
	}

	@Override
	public void setRowsCols(float rows, float cols) {
	}

	@Override
	public void setRows(float rows) {
	}

	@Override
	public void setCols(float cols) {
	}

	@Override
	public boolean isInputField() {
		return false;
	}

	public void handleResponse(int eventAction, int eventId) {
	}

	@Override
	public void handleResponse(int eventAction, RemoteRecordAccept rra) {
	}

	public boolean isVisible() {
		return true;
	}

	public void setVisible(boolean b) {
		// Only showing with a non-empty value does anything; hiding is ignored.
		if (b && value != null && value.length() > 0) {
			int idx = 0;
			String valueOK = "";
			String valueSRC = "";
			// Tags are matched on this uppercased copy, but indexes found in it are applied to
			// value.trim(), so the script text and path keep their case.
			final String valueTest = value.trim().toUpperCase();
			// A space must follow the tag name, so a bare "<script>" is not recognized.
			if (valueTest.startsWith("<SCRIPT ")) {
				if ((idx = valueTest.indexOf('>')) > 0) {
					valueOK = value.trim().substring(idx + 1);
					// For <script src="lib/x.js">init()</script>, the first '>' is at index 22, so
					// valueOK is "init()</script>", and removing the nine-character closing tag
					// leaves "init()".
					if (valueTest.length() > 9 && valueTest.endsWith("</SCRIPT>")) {
						// remove last tag
						valueOK = valueOK.substring(0, valueOK.length() - 9);
						// search src of script
						valueSRC = valueTest.substring(0, idx);
						// The attribute is searched only in the opening tag; in the example "
						// SRC=\"" is at 7, so the path starts at 13 and ends at the next quote,
						// giving "lib/x.js".
						if ((idx = valueSRC.indexOf(" SRC=\"")) > 0) {
							valueSRC = value.trim().substring(idx + 6);
							if ((idx = valueSRC.indexOf('\"')) > 0) {
								valueSRC = valueSRC.substring(0, idx);
								if (valueSRC.length() > 0) {
									ZKEnvManager zkenvmng = gf.zkenvmng;

                                    final Page page=zkenvmng.getFirstPage();

                                    // A fresh object used only as the monitor that links the
                                    // listener's notify to the wait below.
                                    final String ss = new String();
                                    final Textbox tb = new Textbox();
									tb.setId("__load_js_css_");
									tb.setVisible(false);

									// the client changes the hidden textbox once the script is loaded
									final EventListener mylist=new EventListener()
									{

										@Override
										public void onEvent(Event evt) {
											synchronized (ss) {
												ss.notify();
											}

										}};

									// onChange fires when the evaluated script sets the textbox to
									// "okloadjscss" and blurs it after calling the loader.
									tb.addEventListener("onChange", mylist);

										// attach the new element to desktop
									tb.setPage(page);

									String funcJS = "{";
									funcJS += " loadjscssfile(\""+Executions.getCurrent().encodeURL("/"+valueSRC);
									funcJS += "\", \"js\");";
									funcJS += "  jq('$__load_js_css_').val('okloadjscss');";
									funcJS += "  jq('$__load_js_css_').blur();";
									funcJS += "}";

									Clients.evalJavaScript(funcJS);

									// lock screen
									this.parentWindow.disableDesktop();

									// wait until the script has been loaded on the client
									synchronized (ss) {
										// Blocks this thread until the listener notifies; an
										// interrupt ends the wait silently, and execution
										// continues as if loading had finished.
										try {
											ss.wait();
										} catch (InterruptedException ie) { }
									}

									// unlock screen
									this.parentWindow.enableDesktop();

									// The listener and textbox are removed before the inline body
									// runs, so the fixed id is free for the next load.
									tb.removeEventListener("onChange", mylist);

									// detach the element from desktop
									tb.setPage(null);

									tb.detach();
									tb.setParent(null);

									Clients.evalJavaScript("{"+valueOK+";}");
								}
							}
						} else {
							// Without a src attribute, the inline body is evaluated at once, with
							// no wait and no desktop lock.
							Clients.evalJavaScript("{"+valueOK+";}");
						}
					}
				}
			}
		}
	}

	@Override
	public void setStyle(int s, boolean set) {
	}

	public void focusGained(CobolFocusEvent cfe) {
	}

	public void focusLost(CobolFocusEvent cfe) {
	}

	/**
	 * Built from the inherited position and size fields, not from any rendered component.
	 */
	public Rectangle getBounds() {
		return new Rectangle(x, y, width, height);
	}

	@Override
	protected float paramgetDefaultHeight(final ParamElementSize ps, int origHeight) {
		return super.paramgetDefaultHeight(ps, origHeight);
	}

	@Override
	protected float paramgetDefaultWidth(final ParamElementSize ps, int origWidth) {
		return 0.0f;
	}

	@Override
	public Dimension loadDimension0() {
		return null;
	}

	protected void clear() {
		this.value = null;
	}

	protected int getLayoutData(VelteraLayout l) {
		return 0;
	}

	public String getType() {
		return "terminaldisplay";
	}

}
