/*
 * Asks the user for an auto-connect delay of 1 to 10 whole seconds with a spinner, laid out with
 * SpringLayout above a right-aligned OK/Close button row. OK copies the spinner's number into a
 * field and closes; Close only closes. The caller shows the dialog and then reads getValue, which
 * reflects the last OK press.
 */
package com.veltera.debugger.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

public class AutoConnectDelayDialog extends DebugDialog {
	private static final long serialVersionUID = 123L;
	
	private JSpinner delaySpn;
	private JLabel delayLbl;
	private JButton ok;
	private JButton close;
	/**
	 * Stays 0, outside the spinner's range, until OK is pressed at least once.
	 */
	private int value;
	
	public AutoConnectDelayDialog(JFrame parent, boolean modal, int initialValue) {
		super(parent, "Auto Connect", modal);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		SpringLayout springLayout = new SpringLayout();
		JPanel mainPanel = new JPanel(springLayout);
		delayLbl = new JLabel("Auto connect delay:");
		// The BorderLayout constraint has no effect on position here; the putConstraint calls
		// below place every child of this panel.
		mainPanel.add(delayLbl, BorderLayout.NORTH);
		// Range 1 to 10, step 1; SpinnerNumberModel throws IllegalArgumentException if
		// initialValue lies outside that range.
		delaySpn = new JSpinner(new SpinnerNumberModel(initialValue, 1, 10, 1));
		JSpinner.NumberEditor editor = new JSpinner.NumberEditor(delaySpn);
		delaySpn.setEditor(editor);
		JTextField tf = editor.getTextField();
		// With typing disabled, the value changes only through the arrows, so it cannot leave 1 to
		// 10.
		tf.setEditable(false);
		mainPanel.add(delaySpn, BorderLayout.CENTER);
		
		JLabel delayLbl2 = new JLabel("seconds");
		mainPanel.add(delayLbl2);
		
		SpringLayout buttonsLayout = new SpringLayout();
		JPanel buttonPanel = new JPanel(buttonsLayout);
			// ok
		ok = new JButton("OK");
		ok.setMnemonic('o');
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setValue();
				closeDialog();
			}
		});
		buttonPanel.add(ok);
			// cancel
		close = new JButton("Close");
		close.setMnemonic('c');
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		buttonPanel.add(close);

		springLayout.putConstraint(SpringLayout.NORTH, delayLbl, 5, SpringLayout.NORTH, mainPanel);
		springLayout.putConstraint(SpringLayout.WEST, delayLbl, 5, SpringLayout.WEST, mainPanel);
		// The -2 offset raises the spinner slightly so its text lines up with the label beside it.
		springLayout.putConstraint(SpringLayout.NORTH, delaySpn, -2, SpringLayout.NORTH, delayLbl);
		springLayout.putConstraint(SpringLayout.WEST, delaySpn, 3, SpringLayout.EAST, delayLbl);
		// Ties the spinner's east edge to its own west edge, fixing its width at 50 pixels.
		springLayout.putConstraint(SpringLayout.EAST, delaySpn, 50, SpringLayout.WEST, delaySpn);
		
		springLayout.putConstraint(SpringLayout.NORTH, delayLbl2, 0, SpringLayout.NORTH, delayLbl);
		springLayout.putConstraint(SpringLayout.WEST, delayLbl2, 3, SpringLayout.EAST, delaySpn);
		// Anchoring the panel's east and south edges to the last label gives pack() a size that
		// fits the whole row.
		springLayout.putConstraint(SpringLayout.EAST, mainPanel, 5, SpringLayout.EAST, delayLbl2);
		springLayout.putConstraint(SpringLayout.SOUTH, mainPanel, 10, SpringLayout.SOUTH, delayLbl2);
		
		setButtonsPreferredSizes(new AbstractButton[] { ok, close });

		// Close sits 10 pixels in from the right edge and OK 10 pixels to its left, both on the
		// same top line.
		buttonsLayout.putConstraint(SpringLayout.EAST, close,
				-10, SpringLayout.EAST, buttonPanel);
		buttonsLayout.putConstraint(SpringLayout.NORTH, close, 10, SpringLayout.NORTH, buttonPanel);
		buttonsLayout.putConstraint(SpringLayout.SOUTH, buttonPanel, 10, SpringLayout.SOUTH, close);
		buttonsLayout.putConstraint(SpringLayout.NORTH, ok,
				0, SpringLayout.NORTH, close);
		buttonsLayout.putConstraint(SpringLayout.EAST, ok,
				-10, SpringLayout.WEST, close);
		
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * When the dialog is shown, it is centered on its parent and OK becomes the default button, so
	 * Enter confirms.
	 */
	public void setVisible(boolean b) {
		if (b && getParent() != null) {
			setLocationRelativeTo(getParent());
			getRootPane().setDefaultButton(ok);
		}
		super.setVisible(b);
	}

	public int getValue() {
		return value;
	}

	private void setValue() {
		// The model was built from ints, so getValue returns an Integer that unboxes directly.
		value = (Integer) delaySpn.getValue();		
	}
}
