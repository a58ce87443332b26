package com.veltera.rts.print;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.font.TextAttribute;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.veltera.rts.Factory;
import com.veltera.types.PicX;

/** Lines, fonts, pages and P$ drawings spooled to a PDF file. */
class PdfSpoolTest {
	@TempDir
	Path dir;
	LocalSpoolPrinter p;

	@BeforeEach
	void newPdfSpooler() throws Exception {
		SpoolPrinterList spl = SpoolPrinterList.get();
		spl.setServerSide(true);
		p = spl.newSpoolPrinter(false, false, false, "test", false);
		p.setPDF(true);
	}

	static String fonts(PdfReader r, int page) {
		return String.valueOf(r.getPageN(page).getAsDict(com.lowagie.text.pdf.PdfName.RESOURCES)
				.getAsDict(com.lowagie.text.pdf.PdfName.FONT));
	}

	@Test
	void linesFontsAndPagesEndUpInThePdf() throws Exception {
		Path pdf = dir.resolve("lines.pdf");
		p.setJobName("test", pdf.toString());
		p.write("FIRST LINE\nSECOND LINE\n".getBytes());
		Map<TextAttribute, Object> bold = new HashMap<>();
		bold.put(TextAttribute.FAMILY, "Serif");
		bold.put(TextAttribute.SIZE, 20f);
		bold.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		p.setFont(bold);
		p.write("BOLD TITLE\f".getBytes());
		p.write("ON PAGE TWO\n".getBytes());
		assertNull(p.printAndClose());

		PdfReader r = new PdfReader(pdf.toString());
		assertEquals(2, r.getNumberOfPages());
		PdfTextExtractor x = new PdfTextExtractor(r);
		String one = x.getTextFromPage(1);
		assertTrue(one.indexOf("FIRST LINE") < one.indexOf("SECOND LINE") && one.contains("BOLD TITLE"), one);
		assertTrue(x.getTextFromPage(2).contains("ON PAGE TWO"));
		assertTrue(fonts(r, 1).length() > 0);
		String all = new String(Files.readAllBytes(pdf), "ISO-8859-1");
		assertTrue(all.contains("/Courier") && all.contains("/Times-Bold"), "fonts asked for");
	}

	/** Standard 40-bit encryption with a user and an owner password encrypts the file. */
	@Test
	void standard40BitEncryptionWithPasswords() throws Exception {
		Path pdf = dir.resolve("crypt.pdf");
		SpoolPrinterList.get().removeSpoolPrinter(p.getId()); // later printers inherit no passwords
		p.setJobName("test", pdf.toString());
		p.setAttribute("ENCRYPTION", "" + (PDF.PDFCRYPT_STD_40 | PDF.PDFCRYPT_ALLOW_PRINTING));
		p.setAttribute("USER_PASSWORD", "user");
		p.setAttribute("OWNER_PASSWORD", "owner");
		p.write("SECRET LINE\n".getBytes());
		assertNull(p.printAndClose());
		assertThrows(com.lowagie.text.exceptions.BadPasswordException.class, () -> new PdfReader(pdf.toString(), "wrong".getBytes()));
		PdfReader r = new PdfReader(pdf.toString(), "user".getBytes());
		assertTrue(r.isEncrypted());
		assertTrue(new PdfTextExtractor(r).getTextFromPage(1).contains("SECRET LINE"));
	}

	/** A page holds as many lines as fit; the next line starts a new page. */
	@Test
	void aFullPageBreaksToTheNext() throws Exception {
		Path pdf = dir.resolve("long");
		p.setJobName("test", pdf.toString());
		int perPage = p.getPageLayout(null).y;
		for (int i = 1; i <= perPage + 1; i++)
			p.write(("LINE " + i + "\n").getBytes());
		assertNull(p.printAndClose());
		PdfReader r = new PdfReader(dir.resolve("long.pdf").toString());
		assertEquals(2, r.getNumberOfPages());
		assertTrue(new PdfTextExtractor(r).getTextFromPage(2).contains("LINE " + (perPage + 1)));
	}

