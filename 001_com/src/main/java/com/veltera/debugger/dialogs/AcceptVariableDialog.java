/*
 * Shows a modal dialog for assigning a value to a program variable, optionally scoped to a method
 * or program, a property, and hexadecimal input. On OK it builds a let command into commandString.
 * Variable names come from a NamesRecorder looked up under "varname". The constructor records the
 * given name there and fills the editable combo from it, and OK records the typed name before the
 * command is built. Components are positioned by absolute bounds relative to earlier ones.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.GraphUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class AcceptVariableDialog extends DebugDialog {
	private static final long serialVersionUID = 123L;
	private JComboBox variableCmb;
	private JTextField moduleTxt;
	private JTextField propertyTxt;
	private JTextField valueTxt;
	private JCheckBox hexChk;
	private JButton ok;
	private JButton close;

	/**
	 * Name history looked up under the key "varname". removeAndInsert is called on it both at
	 * construction and when OK is pressed.
	 */
	NamesRecorder nRec = NamesRecorder.getInstance("varname");

	public AcceptVariableDialog(JFrame parent, String title, String variableName, String moduleName, String value,
			String propertyName, boolean hex) {
		super(parent, title, true);
		LMResize layout = new LMResize(10, 10, 5, 0);
		getContentPane().setLayout(layout);

		hexChk = new JCheckBox("Hexadecimal");
		hexChk.setMnemonic('h');
		Dimension size = layout.getPreferredSize(hexChk);
		hexChk.setBounds(10, 10, size.width, size.height);
		getContentPane().add(hexChk);

		JLabel l = new JLabel("Variable name:");
		size = layout.getPreferredSize(l);
		l.setBounds(LMResize.getLeft(hexChk), LMResize.getBottom(hexChk) + 15, size.width, size.height);
		getContentPane().add(l);

		variableCmb = new JComboBox();
		// The popup is attached to the combo's editor component, not the combo itself, and only
		// when that editor is a text component that the popup class can accept.
		Component ec = variableCmb.getEditor().getEditorComponent();
		if (ec instanceof JTextComponent) {
			ec.addMouseListener(new GraphUtilities.TextFieldDefaultPopup((JTextComponent) ec));
		}
		variableCmb.setEditable(true);

		JLabel moduleLbl = new JLabel("Method/Program:");
		size = layout.getPreferredSize(moduleLbl);
		moduleLbl.setBounds(LMResize.getLeft(l), LMResize.getBottom(l) + 15,
				size.width, size.height);
		getContentPane().add(moduleLbl);

		moduleTxt = new JTextField();
		moduleTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(moduleTxt));
		moduleTxt.setBounds(LMResize.getRight(moduleLbl) + 5, LMResize.getTop(moduleLbl), 200, moduleTxt.getPreferredSize().height);
		getContentPane().add(moduleTxt, new LMResizeData(1));

		// The combo's bounds are set only after moduleLbl is measured, because its x position
		// follows the right edge of the Method/Program label. This keeps the combo aligned with
		// the module, property and value fields.
		variableCmb.setBounds(LMResize.getRight(moduleLbl) + 5, LMResize.getTop(l), 200,
				variableCmb.getPreferredSize().height);
		getContentPane().add(variableCmb, new LMResizeData(1));

		JLabel propertyLbl = new JLabel("Property name:");
		size = layout.getPreferredSize(propertyLbl);
		propertyLbl.setBounds(LMResize.getLeft(l), LMResize.getBottom(moduleLbl) + 15,
				size.width, size.height);
		getContentPane().add(propertyLbl);

		propertyTxt = new JTextField();
		propertyTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(propertyTxt));
		propertyTxt.setBounds(LMResize.getLeft(variableCmb), LMResize.getTop(propertyLbl), 200,
				propertyTxt.getPreferredSize().height);
		getContentPane().add(propertyTxt, new LMResizeData(1));

		JLabel valueLbl = new JLabel("Value:");
		size = layout.getPreferredSize(valueLbl);
		valueLbl.setBounds(LMResize.getLeft(l), LMResize.getBottom(propertyLbl) + 15, size.width, size.height);
		getContentPane().add(valueLbl);

		valueTxt = new JTextField();
		valueTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(valueTxt));
		valueTxt.setBounds(LMResize.getLeft(variableCmb), LMResize.getTop(valueLbl), 200, valueTxt.getPreferredSize().height);
		getContentPane().add(valueTxt, new LMResizeData(1));

		ok = new JButton("OK");
		ok.setMnemonic('o');
		// The editor item is used rather than the selected item, so a name typed by hand but never
		// chosen from the list is still recorded.
		ok.addActionListener(ev -> {
			Object item;
			if ((item = variableCmb.getEditor().getItem()) != null)
				nRec.removeAndInsert(item.toString());
			makeString();
			closeDialog();
		});

		close = new JButton("Close");
		close.setMnemonic('c');
		close.addActionListener(ev -> {
			closeDialog();
		});
		size = layout.getPreferredSize(close);
		close.setBounds(LMResize.getRight(valueTxt) - size.width + 5, LMResize.getBottom(valueTxt) + 20, size.width,
				size.height);
		getContentPane().add(close, new LMResizeData(10));

		ok.setBounds(LMResize.getLeft(close) - 15 - size.width, LMResize.getTop(close), size.width, size.height);
		getContentPane().add(ok, new LMResizeData(10));

		pack();

		setDefaultButton(ok);
		hexChk.setSelected(hex);
		// The incoming name is recorded before the combo is filled from names(), so it is among
		// the items that setSelectedItem then selects.
		if (variableName != null)
			nRec.removeAndInsert(variableName);
		Iterator iter = nRec.names();
		while (iter.hasNext()) {
			variableCmb.addItem(iter.next());
		}

		if (variableName != null)
			variableCmb.setSelectedItem(variableName);
		if (moduleName != null)
			moduleTxt.setText(moduleName);
		if (propertyName != null && propertyName.length() > 0)
			propertyTxt.setText(propertyName);
		if (value != null) {
			valueTxt.setText(value);
			valueTxt.select(0, value.length());
		}
		// With a non-empty initial value, focus goes to the value field with its text selected, so
		// typing replaces it. Otherwise focus starts on the variable name.
		JComponent defaultField;
		if (value != null && value.length() > 0) {
			defaultField = valueTxt;
			valueTxt.selectAll();
		} else
			defaultField = variableCmb;
		setFirstFocusedComponent(defaultField);
	}

	/**
	 * Appends options in a fixed order: -x when hexadecimal is checked, -c with the module when
	 * one is given, then the name, an optional property clause, and " =" with the value. For
	 * example, hex on, module PROG1, name X, property P and value 5 give "let -x -c PROG1 X
	 * property P =5". With only name X and an empty value, the result is "let X =".
	 */
	private void makeString() {
		Object item;
		if ((item = variableCmb.getEditor().getItem()) != null) {
			commandString = "let";
			if (hexChk.isSelected()) {
				commandString += " ";
				commandString += "-x";
			}
			if (moduleTxt.getText().length() > 0) {
				commandString += " ";
				commandString += "-c";
				commandString += " ";
				commandString += moduleTxt.getText();
			}
			commandString += " ";
			commandString += item;
			String s;
			if (propertyTxt != null && (s = propertyTxt.getText()).length() > 0) {
				commandString += " ";
				commandString += "property";
				commandString += " ";
				commandString += s;
			}
			commandString += " =" + valueTxt.getText();
		} else
			commandString = null;
	}

}
