package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.Rectangle;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Textbox;

/**
 * An entry field: it shows its item and takes what the user types; Enter ends the ACCEPT
 * (termination, key status 13). MAX-TEXT limits what it takes.
 */
public class RemoteEntryField extends RemoteBaseGUIControl {

	private int maxText;

	public RemoteEntryField(GuiFactoryImpl gf) {
		super(gf);
	}

	private class Entry extends Textbox implements PicobolWidget {
		private static final long serialVersionUID = 1L;
		private final ZKComponent zc = new ZKComponent(this);

		public void setActiveAccept(boolean b) {
			zc.activated = b;
		}

		public boolean getActiveAccept() {
			return zc.activated;
		}

		public void setSelfAct(boolean b) {
			zc.selfAct = b;
		}

		public boolean getSelfAct() {
			return zc.selfAct;
		}

		public Component getImageComponent() {
			return zc.getImageComponent();
		}

		public void setFontCmp(LocalFontCmp lfc) {
		}

		public void setBounds(int x, int y, int w, int h) {
			zc.setBounds(x, y, w, h);
		}

		public Rectangle getBounds() {
			return zc.getBounds();
		}
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		final Entry e = new Entry();
		e.addEventListener(Events.ON_OK, new EventListener<Event>() {
			public void onEvent(Event event) {
				if (parentWindow.isAccepting())
					fire(new RemoteRecordAccept(3, 13, 0, true, false, false));
			}
		});
		setComponent(e);
		if (maxText > 0)
			e.setMaxlength(maxText);
		intInitialize();
	}

	public boolean isInputField() {
		return true;
	}

	protected void show() {
		((Textbox) guiComponent).setValue(valueStr);
	}

	protected String read() {
		String s = ((Textbox) guiComponent).getValue();
		return maxText > 0 && s.length() > maxText ? s.substring(0, maxText) : s;
	}

	public void requestFocus() {
		((Textbox) guiComponent).setFocus(true);
	}

	protected String propSet(int id, String value) {
		if (id == ParamsValues.getParamValue("MAX-TEXT").intValue()) {
			maxText = (int) toFloat(value);
			if (guiComponent != null)
				((Textbox) guiComponent).setMaxlength(maxText);
			return "1";
		}
		return null;
	}
}
