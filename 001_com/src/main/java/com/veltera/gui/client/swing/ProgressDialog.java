package com.veltera.gui.client.swing;

import com.veltera.gui.RemoteProgressDialog;
import com.veltera.gui.client.ClientRemoteObject;
import com.veltera.gui.client.LocalImage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * The progress dialog of W$PROGRESSDIALOG: a message, lines of text the program sets, a bar and
 * a cancel button the program asks about; under the bar the time still to go, worked out from
 * the progress made since the dialog came (or since resetTimer).
 */
public class ProgressDialog extends ClientRemoteObject implements RemoteProgressDialog {
	private static final long serialVersionUID = 1L;

	private JDialog dialog;
	private final JProgressBar bar = new JProgressBar();
	private final JLabel remaining = new JLabel(" ");
	private final JPanel lines = new JPanel(new GridLayout(0, 1));
	private final List<JLabel> lineLabels = new ArrayList<JLabel>();
	private volatile boolean cancelled;
	private long start = System.currentTimeMillis();

	public ProgressDialog(final GuiFactoryImpl gf, final String title, final String message,
			final int maximum, final int imageId, final int parentWindowId) throws IOException {
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				Object p = gf.getClient().getId(parentWindowId);
				Window owner = p instanceof RemoteBaseGUIWindow ? ((RemoteBaseGUIWindow) p).getWindow() : null;
				dialog = new JDialog(owner, title != null ? title.trim() : "");
				dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				JPanel c = new JPanel(new BorderLayout(8, 8));
				c.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				Object img = gf.getClient().getId(imageId);
				if (img instanceof LocalImage && ((LocalImage) img).getImage() != null)
					c.add(new JLabel(new ImageIcon(((LocalImage) img).getImage())), BorderLayout.WEST);
				JPanel center = new JPanel(new BorderLayout(4, 4));
				center.add(new JLabel(message != null ? message.trim() : ""), BorderLayout.NORTH);
				center.add(lines, BorderLayout.CENTER);
				JPanel south = new JPanel(new BorderLayout(4, 4));
				bar.setMaximum(Math.max(maximum, 0));
				south.add(bar, BorderLayout.NORTH);
				south.add(remaining, BorderLayout.CENTER);
				center.add(south, BorderLayout.SOUTH);
				c.add(center, BorderLayout.CENTER);
				JButton cancel = new JButton(com.veltera.rts.Factory.getSysMsg("msg_cancel").replace("&", ""));
				cancel.addActionListener(e -> cancelled = true);
				JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				buttons.add(cancel);
				c.add(buttons, BorderLayout.SOUTH);
				dialog.setContentPane(c);
				dialog.setSize(360, 180);
				dialog.setLocationRelativeTo(owner);
				dialog.setVisible(true);
			}
		});
		setTheObjectId(gf.getClient().setId(this));
	}

	public void destroy() {
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				dialog.dispose();
			}
		});
	}

	public boolean queryCancel() {
		return cancelled;
	}

	public void resetTimer() {
		start = System.currentTimeMillis();
	}

	public void setProgress(final int value, final int maximum) {
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				if (maximum > 0)
					bar.setMaximum(maximum);
				bar.setValue(value);
				long spent = System.currentTimeMillis() - start;
				if (value > 0 && bar.getMaximum() > value) {
					long left = spent * (bar.getMaximum() - value) / value / 1000;
					remaining.setText(left / 60 + ":" + (left % 60 < 10 ? "0" : "") + left % 60);
				} else {
					remaining.setText(" ");
				}
			}
		});
	}

	public void setLine(final String text, final int line, final boolean centered) {
		RemoteBaseGUIWindow.onEdt(new Runnable() {
			public void run() {
				while (lineLabels.size() < line) {
					JLabel l = new JLabel(" ");
					lineLabels.add(l);
					lines.add(l);
				}
				if (line < 1)
					return;
				JLabel l = lineLabels.get(line - 1);
				l.setText(text != null && text.trim().length() > 0 ? text.trim() : " ");
				l.setHorizontalAlignment(centered ? SwingConstants.CENTER : SwingConstants.LEFT);
				dialog.validate();
			}
		});
	}
}