	/** setLinesPerPage(3) puts 3 lines on a page, spread over it. */
	@Test
	void linesPerPagePutsThatManyOnAPage() throws Exception {
		Path pdf = dir.resolve("three.pdf");
		p.setJobName("test", pdf.toString());
		p.setLinesPerPage(3);
		p.write("ONE\nTWO\nTHREE\nFOUR\n".getBytes());
		assertNull(p.printAndClose());
		String text = com.veltera.testutil.PdfText.of(pdf);
		assertTrue(text.matches("(?s)ONE\n+TWO\n+THREE\n+\fFOUR\n.*"), text);
	}

	/**
	 * With a header and a footer, page 1's 4 lines stand above the footer, as page 2's;
	 * so too with the lines per page set before the header and footer.
	 */
	@Test
	void linesPerPageWithAHeaderAndAFooter() throws Exception {
		for (boolean linesFirst : new boolean[] { false, true }) {
			if (linesFirst)
				newPdfSpooler();
			Path pdf = dir.resolve("hf" + linesFirst + ".pdf");
			p.setJobName("test", pdf.toString());
			if (linesFirst)
				p.setLinesPerPage(4);
			p.setHeaderFooter("HEAD", "FOOT", 0);
			if (!linesFirst)
				p.setLinesPerPage(4);
			p.write("L1\nL2\nL3\nL4\nL5\nL6\nL7\nL8\n".getBytes());
			assertNull(p.printAndClose());
			String text = com.veltera.testutil.PdfText.of(pdf);
			assertTrue(text.matches("(?s)HEAD\n+L1\n+L2\n+L3\n+L4\n+FOOT\n\fHEAD\n+L5\n+L6\n+L7\n+L8\n+FOOT\n.*"),
					linesFirst + text);
			// page 1 lies as page 2: the same content but for the line numbers
			PdfReader r = new PdfReader(pdf.toString());
			assertEquals(new String(r.getPageContent(2), "ISO-8859-1").replaceAll("L\\d", "L"),
					new String(r.getPageContent(1), "ISO-8859-1").replaceAll("L\\d", "L"), "lines first: " + linesFirst);
		}
	}

	/**
	 * Another format command beside the lines per page and the header and footer (a
	 * colour between them, the orientation after or between them) keeps 4 lines a page, each page
	 * with its header and footer, page 1 laid as page 2.
	 */
	@Test
	void formatCommandsBesideTheLinesPerPageAndTheHeader() throws Exception {
		for (String order : new String[] { "LCH", "LHO", "LOH" }) {
			newPdfSpooler();
			Path pdf = dir.resolve(order + ".pdf");
			p.setJobName("test", pdf.toString());
			for (char c : order.toCharArray()) {
				if (c == 'L')
					p.setLinesPerPage(4);
				else if (c == 'C')
					p.setColor(0, 0, 128, 255);
				else if (c == 'O')
					p.setOrientation(2);
				else
					p.setHeaderFooter("HEAD &p", "FOOT &p/&P", 0);
			}
			p.write("L1\nL2\nL3\nL4\nL5\nL6\nL7\nL8\nL9\n".getBytes());
			assertNull(p.printAndClose());
			String text = com.veltera.testutil.PdfText.of(pdf);
			assertTrue(text.matches("(?s)HEAD 1\n+L1\n+L2\n+L3\n+L4\n+FOOT 1/3\n\fHEAD 2\n+L5\n+L6\n+L7\n+L8\n+FOOT 2/3\n"
					+ "\fHEAD 3\n+L9\n+FOOT 3/3\n.*"), order + text);
			PdfReader r = new PdfReader(pdf.toString());
			assertEquals(new String(r.getPageContent(2), "ISO-8859-1").replaceAll("(L|HEAD |FOOT )\\d", "$1"),
					new String(r.getPageContent(1), "ISO-8859-1").replaceAll("(L|HEAD |FOOT )\\d", "$1"), order);
		}
	}

