/*
 * Shows a modal dialog that asks for an environment variable name and value. On OK it turns them
 * into a let -env command string, left in commandString for the caller. Close does nothing here
 * but close the dialog. Each component is placed by absolute bounds computed from the components
 * laid out before it.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.GraphUtilities;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AcceptEnvVariableDialog extends DebugDialog {

	private static final long serialVersionUID = 123L;
	
	private JTextField variableTxt;
	private JTextField valueTxt;
	private JLabel valueLbl;
	private JButton ok;
	private JButton close;
	
	public AcceptEnvVariableDialog(JFrame parent, String title) {
		super(parent, title, true);
		LMResize layout = new LMResize(10, 10, 5, 0);
		getContentPane().setLayout(layout);
		JLabel l = new JLabel("Name:");
		Dimension size = layout.getPreferredSize(l);
		l.setBounds(10, 10, size.width, size.height);
		getContentPane().add(l);
		
		variableTxt = new JTextField();
		variableTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(variableTxt));
		// The name field starts 5 pixels right of the Name label and shares its top edge. The
		// value field below reuses this left edge, so both fields line up.
		variableTxt.setBounds(LMResize.getRight(l) + 5, LMResize.getTop(l), 
				200, variableTxt.getPreferredSize().height);
		getContentPane().add(variableTxt, new LMResizeData(1));
		
		valueLbl = new JLabel("Value:");
		size = layout.getPreferredSize(valueLbl);
		valueLbl.setBounds(LMResize.getLeft(l), LMResize.getBottom(l) + 15,
				size.width, size.height);
		getContentPane().add(valueLbl);
		
	    valueTxt = new JTextField();
		valueTxt.setBounds(LMResize.getLeft(variableTxt), LMResize.getTop(valueLbl),
				200, valueTxt.getPreferredSize().height);
		getContentPane().add(valueTxt, new LMResizeData(1));
		valueTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(valueTxt));
		
		ok = new JButton("OK");
		ok.setMnemonic('o');
		ok.addActionListener(ev -> {
			makeString();
			closeDialog();
		});

		close = new JButton("Close");
		close.setMnemonic('c');
		close.addActionListener(ev -> {
			closeDialog();
		});
		size = layout.getPreferredSize(close);
		// Close is right-aligned with the value field and sits 20 pixels below it. OK is then
		// placed 15 pixels to its left using Close's preferred size, so both buttons get the same
		// width.
		close.setBounds(LMResize.getRight(valueTxt) - size.width + 5,
				LMResize.getBottom(valueTxt) + 20,
				size.width,
				size.height);
		getContentPane().add(close, new LMResizeData(10));

		ok.setBounds(LMResize.getLeft(close) - 15 - size.width,
				LMResize.getTop(close),
				size.width,
				size.height);
		getContentPane().add(ok, new LMResizeData(10));

		pack();

		setDefaultButton(ok);
	}
	
	/**
	 * Builds the command only when a name was typed. Name PATH with value /bin gives "let -env
	 * PATH=/bin", and an empty value gives "let -env PATH=". An empty name sets commandString to
	 * null.
	 */
	private void makeString() {
		String s;
		if ((s = variableTxt.getText()).length() > 0) {
			commandString = "let -env ";
			commandString += s;
			commandString += "=";
			if ((s = valueTxt.getText()).length() > 0)
				commandString += s;
		} else
			commandString = null;
	}
	
}
