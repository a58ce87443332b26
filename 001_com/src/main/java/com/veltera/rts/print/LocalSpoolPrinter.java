package com.veltera.rts.print;

import com.veltera.gui.Events;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.WrapperException;

import java.awt.Point;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.print.attribute.Size2DSyntax;

/**
 * A spool printer of the run unit, kept by SpoolPrinterList under its id. It lays the pages in
 * this process; a new one takes the job attributes of the printer that was current (its parent).
 * A printer of the client side in a session of the application server is the client's: what the
 * program prints goes, as RemotePrintCommands, to the spool printer the client makes
 * (GuiFactory.getSpoolPrinter), which lays and prints the pages there.
 */
public class LocalSpoolPrinter extends ServerSpoolPrinter {
	private final int id;
	private final boolean serverSide;
	private final LocalSpoolPrinter parent;
	/** the commands to the client's spool printer, for a printer of the client side */
	private final RemotePrintCommandFactory remote;

	public LocalSpoolPrinter(int id, boolean serverSide, LocalSpoolPrinter parent) throws IOException {
		this(id, false, false, false, null, false, null, serverSide, parent);
	}

	public LocalSpoolPrinter(int id, boolean all, boolean highprec, boolean append, String userName,
			boolean dbcs, Events e, boolean serverSide, LocalSpoolPrinter parent) throws IOException {
		// a printer of the client lays nothing here: no GUI factory (a remote one in a session)
		super(!serverSide && VelteraSystem.isAS() ? null : ScreenUtility.getGuiFactory(), e);
		this.id = id;
		this.serverSide = serverSide;
		this.parent = parent;
		if (parent != null)
			attrTable = new AttrTable(parent.attrTable);
		if (userName != null)
			setting.userName = userName;
		remote = !serverSide && VelteraSystem.isAS()
				? new RemotePrintCommandFactory(ScreenUtility.getGuiFactory().getSpoolPrinter(all, highprec, append,
						userName, dbcs, e, 0), parent != null ? parent.remote : null)
				: null;
	}

	public int getId() {
		return id;
	}

	public LocalSpoolPrinter getParent() {
		return parent;
	}

	public boolean isServerSide() {
		return serverSide;
	}

	/* a printer of the client: each call goes to the client's spool printer */

	private interface Call<T> {
		T call(SpoolPrinterInterface f) throws IOException;
	}

	private interface Run {
		void run(SpoolPrinterInterface f) throws IOException;
	}

	private <T> T call(Call<T> c) {
		try {
			return c.call(remote);
		} catch (IOException e) {
			throw new WrapperException(e);
		}
	}

	private void run(Run r) {
		try {
			r.run(remote);
		} catch (IOException e) {
			throw new WrapperException(e);
		}
	}

	public boolean setup() throws IOException {
		return remote != null ? remote.setup() : super.setup();
	}

	public double[] setup(double x, double y, double paperWidth, double paperHeight) throws IOException {
		return remote != null ? remote.setup(x, y, paperWidth, paperHeight) : super.setup(x, y, paperWidth, paperHeight);
	}

	public void setFont(Map attrs) {
		if (remote == null)
			super.setFont(attrs);
		else
			run(f -> f.setFont(attrs));
	}

	public void setFont(int fontHandle) {
		if (remote == null)
			super.setFont(fontHandle);
		else
			run(f -> f.setFont(fontHandle));
	}

	public Point getPageLayout(Hashtable table) {
		return remote == null ? super.getPageLayout(table) : call(f -> f.getPageLayout(table));
	}

	public void setMargins(double left, double right, double top, double bottom, int unit) {
		if (remote == null)
			super.setMargins(left, right, top, bottom, unit);
		else
			run(f -> f.setMargins(left, right, top, bottom, unit));
	}

	public double[] getMargins(int unit) {
		return remote == null ? super.getMargins(unit) : call(f -> f.getMargins(unit));
	}