	/**
	 * The orientation changed again before page 1 holds a line (landscape, 6 lines, then
	 * portrait, before or after the header): page 1 laid as page 2
	 */
	@Test
	void orientationChangedBackBeforeTheFirstLine() throws Exception {
		for (String order : new String[] { "OLHP", "OLPH" }) {
			newPdfSpooler();
			Path pdf = dir.resolve(order + ".pdf");
			p.setJobName("test", pdf.toString());
			for (char c : order.toCharArray()) {
				if (c == 'O' || c == 'P')
					p.setOrientation(c == 'O' ? 2 : 1);
				else if (c == 'L')
					p.setLinesPerPage(6);
				else
					p.setHeaderFooter("HEAD", null, 0);
			}
			for (int i = 1; i <= 13; i++)
				p.write(("L" + (char) ('A' + i - 1) + "\n").getBytes());
			assertNull(p.printAndClose());
			String text = com.veltera.testutil.PdfText.of(pdf);
			assertTrue(text.matches("(?s)HEAD\n+LA\n+(L.\n+){4}LF\n+\fHEAD\n+LG\n+(L.\n+){4}LL\n+\fHEAD\n+LM\n.*"), order + text);
			PdfReader r = new PdfReader(pdf.toString());
			assertTrue(r.getPageSize(1).getWidth() < r.getPageSize(1).getHeight(), order);
			assertEquals(new String(r.getPageContent(2), "ISO-8859-1").replaceAll("L[A-Z]", "L"),
					new String(r.getPageContent(1), "ISO-8859-1").replaceAll("L[A-Z]", "L"), order);
		}
	}

	/** A job of 4 lines a page with a header (and a footer), in orientation o, turned to t once page 1 is full */
	PdfReader turned(int o, int t, String ftr) throws Exception {
		newPdfSpooler();
		Path pdf = dir.resolve(o + "" + t + (ftr != null) + ".pdf");
		p.setJobName("test", pdf.toString());
		p.setOrientation(o);
		p.setLinesPerPage(4);
		p.setHeaderFooter("HEAD &p", ftr, 0);
		p.write("L1\nL2\nL3\nL4\n".getBytes());
		p.setOrientation(t);
		p.write("L5\nL6\nL7\nL8\n".getBytes());
		assertNull(p.printAndClose());
		return new PdfReader(pdf.toString());
	}

	/** the page's content but the empty text at the document's margins (the last orientation's) */
	static String content(PdfReader r, int page) throws Exception {
		return new String(r.getPageContent(page), "ISO-8859-1").replaceFirst(".* Td\n", "");
	}

	/**
	 * The orientation turned once page 1 holds lines, with a header (landscape to
	 * portrait) and with a header and a footer (portrait to landscape): 4/4 lines, each page laid
	 * as the page of a job printed in its orientation from the start
	 */
	@Test
	void orientationTurnedOncePageOneHoldsLines() throws Exception {
		for (String ftr : new String[] { null, "FOOT &p/&P" }) {
			int o = ftr == null ? 2 : 1, t = 3 - o;
			PdfReader r = turned(o, t, ftr), from = turned(o, o, ftr), to = turned(t, t, ftr);
			assertEquals(2, r.getNumberOfPages(), ftr);
			assertEquals(content(from, 1), content(r, 1), ftr);
			assertEquals(content(to, 2), content(r, 2), ftr);
			assertEquals(to.getPageSize(2).getWidth(), r.getPageSize(2).getWidth(), ftr);
		}
	}


	/** 3 lines a page with a header (and a footer) in orientation o, turned to t before line n + 1 of 10, each line after (or before) its new line */
	PdfReader partway(int o, int t, int n, String ftr, boolean after) throws Exception {
		newPdfSpooler();
		Path pdf = dir.resolve(o + "" + t + after + (ftr != null) + ".pdf");
		p.setJobName("test", pdf.toString());
		p.setOrientation(o);
		p.setLinesPerPage(3);
		p.setHeaderFooter("HDR-&p", ftr, 0);
		for (int i = 1; i <= 10; i++) {
			if (i == n + 1)
				p.setOrientation(t);
			p.write((after ? "\nL" + i : "L" + i + "\n").getBytes());
		}
		assertNull(p.printAndClose());
		return new PdfReader(pdf.toString());
	}

