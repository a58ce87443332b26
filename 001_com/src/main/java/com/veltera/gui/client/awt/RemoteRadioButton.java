package com.veltera.gui.client.awt;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Radio button of the AWT client, drawn by PicobolAwtButton. The buttons of one GROUP on a
 * window share a RadioButtonGroup, which holds the one selected; with a GROUP-VALUE the
 * button's value is the group value of the group's selected button.
 */
public class RemoteRadioButton extends RemoteBaseGUIControl {

	private static final float DEFAULT_WIDTH_INSETS = 17;
	private static final float MINIMUM_HEIGHT = 15;

	private String title = " ";
	private String valueStr;
	private boolean selfAct;
	private int groupID;
	private int groupValue;
	private String groupValueAlpha;
	private RadioButtonGroup rbGroup;

	public RemoteRadioButton(GuiFactoryImpl gf) {
		super(gf);
	}

	/** The group of the given id on the window, made on first use. */
	private RadioButtonGroup getRadioButtonGroup(int id) {
		if (parentWindow == null)
			return new RadioButtonGroup();
		Hashtable hs = parentWindow.getRadioButtonGroupList();
		Integer gid = Integer.valueOf(id);
		RadioButtonGroup g = (RadioButtonGroup) hs.get(gid);
		if (g == null)
			hs.put(gid, g = new RadioButtonGroup());
		return g;
	}

	private void setGroupID(int id) {
		groupID = id;
		if (rbGroup != null)
			rbGroup.removeElement(this);
		rbGroup = null;
		if (id > 0 && parentWindow != null) {
			rbGroup = getRadioButtonGroup(id);
			rbGroup.addElement(this);
		}
	}

	public void displayProp() {
	}

	public float getDefaultWidth() {
		if (title != null && title.trim().length() > 0)
			return font.computeScreenWidth(title) / font.computeScreenWidth("0") + 1.3f;
		return 2;
	}

	public float getDefaultHeight() {
		return 1;
	}

	public int getGUIControlHeight(float rows) {
		int ret = (int) (font.getHeight() * rows);
		return ret < MINIMUM_HEIGHT ? (int) MINIMUM_HEIGHT : ret;
	}

	public int getGUIControlWidth(float cols) {
		return cols > 0 ? (int) (font.getWidth() * cols + DEFAULT_WIDTH_INSETS) : 0;
	}

	public float getSizes() {
		float ret = super.getSizes();
		if (ret == 0 && guiComponent != null) {
			Dimension pd = guiComponent.getPreferredSize();
			ret = (pd.width - DEFAULT_WIDTH_INSETS) / font.getWidth();
		}
		return ret;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String v) {
		title = v;
		if (guiComponent != null) {
			StringBuffer sb = new StringBuffer(v.trim());
			ScreenUtility.getMnemonicIdx(sb);
			((PicobolAwtButton) guiComponent).setLabel(sb.toString());
		}
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		guiComponent = new PicobolAwtButton(AwtButton.TYPE_RADIO, false);
		intInitialize();
	}

	protected void intInitialize() {
		super.intInitialize();
		if (groupID > 0 && rbGroup == null)
			setGroupID(groupID);
		setTitle(title);
		((PicobolAwtButton) guiComponent).setSelfAct(selfAct);
		setValue(valueStr);
		((PicobolAwtButton) guiComponent).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					setState(true);
				else if (rbGroup != null && rbGroup.getSelectedRadioButton() == RemoteRadioButton.this)
					setState(true);
				try {
					((RemoteDisplayWindow) parentWindow).stopTimer();
					getParentBGW().controlfireevent(RemoteRadioButton.this,
							new RemoteRecordAccept(16, 17, e.getID()));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
		guiComponent.addKeyListener(this);
	}

	/**
	 * Inside a group the selected button cannot be turned off by itself: selecting another one
	 * turns it off.
	 */
	void setState(boolean state) {
		PicobolAwtButton rb = (PicobolAwtButton) guiComponent;
		if (rb == null)
			return;
		if (rbGroup != null) {
			if (state)
				rbGroup.setSelectedRadioButton(this);
			else if (rbGroup.getSelectedRadioButton() == this)
				state = true;
		}
		rb.setState(state);
	}

	boolean getState() {
		return guiComponent != null && ((PicobolAwtButton) guiComponent).getState();
	}

	/** "1" or the group value when the button is selected, else "0". */
	private String getItemValue() {
		if (!getState())
			return "0";
		if (groupValueAlpha != null)
			return groupValueAlpha;
		return groupValue == 0 ? "1" : Integer.toString(groupValue);
	}

	/** In a group with group values: the value of the group's selected button. */
	public String getValue() {
		if (rbGroup != null && (groupValue != 0 || groupValueAlpha != null)) {
			RemoteRadioButton rb = rbGroup.getSelectedRadioButton();
			return rb == null ? (groupValueAlpha == null ? "0" : " ") : rb.getItemValue();
		}
		return getItemValue();
	}

	/** A number selects the button when it is its group value (any positive number without one). */
	public String setValue(String value) {
		valueStr = value;
		if (value == null || guiComponent == null)
			return null;
		try {
			int val = Integer.parseInt(value.trim());
			if (rbGroup != null && groupValue != 0 && groupValueAlpha == null)
				setStateOrClear(val == groupValue);
			else
				setState(val > 0);
		} catch (NumberFormatException nfe) {
			setStateOrClear(value.trim().equals(groupValueAlpha));
		}
		return value;
	}

	private void setStateOrClear(boolean on) {
		if (on)
			setState(true);
		else {
			if (rbGroup != null && rbGroup.getSelectedRadioButton() == this)
				rbGroup.setSelectedRadioButton(null);
			((PicobolAwtButton) guiComponent).setState(false);
		}
	}

	public String setProp(Integer id, String s, int max) {
		switch (ParamsValues.getParamName(id.intValue())) {
		case "GROUP":
			try {
				setGroupID(Integer.parseInt(s.trim()));
				return "1";
			} catch (NumberFormatException e) {
				return "0";
			}
		case "GROUP-VALUE":
			try {
				groupValue = Integer.parseInt(s.trim());
				groupValueAlpha = null;
			} catch (NumberFormatException e) {
				groupValueAlpha = s.trim();
				groupValue = rbGroup == null ? 0 : rbGroup.size();
			}
			setValue(valueStr);
			return "1";
		default:
			return super.setProp(id, s, max);
		}
	}

	public boolean isSelfAct() {
		return selfAct;
	}

	public void setStyle(int s, boolean set) {
		if ((s & 0x400000) == 0x400000) {
			selfAct = set;
			if (guiComponent != null)
				((PicobolAwtButton) guiComponent).setSelfAct(set);
		}
	}

	public void setBorder(boolean t) {
	}

	public void setElementAt(int[] idxs) {
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
	}

	public void setRowsCols(float rows, float cols) {
	}

	public boolean isInputField() {
		return true;
	}

	public void destroy() {
		if (rbGroup != null) {
			if (rbGroup.getSelectedRadioButton() == this)
				rbGroup.setSelectedRadioButton(null);
			rbGroup.removeElement(this);
		}
		super.destroy();
	}

	public String getType() {
		return "radiobutton";
	}
}