	public void setColor(int r, int g, int b, int a) {
		if (remote == null)
			super.setColor(r, g, b, a);
		else
			run(f -> f.setColor(r, g, b, a));
	}

	public void setBackground(int r, int g, int b, int a) {
		if (remote == null)
			super.setBackground(r, g, b, a);
		else
			run(f -> f.setBackground(r, g, b, a));
	}

	public void setLinesPerPage(int lpp) {
		if (remote == null)
			super.setLinesPerPage(lpp);
		else
			run(f -> f.setLinesPerPage(lpp));
	}

	public void printBitmap(int bmHandle, double d, double d1, int w, double h, double sc, int transp) {
		if (remote == null)
			super.printBitmap(bmHandle, d, d1, w, h, sc, transp);
		else
			run(f -> f.printBitmap(bmHandle, d, d1, w, h, sc, transp));
	}

	public void drawGraph(int type, double x, double y, double w, double h, int dataId, String font) {
		if (remote == null)
			super.drawGraph(type, x, y, w, h, dataId, font);
		else
			run(f -> f.drawGraph(type, x, y, w, h, dataId, font));
	}

	public void setGraphPen(int style, double width, int r, int g, int b, int a) {
		if (remote == null)
			super.setGraphPen(style, width, r, g, b, a);
		else
			run(f -> f.setGraphPen(style, width, r, g, b, a));
	}

	public void setGraphPenPt(int style, double width, int r, int g, int b, int a) {
		if (remote == null)
			super.setGraphPenPt(style, width, r, g, b, a);
		else
			run(f -> f.setGraphPenPt(style, width, r, g, b, a));
	}

	public void setGraphBrush(int style, int r, int g, int b, int a) {
		if (remote == null)
			super.setGraphBrush(style, r, g, b, a);
		else
			run(f -> f.setGraphBrush(style, r, g, b, a));
	}

	public void setBoxShade(int c, int l, int r, int h) {
		if (remote == null)
			super.setBoxShade(c, l, r, h);
		else
			run(f -> f.setBoxShade(c, l, r, h));
	}

	public void setDataColumns(int[] dataCols) {
		if (remote == null)
			super.setDataColumns(dataCols);
		else
			run(f -> f.setDataColumns(dataCols));
	}

	public void setPageColumn(boolean b, double start, double end, double paging, int unit, int lang, char decPoint, boolean thousSep) {
		if (remote == null)
			super.setPageColumn(b, start, end, paging, unit, lang, decPoint, thousSep);
		else
			run(f -> f.setPageColumn(b, start, end, paging, unit, lang, decPoint, thousSep));
	}

	public void clearPageColumn() {
		if (remote == null)
			super.clearPageColumn();
		else
			run(f -> f.clearPageColumn());
	}

	public void setCursor(double x, double y, double[] margTop, double[] margBottom, int width, int cpi, byte headerFooter) {
		if (remote == null)
			super.setCursor(x, y, margTop, margBottom, width, cpi, headerFooter);
		else
			run(f -> f.setCursor(x, y, margTop, margBottom, width, cpi, headerFooter));
	}

	public int getNoPrinters() {
		return remote == null ? super.getNoPrinters() : call(f -> f.getNoPrinters());
	}

	public int getCurrPrinter() {
		return remote == null ? super.getCurrPrinter() : call(f -> f.getCurrPrinter());
	}

	public boolean setPrinter(String val) {
		return remote == null ? super.setPrinter(val) : call(f -> f.setPrinter(val));
	}

	public boolean setPrinter(int val) {
		return remote == null ? super.setPrinter(val) : call(f -> f.setPrinter(val));
	}

	public void setOrientation(int val) {
		if (remote == null)
			super.setOrientation(val);
		else
			run(f -> f.setOrientation(val));
	}

	public int getOrientation() {
		return remote == null ? super.getOrientation() : call(f -> f.getOrientation());
	}

	public void setQuality(int val) {
		if (remote == null)
			super.setQuality(val);
		else
			run(f -> f.setQuality(val));
	}