	/**
	 * The orientation turned partway down page 2, with a header (landscape to portrait)
	 * and with a header and a footer (portrait to landscape), lines written before and after
	 * advancing: pages 1 and 2 as a job printed in the first orientation, the next ones as a job
	 * printed in the turned one from the start (3/3/3/1 lines, 2/3/3/2 after advancing)
	 */
	@Test
	void orientationTurnedPartwayDownAPage() throws Exception {
		for (String ftr : new String[] { null, "FTR &p/&P" })
			for (boolean after : new boolean[] { false, true }) {
				int o = ftr == null ? 2 : 1, t = 3 - o, n = after ? 3 : 5;
				PdfReader r = partway(o, t, n, ftr, after), from = partway(o, o, n, ftr, after), to = partway(t, t, n, ftr, after);
				assertEquals(4, r.getNumberOfPages(), ftr + after);
				for (int i = 1; i <= 4; i++)
					assertEquals(content(i < 3 ? from : to, i), content(r, i), ftr + after + i);
			}
	}

	/** Page 1 of a landscape job of one line, the calls in order (H header, M margins, A A4 paper, P portrait) */
	String margins(String order) throws Exception {
		newPdfSpooler();
		Path pdf = dir.resolve(order + ".pdf");
		p.setJobName("test", pdf.toString());
		p.setOrientation(2);
		for (char c : order.toCharArray())
			if (c == 'H')
				p.setHeaderFooter("TOP", null, 0);
			else if (c == 'M')
				p.setMargins(1.5, 1, 1, 0.8, 2);
			else if (c == 'P')
				p.setOrientation(1);
			else {
				double[] m = p.getMargins(4);
				assertTrue(p.setMediaSize(javax.print.attribute.standard.MediaSizeName.ISO_A4.getValue()));
				assertArrayEquals(m, p.getMargins(4), 0.01, order);
			}
		p.write("LINE\n".getBytes());
		assertNull(p.printAndClose());
		return content(new PdfReader(pdf.toString()), 1);
	}

	/**
	 * Margins set after the header lay the page as set before it, so too after a turn;
	 * the paper size set again in landscape keeps the margins
	 */
	@Test
	void marginsBesideAHeaderATurnAndAPaperSize() throws Exception {
		assertEquals(margins("MH"), margins("HM"));
		assertEquals(margins("MHP"), margins("HMP"));
		assertEquals(margins("MH"), margins("MHAA"));
	}

	/** lib_n's P$SETFONT HEIGHT 24 after HEIGHT -24 (characters) is scaled, not the font of -24 again. */
	@Test
	void heightInCharactersThenInUnitsGiveTwoSizes() throws Exception {
		Path pdf = dir.resolve("height.pdf");
		p.setJobName("test", pdf.toString());
		for (int h : new int[] { -24, 24 }) {
			assertEquals(0, com.veltera.rts_n.Factory.call("P$SETFONT", null, new Object[] {
					com.veltera.rts_n.Factory.getStrLiteral("HEIGHT"), com.veltera.rts_n.Factory.getNumLiteral(h, 3, 0, true) }).toint());
			p.write(("H" + h + "\n").getBytes());
		}
		assertNull(p.printAndClose());
		String content = new String(new PdfReader(pdf.toString()).getPageContent(1), "ISO-8859-1");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("([0-9.]+) Tf").matcher(content);
		assertTrue(m.find() && m.find(), content);
		assertNotEquals("24", m.group(1), content);
	}

