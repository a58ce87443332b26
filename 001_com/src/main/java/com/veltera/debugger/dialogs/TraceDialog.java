/*
 * Builds a small Swing dialog that asks for a trace level and an optional log file, and turns them
 * into a debugger command. Each component is placed with absolute bounds computed from the one
 * before it, under the LMResize layout. OK builds `commandString` through `makeString` and closes
 * the dialog. Close only closes it, without calling `makeString`.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.GraphUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceDialog extends DebugDialog {
	private static final long serialVersionUID = 123L;

	private JTextField levelField, logfileField;
	private JButton ok, close;

	public TraceDialog(JFrame parent, String f, boolean modal) {
		super(parent, f, modal);

		LMResize layout = new LMResize(10, 10, 5, 0);
		getContentPane().setLayout(layout);

		JLabel levelLabel = new JLabel("Trace level:");
		Dimension p = layout.getPreferredSize(levelLabel);
		levelLabel.setBounds(10, 10, p.width, p.height);
		getContentPane().add(levelLabel);

		levelField = new JTextField(5);
		levelField.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(levelField));
		// The level field sits 5 pixels right of its label, top-aligned with it, at a fixed width
		// of 50.
		levelField.setBounds(LMResize.getRight(levelLabel) + 5,
				LMResize.getTop(levelLabel), 50,
				levelField.getPreferredSize().height);
		getContentPane().add(levelField);

		JLabel logfileLabel = new JLabel("Log file:");
		p = layout.getPreferredSize(logfileLabel);
		logfileLabel.setBounds(LMResize.getLeft(levelLabel), LMResize
				.getBottom(levelLabel)
				+ 15, p.width, p.height);
		getContentPane().add(logfileLabel);

		logfileField = new JTextField();
		logfileField.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(logfileField));
		// The field's left edge matches the level field, so both inputs line up in one column.
		logfileField.setBounds(LMResize.getLeft(levelField), LMResize
				.getTop(logfileLabel), 150, logfileField.getPreferredSize().height);
		getContentPane().add(logfileField, new LMResizeData(1));

		JButton browse = new JButton("...");
		browse.setBounds(LMResize.getRight(logfileField) + 5, LMResize
				.getTop(logfileField), 20, logfileField.getSize().height);
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the user's home folder, or in the current directory if that
				// property is absent.
				JFileChooser fc = new JFileChooser(new File(System
						.getProperty("user.home", ".")));
				fc.showDialog(TraceDialog.this, "OK");
				File f = fc.getSelectedFile();
				// If no file is selected, the field keeps its current text.
				if (f != null)
					logfileField.setText(f.getPath());
			}
		});
		getContentPane().add(browse, new LMResizeData(2));

		ok = new JButton("OK");
		ok.setMnemonic('o');
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// `makeString` runs before `closeDialog` so `commandString` is already set when
				// the dialog goes away.
				makeString();
				closeDialog();
			}
		});

		close = new JButton("Close");
		close.setMnemonic('c');
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});

		Dimension butSize = layout.getPreferredSize(close);
		close.setBounds(LMResize.getRight(browse) - butSize.width + 5, LMResize
				.getBottom(browse)
				+ 20, butSize.width, butSize.height);
		getContentPane().add(close, new LMResizeData(10));
		// OK is the same size as Close and sits 15 pixels to its left, on the same row.
		ok.setBounds(LMResize.getLeft(close) - 15 - butSize.width, LMResize
				.getTop(close), butSize.width, butSize.height);
		getContentPane().add(ok, new LMResizeData(10));

		pack();
		setDefaultButton(ok);
	}

	/**
	 * With level "2" and file "t.log" the command is `tron 2 "t.log"`. An empty level gives null,
	 * even when a file is entered. Text is not trimmed, so a level of a single space still counts
	 * as present.
	 */
	private void makeString() {
		String level, logfile;
		if ((level = levelField.getText()).length() > 0) {
			commandString = "tron " + level;
			if ((logfile = logfileField.getText()).length() > 0)
				commandString += " \"" + logfile + "\"";
		} else
			commandString = null;
	}
}
