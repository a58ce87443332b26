package com.veltera.gui.client.awt;

import com.veltera.gui.Events;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.LocalFontCmp;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A message box (DISPLAY MESSAGE BOX, W$MESSAGEBOX) drawn by the AWT client: its text, one
 * button per answer (type 2 yes/no, 3 ok/cancel, 4 yes/no/cancel, else ok). The button
 * pressed goes back to the program as record 22 with its answer (1 yes/ok, 2 no, 3 cancel);
 * closing the box answers as its last button.
 */
public class RemoteMessageBox {

	private final Events events;
	private final Dialog box;
	private final Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
	private int closeCommand = 1;
	private boolean answered;

	public RemoteMessageBox(GuiFactoryImpl gf, Events evs, int wId, int fontId, String text,
			String title, int type, int icon, int btnDefault, int backidx, int foreidx) {
		events = evs;
		Object owner = gf.getClient().getId(wId);
		Frame f = owner instanceof RemoteDisplayWindow && ((RemoteDisplayWindow) owner).getMainWindow() != null
				&& ((RemoteDisplayWindow) owner).getMainWindow().isFrame()
				? (Frame) ((RemoteDisplayWindow) owner).getMainWindow().getWindow() : null;
		box = new Dialog(f, title != null ? ScreenUtility.rightTrim(title) : "", true);
		Button def;
		switch (type) {
		case 2:
			def = button(gf, "yes", 1, "no", 2);
			closeCommand = 2;
			break;
		case 3:
			def = button(gf, "ok", 1, "cancel", 3);
			closeCommand = 3;
			break;
		case 4:
			def = button(gf, "yes", 1, "no", 2);
			add(gf, "cancel", 3);
			closeCommand = 3;
			break;
		default:
			def = add(gf, "ok", 1);
			break;
		}
		// the default button by its answer (2 no, 3 cancel), as Swing's; else the first one
		for (java.awt.Component c : buttons.getComponents())
			if (btnDefault > 1 && String.valueOf(btnDefault).equals(((Button) c).getActionCommand()))
				def = (Button) c;
		Panel lines = new Panel(new java.awt.GridLayout(0, 1));
		StringTokenizer st = new StringTokenizer(text == null ? "" : ScreenUtility.rightTrim(text), "\n");
		while (st.hasMoreTokens())
			lines.add(new Label(st.nextToken()));
		Object fc = gf.getClient().getId(fontId);
		if (fc instanceof LocalFontCmp)
			lines.setFont(((LocalFontCmp) fc).getFont());
		Color back = backidx != -1 ? gf.getRemotePalette().getDefaultColor(backidx) : null;
		Color fore = foreidx != -1 ? gf.getRemotePalette().getDefaultColor(foreidx) : null;
		if (back != null)
			box.setBackground(back);
		if (fore != null)
			box.setForeground(fore);
		box.setLayout(new BorderLayout());
		box.add(lines, BorderLayout.CENTER);
		box.add(buttons, BorderLayout.SOUTH);
		box.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				answer(closeCommand);
			}
		});
		box.pack();
		box.setLocationRelativeTo(f);
		final Button focus = def;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				focus.requestFocus();
				box.setVisible(true);
			}
		});
	}

	private Button button(GuiFactoryImpl gf, String first, int c1, String second, int c2) {
		Button b = add(gf, first, c1);
		add(gf, second, c2);
		return b;
	}

	private Button add(GuiFactoryImpl gf, String name, final int command) {
		Button b = new Button(gf.getMessages().getMessage(name).replace("&", ""));
		b.setActionCommand(String.valueOf(command));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				answer(command);
			}
		});
		buttons.add(b);
		return b;
	}

	private void answer(int command) {
		if (answered)
			return;
		answered = true;
		try {
			events.fireevent(new RemoteRecordAccept(22, command, 0));
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		box.setVisible(false);
		box.dispose();
	}
}
