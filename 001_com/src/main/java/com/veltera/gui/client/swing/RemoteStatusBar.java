package com.veltera.gui.client.swing;

import com.veltera.gui.IsguiUtility;
import com.veltera.gui.ParamsValues;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A status bar, drawn by PicobolStatusBar: PANEL-WIDTHS splits it into panels ("(10, 20)": the
 * columns where the panels after the first start), PANEL-INDEX points at one (1 for the first)
 * whose text PANEL-TEXT sets; without panels its title is shown across it.
 */
public class RemoteStatusBar extends RemoteBaseGUIControl {

	private final PicobolStatusBar bar = new PicobolStatusBar(this);
	private final List<JLabel> panels = new ArrayList<JLabel>();
	private int[] starts = {};
	private int panelIndex = 1;

	public RemoteStatusBar(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
		panel(0);
		// its own look, which colours given change: black on the palette's white (as C$SBAR gives)
		setProp(ParamsValues.getParamValue("BACKGROUND-COLOR"), "7", -1);
		setProp(ParamsValues.getParamValue("FOREGROUND-COLOR"), "0", -1);
	}

	protected JComponent create() {
		return bar;
	}

	/** The bar lies at the bottom of its window, across its width, below the window's cells. */
	void place() {
		if (!(parentWindow instanceof RemoteDisplayWindow)) {
			super.place();
			return;
		}
		java.awt.Container cp = ((RemoteDisplayWindow) parentWindow).getFrame().getContentPane();
		bar.setPreferredHeight(Math.round(parentWindow.getCellHeight()));
		if (bar.getParent() != cp) {
			cp.add(bar, java.awt.BorderLayout.SOUTH);
			parentWindow.getWindow().pack();
		}
	}

	public void destroy() {
		java.awt.Container p = bar.getParent();
		if (p != null) {
			p.remove(bar);
			p.validate();
		}
	}

	/** Without panels a title or value given is shown across the bar (over a PANEL-TEXT given). */
	protected void show() {
		if (starts.length == 0 && title.length() + valueStr.length() > 0)
			panels.get(0).setText(title.length() > 0 ? title : valueStr);
	}

	private JLabel panel(int i) {
		while (panels.size() <= i) {
			JLabel l = new JLabel();
			l.setBorder(BorderFactory.createLoweredBevelBorder());
			panels.add(l);
			bar.add(l);
		}
		return panels.get(i);
	}

	/** The panels fill the bar, each from its start column to the next one's. */
	void paintComponent(int w, int h) {
		float cw = parentWindow != null ? parentWindow.getCellWidth() : 8;
		for (int i = 0; i < panels.size(); i++) {
			int x = i == 0 ? 0 : Math.round((starts[i - 1] - 1) * cw);
			int x2 = i < starts.length ? Math.round((starts[i] - 1) * cw) : w;
			panels.get(i).setBounds(x, 0, Math.max(0, x2 - x), h);
		}
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "PANEL-WIDTHS": {
			starts = IsguiUtility.panelStarts(value);
			panel(starts.length);
			while (panels.size() > starts.length + 1)
				bar.remove(panels.remove(panels.size() - 1));
			bar.repaint();
			if (bar.getWidth() > 0)
				paintComponent(bar.getWidth(), bar.getHeight());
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
			return null;
		}
	}

	protected String propGet(int id) {
		if ("PANEL-TEXT".equals(ParamsValues.getParamName(id)))
			return panelIndex >= 1 && panelIndex <= panels.size() ? panels.get(panelIndex - 1).getText() : "";
		return null;
	}
}
