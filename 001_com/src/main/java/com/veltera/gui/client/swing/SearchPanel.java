package com.veltera.gui.client.swing;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The search bar of a tree view: the text looked for, "Aa" (case counts), "Filter" (only the
 * matching items are shown) and the buttons to the previous and next match. Its settings are
 * the characters of veltera.gui.search_panel_settings, one each, "0" off: case sensitive,
 * filter items, the case check box shown, the filter check box shown.
 */
public class SearchPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public static final short CASE_SENSITIVE = 0;
	public static final short FILTER_ITEMS = 1;
	public static final short SHOW_CASE_SENSITIVE = 2;
	public static final short SHOW_FILTER_ITEMS = 3;

	/** Who follows the search bar. */
	public interface Notifier {
		public void filterTextChanged(String currentText);

		public void filterCaseSensitiveChanged(boolean value);

		public void filterItemsChanged(boolean value);

		public void previousMatch();

		public void nextMatch();
	}

	private final JTextField text = new JTextField(15);
	private final JCheckBox caseSensitive = new JCheckBox("Aa");
	private final JCheckBox filterItems = new JCheckBox("Filter");
	private final Vector<Notifier> notifiers = new Vector<Notifier>();

	public SearchPanel() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 1));
		JButton prev = new JButton("<");
		JButton next = new JButton(">");
		add(text);
		add(prev);
		add(next);
		add(caseSensitive);
		add(filterItems);
		text.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		text.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_DOWN) {
					for (Notifier n : notifiers) n.nextMatch();
				}
				else if (e.getKeyCode() == KeyEvent.VK_UP) {
					for (Notifier n : notifiers) n.previousMatch();
				}
			}
		});
		prev.addActionListener(e -> {
			for (Notifier n : notifiers) n.previousMatch();
		});
		next.addActionListener(e -> {
			for (Notifier n : notifiers) n.nextMatch();
		});
		caseSensitive.addActionListener(e -> {
			for (Notifier n : notifiers) n.filterCaseSensitiveChanged(caseSensitive.isSelected());
		});
		filterItems.addActionListener(e -> {
			for (Notifier n : notifiers) n.filterItemsChanged(filterItems.isSelected());
		});
	}

	private void textChanged() {
		for (Notifier n : notifiers) n.filterTextChanged(text.getText());
	}

	/** The settings of s (see the class), given to the panel when there is one. */
	public static boolean[] setSettings(String s, SearchPanel panel) {
		boolean[] settings = new boolean[4];
		for (int i = 0; s != null && i < s.length() && i < settings.length; i++) {
			settings[i] = s.charAt(i) != '0';
		}
		if (panel != null) {
			panel.setSettings(settings);
		}
		return settings;
	}

	public void setSettings(boolean[] settings) {
		for (short i = 0; settings != null && i < settings.length; i++) {
			setSearchPanelSetting(i, settings[i]);
		}
	}

	public void setSearchPanelSetting(short key, boolean value) {
		switch (key) {
		case CASE_SENSITIVE:
			if (caseSensitive.isSelected() != value) caseSensitive.doClick();
			break;
		case FILTER_ITEMS:
			if (filterItems.isSelected() != value) filterItems.doClick();
			break;
		case SHOW_CASE_SENSITIVE:
			caseSensitive.setVisible(value);
			break;
		case SHOW_FILTER_ITEMS:
			filterItems.setVisible(value);
			break;
		}
	}

	public void addSearchPanelNotifier(Notifier n) {
		notifiers.add(n);
	}

	public String getFilterText() {
		return text.getText();
	}

	public boolean isFilterCaseSensitive() {
		return caseSensitive.isSelected();
	}

	public void resetSearchText() {
		text.setText("");
	}

	public void setFocus() {
		text.requestFocusInWindow();
	}

	public Font getSearchTextFont() {
		return text.getFont();
	}

	public void setSearchTextFont(Font f) {
		text.setFont(f);
	}
}
