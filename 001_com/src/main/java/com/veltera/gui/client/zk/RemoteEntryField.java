package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.impl.XulElement;

/**
 * An entry field, drawn by PicobolEntryField: it shows its item and takes what the user types;
 * Enter ends the ACCEPT (termination, key status 13), Escape and F1-F12 too (27, 1-12). MAX-TEXT
 * limits what it takes; its styles (STYLE) make it read-only, upper or lower case.
 */
public class RemoteEntryField extends RemoteBaseGUIControl {

	private int maxText;

	public RemoteEntryField(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		PicobolEntryField ef = new PicobolEntryField(gf, false);
		RemoteDisplayWindow.listenKeys((XulElement) ef.getTextComponent(), new EventListener<Event>() {
			public void onEvent(Event event) {
				fire(RemoteDisplayWindow.acceptKey(event));
			}
		});
		guiComponent = ef;
		((org.zkoss.zk.ui.HtmlBasedComponent) ef.getTextComponent()).setZIndex(getZOrder());
		((Component) ef.getTextComponent()).setParent(parentWindow.getContentPane());
		ef.setSclass(cssstylename != null ? cssstylename : "veltera_entryfield");
		if (baseCSSstylename != null)
			ef.setZclass(baseCSSstylename);
		if (maxText > 0)
			ef.setMaxText(maxText);
		applyStyle(ef);
		intInitialize();
		ef.modifyBF();
	}

	public void destroy() {
		if (guiComponent != null)
			((Component) ((PicobolEntryField) guiComponent).getTextComponent()).detach();
		guiComponent = null;
	}

	public boolean isInputField() {
		return true;
	}

	protected void show() {
		// an item of no VALUE holds NULs: the field shows none of them
		((PicobolEntryField) guiComponent).setText(valueStr.replace("\0", ""));
	}

	protected String read() {
		PicobolEntryField ef = (PicobolEntryField) guiComponent;
		String s = ef.isUpper() ? ef.getText().toUpperCase() : ef.isLower() ? ef.getText().toLowerCase() : ef.getText();
		return maxText > 0 && s.length() > maxText ? s.substring(0, maxText) : s;
	}

	public void requestFocus() {
		((PicobolEntryField) guiComponent).requestFocus();
	}

	public void setStyle(int s, boolean set) {
		if (guiComponent != null)
			applyStyle((PicobolEntryField) guiComponent);
	}

	/** Read-only, upper or lower case. */
	private void applyStyle(PicobolEntryField ef) {
		ef.setReadOnly((styleBits & 0x2000) != 0);
		ef.setUpper((styleBits & 0x400) != 0);
		ef.setLower((styleBits & 0x800) != 0);
	}

	protected String propSet(int id, String value) {
		if (id == ParamsValues.getParamValue("MAX-TEXT").intValue()) {
			maxText = (int) toFloat(value);
			if (guiComponent != null)
				((PicobolEntryField) guiComponent).setMaxText(maxText);
			return "1";
		}
		return null;
	}
}
