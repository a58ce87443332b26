/*
 * Builds the source view settings form: a format choice, a copy book expansion check box, and the
 * maximum number of back/forward entries typed as text. createContents loads each value from
 * Settings, lays out the controls relative to one another and attaches dirty-marking listeners.
 * validateInput checks the typed number, and performApply stores all three values. performApply
 * asks the DebugPanel to repaint the source only when the format actually changed.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.DebugPanel;
import com.veltera.debugger.Settings;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SourceSettingsDialog extends AbstractSettingsDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The selected index is the stored format number itself, from 0 to 5 in the order of the list.
	 */
	private JComboBox formatCmb;
	private JCheckBox expandCopyChk;
	private JTextField gotoEntryTxt;
	private DebugPanel panel;

	public SourceSettingsDialog(JFrame parent, String title, DebugPanel panel) {
		super(parent, title, true);
		this.panel = panel;
	}

	@Override
	protected void createContents(JPanel contentPanel) {
		LMResize resize = new LMResize(10, 10, 5, 0);
		contentPanel.setLayout(resize);
		JLabel l1 = new JLabel("Format:"); //$NON-NLS-1$
		formatCmb = new JComboBox<String>(
				new String[] { 
						"Auto",  //$NON-NLS-1$
						"Ansi",  //$NON-NLS-1$
						"Terminal",  //$NON-NLS-1$
						"Free",  //$NON-NLS-1$
						"Variable",  //$NON-NLS-1$
						"Long Line",  //$NON-NLS-1$
						}); 
		int format = Settings.getSourceFormat();
		// A stored format outside 0..5 falls back to index 0. For example, 7 shows "Auto", while 3
		// shows "Free".
		formatCmb.setSelectedIndex(format >= 0 && format < 6 ? format : 0);
		Dimension d = resize.getPreferredSize(l1);
		l1.setBounds(10, 10, d.width, d.height);
		contentPanel.add(l1);
		d = resize.getPreferredSize(formatCmb);
		formatCmb.setBounds(LMResize.getRight(l1) + 5, LMResize.getTop(l1), 100, d.height);
		contentPanel.add(formatCmb);
		expandCopyChk = new JCheckBox("Expand copy books when loading source"); //$NON-NLS-1$
		expandCopyChk.setSelected(Settings.isExpandCopiesOnLoad());
		d = resize.getPreferredSize(expandCopyChk);
		expandCopyChk.setBounds(LMResize.getLeft(l1), LMResize.getBottom(l1) + 15, d.width, d.height);
		contentPanel.add(expandCopyChk);
		JLabel l2 = new JLabel("Max Back/Forward last items:"); //$NON-NLS-1$
		d = resize.getPreferredSize(l2);
		l2.setBounds(LMResize.getLeft(l1), LMResize.getBottom(expandCopyChk) + 15, d.width, d.height);
		contentPanel.add(l2);
		gotoEntryTxt = new JTextField();
		gotoEntryTxt.setHorizontalAlignment(JTextField.RIGHT);
		gotoEntryTxt.setText("" + Settings.getMaxGotoEntries()); //$NON-NLS-1$
		d = resize.getPreferredSize(gotoEntryTxt);
		gotoEntryTxt.setBounds(LMResize.getRight(l2) + 5, LMResize.getTop(l2), 100, d.height);
		contentPanel.add(gotoEntryTxt);
		// Unlike the check box and combo box, which use one shared action listener, the text field
		// marks the dialog dirty on every document event, including changedUpdate.
		gotoEntryTxt.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				setDirty(true);
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				setDirty(true);
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				setDirty(true);
			}
		});
		ActionListener al = (e) -> setDirty(true);
		formatCmb.addActionListener(al);
		expandCopyChk.addActionListener(al);
	}

	@Override
	protected void performApply() {
		int format = formatCmb.getSelectedIndex();
		// Comparing with the stored value avoids a needless repaint. For example, if the stored
		// format is 0 and Auto is still selected, nothing is repainted.
		if(format != Settings.getSourceFormat()) {
			Settings.setSourceFormat(format);
			panel.repaintSource();
		}
		Settings.setExpandCopiesOnLoad(expandCopyChk.isSelected());
		// parseInt throws NumberFormatException on any text that validateInput reports as invalid.
		Settings.setMaxGotoEntries(Integer.parseInt(gotoEntryTxt.getText()));
		super.performApply();
	}
	
	@Override
	protected String validateInput() {
		try {
			if (Integer.parseInt(gotoEntryTxt.getText()) <= 0) {
				return "Max Back/Forward last items must be > 0"; //$NON-NLS-1$
			}
		} catch (NumberFormatException e) {
			return "Invalid Max Back/Forward last items"; //$NON-NLS-1$
		}
		return null;
	}
}
