package com.veltera.gui.client.awt;

import com.veltera.gui.IsguiUtility;
import com.veltera.gui.ParamsValues;

import java.awt.Label;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A status bar, drawn by PicobolStatusBar, which its window's BorderedFrame anchors at the
 * bottom, across it (addStatusBar); it is not one of the panel's controls. PANEL-WIDTHS splits
 * it into panels ("(10, 20)": the columns where the panels after the first start), PANEL-INDEX
 * points at one (1 for the first) whose text PANEL-TEXT sets; without panels its title is shown
 * across it.
 */
public class RemoteStatusBar extends RemoteBaseGUIControl {

	private final PicobolStatusBar bar = new PicobolStatusBar(this);
	private final List<Label> panels = new ArrayList<Label>();
	private int[] starts = {};
	private int panelIndex = 1;
	private String title = "";
	private String value = "";

	public RemoteStatusBar(GuiFactoryImpl gf) {
		super(gf);
		bar.setLayout(null);
		bar.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				layoutPanels();
			}
		});
		panel(0);
		// black on the palette's white (as C$SBAR gives) unless colours are given
		setProp(ParamsValues.getParamValue("BACKGROUND-COLOR"), "7", -1);
		setProp(ParamsValues.getParamValue("FOREGROUND-COLOR"), "0", -1);
	}

	public void initialize() {
		if (guiComponent != null || !(parentWindow instanceof RemoteDisplayWindow))
			return;
		guiComponent = bar;
		bar.setFont(font.getFont());
		// the colours given, as its panels draw them too
		if (colorForeground != null)
			bar.setForeground(colorForeground);
		if (colorBackground != null)
			bar.setBackground(colorBackground);
		((RemoteDisplayWindow) parentWindow).getMainWindow().addStatusBar(bar, parentWindow.getCellHeight());
		layoutPanels();
	}

	/** The bar stays where addStatusBar put it (a LINE or SIZE given does not move it). */
	protected void intInitialize() {
	}

	public void destroy() {
		if (guiComponent != null && ((RemoteDisplayWindow) parentWindow).getMainWindow() != null)
			((RemoteDisplayWindow) parentWindow).getMainWindow().removeStatusBar();
		guiComponent = null;
	}

	/** Without panels a title or value given is shown across the bar (over a PANEL-TEXT given). */
	private void show() {
		if (starts.length == 0 && title.length() + value.length() > 0)
			panels.get(0).setText(title.length() > 0 ? title : value);
	}

	private Label panel(int i) {
		while (panels.size() <= i) {
			Label l = new Label();
			panels.add(l);
			bar.add(l);
		}
		return panels.get(i);
	}

	/** The panels fill the bar, each from its start column to the next one's. */
	private void layoutPanels() {
		float cw = parentWindow != null ? parentWindow.getCellWidth() : 8;
		for (int i = 0; i < panels.size(); i++) {
			int x = i == 0 ? 0 : Math.round((starts[i - 1] - 1) * cw);
			int x2 = i < starts.length ? Math.round((starts[i] - 1) * cw) : bar.getWidth();
			panels.get(i).setBounds(x, 0, Math.max(0, x2 - x), bar.getHeight());
		}
	}

	public String setProp(Integer key, String value, int length) {
		switch (ParamsValues.getParamName(key.intValue())) {
		case "PANEL-WIDTHS": {
			starts = IsguiUtility.panelStarts(value);
			panel(starts.length);
			while (panels.size() > starts.length + 1)
				bar.remove(panels.remove(panels.size() - 1));
			layoutPanels();
			return "1";
		}
		case "PANEL-INDEX":
			panelIndex = (int) toFloat(value);
			return "1";
		case "PANEL-TEXT":
			if (panelIndex < 1 || panelIndex > starts.length + 1)
				return "0";
			panel(panelIndex - 1).setText(value);
			return "1";
		default:
			return super.setProp(key, value, length);
		}
	}

	public String getProp(int key) {
		if ("PANEL-TEXT".equals(ParamsValues.getParamName(key)))
			return panelIndex >= 1 && panelIndex <= panels.size() ? panels.get(panelIndex - 1).getText() : "";
		return super.getProp(key);
	}

	public void displayProp() {
	}

	public int getGUIControlWidth(float w) {
		return Math.round(w * parentWindow.getCellWidth());
	}

	public int getGUIControlHeight(float h) {
		return Math.round(h * parentWindow.getCellHeight());
	}

	public float getDefaultWidth() {
		return 0;
	}

	public float getDefaultHeight() {
		return 1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t == null ? "" : t;
		show();
	}

	public String getValue() {
		return value;
	}

	public String setValue(String v) {
		value = v == null ? "" : v;
		show();
		return v;
	}

	public boolean isSelfAct() {
		return false;
	}

	public void setBorder(boolean b) {
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
	}

	public void setElementAt(int[] idxs) {
	}

	public void setRowsCols(float r, float c) {
	}

	public boolean isInputField() {
		return false;
	}

	public String getType() {
		return "statusbar";
	}
}
