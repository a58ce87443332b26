/*
 * Builds a settings page for how the debugger shows data: the default states of the Hexadecimal
 * option and the monitor, the delays for the variable hint and the hyperlink declaration, and the
 * length limits for the variables and output views. createContents reads each current value from
 * Settings, places every control with explicit bounds, and only then attaches listeners that call
 * setDirty. validateInput returns the first problem it finds in the six numeric text fields.
 * performApply writes all values back to Settings, passes the effective delays to the DebugPanel
 * and the monitor state to DebuggerInvoker, and then runs the base class step.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.DebugPanel;
import com.veltera.debugger.DebuggerInvoker;
import com.veltera.debugger.Settings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DataSettingsDialog extends AbstractSettingsDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Index 0 ("Checked") maps to true and index 1 to false, both when loading in createContents
	 * and when saving in performApply.
	 */
	private JComboBox displayHexCmb;
	/**
	 * Index 0 ("Enabled") is saved as true to both Settings and DebuggerInvoker in performApply.
	 */
	private JComboBox monitorEnabledCmb;
	private JSpinner variableHintDelaySpn;
	private JCheckBox variableHintEnabledChk;
	private JSpinner variableHandMouseDelaySpn;
	private JCheckBox variableHandMouseEnabledChk;
	private JTextField maxHexDumpLenTxt;
	private JTextField hexDumpStartTxt;
	private JTextField maxArrayLenTxt;
	private JTextField arrayStartTxt;
	private JTextField maxTextLenTxt;
	private JTextField maxTextLenOutTxt;
	/**
	 * Receives the effective hint and hyperlink delays on apply, which is 0 when the matching
	 * checkbox is cleared.
	 */
	private DebugPanel panel;

	/**
	 * Only stores the panel; the controls are built in createContents, so the control fields stay
	 * null until that runs.
	 */
	public DataSettingsDialog(JFrame owner, String title, DebugPanel panel) {
		super(owner, title, true);
		this.panel = panel;
	}

	/**
	 * All stored settings are read up front so that every control starts out showing its saved
	 * value.
	 */
	protected void createContents(JPanel content) {
		int hintDelay = Settings.getVariableHintDelay();
		boolean hintEnabled = Settings.isVariableHintEnabled();
		int mouseDelay = Settings.getVariableHandMouseDelay();
		boolean mouseEnabled = Settings.isVariableHandMouseEnabled();
		boolean monitorEnabled = Settings.getDefaultMonitorEnabledState();

		boolean hexState = Settings.getHexOption();

		final LMResize layoutManager = new LMResize(10, 10, 7, 0);
		content.setLayout(layoutManager);

		JLabel hexLabel = new JLabel("'Hexadecimal' option default state:");
		displayHexCmb = new JComboBox(new String[]{ "Checked", "Unchecked" });
		// "Checked" is at index 0, so true selects 0 and false selects 1.
		displayHexCmb.setSelectedIndex(hexState ? 0 : 1);

		// Each control gets its preferred size and is placed relative to controls already
		// positioned, so the order of setBounds calls matters: a control can only be placed after
		// the ones whose edges it reads.
		Dimension size = layoutManager.getPreferredSize(hexLabel);
		hexLabel.setBounds(10, 10, size.width, size.height);
		content.add(hexLabel);

		JLabel monitorLabel = new JLabel("Monitor default state:");
		monitorEnabledCmb = new JComboBox(new String[]{ "Enabled", "Disabled" });
		monitorEnabledCmb
			.setSelectedIndex(monitorEnabled ? 0 : 1);

		size = layoutManager.getPreferredSize(monitorLabel);
		monitorLabel
				.setBounds(LMResize.getLeft(hexLabel), LMResize
					.getBottom(hexLabel)
					+ 15, size.width, size.height);
		content.add(monitorLabel);

		variableHintEnabledChk = new JCheckBox("Enable variable hint");
		variableHintEnabledChk.setSelected(hintEnabled);
		size = layoutManager.getPreferredSize(variableHintEnabledChk);
		variableHintEnabledChk
				.setBounds(LMResize.getLeft(hexLabel), LMResize
					.getBottom(monitorLabel)
						+ 15, size.width, size.height);
		content.add(variableHintEnabledChk);

		JLabel variableField1 = new JLabel("Delay:");
		// The model limits the delay to 200..10000 ms in steps of 10; SpinnerNumberModel's
		// constructor throws IllegalArgumentException if the stored delay lies outside that range.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
				new Integer(hintDelay), new Integer(200), new Integer(10000),
				new Integer(10));
		variableHintDelaySpn = new JSpinner(spinnerModel);
	
		JLabel variableField2 = new JLabel("milliseconds");
		// The delay controls start enabled only when the hint itself is enabled; the checkbox
		// listener keeps them in step afterwards.
		variableField1.setEnabled(hintEnabled);
		variableHintDelaySpn.setEnabled(hintEnabled);
		variableField2.setEnabled(hintEnabled);
	
		variableHandMouseEnabledChk = new JCheckBox(
				"Enable hyperlink declaration");
		variableHandMouseEnabledChk.setSelected(mouseEnabled);
		// The hyperlink checkbox is placed before the hint delay controls because their x is taken
		// from this checkbox's right edge, which puts both rows of delay controls in one column.
		size = layoutManager.getPreferredSize(variableHandMouseEnabledChk);
		variableHandMouseEnabledChk.setBounds(LMResize.getLeft(hexLabel),
				LMResize.getBottom(variableHintEnabledChk) + 15, size.width,
				size.height);
		content.add(variableHandMouseEnabledChk);
	
		size = layoutManager.getPreferredSize(variableField1);
		variableField1.setBounds(LMResize
			.getRight(variableHandMouseEnabledChk)
				+ 10, LMResize.getTop(variableHintEnabledChk), size.width,
				size.height);
		content.add(variableField1);
	
		size = layoutManager.getPreferredSize(variableHintDelaySpn);
		// The spinner gets a fixed width of 100 rather than its preferred width, the same width
		// used for the combo boxes and text fields.
		variableHintDelaySpn.setBounds(LMResize.getRight(variableField1) + 5,
				LMResize.getTop(variableHintEnabledChk), 100,
				size.height);
		content.add(variableHintDelaySpn);
	
		size = layoutManager.getPreferredSize(variableField2);
		variableField2
			.setBounds(LMResize.getRight(variableHintDelaySpn) + 5, LMResize
				.getTop(variableHintEnabledChk), size.width, size.height);
		content.add(variableField2);
	
		JLabel variableField3 = new JLabel("Delay:");
		spinnerModel = new SpinnerNumberModel(new Integer(mouseDelay),
				new Integer(200), new Integer(10000), new Integer(10));
		variableHandMouseDelaySpn = new JSpinner(spinnerModel);
		JLabel variableField4 = new JLabel("milliseconds");
		variableField3.setEnabled(mouseEnabled);
		variableHandMouseDelaySpn.setEnabled(mouseEnabled);
		variableField4.setEnabled(mouseEnabled);
	
		size = layoutManager.getPreferredSize(variableField3);
		variableField3.setBounds(LMResize
			.getRight(variableHandMouseEnabledChk)
				+ 10, LMResize.getTop(variableHandMouseEnabledChk),
				size.width, size.height);
		content.add(variableField3);
	
		size = layoutManager.getPreferredSize(variableHandMouseDelaySpn);
		variableHandMouseDelaySpn.setBounds(LMResize.getRight(variableField3)
				+ 5, LMResize.getTop(variableHandMouseEnabledChk), 100,
				size.height);
		content.add(variableHandMouseDelaySpn);
	
		size = layoutManager.getPreferredSize(variableField4);
		variableField4.setBounds(
				LMResize.getRight(variableHandMouseDelaySpn) + 5,
				LMResize.getTop(variableHandMouseEnabledChk), size.width,
				size.height);
		content.add(variableField4);

		size = layoutManager.getPreferredSize(displayHexCmb);
		// The combo boxes are placed last because their x is the hyperlink delay spinner's left
		// edge, which lines them up with both spinners; their y comes from the labels on the first
		// two rows.
		displayHexCmb.setBounds(LMResize.getLeft(variableHandMouseDelaySpn),
				LMResize.getTop(hexLabel), 100, size.height);
		content.add(displayHexCmb);

		size = layoutManager.getPreferredSize(monitorEnabledCmb);
		monitorEnabledCmb
				.setBounds(LMResize.getLeft(variableHandMouseDelaySpn),
					LMResize.getTop(monitorLabel), 100, size.height);
		content.add(monitorEnabledCmb);

		/// VIEWS
		JPanel variablesViewAreaPn = new JPanel();
		// The variables view group is a titled panel with its own LMResize, so the bounds of its
		// children below are relative to this panel, not to content.
		variablesViewAreaPn
				.setBorder(BorderFactory.createTitledBorder("Variables view"));
		LMResize variablesViewLayout = new LMResize(10, 10, 7, 0);
		variablesViewAreaPn.setLayout(variablesViewLayout);

		JLabel maxHexDumpLenLbl = new JLabel("Max hex dump length:");
		maxHexDumpLenTxt = new JTextField(5);
		maxHexDumpLenTxt.setHorizontalAlignment(JTextField.RIGHT);
		// Text fields show the stored values as decimal strings; validateInput and performApply
		// parse them back.
		maxHexDumpLenTxt.setText(Integer.toString(Settings
				.getMaxHexDumpLength()));

		JLabel hexDumpStartLbl = new JLabel(
				"Starting offset into hex dump when max length is exceeded:");
		hexDumpStartTxt = new JTextField(5);
		hexDumpStartTxt.setHorizontalAlignment(JTextField.RIGHT);
		hexDumpStartTxt.setText(Integer.toString(Settings
				.getHexDumpStartOffset()));

		JLabel maxArrayLenLbl = new JLabel("Max array length:");
		maxArrayLenTxt = new JTextField(5);
		maxArrayLenTxt.setHorizontalAlignment(JTextField.RIGHT);
		maxArrayLenTxt.setText(Integer.toString(Settings.getMaxArrayLength()));

		JLabel arrayStartLbl = new JLabel(
				"Starting index into array when max length is exceeded:");
		arrayStartTxt = new JTextField(5);
		arrayStartTxt.setHorizontalAlignment(JTextField.RIGHT);
		arrayStartTxt.setText(Integer.toString(Settings.getArrayStartOffset()));

		JLabel maxTextLenLbl = new JLabel("Max text value length:");
		maxTextLenTxt = new JTextField(5);
		maxTextLenTxt.setHorizontalAlignment(JTextField.RIGHT);
		maxTextLenTxt.setText(Integer
				.toString(Settings.getMaxTextValueLength()));

		size = variablesViewLayout.getPreferredSize(maxHexDumpLenLbl);
		// The first label starts at y 20 inside the bordered panel, and each later label sits 15
		// pixels below the bottom of the one above.
		maxHexDumpLenLbl.setBounds(10, 20, size.width, size.height);
		variablesViewAreaPn.add(maxHexDumpLenLbl);

		size = variablesViewLayout.getPreferredSize(hexDumpStartLbl);
		hexDumpStartLbl.setBounds(LMResize.getLeft(maxHexDumpLenLbl), LMResize
				.getBottom(maxHexDumpLenLbl)
				+ 15, size.width, size.height);
		variablesViewAreaPn.add(hexDumpStartLbl);

		size = variablesViewLayout.getPreferredSize(maxArrayLenLbl);
		maxArrayLenLbl.setBounds(LMResize.getLeft(maxHexDumpLenLbl), LMResize
				.getBottom(hexDumpStartLbl)
				+ 15, size.width, size.height);
		variablesViewAreaPn.add(maxArrayLenLbl);

		size = variablesViewLayout.getPreferredSize(arrayStartLbl);
		arrayStartLbl.setBounds(LMResize.getLeft(maxHexDumpLenLbl), LMResize
				.getBottom(maxArrayLenLbl)
				+ 15, size.width, size.height);
		variablesViewAreaPn.add(arrayStartLbl);

		size = variablesViewLayout.getPreferredSize(maxTextLenLbl);
		maxTextLenLbl.setBounds(LMResize.getLeft(maxHexDumpLenLbl), LMResize
				.getBottom(arrayStartLbl)
				+ 15, size.width, size.height);
		variablesViewAreaPn.add(maxTextLenLbl);

		size = variablesViewLayout.getPreferredSize(hexDumpStartTxt);
		// hexDumpStartTxt is placed first, right of its own label; every other text field,
		// including the one in the output view, copies its left edge so that all the values form
		// one column.
		hexDumpStartTxt.setBounds(
				LMResize.getRight(hexDumpStartLbl) + 5, LMResize
					.getTop(hexDumpStartLbl), 100, size.height);
		variablesViewAreaPn.add(hexDumpStartTxt, new LMResizeData(1));

		size = variablesViewLayout.getPreferredSize(maxHexDumpLenTxt);
		maxHexDumpLenTxt.setBounds(
				LMResize.getLeft(hexDumpStartTxt), LMResize.getTop(maxHexDumpLenLbl),
				100, size.height);
		variablesViewAreaPn.add(maxHexDumpLenTxt, new LMResizeData(1));

		size = variablesViewLayout.getPreferredSize(maxArrayLenTxt);
		maxArrayLenTxt.setBounds(
				LMResize.getLeft(hexDumpStartTxt), LMResize.getTop(maxArrayLenLbl), 100,
				size.height);
		variablesViewAreaPn.add(maxArrayLenTxt, new LMResizeData(1));

		size = variablesViewLayout.getPreferredSize(arrayStartTxt);
		arrayStartTxt
				.setBounds(LMResize.getLeft(hexDumpStartTxt), LMResize
					.getTop(arrayStartLbl), 100, size.height);
		variablesViewAreaPn.add(arrayStartTxt, new LMResizeData(1));

		size = variablesViewLayout.getPreferredSize(maxTextLenTxt);
		maxTextLenTxt.setBounds(LMResize.getLeft(hexDumpStartTxt),
				LMResize.getTop(maxTextLenLbl), 100, size.height);
		variablesViewAreaPn.add(maxTextLenTxt, new LMResizeData(1));

		// The layout is asked for the panel's size only after all five rows are added and placed,
		// so the size covers them; the panel then goes 15 pixels below the hyperlink row.
		size = variablesViewLayout.preferredLayoutSize(variablesViewAreaPn);
		variablesViewAreaPn.setBounds(LMResize.getLeft(hexLabel), LMResize
				.getBottom(variableHandMouseEnabledChk) + 15, size.width,
				size.height);

		content.add(variablesViewAreaPn, new LMResizeData(1));
	
		JPanel outputViewAreaPn = new JPanel();
		outputViewAreaPn.setBorder(BorderFactory
				.createTitledBorder("Output view"));
		LMResize outputAreaLayout = new LMResize(10, 10, 5, 0);
		outputViewAreaPn.setLayout(outputAreaLayout);
		
		JLabel maxTextLenOutLbl = new JLabel("Max text value length (output):");
		maxTextLenOutTxt = new JTextField(5);
		maxTextLenOutTxt.setHorizontalAlignment(JTextField.RIGHT);
		maxTextLenOutTxt.setText(Integer
				.toString(Settings.getMaxTextValueLengthOutput()));

		size = outputAreaLayout.getPreferredSize(maxTextLenOutLbl);
		maxTextLenOutLbl.setBounds(10, 20, size.width, size.height);
		outputViewAreaPn.add(maxTextLenOutLbl);
	
		size = outputAreaLayout.getPreferredSize(maxTextLenOutTxt);
		// Reuses hexDumpStartTxt's left edge, which is a coordinate inside the other panel;
		// because both panels start at hexLabel's left, this field lines up with the variables
		// view column.
		maxTextLenOutTxt.setBounds(LMResize.getLeft(hexDumpStartTxt),
				LMResize.getTop(maxTextLenOutLbl), 100, size.height);
		outputViewAreaPn.add(maxTextLenOutTxt, new LMResizeData(1));

		size = outputAreaLayout.preferredLayoutSize(outputViewAreaPn);
		// Placed below the variables view, so that panel's bounds must already be set.
		outputViewAreaPn.setBounds(LMResize.getLeft(hexLabel), LMResize
				.getBottom(variablesViewAreaPn) + 15, size.width, size.height);
		content.add(outputViewAreaPn, new LMResizeData(1));
		
		// register listeners
		ActionListener dirtyActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDirty(true);
			}
		};
		// Listeners are attached only after every control holds its initial value, so the
		// setSelectedIndex, setSelected and setText calls above do not mark the dialog dirty.
		displayHexCmb.addActionListener(dirtyActionListener);
		monitorEnabledCmb.addActionListener(dirtyActionListener);

		// Toggling a checkbox enables or disables its delay controls and marks the dialog dirty.
		variableHandMouseEnabledChk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				boolean selected = variableHandMouseEnabledChk.isSelected();
				variableField3.setEnabled(selected);
				variableHandMouseDelaySpn.setEnabled(selected);
				variableField4.setEnabled(selected);
				setDirty(true);
				
			}
		});

		variableHintEnabledChk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				boolean selected = variableHintEnabledChk.isSelected();
				variableField1.setEnabled(selected);
				variableHintDelaySpn.setEnabled(selected);
				variableField2.setEnabled(selected);
				setDirty(true);
			}
		});

		// A single listener serves both spinners, so any value change, including arrow clicks,
		// sets the dirty flag.
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setDirty(true);
			}
		};
		variableHintDelaySpn.addChangeListener(changeListener);
		variableHandMouseDelaySpn.addChangeListener(changeListener);

		DocumentListener docListener = new DocumentListener() {
			// Deleting text, inserts and attribute changes all mark the dialog dirty.
			public void removeUpdate(DocumentEvent e) {
				setDirty(true);
			}

			public void insertUpdate(DocumentEvent e) {
				setDirty(true);
			}

			public void changedUpdate(DocumentEvent e) {
				setDirty(true);
			}
		};
	
		// One listener serves all six text fields, so any edit, even deleting and retyping the
		// same digit, sets the dirty flag.
		maxHexDumpLenTxt.getDocument().addDocumentListener(docListener);
		hexDumpStartTxt.getDocument().addDocumentListener(docListener);
		maxArrayLenTxt.getDocument().addDocumentListener(docListener);
		arrayStartTxt.getDocument().addDocumentListener(docListener);
		maxTextLenTxt.getDocument().addDocumentListener(docListener);
		maxTextLenOutTxt.getDocument().addDocumentListener(docListener);
	}

	/**
	 * Each Integer.parseInt below throws NumberFormatException on text that is not a decimal
	 * integer; these are the same fields validateInput checks.
	 */
	protected void performApply() {
		Settings.setHexOption(displayHexCmb.getSelectedIndex() == 0);
		Settings.setDefaultMonitorEnabledState(monitorEnabledCmb
			.getSelectedIndex() == 0);
		Settings.setMaxHexDumpLength(Integer.parseInt(maxHexDumpLenTxt
				.getText()));
		Settings.setHexDumpStartOffset(Integer.parseInt(hexDumpStartTxt
				.getText()));

		Settings.setMaxArrayLength(Integer.parseInt(maxArrayLenTxt.getText()));
		Settings.setArrayStartOffset(Integer.parseInt(arrayStartTxt.getText()));
		Settings
				.setMaxTextValueLength(Integer.parseInt(maxTextLenTxt.getText()));
		Settings
			.setMaxTextValueLengthOutput(Integer.parseInt(maxTextLenOutTxt.getText()));
		
		// The cast matches the Integer-based SpinnerNumberModel built in createContents.
		int hintDelay = ((Integer)variableHintDelaySpn.getValue())
				.intValue();
		// Settings keeps the spinner delay even when the hint is disabled, so re-enabling it
		// restores the value, while the panel gets 0 when disabled: 500 with the box checked gives
		// 500, and 500 unchecked gives 0.
		Settings.setVariableHintDelay(hintDelay);
		Settings.setVariableHintEnabled(variableHintEnabledChk.isSelected());
		panel.setVariableHintDelay(variableHintEnabledChk.isSelected() ? hintDelay
				: 0);

		int mouseDelay = ((Integer)variableHandMouseDelaySpn.getValue())
				.intValue();
		Settings.setVariableHandMouseDelay(mouseDelay);
		Settings.setVariableHandMouseEnabled(variableHandMouseEnabledChk
				.isSelected());
		panel
			.setVariableHandMouseDelay(variableHandMouseEnabledChk
				.isSelected() ? mouseDelay : 0);

		// The monitor state goes to DebuggerInvoker as well as to Settings, using the same rule
		// that index 0 means enabled.
		DebuggerInvoker.setDefaultMonitorEnabledState(monitorEnabledCmb
				.getSelectedIndex() == 0);

		// The base class step runs last, after every value above has been stored.
		super.performApply();
	}

	/**
	 * returns null if ok, otherwise the reason why the input is not ok
	 */
	protected String validateInput() {
		// Checks run in field order and return at the first failure, so only one message is
		// reported at a time. Integer.parseInt rejects empty text, spaces and values beyond int
		// range, and all of these give the Invalid message: "0" gives "must be > 0", "1025" gives
		// "must be <= 1024", and "abc" gives "Invalid max hex dump length".
		try {
			int val = Integer.parseInt(maxHexDumpLenTxt.getText());
			if (val <= 0) {
				return "Max hex dump length must be > 0";
			}
			if (val > 1024) {
				return "Max hex dump length must be <= 1024";
			}
		} catch (NumberFormatException ignore) {
			return "Invalid max hex dump length";
		}

		try {
			// The start offset only has to be at least 1; unlike the max length above, no upper
			// bound is checked.
			int val = Integer.parseInt(hexDumpStartTxt.getText());
			if (val <= 0) {
				return "Start hex dump offset must be > 0";
			}
		} catch (NumberFormatException ignore) {
			return "Invalid start hex dump offset";
		}

		try {
			int val = Integer.parseInt(maxArrayLenTxt.getText());
			if (val <= 0) {
				return "Max array length must be > 0";
			}
			// The array length must be in 1..100.
			if (val > 100) {
				return "Max array length must be <= 100";
			}
		} catch (NumberFormatException ignore) {
			return "Invalid max array length";
		}

		try {
			int val = Integer.parseInt(arrayStartTxt.getText());
			if (val <= 0) {
				return "Start array index must be > 0";
			}
		} catch (NumberFormatException ignore) {
			return "Invalid start array length";
		}

		try {
			int val = Integer.parseInt(maxTextLenTxt.getText());
			if (val <= 0) {
				return "Max text length must be > 0";
			}
			// The text length must be in 1..2048; the output limit below has only a lower bound.
			if (val > 2048) {
				return "Max text length must be <= 2048";
			}
		} catch (NumberFormatException ignore) {
			return "Invalid max text length";
		}
	
		try {
			int val = Integer.parseInt(maxTextLenOutTxt.getText());
			if (val <= 0) {
				return "Max text length (output) must be > 0";
			}
		} catch (NumberFormatException ignore) {
			return "Invalid max text length (output)";
		}
		// null means every field passed.
		return null;
	}
}
