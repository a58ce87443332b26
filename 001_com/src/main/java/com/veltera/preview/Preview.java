package com.veltera.preview;

import com.veltera.gui.Events;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.print.SpoolPrinter;
import com.veltera.rts.print.SpoolPrinterInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * The print preview dialog: shows the pages of a spool one at a time, with buttons to page
 * forward and back and to zoom in and out; paging past either end tells the listeners
 * (noSuchPage). Its settings (title, icon, bounds or maximized, scale, antialiasing, the
 * printable area box colour, the buttons that print the spool's pages, show the print setup and
 * save them as a PDF, the print dialog before printing, closing after it, the thumbnails of the
 * pages, the export menu, the menu bar whose items fire their action codes as events) come from a
 * PreviewDialogSettings; the events go to the spool's Events (a PreviewEventsImpl runs the
 * PreviewEventsHandler of each code).
 */
public class Preview extends JDialog {
	private static final long serialVersionUID = 1L;

	private final Pageable pages;
	private final Printable printable;
	private final Vector<PreviewListener> listeners = new Vector<PreviewListener>();
	private final JLabel pageLabel = new JLabel();
	private final JButton previous = new JButton("<");
	private final JButton next = new JButton(">");
	private final JButton zoomOut = new JButton("-");
	private final JButton zoomIn = new JButton("+");
	private final JLabel zoomLabel = new JLabel();
	private final JPanel paper;
	private final Events events;
	private final boolean antialiasing;
	private final PreviewDialogSettings settings;
	private int page;
	/** the zoom, 1 the page's size */
	private double scale;

	public Preview(Window owner, Pageable pages, Printable printable) {
		this(owner, pages, printable, null, null);
	}

