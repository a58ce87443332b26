package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.Graphics;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The Swing list box: a list in a scroll pane. Sorted, it keeps its items in order as they are
 * added; selectAll lets the user select several items; a gradient, when set, is painted behind
 * the items.
 */
public class ListBox extends JScrollPane {
	private static final long serialVersionUID = 1L;

	protected final GuiFactoryImpl guiFactory;
	protected final DefaultListModel<String> model = new DefaultListModel<String>();
	protected final JList<String> list;
	protected boolean sorted;
	private boolean activeAccept;

	public ListBox(GuiFactoryImpl guiFactory, boolean ownure, boolean exceptFirstRow,
			boolean selectAll, boolean sorted, final GradientManager man) {
		this.guiFactory = guiFactory;
		this.sorted = sorted;
		list = new JList<String>(model) {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				if (man != null && man.isSet()) {
					man.paint(g, getWidth(), getHeight());
					setOpaque(false);
				}
				super.paintComponent(g);
			}
		};
		list.setSelectionMode(selectAll ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_SELECTION);
		setViewportView(list);
	}

	public JList<String> getList() {
		return list;
	}

	/** Adds an item (in its place when sorted); returns its index, 0 for the first. */
	public int addItem(String s) {
		int i = model.size();
		if (sorted)
			for (i = 0; i < model.size() && model.get(i).compareTo(s) <= 0; i++)
				;
		model.add(i, s);
		return i;
	}

	public void removeItem(int i) {
		model.remove(i);
	}

	public void removeAllItems() {
		model.clear();
	}

	public int getItemCount() {
		return model.size();
	}

	public String getItem(int i) {
		return model.get(i);
	}

	public void select(int i) {
		list.setSelectedIndex(i);
		list.ensureIndexIsVisible(i);
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public String getSelectedItem() {
		return list.getSelectedValue();
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		list.setEnabled(b);
	}

	public void setFont(java.awt.Font f) {
		super.setFont(f);
		if (list != null)
			list.setFont(f);
	}

	public void setActiveAccept(boolean b) {
		activeAccept = b;
	}

	public boolean getActiveAccept() {
		return activeAccept;
	}

	/** The buttons of the list box's rows: this list box draws its items as text, it has none. */
	public PicobolWidget[] getButtons() {
		return null;
	}
}
