/*
 * Wraps ZKJavaBean as a PicobolWidget; only the active-accept flag is stored, the self-act flag
 * always reads false, and font, image and destroy calls do nothing.
 */
package com.veltera.gui.client.zk;

import org.zkoss.zk.ui.Component;

public class PicobolJavaBean extends ZKJavaBean implements PicobolWidget {
	public static final String rcsid = "$Id: PicobolJavaBean.java 15632 2013-03-26 13:06:23Z developer1 $";
	private boolean activated;

	/**
	 * The class name, init signature and init parameters are passed to ZKJavaBean unchanged.
	 */
	public PicobolJavaBean(String className, String initSign, Object initParams[]) {
		super(className, initSign, initParams);
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public boolean getSelfAct() {
		return false;
	}

	public void setActiveAccept(boolean b) {
		activated = b;
	}

	/**
	 * The value is not kept.
	 */
	public void setSelfAct(boolean b) {
	}

	public Component getImageComponent() {
		return null;
	}

	public void setFontCmp(LocalFontCmp lfc) {
	}

	public void destroy() {
	}
}
