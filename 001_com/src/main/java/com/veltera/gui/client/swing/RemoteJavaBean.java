package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * A JAVA-BEAN control, drawn by PicobolJavaBean: CLSID names the bean's class; the program sets
 * and reads its properties and calls its methods by name. A class that can't be loaded leaves
 * the control an empty panel, and the calls on it do nothing.
 */
public class RemoteJavaBean extends RemoteBaseGUIControl {

	private PicobolJavaBean bean;
	private String className;

	public RemoteJavaBean(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		if (bean == null && className != null) {
			try {
				bean = new PicobolJavaBean(className, null, null, false, false, false, false);
			} catch (IOException e) {
				bean = null;
			}
			// the bean's action events go to the program (record 16, the event's id as its type),
			// which runs the control's EVENT PROCEDURE with the event as its EVENT OBJECT
			try {
				if (bean != null)
					bean.getBean().getClass().getMethod("addActionListener", ActionListener.class).invoke(
							bean.getBean(), (ActionListener) e -> fire(
									new RemoteRecordAccept(16, 17, e.getID()).setEventObject(e)));
			} catch (ReflectiveOperationException e) {
				// a bean of no action events
			}
		}
		return bean != null ? bean : new PicobolPanel(new PicobolLabel());
	}

	protected void show() {
	}

	protected String propSet(int id, String value) {
		if (id == ParamsValues.getParamValue("CLSID").intValue()) {
			className = value.trim();
			return "1";
		}
		return null;
	}

	/** True when the bean's program runs on another machine (a thin client's). */
	public boolean isRemote() {
		return false;
	}

	/** 0 when the property took the value, -1 when the bean has no such property. */
	public int setProperty(String name, Object value) throws Exception {
		return bean != null ? bean.setProperty(name, value) : -1;
	}

	public Object getProperty(String name) throws Exception {
		return bean != null ? bean.getProperty(name) : null;
	}

	/** Calls the bean's public method of that name and number of arguments. */
	public Object callMethod(String name, String signature, Object[] args) throws Exception {
		return bean != null ? bean.callMethod(name, signature, args) : null;
	}

	/**
	 * The program vetoes the bean's pending change: this client registers no vetoable listener
	 * on beans, so there is no change pending to refuse.
	 */
	public void throwVetoException(String message, Object[] args) {
	}
}
