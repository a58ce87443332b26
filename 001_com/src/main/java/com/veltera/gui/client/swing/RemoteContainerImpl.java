/*
 * Client-side proxy that forwards window and control operations to the RemoteBaseGUIWindow
 * registered in the client under the inherited theObject id. Each public method first calls get();
 * if the factory, its client, or a matching window is missing, the call does nothing and getters
 * return a fixed default such as null, 0, false, -1 or "". Control-level methods go one step
 * further, resolving a control by index through the window's getBGC and delegating to it. JavaBean
 * methods convert JavaBeanParam arguments to COBOL variables when the bean is remote, and wrap
 * PicX and NumericVar results back into JavaBeanParam. destroy() ends the lifecycle by
 * unregistering the id and clearing the factory, so later calls all fall into the no-op path.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.JavaBeanParam;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.client.ClientRemoteObject;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;

public class RemoteContainerImpl extends ClientRemoteObject implements RemoteContainer {
	private static final long serialVersionUID = 65476576476548L;
	/**
	 * Factory giving access to the client id registry and to screen information; it is assigned
	 * only by the constructor and cleared by destroy(), and while it is null every forwarding
	 * method does nothing.
	 */
	private GuiFactoryImpl gf;
	/**
	 * Leaves gf null, so on an instance built this way get() always returns null and every call is
	 * a no-op returning its default.
	 */
	public RemoteContainerImpl() throws IOException {}
	public RemoteContainerImpl(GuiFactoryImpl gf) throws IOException {
		this.gf = gf;
	}
	/**
	 * Looks the window up on every call instead of caching it, so an id removed by destroy() or
	 * replaced in the registry takes effect at once; returns null when gf or its client is null,
	 * the id is unregistered, or the registered object is not a RemoteBaseGUIWindow.
	 */
	private RemoteBaseGUIWindow get() {
		RemoteBaseGUIWindow rw = null;
		if (gf != null && gf.getClient() != null) {
			Object o = gf.getClient().getId(theObject);
			if (o != null && o instanceof RemoteBaseGUIWindow) {
				rw = (RemoteBaseGUIWindow) o;
			}
		}
		return rw;
	}
	public void add(int id) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			// The second argument is always passed as null from this entry point.
			rw.add(id,null);
		}
	}
	/**
	 * Order matters: the window is destroyed while it can still be found, then its id is removed
	 * from the registry, then theObject is reset to 0 and gf to null; a second call finds gf null
	 * and does nothing.
	 */
	public void destroy() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null)
			rw.destroy();
		if (gf != null && gf.getClient() != null) {
			gf.getClient().delId(theObject);
		}
		theObject = 0;
		gf = null;
	}

	public Rectangle getBounds() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			Rectangle ret = rw.getBounds();
			return ret;
		}
		return null;
	}
	/**
	 * Returns the window's main bounds, rebased onto its monitor when the screen index is above 0;
	 * index 0, or no monitor bounds for the index, returns the bounds unchanged, and no window
	 * returns null.
	 */
	public Rectangle getMainBounds() throws IOException {
		RemoteBaseGUIWindow rw = null;
		Rectangle ret = null;
		if ((rw = get())!=null) {
			ret = rw.getMainBounds();
			int screenIndex = rw.getScreenIndex();
			if (screenIndex > 0) {
				Rectangle monitorBounds = gf.getScreenInfo().getPhysicalMonitorBounds(screenIndex);
				if (monitorBounds != null) {
					// Rectangle's coordinates could be negatives!
					if (monitorBounds.x < 0)
						monitorBounds.x *= -1;
					if (monitorBounds.y < 0)
						monitorBounds.y *= -1;
					if (ret.x < 0)
						ret.x *= -1;
					if (ret.y < 0)
						ret.y *= -1;
					// With positive input, a monitor at x 1920 and a window at x 2000 give an
					// offset of 80 inside that monitor; the Rectangle objects returned by the
					// calls are modified directly rather than copied here.
					ret.x -= monitorBounds.x;
					ret.y -= monitorBounds.y;
					// A window lying left of or above the monitor's origin produces a negative
					// difference, which is flipped so the returned offsets are never negative.
					if (ret.x < 0)
						ret.x *= -1;
					if (ret.y < 0)
						ret.y *= -1;
				}
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Returns 0 when no window is registered, which callers cannot tell apart from a real zero
	 * height.
	 */
	public float getCellHeight()
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			float ret = rw.getCellHeight();
			return ret;
		}
		return 0;
	}

	/**
	 * Returns 0 when no window is registered, like getCellHeight.
	 */
	public float getCellWidth()
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			float ret = rw.getCellWidth();
			return ret;
		}
		return 0;
	}
	public Insets getInsets() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			return rw.getInsets();
		}
		return null;
	}
	public boolean isMainApplicationWindow() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			return rw.isMainApplicationWindow();
		}
		return false;
	}
	public void remove(int id) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.remove(id);
		}
	}
	public void close(int id, boolean forced) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.close(id, forced);
		}
	}
	public void setActiveWindow(boolean activeWindow) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setActiveWindow(activeWindow);
		}
	}
	public void setAutoResize(boolean autoResize)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setAutoResize(autoResize);
		}
	}
	public void setBackgroundIdx(int backgroundIdx)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setBackgroundIdx(backgroundIdx);
		}
	}
	public void setCellHeight(float cellHeight)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setCellHeight(cellHeight);
		}
	}
	public void setCellWidth(float cellWidth)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setCellWidth(cellWidth);
		}
	}
	/**
	 * fontID must be registered in the client as a LocalFontCmp; its height becomes the cell
	 * height, and any other registered type makes the cast throw ClassCastException.
	 */
	public void setCellHeight(int fontID) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setCellHeight(((LocalFontCmp)gf.getClient().getId(fontID)).getHeight());
		}
	}
	/**
	 * Same lookup as the font overload of setCellHeight, using the font's width instead of its
	 * height.
	 */
	public void setCellWidth(int fontID) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setCellWidth(((LocalFontCmp)gf.getClient().getId(fontID)).getWidth());
		}
	}
	public void setDefaultLocation(int defaultLocation)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setDefaultLocation(defaultLocation);
		}
	}
	public void setFont(int fontID) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setFont(fontID);
		}
	}
	public void setForegroundIdx(int foregroundIdx)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setForegroundIdx(foregroundIdx);
		}
	}
	public void setLocation(int x, int y) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setLocation(x,y);
		}
	}
	public void setMaxLines(int maxLines) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setMaxLines(maxLines);
		}
	}
	public void setMaxSize(int maxSize) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setMaxSize(maxSize);
		}
	}
	public void setMinLines(int minLines) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setMinLines(minLines);
		}
	}
	public void setMinSize(int minSize) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setMinSize(minSize);
		}
	}
	public void setPopupArea() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setPopupArea();
		}
	}
	public void setResizable(boolean resizable)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setResizable(resizable);
		}
	}
	public void setSize(float width, float height)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setSize(width, height);
		}
	}
	public void setTitle(String title) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setTitle(title);
		}
	}
	public void setScreenSize(int screenSize)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setScreenSize(screenSize);
		}
	}
	public void setTitlePosition(int titlePosition)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setTitlePosition(titlePosition);
		}
	}
	public void setVisible(boolean visible) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setVisible(visible);
		}
	}
	public void setEnabled(boolean enable) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setEnabled(enable);
		}
	}
	public void setWithSystemMenu(boolean withSystemMenu)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setWithSystemMenu(withSystemMenu);
		}
	}
	public void toFront() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.toFront();
		}
	}
	public void setModal(boolean modal) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setModal(modal);
		}
	}
	public void setAction(float action) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setAction(action);
		}
	}
	public void setTitleBar(boolean titleBar) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setTitleBar(titleBar);
		}
	}
	public void startTimer(long interval) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.startTimer(interval);
		}
	}
	public void requestFocus() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.requestFocus();
		}
	}
	public void setLabelOffset(int labelOffset)
			throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setLabelOffset(labelOffset);
		}
	}
	public void setIcon(int id) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setIcon(id);
		}
	}
	public void setToolTipText(String txt) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setToolTipText(txt);
		}
	}
	public void clearFocusOwner() throws IOException {
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			remoteBaseGUIWindow.clearFocusOwner();
		}
	}

	/**
	 * Returns null when no window is registered; otherwise the window's reply.
	 */
	public ParamVector sendParams(ParamVector pv) throws IOException {
		ParamVector paramVector = null;
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			paramVector = remoteBaseGUIWindow.sendParams(pv);
		}
		return paramVector;
	}

	public void display(String msg, boolean inMsgBoxMode) throws IOException {
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			remoteBaseGUIWindow.display(msg, inMsgBoxMode);
		}
	}

	/**
	 * idx selects the control in the window, while id is first translated by the window's
	 * getClientId before it reaches the control.
	 */
	public void controlrequestFocus(int idx, int id)
			throws IOException {
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				remoteBaseGUIControl.requestFocus(remoteBaseGUIWindow.getClientId(id));
			}
		}
	}
	/**
	 * Same lookup and id translation as controlrequestFocus, but passes true as the extra argument
	 * to requestFocus.
	 */
	public void controlrestoreFocus(int idx, int id)
			throws IOException {
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				remoteBaseGUIControl.requestFocus(remoteBaseGUIWindow.getClientId(id),true);
			}
		}
	}
	/**
	 * The window's initializecontrolnoSW is run on the control before the value is written;
	 * returns null when the window or control is missing, unlike controlgetValue, which returns
	 * "".
	 */
	public String controlsetValue(int ogätID, String newValue)
			throws IOException {
		String ret = null;
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(ogätID)) != null) {
				remoteBaseGUIWindow.initializecontrolnoSW(remoteBaseGUIControl);
				ret = remoteBaseGUIControl.setValue(newValue);
			}
		}
		return ret;
	}
	/**
	 * Runs the same initializecontrolnoSW step before reading, and returns "" when the window or
	 * control is missing.
	 */
	public String controlgetValue(int ogätID) throws IOException {
		String ret = "";	
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(ogätID)) != null) {
				remoteBaseGUIWindow.initializecontrolnoSW(remoteBaseGUIControl);
				ret = remoteBaseGUIControl.getValue();
			}
		}
		return ret;
	}
	/**
	 * Also requires the control's component to be non-null; if any of the three lookups fails, the
	 * result is "".
	 */
	public String controlgetProp(int idx, int prop) throws IOException {
		String ret = "";
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				if (remoteBaseGUIControl.getComponent() != null) {
					ret = remoteBaseGUIControl.getProp(prop);
				}
			}
		}
		return ret;
	}
	public String controlsetProp(int idx, String propName,
			String propValue, int posSeg) throws IOException {
		String ret = "";
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				// The property name is first mapped through ParamsValues.getParamValue, so the
				// control receives that mapped value rather than the raw name.
				ret = remoteBaseGUIControl.setProp(ParamsValues.getParamValue(propName),propValue,posSeg);
			}
		}
		return ret;
	}
	public String controlgetTitle(int idx) throws IOException {
		String ret = "";
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				ret = remoteBaseGUIControl.getTitle();
			}
		}
		return ret;
	}
	/**
	 * Skipped when the control has no component, just as in the array overload below.
	 */
	public void controlsetElementAt(int idx, int row)
			throws IOException {
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				if (remoteBaseGUIControl.getComponent() != null) {
					remoteBaseGUIControl.setElementAt(row);
				}
			}
		}
	}
	public void controlsetElementAt(int idx, int[] row)
			throws IOException {
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				if (remoteBaseGUIControl.getComponent() != null) {
					remoteBaseGUIControl.setElementAt(row);
				}
			}
		}
	}
	/**
	 * row is translated by the window's getClientId before it is handed to the control, just as
	 * the focus methods translate their ids.
	 */
	public void controldestroyControlEditor(int idx, int row)
			throws IOException {
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				remoteBaseGUIControl.destroyControlEditor(remoteBaseGUIWindow.getClientId(row));
			}
		}
	}
	/**
	 * This and the next three getters return 0 when the window or control cannot be found.
	 */
	public float controlgetLine(int idx) throws IOException {
		float ret = 0;
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				ret = remoteBaseGUIControl.getLinePos();
			}
		}
		return ret;
	}
	public float controlgetColumn(int idx) throws IOException {
		float ret = 0;
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				ret = remoteBaseGUIControl.getColumnPos();
			}
		}
		return ret;
	}
	public float controlgetSizes(int idx) throws IOException {
		float ret = 0;
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				ret = remoteBaseGUIControl.getSizes();
			}
		}
		return ret;
	}
	public float controlgetLines(int idx) throws IOException {
		float ret = 0;
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
		if ((remoteBaseGUIWindow = get())!=null) {
			if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				ret = remoteBaseGUIControl.getLines();
			}
		}
		return ret;
	}
	/**
	 * Returns -1 when no window is registered, distinct from any result the window returns for a
	 * hit.
	 */
	public int getControl(int x, int y) throws IOException {
		int ret = -1;
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			ret = rw.getControl(x,y);
		}
		return ret;
	}
	
	/**
	 * One property name is intercepted and applied to the window itself, not to a control; every
	 * other name goes to the JavaBean control at wIdx. Returns -1 unless the delegate succeeds.
	 */
	public int setProperty(int wIdx, String property_Name, Object value)
	throws IOException {
		int ret = -1;
		
		// The debug switch applies only to a RemoteDisplayWindow and sets ret to 0; value must be
		// a Boolean, and for any other window type ret stays -1.
		if (property_Name.equals("_debug_window_enabled")) {
			RemoteBaseGUIWindow rw = get();
			if (rw != null) {
				if (rw instanceof RemoteDisplayWindow) {
					((RemoteDisplayWindow)rw).debugSetEnabled((Boolean)value);
					ret = 0;
				}
			}
		} else {
			RemoteBaseGUIWindow rw = null;
			RemoteJavaBean rbc = null;
			if ((rw = get())!=null) {
				// wIdx must name a RemoteJavaBean control; the cast happens outside the try, so
				// another control type throws ClassCastException directly instead of an
				// IOException.
				if ((rbc = (RemoteJavaBean)rw.getBGC(wIdx)) != null) {
					try {
						// Only a remote bean gets the COBOL variable form; a local bean receives
						// the JavaBeanParam as passed.
						if (rbc.isRemote() && value instanceof JavaBeanParam) {
							value = ((JavaBeanParam)value).toCobolVar();
						}
						ret = rbc.setProperty(property_Name,value);
					} catch (Throwable e) {
						// Any Throwable from the bean, including runtime errors, reaches the
						// caller as an IOException with the original as its cause.
						throw new IOException(e);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Calls a method on the JavaBean control at wIdx, converting arguments going in and results
	 * coming out only when the bean is remote; the same RemoteJavaBean cast rule as setProperty
	 * applies.
	 */
	public Object callMethod(int wIdx, String method_Name, String method_Sig,
			Object[] args) throws IOException {
		Object ret = null;
		RemoteBaseGUIWindow rw = null;
		RemoteJavaBean rbc = null;
		if ((rw = get())!=null) {
			if ((rbc = (RemoteJavaBean)rw.getBGC(wIdx)) != null) {
				try {
					if (rbc.isRemote()) {
						// Conversion replaces elements of the caller's own array, so after the
						// call it holds COBOL variables in place of JavaBeanParam objects; args
						// must be non-null for a remote bean.
						for (int i=0; i < args.length; i++) {
							if (args[i] instanceof JavaBeanParam) {
								args[i] = ((JavaBeanParam)args[i]).toCobolVar();
							}
						}
					}
					ret = rbc.callMethod(method_Name,method_Sig,args);
					// PicX and NumericVar results are wrapped back into JavaBeanParam for a remote
					// bean; other result types, and all results from a local bean, pass through
					// unchanged.
					if (rbc.isRemote()) {
						if (ret instanceof PicX) {
							ret = new JavaBeanParam((PicX)ret);
						} else if (ret instanceof NumericVar) {
							ret = new JavaBeanParam((NumericVar)ret);
						}
					}
				} catch (Throwable e) {
					// As in setProperty, any Throwable is rethrown as an IOException carrying the
					// original cause.
					throw new IOException(e);
				}
			}
		}
		return ret;
	}

	/**
	 * Reads a bean property with the same result wrapping as callMethod; no argument conversion is
	 * needed because only a name is sent.
	 */
	public Object getProperty(int wIdx, String property_Name) throws IOException {
		Object ret = null;
		RemoteBaseGUIWindow rw = null;
		RemoteJavaBean rbc = null;
		if ((rw = get())!=null) {
			if ((rbc = (RemoteJavaBean)rw.getBGC(wIdx)) != null) {
				try {
					ret = rbc.getProperty(property_Name);
					if (rbc.isRemote()) {
						if (ret instanceof PicX) {
							ret = new JavaBeanParam((PicX)ret);
						} else if (ret instanceof NumericVar) {
							ret = new JavaBeanParam((NumericVar)ret);
						}
					}
				} catch (Throwable e) {
					throw new IOException(e);
				}
			}
		}
		return ret;
	}

	/**
	 * Converts arguments in place like callMethod, but has no try block, so exceptions raised by
	 * the bean reach the caller unchanged.
	 */
	public void throwVetoException(int wIdx, String exMessage, Object[] args) throws IOException {
		RemoteBaseGUIWindow rw = null;
		RemoteJavaBean rbc = null;
		if ((rw = get())!=null) {
			if ((rbc = (RemoteJavaBean)rw.getBGC(wIdx)) != null) {
				if (rbc.isRemote()) {
					for (int i=0; i < args.length; i++) {
						if (args[i] instanceof JavaBeanParam) {
							args[i] = ((JavaBeanParam)args[i]).toCobolVar();
						}
					}
				}
				rbc.throwVetoException(exMessage,args);
			}
		}
	}

	/**
	 * Returns "" rather than null when no window is registered, as attrFromScreen does.
	 */
	public String acceptFromScreen(int x,int y,int size) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			return rw.acceptFromScreen(x, y, size);
		}
		return "";
	}
    public String attrFromScreen(int x,int y,int size) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			return rw.attrFromScreen(x, y, size);
		}
		return "";
    }
	/**
	 * Unlike most methods here it declares no IOException; with no window the text is silently
	 * dropped.
	 */
	public void writeToScreen(int x, int y, int size, String text, String attr) {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.writeToScreen(x, y, size, text, attr);
		}
	}
	/**
	 * Also declares no IOException and is a no-op without a window.
	 */
	public void componentsetScroll(int flg, int col, int line) {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.componentsetScroll(flg, col, line);
		}
	}
	/**
	 * Both strings go to the window unchanged; unsetLayoutManager below undoes the setting.
	 */
	public void setLayoutManager(String layoutManager, String layoutConstraints) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setLayoutManager(layoutManager, layoutConstraints);
		}				
	}
	public void unsetLayoutManager() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.unsetLayoutManager();
		}						
	}
	/**
	 * Returns false when no window is registered, so a missing window reads as disabled.
	 */
	public boolean isEnabled() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			return rw.isEnabled();
		}						
		return false;
	}	

	/**
	 * Returns 0 when no window is registered.
	 */
	public int getLastFocusOwnerID() throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			return rw.getLastFocusOwnerID();
		}
		return 0;
	}
	public void setDockInfo(String info) throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setDockInfo(info);
		}						
	}
	/**
	 * Returns null without a window and, unlike most getters here, declares no IOException.
	 */
	public String getDockInfo() {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			return rw.getDockInfo();
		}						
		return null;
	}
	/**
	 * Name and value are passed through as strings; getWindowProperty reads them back and returns
	 * null without a window.
	 */
	public void setWindowProperty(String property_name, String property_value)
	throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			rw.setWindowProperty(property_name,property_value);
		}						
		
	}
	public String getWindowProperty(String property_name)
	throws IOException {
		RemoteBaseGUIWindow rw = null;
		if ((rw = get())!=null) {
			return rw.getWindowProperty(property_name);
		}						
		return null;		
	}	
	
	
    /**
     * Only RemoteTreeView, RemoteGrid and RemoteListBox controls support search panel settings;
     * for any other control type, or a missing window or control, the call is silently ignored.
     */
    public void setSearchPanelSetting(int idx, short component, 
			boolean enabled) throws IOException {
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
        if ((remoteBaseGUIWindow = get())!=null) {
            if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				if (remoteBaseGUIControl instanceof RemoteTreeView)
					((RemoteTreeView)remoteBaseGUIControl).setSearchPanelSetting(
							component, enabled);
				else if (remoteBaseGUIControl instanceof RemoteGrid)
					((RemoteGrid)remoteBaseGUIControl).setSearchPanelSetting(
							component, enabled);
				else if (remoteBaseGUIControl instanceof RemoteListBox)
					((RemoteListBox)remoteBaseGUIControl).setSearchPanelSetting(
							component, enabled);
            }
        }
    }
    /**
     * Returns the settings array from the same three control types; every other case, including an
     * unsupported control type, yields null.
     */
    public boolean[] getSearchPanelSettings(int idx) throws IOException {
		RemoteBaseGUIWindow remoteBaseGUIWindow = null;
		RemoteBaseGUIControl remoteBaseGUIControl = null;
        if ((remoteBaseGUIWindow = get())!=null) {
            if ((remoteBaseGUIControl = remoteBaseGUIWindow.getBGC(idx)) != null) {
				if (remoteBaseGUIControl instanceof RemoteTreeView)
					return ((RemoteTreeView)remoteBaseGUIControl).getSearchPanelSettings();
				else if (remoteBaseGUIControl instanceof RemoteGrid)
					return ((RemoteGrid)remoteBaseGUIControl).getSearchPanelSettings();
				else if (remoteBaseGUIControl instanceof RemoteListBox)
					return ((RemoteListBox)remoteBaseGUIControl).getSearchPanelSettings();
            }
        }
		return null;
    }    

}
