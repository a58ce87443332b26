package com.veltera.gui.client.charva;

import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.client.TerminalSubWindow;

/**
 * A sub-window of a character screen (DISPLAY WINDOW) on the terminal, drawn by
 * TerminalSubWindow on the cells of its owner's screen: setSize, the STYLE elements of
 * sendParams (BOXED, SHADOW) and the title come first, setLocation (line, column from 0) draws
 * it, destroy brings back what was under it. The owner's other calls pass to the owner.
 */
public class RemoteSubWindow extends RemoteContainerImpl {
	private static final long serialVersionUID = 1L;

	private final GuiFactoryImpl gf;
	private final RemoteBaseGUIWindow owner;
	private final TerminalSubWindow sub = new TerminalSubWindow();
	private int id;

	public RemoteSubWindow(GuiFactoryImpl gf, RemoteBaseGUIWindow owner) {
		super(owner);
		this.gf = gf;
		this.owner = owner;
	}

	public int getTheObjectId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	public void setSize(float cols, float lines) {
		sub.setSize(cols, lines);
	}

	public void setTitle(String t) {
		sub.setTitle(t, owner.getCharTerminal().getTerminalModel());
		owner.repaint();
	}

	public void setTitlePosition(int t) {
		sub.setTitlePosition(t);
	}

	/** x is the line and y the column of the first cell: the sub-window is drawn there. */
	public void setLocation(int x, int y) {
		sub.setLocation(x, y);
		sub.draw(owner.getCharTerminal().getTerminalModel());
		owner.currentSubWindow = sub;
		owner.repaint();
	}

	/** The styles of the sub-window (STYLE elements), before it is drawn. */
	public ParamVector sendParams(ParamVector pv) {
		for (ParamVElement pe : pv)
			if (pe instanceof ParamElementString
					&& "STYLE".equals(ParamsValues.getParamName(pe.getType())))
				try {
					sub.setStyle(Integer.parseInt(((ParamElementString) pe).getValueString().trim()));
				} catch (NumberFormatException e) {
				}
		return null;
	}

	public void setVisible(boolean b) {
	}

	public void setActiveWindow(boolean b) {
	}

	/** The cells under the sub-window come back. */
	public void destroy() {
		close(false);
	}

	/** CLOSE WINDOW: the sub-window goes, the cells under it come back unless nodisplay. */
	void close(boolean nodisplay) {
		if (nodisplay)
			sub.forget();
		else
			sub.restore(owner.getCharTerminal().getTerminalModel());
		if (owner.currentSubWindow == sub)
			owner.currentSubWindow = null;
		owner.repaint();
		gf.getClient().delId(id);
	}
}
