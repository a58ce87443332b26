package com.veltera.gui.client.swing;

import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalSubWindow;

import java.awt.Window;

/**
 * A sub-window of a character screen (DISPLAY WINDOW), drawn by TerminalSubWindow on the cells
 * of its owner's screen: setSize, the STYLE elements of sendParams (BOXED, SHADOW) and the title
 * come first, setLocation (line, column from 0) draws it, destroy brings back what was under
 * it. It has no component of its own.
 */
public class RemoteSubWindow extends RemoteBaseGUIWindow {
	private static final long serialVersionUID = 1L;

	private final RemoteBaseGUIWindow owner;
	private final TerminalSubWindow sub = new TerminalSubWindow();

	public RemoteSubWindow(GuiFactoryImpl gf, RemoteBaseGUIWindow owner) {
		super(gf, owner.getEvents());
		this.owner = owner;
	}

	public Window getWindow() {
		return owner.getWindow();
	}

	public void setSize(float cols, float lines) {
		sub.setSize(cols, lines);
	}

	public void setTitle(final String t) {
		onEdt(new Runnable() {
			public void run() {
				Terminal term = owner.getCharTerminal();
				sub.setTitle(t, term.getTerminalModel());
				term.repaint();
			}
		});
	}

	public void setTitlePosition(int t) {
		sub.setTitlePosition(t);
	}

	/** x is the line and y the column of the first cell: the sub-window is drawn there. */
	public void setLocation(int x, int y) {
		sub.setLocation(x, y);
		onEdt(new Runnable() {
			public void run() {
				Terminal term = owner.getCharTerminal();
				sub.draw(term.getTerminalModel());
				owner.currentSubWindow = sub;
				term.repaint();
			}
		});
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

	public void toFront() {
	}

	/** The cells under the sub-window come back. */
	public void destroy() {
		close(false);
	}

	/** CLOSE WINDOW: the sub-window goes, the cells under it come back unless nodisplay. */
	void close(final boolean nodisplay) {
		onEdt(new Runnable() {
			public void run() {
				Terminal term = owner.getCharTerminal();
				if (nodisplay)
					sub.forget();
				else
					sub.restore(term.getTerminalModel());
				if (owner.currentSubWindow == sub)
					owner.currentSubWindow = null;
				term.repaint();
			}
		});
		gf.getClient().delId(getId());
	}
}
