/*
 * Builds the debugger's session settings form from stored Settings values and writes the edited
 * values back on apply. createContents reads every setting first, then creates the controls. It
 * lays them out with explicit bounds: top-level check boxes, a titled group for the session output
 * file name, and a titled group for remote session options. It also attaches listeners that mark
 * the dialog dirty. performApply reads the same controls back into Settings. The controls are
 * fields shared by both methods, so createContents must have run before performApply can read
 * them.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.GraphUtilities;
import com.veltera.debugger.Settings;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SessionSettingsDialog extends AbstractSettingsDialog {

	private static final long serialVersionUID = 1L;

	private JCheckBox autoSaveChk;
	private JCheckBox confirmExitChk;
	private JCheckBox confirmQuitChk;
	private JCheckBox confirmRestartChk;
	private JCheckBox autoConnectChk;
	private JCheckBox forceStopRunChk;
	private JCheckBox exitAfterTermChk;
	private JSpinner autoConnectSpn;
	private JLabel autoConnectDelayLbl;
	private JLabel autoConnectSecLbl;
	private JTextField customFileNameTxt;
	/**
	 * Both radio buttons share one ButtonGroup, so exactly one is selected; which one depends on
	 * whether the stored file name is empty.
	 */
	private JRadioButton defFileNameRb;
	private JRadioButton customFileNameRb;

	public SessionSettingsDialog(JFrame parent, String title, boolean modal) {
		super(parent, title, modal);
	}

	@Override
	protected void createContents(JPanel contentPanel) {
		// All stored values are read up front, so each control starts from the saved setting
		// rather than from a Swing default.
		boolean autosave = Settings.getAutosave();
		boolean askConfirmWhenExit = Settings.getAskConfirmWhenExit();
		boolean askConfirmWhenQuit = Settings.getAskConfirmWhenQuit();
		boolean askConfirmWhenRestart = Settings.getAskConfirmWhenRestart();
		boolean exitAfterTermination = Settings.getExitAfterTermination();
		boolean autoConnect = Settings.getAutoConnect();
		int autoConnectDelay = Settings.getAutoConnectDelay();
		boolean forceStopRun = Settings.getForceStopRun();
		String sessionOutputFileName = Settings.getSessionOutputFileName();
		
		// Every component gets explicit bounds computed from the edges of a component placed
		// earlier, so a control can only be positioned after the control it hangs from has its
		// bounds set.
		LMResize resize = new LMResize(10, 10, 5, 0);
		contentPanel.setLayout(resize);
		autoSaveChk = new JCheckBox("Save session automatically"); //$NON-NLS-1$
		autoSaveChk.setSelected(autosave);
		Dimension d = resize.getPreferredSize(autoSaveChk);
		autoSaveChk.setBounds(10, 10, d.width, d.height);
		contentPanel.add(autoSaveChk);
		
		// These four check boxes are created now but positioned near the end, because their
		// vertical position depends on the bottom of the remote session panel built below.
		exitAfterTermChk = new JCheckBox("Exit after program termination"); //$NON-NLS-1$
		exitAfterTermChk.setSelected(exitAfterTermination);
		
		confirmQuitChk = new JCheckBox("Ask confirm when finish session"); //$NON-NLS-1$
		confirmQuitChk.setSelected(askConfirmWhenQuit);
		
		confirmRestartChk = new JCheckBox("Ask confirm when restart session"); //$NON-NLS-1$
		confirmRestartChk.setSelected(askConfirmWhenRestart);
		
		confirmExitChk = new JCheckBox("Ask confirm when exit"); //$NON-NLS-1$
		confirmExitChk.setSelected(askConfirmWhenExit);

		JPanel sessionOutputFilePanel = new JPanel();
		LMResize sessionOutputFilePanelRs = new LMResize(10, 10, 5, 0);
		sessionOutputFilePanel.setLayout(sessionOutputFilePanelRs);
		sessionOutputFilePanel.setBorder(BorderFactory.createTitledBorder("Session output file name")); //$NON-NLS-1$
		ButtonGroup bg = new ButtonGroup();
		defFileNameRb = new JRadioButton("Automatic: <PROGRAMNAME>.isd"); //$NON-NLS-1$
		bg.add(defFileNameRb);
		// An empty stored name means the automatic name. For example, "" selects this button and
		// leaves the text field disabled, while "run1.isd" selects Custom and enables the field
		// showing that name.
		defFileNameRb.setSelected(sessionOutputFileName.length() == 0);
		d = sessionOutputFilePanelRs.getPreferredSize(defFileNameRb);
		defFileNameRb.setBounds(10, 20, d.width, d.height);
		sessionOutputFilePanel.add(defFileNameRb);
		customFileNameRb = new JRadioButton("Custom:"); //$NON-NLS-1$
		bg.add(customFileNameRb);
		customFileNameRb.setSelected(sessionOutputFileName.length() > 0);
		d = sessionOutputFilePanelRs.getPreferredSize(customFileNameRb);
		customFileNameRb.setBounds(LMResize.getLeft(defFileNameRb), LMResize.getBottom(defFileNameRb) + 10, d.width, d.height);
		sessionOutputFilePanel.add(customFileNameRb);
		customFileNameTxt = new JTextField();
		customFileNameTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(customFileNameTxt));
		customFileNameTxt.setText(sessionOutputFileName);
		customFileNameTxt.setEnabled(sessionOutputFileName.length() > 0);
		d = sessionOutputFilePanelRs.getPreferredSize(customFileNameTxt);
		// The text field sits on the same row as the Custom button, just right of it, with a fixed
		// width of 200 rather than its preferred width.
		customFileNameTxt.setBounds(LMResize.getRight(customFileNameRb) + 5, LMResize.getTop(customFileNameRb), 200, d.height);
		sessionOutputFilePanel.add(customFileNameTxt, new LMResizeData(1));
		// The group's size comes from its own layout's preferred size, so this must follow the
		// adding of all three children, or the group would be sized without them.
		Dimension d2 = sessionOutputFilePanelRs.preferredLayoutSize(sessionOutputFilePanel);
		sessionOutputFilePanel.setBounds(LMResize.getLeft(autoSaveChk), LMResize.getBottom(autoSaveChk) + 10, d2.width, d2.height);
		contentPanel.add(sessionOutputFilePanel, new LMResizeData(1));
		
		JPanel remoteSessionPanel = new JPanel();
		LMResize remoteSessionPanelRs = new LMResize(10, 10, 5, 0);
		remoteSessionPanel.setLayout(remoteSessionPanelRs);
		remoteSessionPanel.setBorder(BorderFactory.createTitledBorder("Remote session")); //$NON-NLS-1$
		autoConnectChk = new JCheckBox("Auto Connect"); //$NON-NLS-1$
		autoConnectChk.setSelected(autoConnect);
		d = remoteSessionPanelRs.getPreferredSize(autoConnectChk);
		autoConnectChk.setBounds(10, 20, d.width, d.height);
		remoteSessionPanel.add(autoConnectChk);
		autoConnectDelayLbl = new JLabel("Delay:"); //$NON-NLS-1$
		d = remoteSessionPanelRs.getPreferredSize(autoConnectDelayLbl);
		// The 4-pixel offset lowers the label relative to the top of the check box beside it.
		autoConnectDelayLbl.setBounds(LMResize.getRight(autoConnectChk) + 10, LMResize.getTop(autoConnectChk) + 4, d.width, d.height);
		remoteSessionPanel.add(autoConnectDelayLbl);
		// The spinner allows 1 to 10 in steps of 1. SpinnerNumberModel throws
		// IllegalArgumentException if the stored delay lies outside that range.
		autoConnectSpn = new JSpinner(new SpinnerNumberModel(autoConnectDelay, 1, 10, 1));
		JSpinner.NumberEditor ne = new JSpinner.NumberEditor(autoConnectSpn);
		autoConnectSpn.setEditor(ne);
		// With its text field read-only, the spinner's value only changes through its arrow
		// buttons, so it stays within the model's bounds.
		ne.getTextField().setEditable(false);
		d = remoteSessionPanelRs.getPreferredSize(autoConnectSpn);
		autoConnectSpn.setBounds(LMResize.getRight(autoConnectDelayLbl) + 5, LMResize.getTop(autoConnectDelayLbl), 70, d.height);
		remoteSessionPanel.add(autoConnectSpn);
		autoConnectSecLbl = new JLabel("seconds"); //$NON-NLS-1$
		d = remoteSessionPanelRs.getPreferredSize(autoConnectSecLbl);
		autoConnectSecLbl.setBounds(LMResize.getRight(autoConnectSpn) + 5, LMResize.getTop(autoConnectDelayLbl), d.width, d.height);
		remoteSessionPanel.add(autoConnectSecLbl);
		forceStopRunChk = new JCheckBox("Force STOP RUN after disconnect"); //$NON-NLS-1$
		forceStopRunChk.setSelected(forceStopRun);
		d = remoteSessionPanelRs.getPreferredSize(forceStopRunChk);
		forceStopRunChk.setBounds(LMResize.getLeft(autoConnectChk), LMResize.getBottom(autoConnectChk) + 10, d.width, d.height);
		remoteSessionPanel.add(forceStopRunChk);
		d2 = remoteSessionPanelRs.preferredLayoutSize(remoteSessionPanel);
		// The remote group takes its width from the file name group's actual width, so both titled
		// groups line up. Its height comes from its own preferred size.
		remoteSessionPanel.setBounds(LMResize.getLeft(autoSaveChk), LMResize.getBottom(sessionOutputFilePanel) + 10, sessionOutputFilePanel.getSize().width, d2.height);
		contentPanel.add(remoteSessionPanel, new LMResizeData(1));
		
		d = resize.getPreferredSize(exitAfterTermChk);
		exitAfterTermChk.setBounds(LMResize.getLeft(autoSaveChk), LMResize.getBottom(remoteSessionPanel) + 10, d.width, d.height);
		contentPanel.add(exitAfterTermChk);

		d = resize.getPreferredSize(confirmQuitChk);
		confirmQuitChk.setBounds(LMResize.getLeft(autoSaveChk), LMResize.getBottom(exitAfterTermChk) + 10, d.width, d.height);
		contentPanel.add(confirmQuitChk);

		d = resize.getPreferredSize(confirmRestartChk);
		confirmRestartChk.setBounds(LMResize.getLeft(autoSaveChk), LMResize.getBottom(confirmQuitChk) + 10, d.width, d.height);
		contentPanel.add(confirmRestartChk);
		
		d = resize.getPreferredSize(confirmExitChk);
		confirmExitChk.setBounds(LMResize.getLeft(autoSaveChk), LMResize.getBottom(confirmRestartChk) + 10, d.width, d.height);
		contentPanel.add(confirmExitChk);
		// One shared listener marks the dialog dirty whenever any check box is toggled.
		ActionListener al = (e) -> setDirty(true);
		autoSaveChk.addActionListener(al);
		autoConnectChk.addActionListener(al);
		exitAfterTermChk.addActionListener(al);
		confirmQuitChk.addActionListener(al);
		confirmRestartChk.addActionListener(al);
		confirmExitChk.addActionListener(al);
		forceStopRunChk.addActionListener(al);
		// The radio buttons also enable or disable the text field, matching the initial state set
		// from the stored name.
		defFileNameRb.addActionListener((e) -> {
			customFileNameTxt.setEnabled(false);
			setDirty(true);
		});
		customFileNameRb.addActionListener((e) -> {
			customFileNameTxt.setEnabled(true);
			setDirty(true);
		});
		// Typing or deleting text marks the dialog dirty. changedUpdate reports attribute changes
		// rather than text changes, so it is ignored.
		customFileNameTxt.getDocument().addDocumentListener(new DocumentListener() {
			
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
				// NOP
			}
		});
		autoConnectSpn.addChangeListener((e) -> {
			setDirty(true);
		});
	}

	@Override
	protected void performApply() {
		Settings.setAutosave(autoSaveChk.isSelected());
		// The name stays empty when Automatic is chosen, and an empty stored name selects
		// Automatic the next time the dialog opens.
		String fileName = ""; //$NON-NLS-1$
		if (customFileNameRb.isSelected()) {
			fileName = customFileNameTxt.getText().trim();
		} 
		// A name without a dot gets the default extension: "session" becomes "session.isd", while
		// "out.log" is kept as is. Custom text of only spaces trims to "" and is stored like
		// Automatic.
		if (fileName.length() > 0 && fileName.lastIndexOf('.') < 0) {
			fileName += ".isd"; //$NON-NLS-1$
		}
		Settings.setSessionOutputFileName(fileName);
		Settings.setAutoConnect(autoConnectChk.isSelected());
		// The model was built from int arguments, so its value is an Integer.
		Settings.setAutoConnectDelay((Integer) autoConnectSpn.getValue());
		Settings.setExitAfterTermination(exitAfterTermChk.isSelected());
		Settings.setAskConfirmWhenQuit(confirmQuitChk.isSelected());
		Settings.setAskConfirmWhenRestart(confirmRestartChk.isSelected());
		Settings.setAskConfirmWhenExit(confirmExitChk.isSelected());
		Settings.setForceStopRun(forceStopRunChk.isSelected());
		// The base class's apply runs only after every setting above has been stored.
		super.performApply();
	}
}
