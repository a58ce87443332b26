package com.veltera.rts;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog asking for the text to find; each press of Find hands the text and the options to
 * the listener.
 */
public class FindDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * What to find: the text, whether the case must match and whether to search backwards.
	 */
	public static class FindParam {
		public final String toSearch;
		public final boolean matchCase;
		public final boolean backSearch;

		public FindParam(String toSearch, boolean matchCase, boolean backSearch) {
			this.toSearch = toSearch;
			this.matchCase = matchCase;
			this.backSearch = backSearch;
		}
	}

	public interface FindListener {
		void find(FindParam param);
	}

	private final JTextField text = new JTextField(25);
	private final JCheckBox matchCase = new JCheckBox("Match case");
	private final JCheckBox backSearch = new JCheckBox("Search backwards");
	private FindListener listener;

	public FindDialog(Frame owner, String title, boolean matchCase, boolean backSearch) {
		super(owner, title, false);
		init(matchCase, backSearch);
	}

	public FindDialog(Dialog owner, String title, boolean matchCase, boolean backSearch) {
		super(owner, title, false);
		init(matchCase, backSearch);
	}

	private void init(boolean mc, boolean bs) {
		matchCase.setSelected(mc);
		backSearch.setSelected(bs);
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Find:"));
		top.add(text);
		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		options.add(matchCase);
		options.add(backSearch);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton find = new JButton("Find");
		JButton close = new JButton("Close");
		buttons.add(find);
		buttons.add(close);
		ActionListener doFind = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (listener != null && text.getText().length() > 0) {
					listener.find(new FindParam(text.getText(), matchCase.isSelected(), backSearch.isSelected()));
				}
			}
		};
		find.addActionListener(doFind);
		text.addActionListener(doFind);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(options, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(find);
		pack();
	}

	public void setFindListener(FindListener listener) {
		this.listener = listener;
	}

	public void open() {
		text.selectAll();
		setVisible(true);
		text.requestFocusInWindow();
	}
}
