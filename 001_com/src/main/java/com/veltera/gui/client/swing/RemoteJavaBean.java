package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;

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
		}
		return bean != null ? bean : new JPanel();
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

	public void setActiveAccept(boolean b) {
		super.setActiveAccept(b);
		if (bean != null)
			bean.setActiveAccept(b);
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