	public int getQuality() {
		return remote == null ? super.getQuality() : call(f -> f.getQuality());
	}

	public void setJobName(String user, String name) {
		if (remote == null)
			super.setJobName(user, name);
		else
			run(f -> f.setJobName(user, name));
	}

	public int getPrinterNumber(String printerId) {
		return remote == null ? super.getPrinterNumber(printerId) : call(f -> f.getPrinterNumber(printerId));
	}

	public String getPrinterName(int index) {
		return remote == null ? super.getPrinterName(index) : call(f -> f.getPrinterName(index));
	}

	public String getPrinterURI(int index) {
		return remote == null ? super.getPrinterURI(index) : call(f -> f.getPrinterURI(index));
	}

	public boolean isPrinterDefault(int index) {
		return remote == null ? super.isPrinterDefault(index) : call(f -> f.isPrinterDefault(index));
	}

	public int getColorSupport(int index) {
		return remote == null ? super.getColorSupport(index) : call(f -> f.getColorSupport(index));
	}

	public int getCurrOrientation() {
		return remote == null ? super.getCurrOrientation() : call(f -> f.getCurrOrientation());
	}

	public int getCurrCopies() {
		return remote == null ? super.getCurrCopies() : call(f -> f.getCurrCopies());
	}

	public void setCurrCopies(int val) {
		if (remote == null)
			super.setCurrCopies(val);
		else
			run(f -> f.setCurrCopies(val));
	}

	public boolean hasDuplexPrinting() {
		return remote == null ? super.hasDuplexPrinting() : call(f -> f.hasDuplexPrinting());
	}

	public void setDuplexPrinting(int val) {
		if (remote == null)
			super.setDuplexPrinting(val);
		else
			run(f -> f.setDuplexPrinting(val));
	}

	public int getDuplexPrinting() {
		return remote == null ? super.getDuplexPrinting() : call(f -> f.getDuplexPrinting());
	}

	public String getJobName() {
		return remote == null ? super.getJobName() : call(f -> f.getJobName());
	}

	public boolean setMediaSize(int val) {
		return remote == null ? super.setMediaSize(val) : call(f -> f.setMediaSize(val));
	}

	public boolean setCustomMediaSize(float width, float length, int units) {
		return remote == null ? super.setCustomMediaSize(width, length, units) : call(f -> f.setCustomMediaSize(width, length, units));
	}

	public int getCurrMediaSize() {
		return remote == null ? super.getCurrMediaSize() : call(f -> f.getCurrMediaSize());
	}

	public Size2DSyntax getCurrMediaSize2D() {
		return remote == null ? super.getCurrMediaSize2D() : call(f -> f.getCurrMediaSize2D());
	}

	public void setAttribute(String attr, String val) {
		if (remote == null)
			super.setAttribute(attr, val);
		else
			run(f -> f.setAttribute(attr, val));
	}

	public boolean hasPrinted() {
		return remote == null ? super.hasPrinted() : call(f -> f.hasPrinted());
	}

	public void cancelJob() {
		if (remote == null)
			super.cancelJob();
		else
			run(f -> f.cancelJob());
	}

	public boolean setMediaTray(int val) {
		return remote == null ? super.setMediaTray(val) : call(f -> f.setMediaTray(val));
	}

	public int getMediaTray() {
		return remote == null ? super.getMediaTray() : call(f -> f.getMediaTray());
	}

	public int[][] getMedia4Printer(String printName) {
		return remote == null ? super.getMedia4Printer(printName) : call(f -> f.getMedia4Printer(printName));
	}

	public void updatePrinters() {
		if (remote == null)
			super.updatePrinters();
		else
			run(f -> f.updatePrinters());
	}

	public void setChromaticity(int val) {
		if (remote == null)
			super.setChromaticity(val);
		else
			run(f -> f.setChromaticity(val));
	}

	public int getChromaticity() {
		return remote == null ? super.getChromaticity() : call(f -> f.getChromaticity());
	}

