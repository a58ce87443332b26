/*
 * Provides a modal dialog for choosing a jump target, either a line number in a chosen file or a
 * paragraph name. Two radio buttons switch which inputs are enabled. Each time it is shown, the
 * file and paragraph lists are refilled from the preview panel's current file. The Jump To button
 * stores the selection in fields that callers read through the getters after the dialog closes.
 * Closing the window wakes any thread waiting on the dialog's monitor.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.DebugPanel;
import com.veltera.debugger.Filename;
import com.veltera.debugger.GraphUtilities;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class JumpToDialog extends DebugDialog {

	private static final long serialVersionUID = 123L;

	private JRadioButton lineRb;
	private JRadioButton parRb;
	private JTextField lineTf;
	private JComboBox parCmb;
	private JComboBox fileCmb;
	private JButton jumpTo;
	private JButton close;
	
	private DebugPanel preview;
	
	private int selectedLine;
	private String selectedParagraph;
	private String selectedFileName;
	
	public JumpToDialog(JFrame p, String title, DebugPanel preview) {
		super(p, title, true);
		this.preview = preview;
		LMResize lm = new LMResize(10, 10, 5, 0);
		getContentPane().setLayout(lm);

		addWindowListener(new WindowAdapter() {
			// Wakes one thread that called wait() on this dialog, so a caller can block until the
			// window is closed.
			public void windowClosed(WindowEvent e) {
				synchronized (JumpToDialog.this) {
					JumpToDialog.this.notify();
				}
			}
		});

		lineRb = new JRadioButton("Jump to Line");
		// Line mode uses the line field and the file list; paragraph mode below uses only the
		// paragraph list.
		lineRb.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				lineTf.setEnabled(true);
				parCmb.setEnabled(false);
				fileCmb.setEnabled(true);
				lineTf.requestFocus();
			}
		});
		Dimension lineRbPrefSize = lm.getPreferredSize(lineRb);
		lineRb.setBounds(10, 10, lineRbPrefSize.width, lineRbPrefSize.height);
		getContentPane().add(lineRb);

		lineTf = new JTextField();
		lineTf.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(lineTf));
		lineTf.setHorizontalAlignment(JTextField.RIGHT);
		
		parRb = new JRadioButton("Jump to Paragraph");
		parRb.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				parCmb.setEnabled(true);
				lineTf.setEnabled(false);
				fileCmb.setEnabled(false);
				parCmb.requestFocus();
			}
		});
		Dimension parRbPrefSize = lm.getPreferredSize(parRb);
		parRb.setBounds(LMResize.getLeft(lineRb), LMResize.getBottom(lineRb) + 20, parRbPrefSize.width, parRbPrefSize.height);
		getContentPane().add(parRb);

		// Placed after parRb is sized so the text field can start right of the wider radio label,
		// keeping both inputs in one column.
		lineTf.setBounds(LMResize.getRight(parRb) + 5, LMResize.getTop(lineRb) + 2, 70, lineTf.getPreferredSize().height);
		getContentPane().add(lineTf, new LMResizeData(1));

		parCmb = new JComboBox<>();
		parCmb.setBounds(LMResize.getLeft(lineTf), LMResize.getTop(parRb) + 2, 200, parCmb.getPreferredSize().height);
		getContentPane().add(parCmb, new LMResizeData(1));

		ButtonGroup bg = new ButtonGroup();
		bg.add(lineRb);
		bg.add(parRb);
		
		JLabel fileLbl = new JLabel("Filename:");
		Dimension fileLblPrefSize = lm.getPreferredSize(fileLbl);
		fileLbl.setBounds(LMResize.getLeft(lineRb), LMResize.getBottom(parRb) + 20, fileLblPrefSize.width, fileLblPrefSize.height);
		getContentPane().add(fileLbl);
		
		fileCmb = new JComboBox<>();
		fileCmb.setBounds(LMResize.getLeft(lineTf), LMResize.getTop(fileLbl), 200, fileCmb.getPreferredSize().height);
		getContentPane().add(fileCmb, new LMResizeData(1));
		
		jumpTo = new JButton("Jump To");
		jumpTo.setMnemonic('j');
		jumpTo.addActionListener(e -> {
			if (lineRb.isSelected()) {
				try {
					// If the text is not a valid integer, selectedLine keeps its earlier value,
					// which is 0 before any jump.
					selectedLine = Integer.parseInt(lineTf.getText());
				} catch (NumberFormatException ex) {				
				}
				// Index -1 means nothing is selected, which leaves the previous file name in
				// place.
				if (fileCmb.getSelectedIndex() >= 0)
					selectedFileName = fileCmb.getSelectedItem().toString();
			} else {
				if (parCmb.getSelectedIndex() >= 0)
					selectedParagraph = parCmb.getSelectedItem().toString();
			}
			closeDialog();
		});

		close = new JButton("Close");
		close.addActionListener(e -> closeDialog());
		close.setMnemonic('c');

		// Selecting line mode fires the item listener, setting the initial enabled state of the
		// inputs.
		lineRb.setSelected(true);

		// Both buttons take Jump To's preferred size; Close is right-aligned with the file list
		// and Jump To sits 15 px to its left.
		Dimension prefSize = lm.getPreferredSize(jumpTo);
		close.setBounds(LMResize.getRight(fileCmb) - prefSize.width + 5, LMResize.getBottom(fileCmb) + 20, prefSize.width, prefSize.height);
		getContentPane().add(close, new LMResizeData(10));
		jumpTo.setBounds(LMResize.getLeft(close) - 15 - prefSize.width, LMResize.getTop(close), prefSize.width, prefSize.height);
		getContentPane().add(jumpTo, new LMResizeData(10));

		setFirstFocusedComponent(lineTf);
		pack();

		setDefaultButton(jumpTo);
	}

	/**
	 * Refills the lists on each show so they match the file currently in the preview panel; hiding
	 * skips this.
	 */
	public void setVisible(boolean v) {
		if (v) {
			fileCmb.removeAllItems();
			parCmb.removeAllItems();
			Filename[] fns = preview.getFile().getFilenames();
			for (int i = 0; i < fns.length; i++)
				fileCmb.addItem(fns[i]);
			// The leading empty entry makes a blank paragraph selectable first; the real names
			// follow, sorted in natural String order.
			parCmb.addItem("");
			String[] pars = preview.getFile().getParagraphs();
			if (pars != null) {
				// Sorts the returned array itself in place before listing it.
				Arrays.sort(pars);
				for (int i = 0; i < pars.length; i++)
					parCmb.addItem(pars[i]);
			}
		}
		super.setVisible(v);
	}
	
	public int getSelectedLineNumber() {
		return selectedLine;
	}
	
	public String getSelectedFileName() {
		return selectedFileName;
	}
	
	public String getSelectedParagraphName() {
		return selectedParagraph;
	}
}
