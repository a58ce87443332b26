/*
 * Builds a modal dialog that asks for one or more text values, each with a label, plus optional
 * "Hexadecimal" and "Show full value" checkboxes or an italic help line. All components are placed
 * with absolute bounds under LMResize. The entered values and checkbox states are copied into
 * fields only when OK is pressed, and callers read them after the dialog closes.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.GraphUtilities;
import com.veltera.debugger.Settings;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class InputDialog extends DebugDialog {

	private static final long serialVersionUID = 123L;

	/**
	 * Parallel arrays indexed by input row; each has txt.length entries.
	 */
	private JComponent[] valueCmp;
	private JLabel[] valueLbl;
	private JLabel helpLbl;
	private JCheckBox hexChk;
	private JCheckBox fullChk;
	private JButton ok;
	private JButton close;

	private String[] value;
	private boolean hex;
	/**
	 * The constructor parameter of the same name shadows this field, so it stays false unless OK
	 * is pressed while the full checkbox exists.
	 */
	private boolean full;

	public InputDialog(JFrame p,
			   String title,
			   String txt,
			   String help,
			   String predefined,
			   int cols,
			   boolean hexadecimal,
			   boolean full) {
		// Wraps the single value in one-element arrays so both constructors share the same layout
		// code.
		this(p, title, new String[] {txt},
		     help, new String[] { predefined },
		     new int[] { cols }, hexadecimal, full);
	}

	/**
	 * txt sets the row count; preferredLength must have at least as many entries, and predefined
	 * may be null or must also be that long.
	 */
	public InputDialog(JFrame p,
			   String title,
			   String[] txt,
			   String help,
			   String[] predefined,
			   int[] preferredLength,
			   boolean hexadecimal,
			   boolean full) {
		super(p, title, true);
		LMResize lm = new LMResize(10, 10, 5, 0);
		getContentPane().setLayout(lm);
		
		valueLbl = new JLabel[txt.length];
		valueCmp = new JComponent[txt.length];
		value = new String[txt.length];
		int maxValueLblWidth = 0;
		JLabel maxValueLbl = null;
		for (int i = 0; i < txt.length; i++) {
			valueLbl[i] = new JLabel(txt[i]);
			Dimension d = lm.getPreferredSize(valueLbl[i]);
			// Stacks labels vertically: the first at y 10, each later one 15 px below the bottom
			// of the previous label.
			valueLbl[i].setBounds(10, i == 0 ? 10 : LMResize.getBottom(valueLbl[i - 1]) + 15, d.width, d.height);
			if (d.width > maxValueLblWidth) {
				maxValueLblWidth = d.width;
				maxValueLbl = valueLbl[i];
			}
			getContentPane().add(valueLbl[i]);
			valueCmp[i] = createAndInitValueCmp(i, preferredLength[i], predefined != null ? predefined[i] : null);
		}
		
		// A second pass is needed because every field's x depends on the widest label, which is
		// known only after all labels are measured; e.g. labels 60 and 90 px wide put all fields
		// at the right of the 90 px label plus 5.
		for (int i = 0; i < valueLbl.length; i++) {
			Dimension d = valueCmp[i].getPreferredSize();
			valueCmp[i].setBounds(LMResize.getRight(maxValueLbl) + 5, LMResize.getTop(valueLbl[i]), 250, d.height);
			getContentPane().add(valueCmp[i], new LMResizeData(1));
		}
		
		JComponent lastCmp = null;
		// The help line is shown only when neither checkbox is requested.
		if (hexadecimal || full) {
			if (hexadecimal) {
				hexChk = new JCheckBox("Hexadecimal");
				hexChk.setSelected(Settings.getHexOption());
				hexChk.setMnemonic('h');
				Dimension d = lm.getPreferredSize(hexChk);
				hexChk.setBounds(LMResize.getLeft(valueLbl[valueLbl.length - 1]) + 5, LMResize.getBottom(valueLbl[valueLbl.length - 1]) + 15, d.width + 5, d.height);
				getContentPane().add(hexChk);
				lastCmp = hexChk;
			}
			
			if (full) {
				fullChk = new JCheckBox("Show full value");
				fullChk.setSelected(Settings.getHexOption());
				fullChk.setMnemonic('f');
				Dimension d = lm.getPreferredSize(fullChk);
				if (hexadecimal)
					fullChk.setBounds(LMResize.getRight(hexChk) + 15, LMResize.getTop(hexChk), d.width + 5, d.height);
				else
					fullChk.setBounds(LMResize.getLeft(valueLbl[valueLbl.length - 1]) + 5, LMResize.getBottom(valueLbl[valueLbl.length - 1]) + 15, d.width + 5, d.height);
				getContentPane().add(fullChk);
				lastCmp = fullChk;
			}
		} else {
			if (help != null) {
				helpLbl = new JLabel(help);
				helpLbl.setFont(helpLbl.getFont().deriveFont(Font.ITALIC));
				Dimension d = lm.getPreferredSize(helpLbl);
				helpLbl.setBounds(LMResize.getLeft(valueLbl[valueLbl.length - 1]) + 5, LMResize.getBottom(valueLbl[valueLbl.length - 1]) + 15, d.width + 5, d.height);
				getContentPane().add(helpLbl);
				lastCmp = helpLbl;
			}
		}

		// lastCmp is the lowest component, so the buttons go 20 px below it.
		if (lastCmp == null)
			lastCmp = valueCmp[valueCmp.length - 1];

		ok = new JButton("OK");
		ok.setMnemonic('o');
		ok.addActionListener(e -> {
			setValue();
			closeDialog();
		});
		close = new JButton("Close");
		close.setMnemonic('c');
		close.addActionListener(e -> closeDialog());

		Dimension prefSize = lm.getPreferredSize(close);
		// Right-aligns Close with the last value field; OK sits 15 px to its left, and both take
		// Close's preferred size.
		close.setBounds(LMResize.getRight(valueCmp[valueCmp.length - 1]) - prefSize.width + 5, LMResize.getBottom(lastCmp) + 20, prefSize.width, prefSize.height);
		getContentPane().add(close, new LMResizeData(10));
		ok.setBounds(LMResize.getLeft(close) - 15 - prefSize.width, LMResize.getTop(close), prefSize.width, prefSize.height);
		getContentPane().add(ok, new LMResizeData(10));

		pack();

		setDefaultButton(ok);
	}
	
	/**
	 * Override hook for a different input component; getValue(int, JComponent) casts to
	 * JTextField, so both must be overridden together.
	 */
	protected JComponent createAndInitValueCmp(int i, int len, String predefined) {
		JTextField valueTf = new JTextField(len);
		valueTf.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(valueTf));
		if (predefined != null)
			valueTf.setText(predefined);
		return valueTf;
	}

	/**
	 * Returns null if the dialog was closed without OK.
	 */
	public String getValue() {
		return value[0];
	}
	
	public String[] getValues() {
		return value;
	}

	public boolean isHexadecimal() {
		return hex;
	}

	public boolean isFull() {
		return full;
	}

	protected String getValue(int i, JComponent cmp) {
		return ((JTextField) cmp).getText();
	}

	/**
	 * Called only from the OK action, so Close leaves earlier results untouched.
	 */
	private void setValue() {
		for (int i = 0; i < valueCmp.length; i++)
			value[i] = getValue(i, valueCmp[i]);
		if (hexChk != null)
			hex = hexChk.isSelected();
		if (fullChk != null)
			full = fullChk.isSelected();
	}
}
