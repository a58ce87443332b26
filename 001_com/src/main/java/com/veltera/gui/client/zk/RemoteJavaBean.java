package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * A JAVA-BEAN control, drawn by PicobolJavaBean: CLSID names the bean's class; the program sets
 * and reads its properties and calls its methods by name.
 */
public class RemoteJavaBean extends RemoteBaseGUIControl {

	private String className;

	public RemoteJavaBean(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null || className == null)
			return;
		setComponent(new PicobolJavaBean(className, null, null));
		intInitialize();
	}

	protected String propSet(int id, String value) {
		if (id == ParamsValues.getParamValue("CLSID").intValue()) {
			className = value.trim();
			return "1";
		}
		return null;
	}

	private Object bean() {
		return guiComponent != null ? ((PicobolJavaBean) guiComponent).getBean() : null;
	}

	private PropertyDescriptor descriptor(String name) throws Exception {
		BeanInfo bi = Introspector.getBeanInfo(bean().getClass());
		for (PropertyDescriptor pd : bi.getPropertyDescriptors())
			if (pd.getName().equalsIgnoreCase(name))
				return pd;
		return null;
	}

	/** 0 when the property took the value, -1 when the bean has no such property. */
	public int setProperty(String name, Object value) throws Exception {
		PropertyDescriptor pd = bean() != null ? descriptor(name) : null;
		if (pd == null || pd.getWriteMethod() == null)
			return -1;
		pd.getWriteMethod().invoke(bean(), value);
		return 0;
	}

	public Object getProperty(String name) throws Exception {
		PropertyDescriptor pd = bean() != null ? descriptor(name) : null;
		if (pd == null || pd.getReadMethod() == null)
			return null;
		return pd.getReadMethod().invoke(bean());
	}

	/** Calls the bean's public method of that name and number of arguments. */
	public Object callMethod(String name, String signature, Object[] args) throws Exception {
		if (bean() == null)
			return null;
		int n = args != null ? args.length : 0;
		for (Method m : bean().getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == n)
				return m.invoke(bean(), args);
		throw new NoSuchMethodException(name);
	}
}
