package com.veltera.gui.client.swing;

import com.veltera.gui.Events;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JToolBar;

/**
 * A tool bar of a window (DISPLAY TOOL-BAR): a strip at the top of the window its controls lie
 * on, placed by cells as on a window; its height is the lines it is given.
 */
public class RemoteDisplayToolBar extends RemoteBaseGUIWindow {
	private static final long serialVersionUID = 1L;

	/** The Swing tool bar the panel of the controls lies in. */
	private static class ToolBar extends JToolBar implements MyToolBar {
		private static final long serialVersionUID = 1L;

		ToolBar() {
			setFloatable(false);
			setLayout(new BorderLayout());
		}
	}

	private final RemoteDisplayWindow owner;
	private MyToolBar toolBar;

	public RemoteDisplayToolBar(GuiFactoryImpl gf, Events events, final RemoteDisplayWindow owner) {
		super(gf, events);
		this.owner = owner;
		onEdt(new Runnable() {
			public void run() {
				ToolBar tb = new ToolBar();
				tb.add(panel, BorderLayout.CENTER);
				toolBar = tb;
				owner.getFrame().getContentPane().add(tb, BorderLayout.NORTH);
				owner.getFrame().getContentPane().validate();
			}
		});
	}

	public Window getWindow() {
		return owner.getWindow();
	}

	public MyToolBar getToolBar() {
		return toolBar;
	}

	/** The tool bar is as high as its lines; the window keeps its own size. */
	public void setSize(final float cols, final float lines) {
		this.cols = cols;
		this.lines = lines;
		onEdt(new Runnable() {
			public void run() {
				panel.setPreferredSize(new Dimension(0,
						Math.round(lines * cellHeight)));
				owner.getFrame().getContentPane().validate();
			}
		});
	}

	/** Its controls take input while the window's ACCEPT runs. */
	public boolean isAccepting() {
		return owner.isAccepting();
	}

	public void setTitle(String t) {
	}

	public void setVisible(final boolean b) {
		onEdt(new Runnable() {
			public void run() {
				((JToolBar) toolBar).setVisible(b);
			}
		});
	}

	public void destroy() {
		onEdt(new Runnable() {
			public void run() {
				for (RemoteBaseGUIControl c : controls.values())
					c.destroy();
				controls.clear();
				owner.getFrame().getContentPane().remove((JToolBar) toolBar);
				owner.getFrame().getContentPane().validate();
				owner.getFrame().repaint();
			}
		});
	}
}
