package com.veltera.gui.client.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JPanel;

/**
 * The Swing java bean control: the bean of the class named (from the jar file given, if any),
 * made with the arguments given, held in a panel when it is a component. Its properties are set
 * and read and its methods called by name.
 */
public class JavaBean extends JPanel {
	private static final long serialVersionUID = 1L;

	protected final Object bean;
	protected final boolean styleable, positionable, colorable, sizable;

	public JavaBean(String name, String jarFile, Object[] args, boolean styleable,
			boolean positionable, boolean colorable, boolean sizable) throws IOException {
		super(new BorderLayout());
		this.styleable = styleable;
		this.positionable = positionable;
		this.colorable = colorable;
		this.sizable = sizable;
		try {
			ClassLoader cl = getClass().getClassLoader();
			if (jarFile != null && jarFile.trim().length() > 0)
				cl = new URLClassLoader(new URL[] { new File(jarFile.trim()).toURI().toURL() }, cl);
			Class<?> c = Class.forName(name.trim(), true, cl);
			bean = args == null || args.length == 0 ? c.getDeclaredConstructor().newInstance()
					: constructor(c, args.length).newInstance(args);
		} catch (ReflectiveOperationException e) {
			throw new IOException("java bean " + name + ": " + e, e);
		}
		if (bean instanceof Component)
			add((Component) bean, BorderLayout.CENTER);
	}

	private static Constructor<?> constructor(Class<?> c, int n) throws NoSuchMethodException {
		for (Constructor<?> k : c.getConstructors())
			if (k.getParameterCount() == n)
				return k;
		throw new NoSuchMethodException(c.getName() + " with " + n + " arguments");
	}

	public Object getBean() {
		return bean;
	}

	private PropertyDescriptor descriptor(String name) throws Exception {
		BeanInfo bi = Introspector.getBeanInfo(bean.getClass());
		for (PropertyDescriptor pd : bi.getPropertyDescriptors())
			if (pd.getName().equalsIgnoreCase(name))
				return pd;
		return null;
	}

	/** 0 when the property took the value, -1 when the bean has no such property. */
	public int setProperty(String name, Object value) throws Exception {
		PropertyDescriptor pd = descriptor(name);
		if (pd == null || pd.getWriteMethod() == null)
			return -1;
		pd.getWriteMethod().invoke(bean, value);
		return 0;
	}

	public Object getProperty(String name) throws Exception {
		PropertyDescriptor pd = descriptor(name);
		if (pd == null || pd.getReadMethod() == null)
			return null;
		return pd.getReadMethod().invoke(bean);
	}

	/** Calls the bean's public method of that name and number of arguments. */
	public Object callMethod(String name, String signature, Object[] args) throws Exception {
		int n = args != null ? args.length : 0;
		for (Method m : bean.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == n)
				return m.invoke(bean, args);
		throw new NoSuchMethodException(name);
	}
}
