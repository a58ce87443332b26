/*
 * Dialog that lets the user pick an integer delay with a spinner and keeps the chosen value for
 * the caller to read afterwards. The constructor seeds the spinner with the initial delay and adds
 * OK and Cancel buttons. OK copies the spinner value into the delay field before calling
 * closeDialog. Cancel calls closeDialog without touching the field, so getDelay after Cancel still
 * returns the initial delay.
 */
package com.veltera.debugger.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SetDelayDialog extends DebugDialog {

	private static final long serialVersionUID = 123L;

	private JButton ok, cancel;

	private JSpinner spdelay;

	/**
	 * Spinner bounds and increment: the value is a whole number from 0 to 100000 inclusive.
	 */
	private final Integer min = new Integer(0), max = new Integer(100000),
	step = new Integer(1);

	private int delay;

	public SetDelayDialog(JFrame parent, String title, boolean modal, int initialDelay) {
		super(parent, title, modal);

		delay = initialDelay;

		setResizable(false);
		getContentPane().setLayout(new BorderLayout());

		JPanel varPanel = new JPanel(new BorderLayout());
		varPanel.add(new JLabel("Delay value"), BorderLayout.NORTH);
		// SpinnerNumberModel throws IllegalArgumentException when the start value lies outside
		// min..max, so initialDelay must be between 0 and 100000.
		SpinnerNumberModel model = new SpinnerNumberModel(new Integer(delay), min, max, step);
		spdelay = new JSpinner(model);
		varPanel.add(spdelay, BorderLayout.CENTER);
		varPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		spdelay.setPreferredSize(new Dimension(170, 20));

		// Crea Panel con bottoni OK e Cancel
		JPanel buttonPanel = new JPanel(new FlowLayout());

		// Bottone OK
		ok = new JButton("OK");
		ok.setMnemonic('s');
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only OK commits the value: the model's current Number, for example 250, becomes
				// the delay.
				delay = ((SpinnerNumberModel) spdelay.getModel()).getNumber().intValue();
				closeDialog();
			}
		});
		buttonPanel.add(ok);

		// Bottone Cancel
		cancel = new JButton("Cancel");
		cancel.setMnemonic('c');
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		buttonPanel.add(cancel);

		getContentPane().add(varPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Pressing Enter in the dialog activates OK and so commits the value.
		getRootPane().setDefaultButton(ok);
		pack();
	}
	
	public void setVisible(boolean visible) {
		// Centers the dialog on its parent each time it is shown; hiding skips the placement.
		if (visible && getParent() != null) {
			setLocationRelativeTo(getParent());	
		}
		super.setVisible(visible);
	}

	public int getDelay() {
		return delay;
	}
}
