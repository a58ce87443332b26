package com.veltera.preview;

import com.veltera.rts.print.SpoolPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The print preview dialog: shows the pages of a spool one at a time, with buttons to page
 * forward and back; paging past either end tells the listeners (noSuchPage).
 */
public class Preview extends JDialog {
	private static final long serialVersionUID = 1L;

	private final Pageable pages;
	private final Printable printable;
	private final Vector<PreviewListener> listeners = new Vector<PreviewListener>();
	private final JLabel pageLabel = new JLabel();
	private final JButton previous = new JButton("<");
	private final JButton next = new JButton(">");
	private final JPanel paper;
	private int page;

	public Preview(Window owner, Pageable pages, Printable printable) {
		super(owner, SpoolPrinter.getDialogTitle());
		this.pages = pages;
		this.printable = printable;
		paper = new JPanel() {
			private static final long serialVersionUID = 1L;

			public Dimension getPreferredSize() {
				PageFormat pf = Preview.this.pages.getPageFormat(page);
				double sc = SpoolPrinter.getPreviewScale();
				return new Dimension((int) (pf.getWidth() * sc) + 20, (int) (pf.getHeight() * sc) + 20);
			}

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintPage((Graphics2D) g.create());
			}
		};
		paper.setBackground(Color.gray);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(previous);
		buttons.add(next);
		buttons.add(pageLabel);
		previous.addActionListener(e -> previousPage());
		next.addActionListener(e -> nextPage());
		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(paper), BorderLayout.CENTER);
		pack();
		if (SpoolPrinter.getPreviewSize() != null)
			setSize(SpoolPrinter.getPreviewSize());
		if (SpoolPrinter.getPreviewLocation() != null)
			setLocation(SpoolPrinter.getPreviewLocation());
		showPage(0);
	}

	private void paintPage(Graphics2D g) {
		PageFormat pf = pages.getPageFormat(page);
		double sc = SpoolPrinter.getPreviewScale();
		if (SpoolPrinter.isPreviewAntialiasing()) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		g.translate(10, 10);
		g.scale(sc, sc);
		g.setColor(Color.white);
		g.fill(new Rectangle2D.Double(0, 0, pf.getWidth(), pf.getHeight()));
		g.setColor(PreviewDialogSettings.DEFAULT_PRINTABLE_AREA_BOX_COLOR);
		g.draw(new Rectangle2D.Double(pf.getImageableX(), pf.getImageableY(), pf.getImageableWidth(),
				pf.getImageableHeight()));
		g.setColor(Color.black);
		try {
			printable.print(g, pf, page);
		} catch (PrinterException e) {
			g.drawString(e.toString(), 0, 12);
		}
		g.dispose();
	}

	public void addPreviewListener(PreviewListener l) {
		listeners.add(l);
	}

	public void removePreviewListener(PreviewListener l) {
		listeners.remove(l);
	}

	/** the page shown, from 0 */
	public int getPage() {
		return page;
	}

	/** Shows page n (from 0); a page the spool does not hold is not shown, the listeners are told. */
	public void showPage(int n) {
		if (n < 0 || n >= pages.getNumberOfPages()) {
			PreviewEvent e = new PreviewEvent(this);
			for (PreviewListener l : listeners)
				l.noSuchPage(e);
			return;
		}
		page = n;
		pageLabel.setText((n + 1) + " / " + pages.getNumberOfPages());
		previous.setEnabled(n > 0);
		next.setEnabled(n + 1 < pages.getNumberOfPages());
		paper.revalidate();
		paper.repaint();
	}

	public void nextPage() {
		showPage(page + 1);
	}

	public void previousPage() {
		showPage(page - 1);
	}
}
