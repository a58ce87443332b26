package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.Graphics;

/**
 * The panel a control that the program fills in a batch (MASS-UPDATE) lies in: while the batch
 * runs the control is not drawn, and it is drawn once, whole, when the batch ends.
 */
public class MassUpdatePanel extends PicobolPanel {
	private static final long serialVersionUID = 1L;

	private final PicobolWidget component;
	private boolean massUpdate;

	public MassUpdatePanel(PicobolWidget component) {
		super(component);
		this.component = component;
	}

	/** The control the panel holds. */
	public PicobolWidget getComponent() {
		return component;
	}

	public boolean isMassUpdate() {
		return massUpdate;
	}

	public void setMassUpdate(boolean b) {
		massUpdate = b;
		if (listener != null) listener.setMassUpdate(b ? 1 : 0);
		if (!b) {
			revalidate();
			repaint();
		}
	}

	protected void paintChildren(Graphics g) {
		if (!massUpdate)
			super.paintChildren(g);
	}

	private MassUpdateTreeModel listener;

	/** The model told of the batch, which keeps its changes until the batch ends. */
	public void setListener(MassUpdateTreeModel l) {
		listener = l;
		if (l != null) l.setMassUpdate(massUpdate ? 1 : 0);
	}
}