	public Preview(Window owner, Pageable pages, Printable printable, PreviewDialogSettings settings,
			Events events) {
		super(owner, settings != null && settings.getTitle() != null ? settings.getTitle()
				: SpoolPrinter.getDialogTitle());
		this.pages = pages;
		this.printable = printable;
		this.events = events;
		this.settings = settings;
		scale = settings != null ? settings.getScale() / 100 : SpoolPrinter.getPreviewScale();
		antialiasing = settings != null ? settings.isAntialiasing() : SpoolPrinter.isPreviewAntialiasing();
		paper = new JPanel() {
			private static final long serialVersionUID = 1L;

			public Dimension getPreferredSize() {
				PageFormat pf = Preview.this.pages.getPageFormat(page);
				return new Dimension((int) (pf.getWidth() * scale) + 20, (int) (pf.getHeight() * scale) + 20);
			}

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintPage((Graphics2D) g.create(), page, scale);
			}
		};
		paper.setBackground(Color.gray);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(previous);
		buttons.add(next);
		buttons.add(pageLabel);
		buttons.add(zoomOut);
		buttons.add(zoomIn);
		buttons.add(zoomLabel);
		previous.addActionListener(e -> previousPage());
		next.addActionListener(e -> nextPage());
		zoomOut.addActionListener(e -> setScale(scale / ZOOM_STEP));
		zoomIn.addActionListener(e -> setScale(scale * ZOOM_STEP));
		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(paper), BorderLayout.CENTER);
		if (settings != null) {
			if (settings.getIconImage() != null)
				setIconImage(settings.getIconImage());
			if (settings.getShowPrintButton())
				button(buttons, "Print", () -> print());
			if (settings.getShowPrintSetupButton())
				button(buttons, "Print setup", () -> setup());
			if (settings.getShowSaveButton())
				button(buttons, "Save", () -> save());
			// the pages small beside the page shown, a click shows that one
			JPanel thumbs = new JPanel();
			thumbs.setLayout(new BoxLayout(thumbs, BoxLayout.Y_AXIS));
			for (int i = 0; i < pages.getNumberOfPages(); i++) {
				PageFormat pf = pages.getPageFormat(i);
				BufferedImage im = new BufferedImage((int) (pf.getWidth() * THUMB) + 20,
						(int) (pf.getHeight() * THUMB) + 20, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = im.createGraphics();
				g.setColor(Color.gray);
				g.fillRect(0, 0, im.getWidth(), im.getHeight());
				paintPage(g, i, THUMB);
				final int n = i;
				JButton b = new JButton(String.valueOf(i + 1), new ImageIcon(im));
				b.addActionListener(e -> showPage(n));
				thumbs.add(b);
			}
			final JScrollPane thumbsPane = new JScrollPane(thumbs);
			thumbsPane.setVisible(settings.getShowThumbnails());
			getContentPane().add(thumbsPane, BorderLayout.WEST);
			if (settings.getShowThumbnailsButton()) {
				final JToggleButton b = new JToggleButton("Thumbnails", settings.getShowThumbnails());
				b.addActionListener(e -> {
					thumbsPane.setVisible(b.isSelected());
					getContentPane().validate();
				});
				buttons.add(b);
			}
			JMenuBar bar = new JMenuBar();
			for (Object m : settings.getMenuBar().getChildren())
				bar.add(menu((PreviewDialogSettings.Menu) m, true));
			if (settings.isShowExportMenu()) {
				JMenu export = new JMenu("Export");
				export.add(new JMenuItem("PDF...")).addActionListener(e -> save());
				bar.add(export);
			}
			if (bar.getMenuCount() > 0)
				setJMenuBar(bar);
		}
		showPage(0);
		setScale(scale);
		pack();
		if (settings != null && settings.isMaximized() || SpoolPrinter.isPreviewMaximized())
			setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		else if (settings != null && settings.getBounds() != null && !settings.getBounds().isEmpty())
			setBounds(settings.getBounds());
		else {
			if (SpoolPrinter.getPreviewSize() != null)
				setSize(SpoolPrinter.getPreviewSize());
			if (SpoolPrinter.getPreviewLocation() != null)
				setLocation(SpoolPrinter.getPreviewLocation());
		}
	}

	/** zoom in and out by a quarter */
	private static final double ZOOM_STEP = 1.25;
	/** the zoom of the thumbnails */
	private static final double THUMB = 0.15;

	private void button(JPanel buttons, String text, Runnable action) {
		JButton b = new JButton(text);
		b.addActionListener(e -> action.run());
		buttons.add(b);
	}

	/**
	 * Print: the spool's pages to its printer, after the print dialog (the printer chosen there)
	 * when the settings ask for it; then the preview closes when they say so.
	 */
	private void print() {
		try {
			if (settings.getShowPrintDialog() && !((SpoolPrinterInterface) pages).setup())
				return;
			((SpoolPrinter) pages).printPages();
			if (settings.isCloseWindowAfterPrint())
				dispose();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Print setup: the spool's print dialog, where the printer and its attributes are chosen. */
	private void setup() {
		try {
			((SpoolPrinterInterface) pages).setup();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Save (and the export menu's PDF): the pages as the spool writes a PDF, to the file chosen,
	 * in the settings' directory and with their file name at first; then the preview closes
	 * when they say so.
	 */
	private void save() {
		JFileChooser fc = new JFileChooser(settings.getSaveDefaultDirectory());
		if (settings.getSaveDefaultFilename() != null)
			fc.setSelectedFile(new File(fc.getCurrentDirectory(), settings.getSaveDefaultFilename()));
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			((SpoolPrinter) pages).printPDF(fc.getSelectedFile().getPath());
			if (settings.isCloseWindowAfterPrintPdf())
				dispose();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** a menu of the settings' menu bar: a menu when it holds items, else an item firing its code */
	private JMenuItem menu(final PreviewDialogSettings.Menu m, boolean top) {
		if (m.getChildren().size() > 0 || top) {
			JMenu menu = new JMenu(m.getTitle());
			menu.setIcon(m.getIcon());
			for (Object c : m.getChildren())
				menu.add(menu((PreviewDialogSettings.Menu) c, false));
			return menu;
		}
		JMenuItem item = new JMenuItem(m.getTitle(), m.getIcon());
		item.addActionListener(e -> fireAction(m.getActionCode()));
		return item;
	}

	/** a menu item's action code, as the key of an event, to the spool's Events */
	public void fireAction(int actionCode) {
		if (events != null) {
			try {
				events.fireevent(new RemoteRecordAccept(0, actionCode, 0));
			} catch (java.io.IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
	}

	/** the zoom, 1 the page's size */
	public double getScale() {
		return scale;
	}

	public void setScale(double sc) {
		scale = sc;
		zoomLabel.setText(Math.round(sc * 100) + "%");
		paper.revalidate();
		paper.repaint();
	}

	private void paintPage(Graphics2D g, int page, double sc) {
		PageFormat pf = pages.getPageFormat(page);
		if (antialiasing) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		g.translate(10, 10);
		g.scale(sc, sc);
		g.setColor(Color.white);
		g.fill(new Rectangle2D.Double(0, 0, pf.getWidth(), pf.getHeight()));
		g.setColor(settings != null ? settings.getPrintableAreaBoxColor()
				: PreviewDialogSettings.DEFAULT_PRINTABLE_AREA_BOX_COLOR);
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