	@Test
	void printerRoutinesDrawOnThePage() throws Exception {
		Path pdf = dir.resolve("draw.pdf");
		p.setJobName("test", pdf.toString());
		assertEquals(0, Factory.call("P$SETFONT", null, new Object[] { new PicX("FACE NAME"), new PicX("Serif"),
				new PicX("HEIGHT"), Factory.getNumLiteral(24, 2, 0, false), new PicX("WEIGHT"),
				Factory.getNumLiteral(700, 3, 0, false) }).toint());
		p.write("BOXED\n".getBytes());
		assertEquals(0, Factory.call("P$DRAWBOX", null, new Object[] { Factory.getNumLiteral(1, 1, 0, false),
				Factory.getNumLiteral(1, 1, 0, false), new PicX("A"), new PicX("I"), Factory.getNumLiteral(3, 1, 0, false),
				Factory.getNumLiteral(2, 1, 0, false) }).toint());
		assertEquals(0, Factory.call("P$DRAWLINE", null, new Object[] { Factory.getNumLiteral(1, 1, 0, false),
				Factory.getNumLiteral(4, 1, 0, false), new PicX("A"), new PicX("I"), Factory.getNumLiteral(6, 1, 0, false),
				Factory.getNumLiteral(4, 1, 0, false) }).toint());
		assertEquals(-1, Factory.call("P$DRAWBOX", null, new Object[] { Factory.getNumLiteral(1, 1, 0, false),
				Factory.getNumLiteral(1, 1, 0, false), new PicX("R"), new PicX("I"), Factory.getNumLiteral(3, 1, 0, false),
				Factory.getNumLiteral(2, 1, 0, false) }).toint(), "only absolute ('A') positions");
		assertNull(p.printAndClose());

		PdfReader r = new PdfReader(pdf.toString());
		assertEquals(1, r.getNumberOfPages());
		assertTrue(new PdfTextExtractor(r).getTextFromPage(1).contains("BOXED"));
		String content = new String(r.getPageContent(1), "ISO-8859-1");
		// A4, 1/2 inch margins: the box from (1,1) to (4,3) inches, the line from (1,4) to (6,4)
		for (String seg : new String[] { "108 733.89 m", "324 733.89 l", "324 589.89 l", "108 517.89 m", "468 517.89 l" })
			assertTrue(content.contains(seg), seg + " in " + content);
		assertTrue(new String(Files.readAllBytes(pdf), "ISO-8859-1").contains("/Times-Bold"));
	}

	/**
	 * Through the spooler API: landscape paper (SetOrientation), a header and a footer on
	 * every page (AutoHeaderFooter), a custom paper size (CustomMediaSizeName).
	 */
	@Test
	void landscapeHeaderFooterAndCustomPaper() throws Exception {
		Path pdf = dir.resolve("land.pdf");
		p.setJobName("test", pdf.toString());
		p.setOrientation(2);
		p.setHeaderFooter("TOP &p OF &P", "&bBOTTOM RIGHT", 0);
		p.write("LANDSCAPE PAGE\fSECOND PAGE\n".getBytes());
		assertNull(p.printAndClose());
		PdfReader r = new PdfReader(pdf.toString());
		assertEquals(2, r.getNumberOfPages());
		assertTrue(r.getPageSize(1).getWidth() > r.getPageSize(1).getHeight(), "landscape");
		String text = com.veltera.testutil.PdfText.of(pdf);
		assertTrue(text.matches("(?s)TOP 1 OF 2\nLANDSCAPE PAGE\n\\s*BOTTOM RIGHT\n\fTOP 2 OF 2\nSECOND PAGE\n.*"), text);

		// 4 x 6 inches, portrait again after P$CLEARDIALOG's reset
		p = SpoolPrinterList.get().newSpoolPrinter(false, false, false, "test", false);
		p.setPDF(true);
		p.setJobName("test", dir.resolve("card.pdf").toString());
		assertTrue(p.setCustomMediaSize(4, 6, 2));
		assertFalse(p.setCustomMediaSize(4, 6, 9), "unknown unit");
		p.write("CARD\n".getBytes());
		assertNull(p.printAndClose());
		com.lowagie.text.Rectangle card = new PdfReader(dir.resolve("card.pdf").toString()).getPageSize(1);
		assertEquals(288, card.getWidth(), 0.5);
		assertEquals(432, card.getHeight(), 0.5);
	}
}