	public void setCollate(int val) {
		if (remote == null)
			super.setCollate(val);
		else
			run(f -> f.setCollate(val));
	}

	public int getCollate() {
		return remote == null ? super.getCollate() : call(f -> f.getCollate());
	}

	public void reset() {
		if (remote == null)
			super.reset();
		else
			run(f -> f.reset());
	}

	public int[] getCurrPrinterCapabilities() {
		return remote == null ? super.getCurrPrinterCapabilities() : call(f -> f.getCurrPrinterCapabilities());
	}

	public Hashtable getFontMetrics(Hashtable font) {
		return remote == null ? super.getFontMetrics(font) : call(f -> f.getFontMetrics(font));
	}

	public void setPitch(char pitchType, float pitchSize) {
		if (remote == null)
			super.setPitch(pitchType, pitchSize);
		else
			run(f -> f.setPitch(pitchType, pitchSize));
	}

	public void setDefaultUnits(int val) {
		if (remote == null)
			super.setDefaultUnits(val);
		else
			run(f -> f.setDefaultUnits(val));
	}

	public void newPage() {
		if (remote == null)
			super.newPage();
		else
			run(f -> f.newPage());
	}

	public void textOut(byte[] buffer, int offset, int length) {
		if (remote == null)
			super.textOut(buffer, offset, length);
		else
			run(f -> f.textOut(buffer, offset, length));
	}

	public void printAt(String format, float xPos, float yPos, float width, boolean dbcs, char pitch, byte headerFooterType, boolean isSelected) {
		if (remote == null)
			super.printAt(format, xPos, yPos, width, dbcs, pitch, headerFooterType, isSelected);
		else
			run(f -> f.printAt(format, xPos, yPos, width, dbcs, pitch, headerFooterType, isSelected));
	}

	public void setPreview(boolean previewMode) {
		if (remote == null)
			super.setPreview(previewMode);
		else
			run(f -> f.setPreview(previewMode));
	}

	public void setPDF(boolean pdf) {
		if (remote == null)
			super.setPDF(pdf);
		else
			run(f -> f.setPDF(pdf));
	}

	public void setHeaderFooter(String rightText, String leftText, int pageNumber) {
		if (remote == null)
			super.setHeaderFooter(rightText, leftText, pageNumber);
		else
			run(f -> f.setHeaderFooter(rightText, leftText, pageNumber));
	}

	public void setReportName(String name) {
		if (remote == null)
			super.setReportName(name);
		else
			run(f -> f.setReportName(name));
	}

	public void close() {
		if (remote == null)
			super.close();
		else
			run(f -> f.close());
	}

	public IOException printAndClose() {
		return remote == null ? super.printAndClose() : call(f -> f.printAndClose());
	}

	public void flush() {
		if (remote == null)
			super.flush();
		else
			run(f -> f.flush());
	}

	public void write(char[] buf) {
		if (remote == null)
			super.write(buf);
		else
			run(f -> f.write(buf));
	}

	public void write(char[] buf, int off, int len) {
		if (remote == null)
			super.write(buf, off, len);
		else
			run(f -> f.write(buf, off, len));
	}

	public void writeBytes(byte[] bytes) {
		if (remote == null)
			super.writeBytes(bytes);
		else
			run(f -> f.writeBytes(bytes));
	}

	public void writeBytes(byte[] b, int off, int len) {
		if (remote == null)
			super.writeBytes(b, off, len);
		else
			run(f -> f.writeBytes(b, off, len));
	}

	public void write(int val) {
		if (remote == null)
			super.write(val);
		else
			run(f -> f.write(val));
	}

	public void write(byte[] b) {
		if (remote == null)
			super.write(b);
		else
			run(f -> f.write(b));
	}

	public void write(byte [] b, int off, int len) {
		if (remote == null)
			super.write(b, off, len);
		else
			run(f -> f.write(b, off, len));
	}

	public void write(byte b) {
		if (remote == null)
			super.write(b);
		else
			run(f -> f.write(b));
	}
}
