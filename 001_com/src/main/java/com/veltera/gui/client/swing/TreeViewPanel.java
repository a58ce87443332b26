package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * The component of a tree view: the tree (or tree table) in its scroll pane, and the search bar
 * above it as SearchPanelVisibility says. The widget's calls go to the tree.
 */
public class TreeViewPanel extends JPanel implements PicobolWidget {
	private static final long serialVersionUID = 1L;

	/** When the search bar is shown: never, on demand (Ctrl+F) or always. */
	public enum SearchPanelVisibility {
		NEVER, ON_DEMAND, ALWAYS;

		/** Whether e is the key that opens the search bar, which v lets open. */
		public static boolean isSearchKey(KeyEvent e, SearchPanelVisibility v, GuiFactoryImpl gf) {
			return v != NEVER && e.getKeyCode() == KeyEvent.VK_F
					&& (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
		}
	}

	private final PicobolWidget view;
	private final ScrollPane scrollPane;
	private final SearchPanel searchPanel = new SearchPanel();
	private SearchPanelVisibility searchPanelVisibility = SearchPanelVisibility.ON_DEMAND;

	/**
	 * view is the tree or the tree table. The gradient and the flags are options the tree view
	 * gives the panel, which this panel does not use.
	 */
	public TreeViewPanel(PicobolWidget view, GradientManager gm, GuiFactoryImpl gf, boolean b1,
			boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7, boolean b8) {
		super(new BorderLayout());
		this.view = view;
		scrollPane = new ScrollPane((Component) view);
		add(scrollPane, BorderLayout.CENTER);
		add(searchPanel, BorderLayout.NORTH);
		searchPanel.setVisible(false);
		super.setFocusable(false);
	}

	public ScrollPane getScrollPane() {
		return scrollPane;
	}

	public SearchPanel getSearchPanel() {
		return searchPanel;
	}

	public SearchPanelVisibility getSearchPanelVisibility() {
		return searchPanelVisibility;
	}

	public void setSearchPanelVisibility(SearchPanelVisibility v) {
		searchPanelVisibility = v;
		searchPanel.setVisible(v == SearchPanelVisibility.ALWAYS);
		revalidate();
	}

	public boolean isSearchPanelVisible() {
		return searchPanel.isVisible();
	}

	public void showSearchPanel() {
		searchPanel.setVisible(true);
		revalidate();
		searchPanel.setFocus();
	}

	public void hideSearchPanel() {
		searchPanel.resetSearchText();
		searchPanel.setVisible(false);
		revalidate();
	}

	public void setActiveAccept(boolean b) {
		view.setActiveAccept(b);
	}

	public boolean getActiveAccept() {
		return view.getActiveAccept();
	}

	public void setSelfAct(boolean b) {
		view.setSelfAct(b);
	}

	public boolean getSelfAct() {
		return view.getSelfAct();
	}

	public void asyncProcessEvent(AWTEvent evt) {
	}

	public void addFocusListener(FocusListener l) {
		if (view != null) view.addFocusListener(l);
	}

	public void removeFocusListener(FocusListener l) {
		if (view != null) view.removeFocusListener(l);
	}

	public void addKeyListener(KeyListener l) {
		if (view != null) view.addKeyListener(l);
	}

	public void removeKeyListener(KeyListener l) {
		if (view != null) view.removeKeyListener(l);
	}

	public void addMouseListener(MouseListener l) {
		if (view != null) view.addMouseListener(l);
	}

	public void removeMouseListener(MouseListener l) {
		if (view != null) view.removeMouseListener(l);
	}

	public void addMouseMotionListener(MouseMotionListener l) {
		if (view != null) view.addMouseMotionListener(l);
	}

	public Color getBackground() {
		return view != null ? view.getBackground() : super.getBackground();
	}

	public void setBackground(Color c) {
		if (view != null) view.setBackground(c);
		else super.setBackground(c);
	}

	public Color getForeground() {
		return view != null ? view.getForeground() : super.getForeground();
	}

	public void setForeground(Color c) {
		if (view != null) view.setForeground(c);
		else super.setForeground(c);
	}

	public Font getFont() {
		return view != null ? view.getFont() : super.getFont();
	}

	public void setFont(Font f) {
		if (view != null) view.setFont(f);
		else super.setFont(f);
	}

	public boolean isEnabled() {
		return view != null ? view.isEnabled() : super.isEnabled();
	}

	public void setEnabled(boolean b) {
		if (view != null) view.setEnabled(b);
		super.setEnabled(b);
	}

	public void setFocusable(boolean b) {
		if (view != null) view.setFocusable(b);
	}

	public void requestFocus() {
		view.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return view.requestFocusInWindow();
	}
}
