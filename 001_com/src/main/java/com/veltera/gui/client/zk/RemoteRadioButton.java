package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

/**
 * A radio button, drawn by PicobolRadioButton: its title beside the button. The buttons of one
 * GROUP on a window hold one checked; with a GROUP-VALUE the value of each is the group value of
 * the group's checked button (0 when none), without one 1 when it is checked, 0 when not.
 */
public class RemoteRadioButton extends RemoteBaseGUIControl {

	private int group;
	private String groupValue = "";

	public RemoteRadioButton(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		final PicobolRadioButton rb = new PicobolRadioButton();
		rb.addEventListener(Events.ON_CHECK, new EventListener<Event>() {
			public void onEvent(Event event) {
				if (rb.isChecked())
					for (RemoteRadioButton o : others())
						o.radio().setChecked(false);
			}
		});
		setComponent(rb);
		intInitialize();
	}

	private PicobolRadioButton radio() {
		return (PicobolRadioButton) guiComponent;
	}

	/** The other buttons drawn of the group on the window. */
	private java.util.List<RemoteRadioButton> others() {
		java.util.List<RemoteRadioButton> l = new java.util.ArrayList<RemoteRadioButton>();
		if (group > 0)
			synchronized (parentWindow.controls) {
				for (RemoteBaseGUIControl c : parentWindow.controls.values())
					if (c != this && c instanceof RemoteRadioButton && ((RemoteRadioButton) c).group == group
							&& c.guiComponent != null)
						l.add((RemoteRadioButton) c);
			}
		return l;
	}

	public boolean isInputField() {
		return true;
	}

	public float getDefaultWidth() {
		return title.length() + 4;
	}

	protected void show() {
		radio().setLabel(title);
		radio().setChecked(groupValue.length() > 0 ? valueStr.trim().equals(groupValue)
				|| toFloat(valueStr) != 0 && toFloat(valueStr) == toFloat(groupValue) : toFloat(valueStr) != 0);
	}

	protected String read() {
		if (groupValue.length() > 0) {
			if (radio().isChecked())
				return groupValue;
			for (RemoteRadioButton o : others())
				if (o.radio().isChecked() && o.groupValue.length() > 0)
					return o.groupValue;
			return "0";
		}
		return radio().isChecked() ? "1" : "0";
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "GROUP":
			group = (int) toFloat(value);
			return "1";
		case "GROUP-VALUE":
			groupValue = value.trim();
			if (guiComponent != null)
				show();
			return "1";
		default:
			return null;
		}
	}

	public String getType() {
		return "radiobutton";
	}
}
