/*
 * Builds a modal dialog that collects settings for monitoring a variable and turns them into a
 * command string when OK is pressed. Both public constructors delegate to the private one, which
 * places every control at fixed bounds under LMResize. One then prefills fields from plain
 * strings, and the other from an existing Watch, disabling the fields that identify it. The
 * environment and hexadecimal check boxes exclude each other only for new monitors, and the
 * condition combo enables the value field for any choice but the first.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.Condition;
import com.veltera.debugger.GraphUtilities;
import com.veltera.debugger.Watch;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MonitorDialog extends DebugDialog {
	private static final long serialVersionUID = 123L;
	private JTextField variableTxt, moduleTxt, propertyTxt, valueTxt;
	private JComboBox conditionCmb;
	private JCheckBox envChk, hexChk, enableChk;
	private JButton ok, close;

	/**
	 * The variable name is selected after filling, so typing replaces it.
	 */
	public MonitorDialog(JFrame parent, String title, String variable, String method, String property, boolean env, boolean byteData,
			boolean enable) {
		this(parent, title, env, byteData, enable, false);
		if (variable != null) {
			variableTxt.setText(variable);
			variableTxt.select(0, variable.length());
		}
		if (method != null)
			moduleTxt.setText(method);
		if (propertyTxt != null && property != null)
			propertyTxt.setText(property);
	}

	/**
	 * fromWatch is true whenever w is non-null, so the check-box listeners are not installed and
	 * envChk stays disabled. The variable field shows the watch's environment property if it has
	 * one, otherwise its full name.
	 */
	public MonitorDialog(JFrame parent, String title, Watch w, boolean env, boolean byteData, boolean enable) {
		this(parent, title, env, byteData, enable, w != null);
		if (w != null) {
			String prop = w.getEnvProperty();
			String varname = prop != null ? prop : w.getFullName();
			variableTxt.setText(varname);
			variableTxt.setEnabled(false);
			enableChk.setSelected(w.isEnabled());
			envChk.setEnabled(false);
			// An environment watch forces env on and hex off and locked; a hexadecimal watch
			// selects hex; otherwise both boxes keep the constructor's values.
			if (prop != null) {
				envChk.setSelected(true);
				hexChk.setSelected(false);
				hexChk.setEnabled(false);
			} else if (w.isHexadecimal()) {
				envChk.setSelected(false);
				hexChk.setSelected(true);
			}
			if (w != null && w.getClassname() != null && w.getClassname().length() > 0)
				moduleTxt.setText(w.getClassname());
			if (propertyTxt != null) {
				if (w.getPropName() != null)
					propertyTxt.setText(w.getPropName());
				propertyTxt.setEnabled(false);
			}
			Condition c = w.getCondition();
			if (c != null) {
				conditionCmb.setSelectedItem(c.getTypeStr());
				// The value is shown and editable unless it is null or the condition type is
				// "always".
				if (c.getValue() != null && (c.getTypeStr() == null || !c.getTypeStr().equals("always"))) {
					valueTxt.setText(c.getValueStr());
					valueTxt.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Every control gets setBounds before add, because LMResize records bounds at add time.
	 * Positions chain off earlier controls through the edge helpers, with 15-pixel vertical gaps.
	 */
	private MonitorDialog(JFrame parent, String title, boolean env, boolean byteData, boolean enable, boolean fromWatch) {
		super(parent, title, true);
		LMResize resize = new LMResize(10, 10, 5, 0);
		getContentPane().setLayout(resize);
		Dimension size;
		enableChk = new JCheckBox("Enabled");
		enableChk.setSelected(enable);
		// The returned size includes the 5-pixel horizontal pad given to LMResize.
		size = resize.getPreferredSize(enableChk);
		enableChk.setBounds(10, 10, size.width, size.height);
		getContentPane().add(enableChk);

		envChk = new JCheckBox("Environment name");
		size = resize.getPreferredSize(envChk);
		envChk.setBounds(resize.getLeft(enableChk), resize.getBottom(enableChk) + 15, size.width, size.height);
		getContentPane().add(envChk);

		hexChk = new JCheckBox("Hexadecimal");
		hexChk.setSelected(byteData);
		size = resize.getPreferredSize(hexChk);
		hexChk.setBounds(resize.getRight(envChk) + 15, resize.getTop(envChk), size.width, size.height);
		getContentPane().add(hexChk);
		// These listeners keep env and hex mutually exclusive: selecting one clears and disables
		// the other and disables the property field.
		if (!fromWatch) {
			envChk.addActionListener(ev -> {
				if (propertyTxt != null)
					propertyTxt.setEnabled(!envChk.isSelected());
				hexChk.setEnabled(!envChk.isSelected());
				if (envChk.isSelected())
					hexChk.setSelected(false);
			});
			hexChk.addActionListener(ev -> {
				if (propertyTxt != null)
					propertyTxt.setEnabled(!hexChk.isSelected());
				envChk.setEnabled(!hexChk.isSelected());
				if (hexChk.isSelected())
					envChk.setSelected(false);
			});
		}
		JLabel variableLbl = new JLabel("Variable name:");
		size = resize.getPreferredSize(variableLbl);
		variableLbl.setBounds(resize.getLeft(envChk), resize.getBottom(envChk) + 15, size.width, size.height);
		getContentPane().add(variableLbl);
		JLabel moduleLbl = new JLabel("Method/Program:");
		size = resize.getPreferredSize(moduleLbl);
		moduleLbl.setBounds(resize.getLeft(envChk), resize.getBottom(variableLbl) + 15, size.width, size.height);
		getContentPane().add(moduleLbl);
		JLabel propertyLbl = new JLabel("Property name:");
		size = resize.getPreferredSize(propertyLbl);
		propertyLbl.setBounds(resize.getLeft(envChk), resize.getBottom(moduleLbl) + 15, size.width, size.height);
		getContentPane().add(propertyLbl);
		JLabel conditionLbl = new JLabel("Notify change when");
		size = resize.getPreferredSize(conditionLbl);
		conditionLbl.setBounds(resize.getLeft(envChk), resize.getBottom(propertyLbl) + 15, size.width, size.height);
		getContentPane().add(conditionLbl);
		JLabel valueLbl = new JLabel("Value:");
		size = resize.getPreferredSize(valueLbl);
		valueLbl.setBounds(resize.getLeft(envChk), resize.getBottom(conditionLbl) + 15, size.width, size.height);
		getContentPane().add(valueLbl);
		variableTxt = new JTextField(20);
		variableTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(variableTxt));
		// Input fields start 5 pixels right of conditionLbl's right edge, are 200 wide, and use
		// RESIZE_X so they widen with the dialog.
		variableTxt.setBounds(resize.getRight(conditionLbl) + 5, resize.getTop(variableLbl), 200,
				variableTxt.getPreferredSize().height);
		getContentPane().add(variableTxt, (new LMResizeData(LMResizeData.RESIZE_X)));
		moduleTxt = new JTextField();
		moduleTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(moduleTxt));
		moduleTxt.setBounds(resize.getLeft(variableTxt), resize.getTop(moduleLbl), 200, moduleTxt.getPreferredSize().height);
		getContentPane().add(moduleTxt, (new LMResizeData(LMResizeData.RESIZE_X)));
		propertyTxt = new JTextField();
		propertyTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(propertyTxt));
		propertyTxt.setBounds(resize.getLeft(variableTxt), resize.getTop(propertyLbl), 200, propertyTxt.getPreferredSize().height);
		getContentPane().add(propertyTxt, (new LMResizeData(LMResizeData.RESIZE_X)));
		conditionCmb = new JComboBox(Condition.conditionStrings);
		conditionCmb.addItemListener(ev -> {
			// Index 0 clears and disables the value field; any other choice enables it.
			if (conditionCmb.getSelectedIndex() == 0) {
				valueTxt.setText("");
				valueTxt.setEnabled(false);
			} else
				valueTxt.setEnabled(true);
		});
		conditionCmb.setBounds(resize.getLeft(variableTxt), resize.getTop(conditionLbl), 200,
				conditionCmb.getPreferredSize().height);
		getContentPane().add(conditionCmb, (new LMResizeData(LMResizeData.RESIZE_X)));
		valueTxt = new JTextField();
		valueTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(valueTxt));
		valueTxt.setEnabled(false);
		valueTxt.setBounds(resize.getLeft(variableTxt), resize.getTop(valueLbl), 200, valueTxt.getPreferredSize().height);
		getContentPane().add(valueTxt, (new LMResizeData(LMResizeData.RESIZE_X)));
		ok = new JButton("OK");
		ok.setMnemonic('o');
		// The command is built before closing; Close does not touch commandString.
		ok.addActionListener(ev -> {
			makeString();
			closeDialog();
		});
		close = new JButton("Close");
		close.addActionListener(ev -> {
			closeDialog();
		});
		close.setMnemonic('c');
		size = resize.getPreferredSize(close);
		// close's right edge sits 5 pixels past valueTxt's right edge and 20 pixels below it;
		// MOVE_BOTH keeps it tied to the bottom-right as the dialog resizes.
		close.setBounds(resize.getRight(valueTxt) - size.width + 5, resize.getBottom(valueTxt) + 20, size.width, size.height);
		getContentPane().add(close, (new LMResizeData(LMResizeData.MOVE_BOTH)));
		// ok reuses close's size, so both buttons match, and sits 15 pixels to its left.
		ok.setBounds(resize.getLeft(close) - 15 - size.width, resize.getTop(close), size.width, size.height);
		getContentPane().add(ok, (new LMResizeData(LMResizeData.MOVE_BOTH)));
		// pack sizes the dialog from LMResize's preferred size: the farthest control edges plus
		// 10-pixel margins.
		pack();
		setFirstFocusedComponent(variableTxt);
		setDefaultButton(ok);
	}

	/**
	 * With "Enabled" checked, env off, module Foo, hex on, variable x and no property, the result
	 * is "monitor -e -c Foo -x x when " followed by the chosen condition, a space and the value
	 * text. An empty variable name sets commandString to null.
	 */
	private void makeString() {
		String variable;
		if ((variable = variableTxt.getText()).length() > 0) {
			commandString = "monitor";
			if (enableChk.isSelected())
				commandString += " -e";
			else
				commandString += " -d";
			// In environment mode the module, hex and property fields are left out.
			if (envChk.isSelected())
				commandString += " -env " + variable;
			else {
				if (moduleTxt.getText().length() > 0)
					commandString += " -c " + moduleTxt.getText();
				if (hexChk.isSelected())
					commandString += " -x";
				commandString += " " + variable;
				String s;
				if (propertyTxt != null && (s = propertyTxt.getText()).length() > 0)
					commandString += " property " + s;
			}
			// The condition is appended in both branches; an empty value leaves a trailing space.
			commandString += " when " + conditionCmb.getSelectedItem() + " " + valueTxt.getText();
		} else
			commandString = null;
	}
}
