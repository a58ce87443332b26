package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Div;

/**
 * The box of a java bean control, placed in pixels of its window: it makes the bean of the class
 * named, by its constructor of the parameters given (none when initParams is null), and holds
 * it; a bean that is a ZK component is drawn in the box.
 */
public class ZKJavaBean extends Div implements ZKConstants {
	private static final long serialVersionUID = 1L;
	protected final ZKComponent zc = new ZKComponent(this);
	private Object bean;

	public ZKJavaBean(String className, String initSign, Object initParams[]) {
		try {
			Class<?> c = Class.forName(className);
			int n = initParams != null ? initParams.length : 0;
			for (Constructor<?> k : c.getConstructors()) {
				if (k.getParameterCount() == n) {
					try {
						bean = k.newInstance(initParams != null ? initParams : new Object[0]);
						break;
					} catch (IllegalArgumentException e) {
						// parameters of other types: the next constructor
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			bean = null;
		}
		if (bean instanceof Component) {
			((Component) bean).setParent(this);
		}
	}

	/** The bean, null when its class or constructor could not be had. */
	public Object getBean() {
		return bean;
	}

	public void setBounds(int x, int y, int w, int h) {
		zc.setBounds(x, y, w, h);
	}

	public Rectangle getBounds() {
		return zc.getBounds();
	}

	public void setLocation(int x, int y) {
		zc.setLocation(x, y);
	}

	public void setSize(int w, int h) {
		zc.setSize(w, h);
	}

	public void setSize(Dimension d) {
		zc.setSize(d.width, d.height);
	}

	public Dimension getSize() {
		return zc.getSize();
	}

	public Color getBackground() {
		return zc.bg;
	}

	public Color getForeground() {
		return zc.fg;
	}

	public void setBackground(Color color) {
		zc.setBackground(color);
	}

	public void setForeground(Color color) {
		zc.setForeground(color);
	}

	public void setFont(Font f) {
		zc.setFont(f);
	}

	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public void requestFocus() {
	}
}
