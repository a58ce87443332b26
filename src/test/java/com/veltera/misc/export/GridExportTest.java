package com.veltera.misc.export;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.veltera.gui.export.Exporter;
import com.veltera.gui.export.GridDataProvider;
import com.veltera.misc.image.Barcode4JCreator;

/** A grid's rows exported to XLSX and read back; a barcode made from a value. */
class GridExportTest {
	@TempDir
	Path dir;

	/** A grid of a heading row and three rows: code, name, amount, date; "TOTAL" spans two columns. */
	static class Grid implements GridDataProvider {
		String[][] cells = { { "Code", "Name", "Amount", "Date" }, { "A1", "Apples", "12.50", "01/02/2026" },
				{ "B2", "Bread", "3", "15/03/2026" }, { "TOTAL", null, "15.50", "" } };

		public int getColumnDataType(int c) {
			return c == 2 ? NUMERIC_DATATYPE : c == 3 ? DATA_DATATYPE : NOT_NUMERIC_DATATYPE;
		}
		public String getColumnDateFormat(int c) { return "dd/MM/yyyy"; }
		public int getHeadingColumnCount() { return 0; }
		public int getHeadingRowCount() { return 1; }
		public int getColumnCount() { return 4; }
		public int getColumnWidth(int c) { return 80; }
		public int getRowCount() { return cells.length; }
		public int getRowHeight(int r) { return 20; }
		public Color[] getCellColor(int r, int c) {
			return new Color[] { r == 0 ? Color.yellow : Color.white, r == 0 ? Color.blue : Color.black };
		}
		public Font getCellFont(int r, int c) { return new Font("Dialog", r == 0 ? Font.BOLD : Font.PLAIN, 12); }
		public int getCellColumnSpan(int r, int c) { return r == 3 && c == 0 ? 2 : 1; }
		public int getCellRowSpan(int r, int c) { return 1; }
		public int getCellAlignment(int r, int c) { return c == 2 ? 4 : 1; }
		public String getCellData(int r, int c) { return cells[r][c]; }
		public int getColumnDivider(int c) { return 1; }
		public int getRowsDivider() { return 1; }
		public Color getDividerColor(int r, int c) { return Color.gray; }
	}

	@Test
	void gridRowsExportToXlsxWithTheSameCells() throws Exception {
		File out = dir.resolve("grid.xlsx").toFile();
		Exporter e = (Exporter) Class.forName("com.veltera.misc.export.xlsx.XLSXGridExporter").getConstructor().newInstance();
		e.setOutputFile(out.getPath());
		e.setDataProvider(new Grid());
		e.export();

		try (XSSFWorkbook wb = new XSSFWorkbook(out)) {
			Sheet s = wb.getSheetAt(0);
			assertEquals(3, s.getLastRowNum());
			assertEquals("Code", s.getRow(0).getCell(0).getStringCellValue());
			assertEquals("Date", s.getRow(0).getCell(3).getStringCellValue());
			assertEquals("Apples", s.getRow(1).getCell(1).getStringCellValue());
			assertEquals(CellType.NUMERIC, s.getRow(1).getCell(2).getCellType());
			assertEquals(12.5, s.getRow(1).getCell(2).getNumericCellValue());
			assertEquals(3.0, s.getRow(2).getCell(2).getNumericCellValue());
			assertEquals("15/03/2026", new java.text.SimpleDateFormat("dd/MM/yyyy").format(s.getRow(2).getCell(3).getDateCellValue()));
			assertEquals("TOTAL", s.getRow(3).getCell(0).getStringCellValue());
			assertEquals("A4:B4", s.getMergedRegion(0).formatAsString());
			XSSFCellStyle head = (XSSFCellStyle) s.getRow(0).getCell(0).getCellStyle();
			assertTrue(head.getFont().getBold());
			assertArrayEquals(new byte[] { (byte) 255, (byte) 255, 0 }, head.getFillForegroundColorColor().getRGB());
		}
	}

	/** The same exporter exports a second time, its styles made in the new workbook. */
	@Test
	void oneExporterExportsTwice() throws Exception {
		Exporter e = (Exporter) Class.forName("com.veltera.misc.export.xlsx.XLSXGridExporter").getConstructor().newInstance();
		e.setDataProvider(new Grid());
		for (String name : new String[] { "one.xlsx", "two.xlsx" }) {
			File out = dir.resolve(name).toFile();
			e.setOutputFile(out.getPath());
			e.export();
			try (XSSFWorkbook wb = new XSSFWorkbook(out)) {
				assertEquals("Apples", wb.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
				assertTrue(wb.getSheetAt(0).getRow(0).getCell(0).getCellStyle().getFont().getBold());
			}
		}
	}

	/** The code is made without a quiet zone: it is decoded on a white margin, as it shows on a page. */
	static String decode(BufferedImage code) throws Exception {
		BufferedImage img = new BufferedImage(code.getWidth() + 80, code.getHeight() + 80, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.drawImage(code, 40, 40, null);
		g.dispose();
		Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img))));
		return r.getBarcodeFormat() + ":" + r.getText();
	}

	@Test
	void barcodeImageDecodesToItsValue() throws Exception {
		Barcode4JCreator bc = new Barcode4JCreator();
		BufferedImage img = bc.createImage("VELTERA-2026", 400, 120, 2, 150, 0, 0, 0, null, null, null);
		assertEquals("CODE_128:VELTERA-2026", decode(img));
		assertTrue(Math.abs(img.getWidth() - 400) <= 40 && Math.abs(img.getHeight() - 120) <= 12,
				img.getWidth() + "x" + img.getHeight());
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(
				bc.createImageAsStream("4006381333931", 300, 150, 12, 150, 0, 0, 1, null, null, null)));
		assertEquals("EAN_13:4006381333931", decode(png));
	}

	@Test
	void unknownBarcodeTypeIsRefused() {
		assertThrows(java.io.IOException.class,
				() -> new Barcode4JCreator().createImage("1", 100, 50, 99, 96, 0, 0, 0, null, null, null));
	}
}
