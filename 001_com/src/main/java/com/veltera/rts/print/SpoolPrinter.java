package com.veltera.rts.print;

import com.veltera.gui.Events;
import com.veltera.gui.FontAttribute;
import com.veltera.gui.GuiFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.print.event.PrintServiceAttributeListener;

/**
 * The spooler of a print job: what the program prints is kept as a list of print commands, cut
 * into pages as it is added; at the end the pages go to the printer, to a PDF file or to the
 * preview. Subclasses tell how fonts are found.
 */
public abstract class SpoolPrinter implements Printable, Pageable {

	/** the printer chosen and the job's settings */
	static class Setting {
		PrintService currentPrinter;
		String jobName = "";
		String userName = "";
		int orientation = PageFormat.PORTRAIT;
		int copies = 1;
	}

	/** A print service as the print dialog shows it, with the attributes chosen there. */
	static class MyPrintService implements PrintService {
		private final PrintService ps;
		private PrintRequestAttributeSet attrs;

		MyPrintService(PrintService ps) {
			this.ps = ps;
		}

		PrintRequestAttributeSet getPrintAttributes() {
			return attrs;
		}

		void setPrintAttributes(PrintRequestAttributeSet attrs) {
			this.attrs = attrs;
		}

		public String getName() { return ps.getName(); }
		public DocPrintJob createPrintJob() { return ps.createPrintJob(); }
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) { ps.addPrintServiceAttributeListener(l); }
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) { ps.removePrintServiceAttributeListener(l); }
		public PrintServiceAttributeSet getAttributes() { return ps.getAttributes(); }
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> c) { return ps.getAttribute(c); }
		public DocFlavor[] getSupportedDocFlavors() { return ps.getSupportedDocFlavors(); }
		public boolean isDocFlavorSupported(DocFlavor f) { return ps.isDocFlavorSupported(f); }
		public Class<?>[] getSupportedAttributeCategories() { return ps.getSupportedAttributeCategories(); }
		public boolean isAttributeCategorySupported(Class<? extends Attribute> c) { return ps.isAttributeCategorySupported(c); }
		public Object getDefaultAttributeValue(Class<? extends Attribute> c) { return ps.getDefaultAttributeValue(c); }
		public Object getSupportedAttributeValues(Class<? extends Attribute> c, DocFlavor f, AttributeSet a) { return ps.getSupportedAttributeValues(c, f, a); }
		public boolean isAttributeValueSupported(Attribute v, DocFlavor f, AttributeSet a) { return ps.isAttributeValueSupported(v, f, a); }
		public AttributeSet getUnsupportedAttributes(DocFlavor f, AttributeSet a) { return ps.getUnsupportedAttributes(f, a); }
		public ServiceUIFactory getServiceUIFactory() { return ps.getServiceUIFactory(); }
		public boolean equals(Object o) { return o instanceof MyPrintService && ((MyPrintService) o).ps.equals(ps); }
		public int hashCode() { return ps.hashCode(); }
		public String toString() { return ps.getName(); }
	}

	/** 72 points an inch, 28.35 a centimeter */
	private static final double CM = 28.34645652770996;

	protected GuiFactory gf;
	protected Events events;
	protected PrintService[] services;
	protected Setting setting;
	protected PrintRequestAttributeSet aset;
	protected AttrTable attrTable = new AttrTable();
	protected PrintCommandList cmdList;
	protected Vector<Page> pages;
	protected PrintContext ctx;
	protected PageFormat pf;
	protected boolean pdf;
	protected boolean preview;
	protected boolean printed;
	private Graphics2D testG;
	private int linesPerPage;
	/** the font of a new job, and the one P$CLEARFONT goes back to */
	private final Font defaultFont = new Font(Font.MONOSPACED, Font.PLAIN, 10);
	/** the header and footer of every page (AutoHeaderFooter placeholders), their font */
	private String[] header, footer;
	private Font headerFont;
	/** the room kept for them at the top and the bottom of the page, in points */
	private double hfTop, hfBottom;
	private AutoHeaderFooter ahf;
	/** a format set while the page held lines: the next page's (addCommand) */
	private boolean nextFormat;
	private int defaultUnits = 2;
	private StringBuilder line = new StringBuilder();

	/* the defaults of the preview dialogs, shared by the dialogs of the process */
	private static boolean previewAntialiasing = true;
	private static double previewScale = 1;
	private static Dimension previewSize;
	private static Point previewLocation;
	private static String dialogTitle = "Print preview";
	private static boolean previewMaximized;

	public static boolean isPreviewAntialiasing() {
		return previewAntialiasing;
	}

	public static void setPreviewAntialiasing(boolean b) {
		previewAntialiasing = b;
	}

	public static double getPreviewScale() {
		return previewScale;
	}

	public static void setPreviewScale(double scale) {
		previewScale = scale;
	}

	public static Dimension getPreviewSize() {
		return previewSize;
	}

	public static void setPreviewSize(int width, int height) {
		previewSize = new Dimension(width, height);
	}

	public static Point getPreviewLocation() {
		return previewLocation;
	}

	public static void setPreviewLocation(int x, int y) {
		previewLocation = new Point(x, y);
	}

	public static String getDialogTitle() {
		return dialogTitle;
	}

	public static void setDialogTitle(String title) {
		dialogTitle = title;
	}

	public static boolean isPreviewMaximized() {
		return previewMaximized;
	}

	public static void setPreviewMaximized(boolean b) {
		previewMaximized = b;
	}

	protected SpoolPrinter(GuiFactory gf) {
		this.gf = gf;
	}

	/** Finds the printers and starts an empty job on A4 paper with 1/2 inch margins. */
	protected void init() {
		services = PrintServiceLookup.lookupPrintServices(null, null);
		testG = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		reset();
		cancelJob();
	}

	protected abstract Font getFont(Map paramsTbl);

	protected abstract Font getFont(int handle);

	/**
	 * The settings of the print dialog back to their defaults (P$CLEARDIALOG): the default
	 * printer, A4 paper with 1/2 inch margins, portrait, one copy. What was printed stays.
	 */
	public void reset() {
		String user = setting != null ? setting.userName : "";
		String job = setting != null ? setting.jobName : "";
		setting = new Setting();
		setting.userName = user;
		setting.jobName = job;
		setting.currentPrinter = PrintServiceLookup.lookupDefaultPrintService();
		aset = new HashPrintRequestAttributeSet();
		aset.add(MediaSizeName.ISO_A4);
		MediaSize ms = MediaSize.ISO.A4;
		aset.add(new MediaPrintableArea(0.5f, 0.5f, ms.getX(MediaSize.INCH) - 1, ms.getY(MediaSize.INCH) - 1,
				MediaPrintableArea.INCH));
		pf = newPageFormat();
		if (ctx != null && ctx.orientation != 1)
			addCommand(new SetOrientation(gf, 1));
	}

	private PageFormat newPageFormat() {
		MediaSize ms = MediaSize.getMediaSizeForName((MediaSizeName) aset.get(javax.print.attribute.standard.Media.class));
		MediaPrintableArea pa = (MediaPrintableArea) aset.get(MediaPrintableArea.class);
		Paper p = new Paper();
		p.setSize(ms.getX(MediaSize.INCH) * 72, ms.getY(MediaSize.INCH) * 72);
		p.setImageableArea(pa.getX(MediaSize.INCH) * 72, pa.getY(MediaSize.INCH) * 72,
				pa.getWidth(MediaSize.INCH) * 72, pa.getHeight(MediaSize.INCH) * 72);
		PageFormat f = new PageFormat();
		f.setPaper(p);
		f.setOrientation(setting.orientation);
		return f;
	}

	/**
	 * Adds a command to the current page; a command that does not fit (or a new page) starts a
	 * new page, with the pen at the top, where the command is laid again.
	 */
	protected void addCommand(PrintCommand pc) {
		flushLine();
		long idx = cmdList.addItem(pc);
		Page page = pages.lastElement();
		if (!pc.testPrint(ctx, testG, ctx.pf)) {
			ctx.pen.x = 0;
			ctx.pen.y = 0;
			if (nextFormat) {
				ctx.orientation = getOrientation();
				useFormat();
			}
			page = new Page(ctx, cmdList);
			pages.add(page);
			if (pc instanceof SetNewPage)
				return;
			pc.testPrint(ctx, testG, ctx.pf);
		}
		page.addItem(idx);
	}

	private void flushLine() {
		if (line.length() > 0) {
			String s = line.toString();
			line.setLength(0);
			addCommand(new PrintString(gf, s, PrintCommand.YO_DEFAULT));
		}
	}

	private void newLine() {
		flushLine();
		addCommand(new PrintNewLine(gf));
		if (linesPerPage > 0) {
			TextLayout tl = new TextLayout("0", ctx.font, ctx.frc);
			if (ctx.pen.y / PrintCommand.getCellHeight(ctx, tl) >= linesPerPage - 0.5f)
				addCommand(new SetNewPage(gf));
		}
	}

	/* the text written: a new line ends the line, a form feed the page */

	public void write(int c) {
		switch (c) {
		case '\n':
			newLine();
			break;
		case '\f':
			flushLine();
			addCommand(new SetNewPage(gf));
			break;
		case '\r':
			flushLine();
			ctx.resetX();
			break;
		default:
			line.append((char) c);
		}
	}

	public void write(char[] buf, int off, int len) {
		for (int i = off; i < off + len; i++)
			write(buf[i]);
	}

	public void write(char[] buf) {
		write(buf, 0, buf.length);
	}

	public void write(byte[] b, int off, int len) {
		write(new String(b, off, len).toCharArray());
	}

	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	public void write(byte b) {
		write(new byte[] { b });
	}

	public void writeBytes(byte[] b, int off, int len) {
		write(b, off, len);
	}

	public void writeBytes(byte[] bytes) {
		write(bytes);
	}

	public void textOut(byte[] buffer, int offset, int length) {
		flushLine();
		addCommand(new PrintBytes(gf, buffer, offset, length, PrintCommand.YO_DEFAULT));
	}

	public void flush() {
		flushLine();
	}

	public void newPage() {
		flushLine();
		addCommand(new SetNewPage(gf));
	}

	public void setFont(Font font) {
		if (font != null) {
			addCommand(new SetFont(gf, cmdList.locHandles, font));
		}
	}

	/** null: back to the job's default font */
	public void setFont(Map attrs) {
		setFont(attrs == null ? defaultFont : getFont(attrs));
	}

	/** 0: back to the job's default font */
	public void setFont(int handle) {
		setFont(handle == 0 ? defaultFont : getFont(handle));
	}

	public void setColor(int r, int g, int b, int a) {
		addCommand(new SetColor(gf, new Color(r, g, b, a)));
	}

	public void setBackground(int r, int g, int b, int a) {
		addCommand(new SetBackground(gf, new Color(r, g, b, a)));
	}

	/** the lines a page holds: their spacing fills the page (SetLinesPerPage), then a new page */
	public void setLinesPerPage(int lpp) {
		linesPerPage = lpp;
		if (lpp > 1)
			addCommand(new SetLinesPerPage(gf, lpp));
	}

	public void setGraphPen(int style, double width, Color c) {
		addCommand(new SetGraphPen(gf, style, width, c));
	}

	/** the width in points */
	public void setGraphPenPt(int style, double width, Color c) {
		addCommand(new SetGraphPen(gf, style, width, c));
	}

	public void setGraphBrush(int style, Color c) {
		addCommand(new SetGraphBrush(gf, style, c));
	}

	public void setBoxShade(Color c) {
		addCommand(new SetBoxShade(gf, c));
	}

	/** unit: 1 cells, 2 inches, 3 centimeters, 4 points */
	public void drawGraph(int type, double x, double y, double w, double h, int unit, String shade) {
		double f = unit == 2 ? 72 : unit == 3 ? CM : 1;
		addCommand(new DrawGraph(gf, type, x * f, y * f, w * f, h * f, unit == 1, shade));
	}

	public void setCursor(double x, double y, double[] margTop, double[] margBottom, int width, int cpi,
			byte headerFooter) {
		addCommand(new SetCursor(gf, x, y, false));
	}

	public void printAt(String format, float xPos, float yPos, float width, boolean dbcs, char pitch,
			byte headerFooterType, boolean isSelected) {
		addCommand(new PrintAt(gf, format, xPos, yPos, width, false, 'L', PrintCommand.YO_DEFAULT, false));
	}

	/** Columns and lines of the current font on a page. */
	public Point getPageLayout(Hashtable table) {
		TextLayout tl = new TextLayout("0", ctx.font, ctx.frc);
		return new Point((int) (pf.getImageableWidth() / tl.getAdvance()),
				(int) (pf.getImageableHeight() / PrintCommand.getCellHeight(ctx, tl)));
	}

	/** size, ascent and descent of the given font (its family and size), or of the current one */
	public Hashtable getFontMetrics(Hashtable font) {
		Font f = ctx.font;
		if (font != null && font.get(FontAttribute.FAMILY) != null)
			f = new Font(font.get(FontAttribute.FAMILY).toString(), f.getStyle(), f.getSize());
		if (font != null && font.get(FontAttribute.SIZE) != null)
			f = f.deriveFont(((Number) font.get(FontAttribute.SIZE)).floatValue());
		LineMetrics lm = f.getLineMetrics("0", ctx.frc);
		Hashtable h = new Hashtable();
		h.put(FontAttribute.FAMILY, f.getFamily());
		h.put(FontAttribute.SIZE, Float.valueOf(f.getSize2D()));
		h.put(FontAttribute.ASCENT, Float.valueOf(lm.getAscent()));
		h.put(FontAttribute.DESCENT, Float.valueOf(lm.getDescent()));
		return h;
	}

	/**
	 * paper width and height, printable x and y in points, resolution x and y (points are the
	 * dots here), default unit (2 inches)
	 */
	public int[] getCurrPrinterCapabilities() {
		return new int[] { (int) pf.getWidth(), (int) pf.getHeight(), (int) pf.getImageableX(),
				(int) pf.getImageableY(), 72, 72, defaultUnits };
	}

	/** 1 portrait, 2 landscape, as SetOrientation takes them */
	public void setOrientation(int val) {
		// the line written before is on the page: a page holding lines keeps its orientation, the next is turned
		flushLine();
		// the room of the header and footer is kept at the top and bottom of the page as it is turned
		reserve(-hfTop, -hfBottom);
		setting.orientation = val == 2 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT;
		if (!nextFormat)
			addCommand(new SetOrientation(gf, val == 2 ? 2 : 1));
		// a page with nothing printed on it yet is laid in the new orientation (applyFormat)
		reserve(hfTop, hfBottom);
	}

	public int getOrientation() {
		return setting.orientation == PageFormat.LANDSCAPE ? 2 : 1;
	}

	public int getCurrOrientation() {
		return getOrientation();
	}

	public void setJobName(String user, String name) {
		setting.userName = user;
		setting.jobName = name;
	}

	public String getJobName() {
		return setting.jobName;
	}

	public void setReportName(String name) {
		setting.jobName = name;
	}

	public void setAttribute(String attr, String val) {
		attrTable.put(attr, val);
	}

	public void setPDF(boolean pdf) {
		this.pdf = pdf;
	}

	public void setPreview(boolean previewMode) {
		this.preview = previewMode;
	}

	/** the settings of this job's preview dialog: title, icon, bounds, scale, menu bar */
	public void setPreviewDialogSettings(com.veltera.preview.PreviewDialogSettings settings) {
		previewSettings = settings;
	}

	private com.veltera.preview.PreviewDialogSettings previewSettings;

	public boolean hasPrinted() {
		return printed;
	}

	public int getCurrCopies() {
		return setting.copies;
	}

	public void setCurrCopies(int val) {
		setting.copies = val;
	}

	public int getNoPrinters() {
		return services.length;
	}

	public String getPrinterName(int index) {
		return index >= 0 && index < services.length ? services[index].getName() : null;
	}

	/* the printer, the paper and the job's settings */

	public void setMargins(double left, double right, double top, double bottom, int unit) {
		double f = unit == 2 ? 1 : unit == 3 ? CM / 72 : 1 / 72d;
		MediaSize ms = MediaSize.getMediaSizeForName(getMediaSizeName());
		aset.add(new MediaPrintableArea((float) (left * f), (float) (top * f),
				(float) (ms.getX(MediaSize.INCH) - (left + right) * f),
				(float) (ms.getY(MediaSize.INCH) - (top + bottom) * f), MediaPrintableArea.INCH));
		// the room of the header and footer is kept
		reserve(hfTop, hfBottom);
	}

	/**
	 * the page the context starts takes the format set, with the lines per page (set on an
	 * earlier page too) spaced over it
	 */
	private void useFormat() {
		nextFormat = false;
		ctx.pf = pf;
		if (ctx.lines > 1)
			SetLinesPerPage.space(ctx, pf);
	}

	/**
	 * the paper and margins set take effect: on the next pages, and on this one while it holds no
	 * line yet, only format commands, laid again (the lines per page spaced anew: a page lays its
	 * lines with the settings it starts with, a page holding lines keeps them to its end)
	 */
	private void applyFormat() {
		pf = newPageFormat();
		Page page = pages.lastElement();
		Vector<Long> cmds = new Vector<Long>();
		for (long i = page.firstElement; i >= 0 && i <= page.lastElement; i = cmdList.getNextIdx()) {
			if (!isFormat(cmdList.getAt(i))) {
				nextFormat = true;
				return;
			}
			cmds.add(i);
		}
		useFormat();
		Page fresh = new Page(ctx, cmdList);
		pages.set(pages.size() - 1, fresh);
		for (long i : cmds) {
			cmdList.getAt(i).testPrint(ctx, testG, pf);
			fresh.addItem(i);
		}
	}

	/** a command that sets how the next ones are laid, printing nothing and moving no pen */
	private static boolean isFormat(PrintCommand c) {
		return c instanceof SetLinesPerPage || c instanceof SetFont || c instanceof SetColor
				|| c instanceof SetBackground || c instanceof SetOrientation || c instanceof SetGraphPen
				|| c instanceof SetGraphBrush || c instanceof SetBoxShade;
	}

	/** left, right, top, bottom in points */
	public double[] getMargins(int unit) {
		return new double[] { pf.getImageableX(), pf.getWidth() - pf.getImageableX() - pf.getImageableWidth(),
				pf.getImageableY(), pf.getHeight() - pf.getImageableY() - pf.getImageableHeight() };
	}

	private MediaSizeName getMediaSizeName() {
		return (MediaSizeName) aset.get(javax.print.attribute.standard.Media.class);
	}

	public void setDataColumns(int[] dataCols) {
		addCommand(new SetDataColumns(gf, null, dataCols));
	}

	/** adds or replaces (same start and unit) a column of the page (SetPageColumns) */
	public void setPageColumn(boolean b, double start, double end, double paging, int unit, int lang,
			char decPoint, boolean thousSep) {
		addCommand(new SetPageColumns(gf, cmdList.locHandles, ctx.pgCols, b, start, end, paging, ctx.font,
				unit, decPoint, thousSep));
	}

	public void clearPageColumn() {
		addCommand(new SetPageColumns(gf));
	}

	protected PrintService getCurrPrintService() {
		return setting.currentPrinter;
	}

	public int getCurrPrinter() {
		for (int i = 0; i < services.length; i++)
			if (services[i].equals(setting.currentPrinter))
				return i;
		return -1;
	}

	public boolean setPrinter(String val) {
		return setPrinter(getPrinterNumber(val));
	}

	public boolean setPrinter(int val) {
		if (val < 0 || val >= services.length)
			return false;
		setting.currentPrinter = services[val];
		return true;
	}

	public int getPrinterNumber(String printerId) {
		for (int i = 0; i < services.length; i++)
			if (services[i].getName().equalsIgnoreCase(printerId.trim()))
				return i;
		return -1;
	}

	public String getPrinterURI(int index) {
		return getPrinterName(index);
	}

	public boolean isPrinterDefault(int index) {
		return index >= 0 && index < services.length
				&& services[index].equals(PrintServiceLookup.lookupDefaultPrintService());
	}

	public int getColorSupport(int index) {
		return 0;
	}

	/** 3 draft, 4 normal, 5 high (PrintQuality) */
	public void setQuality(int val) {
		aset.add(val == 3 ? PrintQuality.DRAFT : val == 5 ? PrintQuality.HIGH : PrintQuality.NORMAL);
	}

	public int getQuality() {
		Attribute a = aset.get(PrintQuality.class);
		return a == null ? 0 : ((PrintQuality) a).getValue();
	}

	public boolean hasDuplexPrinting() {
		return setting.currentPrinter != null
				&& setting.currentPrinter.isAttributeValueSupported(Sides.DUPLEX, null, null);
	}

	/** 0 one side, 1 both sides along the long edge, 2 along the short edge (Sides) */
	public void setDuplexPrinting(int val) {
		aset.add(val == 1 ? Sides.TWO_SIDED_LONG_EDGE : val == 2 ? Sides.TWO_SIDED_SHORT_EDGE : Sides.ONE_SIDED);
	}

	public int getDuplexPrinting() {
		Attribute a = aset.get(Sides.class);
		return a == null ? 0 : ((Sides) a).getValue();
	}

	/** a paper size by its MediaSizeName value; the margins are kept */
	public boolean setMediaSize(int val) {
		for (MediaSizeName n : new MediaSizeName[] { MediaSizeName.ISO_A3, MediaSizeName.ISO_A4,
				MediaSizeName.ISO_A5, MediaSizeName.NA_LETTER, MediaSizeName.NA_LEGAL, MediaSizeName.EXECUTIVE,
				MediaSizeName.ISO_B5, MediaSizeName.JIS_B5 })
			if (n.getValue() == val)
				return setMedia(n);
		return false;
	}

	/** the paper as width and length in inches (units 2), centimeters (3) or points (4) */
	public boolean setCustomMediaSize(float width, float length, int units) {
		float f = units == 2 ? 25.4f : units == 3 ? 10 : units == 4 ? 25.4f / 72 : 0;
		if (f == 0 || width <= 0 || length <= 0)
			return false;
		return setMedia(new CustomMediaSizeName("custom", Math.min(width, length) * f, Math.max(width, length) * f,
				MediaSize.MM));
	}

	private boolean setMedia(MediaSizeName n) {
		// the margins as setMargins lays them, on the paper's sides, without the room it keeps for the header and footer
		reserve(-hfTop, -hfBottom);
		Paper p = pf.getPaper();
		aset.add(n);
		setMargins(p.getImageableX(), p.getWidth() - p.getImageableX() - p.getImageableWidth(), p.getImageableY(),
				p.getHeight() - p.getImageableY() - p.getImageableHeight(), 4);
		return true;
	}

	public int getCurrMediaSize() {
		return getMediaSizeName().getValue();
	}

	public Size2DSyntax getCurrMediaSize2D() {
		return MediaSize.getMediaSizeForName(getMediaSizeName());
	}

	/** Empties the job: no commands, one empty page in the default font. */
	public void cancelJob() {
		if (cmdList != null)
			cmdList.finalize();
		cmdList = new PrintCommandList(gf);
		pages = new Vector<Page>();
		ctx = new PrintContext(new Point2D.Float(0, 0), defaultFont, testG.getFontRenderContext(), Color.black, pf,
				setting.orientation == PageFormat.LANDSCAPE ? 2 : 1);
		testG.setFont(defaultFont);
		pages.add(new Page(ctx, cmdList));
		printed = false;
		ahf = null;
		line.setLength(0);
	}

	/** the tray by its MediaTray value: 0 top, 1 middle, 2 bottom, 3 envelope, 4 manual ... */
	public boolean setMediaTray(int val) {
		MediaTray[] trays = { MediaTray.TOP, MediaTray.MIDDLE, MediaTray.BOTTOM, MediaTray.ENVELOPE,
				MediaTray.MANUAL, MediaTray.LARGE_CAPACITY, MediaTray.MAIN, MediaTray.SIDE };
		for (MediaTray t : trays)
			if (t.getValue() == val) {
				trayAset().add(t);
				return true;
			}
		return false;
	}

	/** the tray goes with the printer's request, beside the paper size */
	private PrintRequestAttributeSet trayAset() {
		if (tray == null)
			tray = new HashPrintRequestAttributeSet();
		return tray;
	}

	private PrintRequestAttributeSet tray;

	public int getMediaTray() {
		Attribute a = tray == null ? null : tray.get(javax.print.attribute.standard.Media.class);
		return a == null ? 0 : ((MediaTray) a).getValue();
	}

	public int[][] getMedia4Printer(String printName) {
		return new int[0][];
	}

	public void updatePrinters() {
		services = PrintServiceLookup.lookupPrintServices(null, null);
	}

	public void setChromaticity(int val) {
	}

	public int getChromaticity() {
		return 0;
	}

	/** 0 uncollated, 1 collated (SheetCollate) */
	public void setCollate(int val) {
		aset.add(val == 1 ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
	}

	public int getCollate() {
		Attribute a = aset.get(SheetCollate.class);
		return a == null ? 0 : ((SheetCollate) a).getValue();
	}

	public void setPitch(char pitchType, float pitchSize) {
	}

	/** the unit getCurrPrinterCapabilities gives as the default (2 inches, 3 centimeters ...) */
	public void setDefaultUnits(int val) {
		defaultUnits = val;
	}

	/**
	 * The header and the footer printed on every page, with the AutoHeaderFooter placeholders
	 * (&p page, &P pages, &d date, &T time, &u report, &b left|right ...); null prints none. The
	 * size is the font's, in points (the default font's when 0).
	 */
	public void setHeaderFooter(String hdr, String ftr, int size) {
		header = hfTokens(hdr);
		footer = hfTokens(ftr);
		headerFont = size > 0 ? defaultFont.deriveFont((float) size) : defaultFont;
		double h = PrintCommand.getHeight(new TextLayout("0", headerFont, ctx.frc));
		reserve(-hfTop, -hfBottom);
		hfTop = header != null ? h : 0;
		hfBottom = footer != null ? h : 0;
		reserve(hfTop, hfBottom);
	}

	/** takes top and bottom points off the printable area (the page's, as it is turned) */
	private void reserve(double top, double bottom) {
		MediaPrintableArea pa = (MediaPrintableArea) aset.get(MediaPrintableArea.class);
		int in = MediaPrintableArea.INCH;
		float t = (float) (top / 72), b = (float) (bottom / 72);
		if (setting.orientation == PageFormat.LANDSCAPE)
			aset.add(new MediaPrintableArea(pa.getX(in) + t, pa.getY(in), pa.getWidth(in) - t - b, pa.getHeight(in), in));
		else
			aset.add(new MediaPrintableArea(pa.getX(in), pa.getY(in) + t, pa.getWidth(in), pa.getHeight(in) - t - b, in));
		applyFormat();
	}

	/** the text in the pieces AutoHeaderFooter takes: each "&x" alone, the text between */
	private static String[] hfTokens(String s) {
		if (s == null || s.trim().length() == 0)
			return null;
		Vector<String> v = new Vector<String>();
		int from = 0;
		for (int i = s.indexOf('&'); i >= 0 && i + 1 < s.length(); i = s.indexOf('&', from)) {
			if (i > from)
				v.add(s.substring(from, i));
			v.add(s.substring(i, i + 2));
			from = i + 2;
		}
		if (from < s.length())
			v.add(s.substring(from));
		return v.toArray(new String[v.size()]);
	}

	/* Pageable and Printable: the pages laid */

	public int getNumberOfPages() {
		int n = pages.size();
		// a last page with nothing on it (after a closing form feed) is not printed
		if (n > 1 && pages.lastElement().getItemNum() == 0)
			n--;
		return n;
	}

	public PageFormat getPageFormat(int pageIndex) {
		return pageIndex < pages.size() ? pages.get(pageIndex).currPf : pf;
	}

	public Printable getPrintable(int pageIndex) {
		return this;
	}

	public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
		if (pageIndex >= getNumberOfPages())
			return NO_SUCH_PAGE;
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(format.getImageableX(), format.getImageableY());
		pages.get(pageIndex).print(g2d, format, null, pageIndex + 1);
		if (header != null || footer != null) {
			// the header and the footer in the room kept for them above and below the text
			if (ahf == null)
				ahf = new AutoHeaderFooter(header, footer, getNumberOfPages(), setting.jobName, headerFont);
			final PageFormat text = format;
			g2d.translate(0, -hfTop);
			ahf.print(g2d, new PageFormat() {
				public double getImageableWidth() {
					return text.getImageableWidth();
				}

				public double getImageableHeight() {
					return text.getImageableHeight() + hfTop + hfBottom;
				}
			}, pageIndex + 1);
		}
		return PAGE_EXISTS;
	}

	/**
	 * Ends the job: in PDF mode the pages go to the PDF file named by the job name (".pdf" added
	 * when it has no extension), else to the current printer. Returns the failure, if any.
	 */
	public IOException printAndClose() {
		flushLine();
		try {
			if (preview) {
				com.veltera.preview.Preview p = new com.veltera.preview.Preview(null, this, this, previewSettings,
						events);
				p.setModal(true);
				p.setVisible(true);
			} else if (pdf) {
				String name = setting.jobName;
				if (name.indexOf('.') < 0)
					name += ".pdf";
				printPDF(name);
			} else
				printPages();
			printed = true;
		} catch (IOException e) {
			return e;
		} catch (PrinterException e) {
			return new IOException(e.toString());
		} finally {
			close();
		}
		return null;
	}

	/** The pages to the PDF file name (also the preview's Save button). */
	public void printPDF(String name) throws IOException {
		new PDF(this, this, null, name, getNumberOfPages()).doPrint(aset, attrTable,
				MediaSize.getMediaSizeForName((MediaSizeName) aset.get(javax.print.attribute.standard.Media.class)));
	}

	/** The pages to the current printer (also the preview's Print button). */
	public void printPages() throws PrinterException {
		PrinterJob pj = PrinterJob.getPrinterJob();
		if (setting.currentPrinter != null)
			pj.setPrintService(setting.currentPrinter);
		pj.setPageable(this);
		pj.setJobName(setting.jobName);
		PrintRequestAttributeSet a = new HashPrintRequestAttributeSet(aset);
		a.add(new Copies(setting.copies));
		if (tray != null)
			a.addAll(tray);
		if (setting.jobName.length() > 0)
			a.add(new JobName(setting.jobName, null));
		a.add(setting.orientation == PageFormat.LANDSCAPE ? OrientationRequested.LANDSCAPE
				: OrientationRequested.PORTRAIT);
		pj.print(a);
	}

	public void close() {
		if (cmdList != null)
			cmdList.finalize();
		cmdList = null;
	}
}
