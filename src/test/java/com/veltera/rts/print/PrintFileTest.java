package com.veltera.rts.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * From compiled programs: a print file assigned to "-P PDF file" spools its lines and
 * pages, and the P$ routines the program calls draw on its pages, into the PDF. Pcc runs behind
 * its licence check as CompilerJobsTest starts it; each program runs in its own process.
 */
class PrintFileTest {
	@TempDir
	Path dir;

	private String run(String prog, String... lines) throws Exception {
		Files.write(dir.resolve(prog + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", prog + ".cbl");
		assertTrue(Files.exists(dir.resolve(prog + ".class")), prog);
		return java("com.syvovex.invoke.Isrun", prog);
	}

	private String java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-Djava.awt.headless=true");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.log").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			p.destroyForcibly();
		String o = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), o);
		return o;
	}

	@Test
	void printFileLinesAndPagesGoToThePdf() throws Exception {
		run("PRT1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PRT1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT PRTF ASSIGN TO PRINT \"-P PDF report.pdf\".",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD PRTF.",
				"       01 P-REC PIC X(40).",
				"       WORKING-STORAGE SECTION.",
				"       01 I PIC 99.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT PRTF.",
				"           MOVE \"SALES REPORT\" TO P-REC.",
				"           WRITE P-REC AFTER ADVANCING 1 LINE.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 3",
				"              MOVE SPACES TO P-REC",
				"              STRING \"DETAIL LINE \" I DELIMITED BY SIZE INTO P-REC",
				"              WRITE P-REC AFTER ADVANCING 1 LINE",
				"           END-PERFORM.",
				"           MOVE \"PLAIN WRITE\" TO P-REC.",
				"           WRITE P-REC.",
				"           MOVE \"SECOND PAGE\" TO P-REC.",
				"           WRITE P-REC AFTER ADVANCING PAGE.",
				"           CLOSE PRTF.",
				"           STOP RUN.");
		PdfReader r = new PdfReader(dir.resolve("report.pdf").toString());
		assertEquals(2, r.getNumberOfPages());
		String one = new PdfTextExtractor(r).getTextFromPage(1);
		String[] lines = { "SALES REPORT", "DETAIL LINE 01", "DETAIL LINE 02", "DETAIL LINE 03", "PLAIN WRITE" };
		for (int i = 1; i < lines.length; i++)
			assertTrue(one.indexOf(lines[i - 1]) < one.indexOf(lines[i]), one);
		assertTrue(new PdfTextExtractor(r).getTextFromPage(2).contains("SECOND PAGE"));
		assertTrue(new String(Files.readAllBytes(dir.resolve("report.pdf")), "ISO-8859-1").contains("/Courier"));
	}

	@Test
	void printerRoutinesDrawOnThePrintFilesPage() throws Exception {
		// a 60 x 40 picture for P$DRAWBITMAP
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", dir.resolve("logo.png").toFile());
		String out = run("PRT2",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PRT2.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT PRTF ASSIGN TO PRINT \"-P PDF draw.pdf\".",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD PRTF.",
				"       01 P-REC PIC X(40).",
				"       WORKING-STORAGE SECTION.",
				"       01 RC PIC S9(4).",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT PRTF.",
				"           CALL \"P$SETFONT\" USING \"FACE NAME\" \"Serif\" \"HEIGHT\" 20",
				"                \"WEIGHT\" 700 GIVING RC.",
				"           DISPLAY \"SETFONT \" RC.",
				"           MOVE \"BOLD TITLE\" TO P-REC.",
				"           WRITE P-REC AFTER ADVANCING 1 LINE.",
				"           CALL \"P$DRAWBOX\" USING 1 2 \"A\" \"I\" 3 1 GIVING RC.",
				"           DISPLAY \"DRAWBOX \" RC.",
				"           CALL \"P$DRAWLINE\" USING 1 4 \"A\" \"I\" 6 4 GIVING RC.",
				"           DISPLAY \"DRAWLINE \" RC.",
				"           CALL \"P$DRAWBITMAP\" USING \"logo.png\" 1 5 \"A\" \"I\" 2 1 GIVING RC.",
				"           DISPLAY \"DRAWBITMAP \" RC.",
				"           CLOSE PRTF.",
				"           STOP RUN.");
		assertTrue(out.contains("SETFONT 0000") && out.contains("DRAWBOX 0000") && out.contains("DRAWLINE 0000")
				&& out.contains("DRAWBITMAP 0000"), out);
		PdfReader r = new PdfReader(dir.resolve("draw.pdf").toString());
		assertTrue(new PdfTextExtractor(r).getTextFromPage(1).contains("BOLD TITLE"));
		String content = new String(r.getPageContent(1), "ISO-8859-1");
		// A4, 1/2 inch margins: the box from (1,2) to (4,3) inches, the line from (1,4) to (6,4), the picture
		for (String seg : new String[] { "108 661.89 m", "324 661.89 l", "108 517.89 m", "468 517.89 l", "Do" })
			assertTrue(content.contains(seg), seg + " in " + content);
		assertTrue(new String(Files.readAllBytes(dir.resolve("draw.pdf")), "ISO-8859-1").contains("/Times-Bold"));
	}

	/**
	 * P$SETFONT italic, P$CLEARFONT back to the default font, P$CLEARDIALOG keeps what was
	 * printed, P$DISPLAYDIALOG with no print service answers 2 (error).
	 */
	@Test
	void clearFontClearDialogAndItalic() throws Exception {
		String out = run("PRT3",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PRT3.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT PRTF ASSIGN TO PRINT \"-P PDF clear.pdf\".",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD PRTF.",
				"       01 P-REC PIC X(40).",
				"       WORKING-STORAGE SECTION.",
				"       01 RC PIC S9(4).",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT PRTF.",
				"           CALL \"P$SETFONT\" USING \"FACE NAME\" \"Serif\" \"ITALIC\" \"Y\"",
				"                GIVING RC.",
				"           MOVE \"ITALIC LINE\" TO P-REC.",
				"           WRITE P-REC AFTER ADVANCING 1 LINE.",
				"           CALL \"P$CLEARFONT\" GIVING RC.",
				"           MOVE \"PLAIN LINE\" TO P-REC.",
				"           WRITE P-REC AFTER ADVANCING 1 LINE.",
				"           CALL \"P$CLEARDIALOG\" GIVING RC.",
				"           MOVE \"AFTER CLEAR\" TO P-REC.",
				"           WRITE P-REC AFTER ADVANCING 1 LINE.",
				"           CALL \"P$DISPLAYDIALOG\" GIVING RC.",
				"           DISPLAY \"DISPLAYDIALOG \" RC.",
				"           CLOSE PRTF.",
				"           STOP RUN.");
		assertTrue(out.contains("DISPLAYDIALOG 0002"), out);
		PdfReader r = new PdfReader(dir.resolve("clear.pdf").toString());
		String one = new PdfTextExtractor(r).getTextFromPage(1);
		assertTrue(one.indexOf("ITALIC LINE") < one.indexOf("PLAIN LINE") && one.contains("AFTER CLEAR"), one);
		String content = new String(r.getPageContent(1), "ISO-8859-1");
		// the italic font for the first line, the default (Courier) again for the others
		String all = new String(Files.readAllBytes(dir.resolve("clear.pdf")), "ISO-8859-1");
		assertTrue(all.contains("/Times-Italic") && all.contains("/Courier"), all);
		String plainFont = content.substring(0, content.indexOf("(PLAIN LINE)"));
		plainFont = plainFont.substring(plainFont.lastIndexOf("/F"));
		String italicFont = content.substring(0, content.indexOf("(ITALIC LINE)"));
		italicFont = italicFont.substring(italicFont.lastIndexOf("/F"));
		assertTrue(!plainFont.startsWith(italicFont.substring(0, italicFont.indexOf(' '))), italicFont + " / " + plainFont);
	}

	/** P$DISABLEDIALOG turns the printer dialog off and answers 0 (success). */
	@Test
	void disableDialogAnswersSuccess() throws Exception {
		String out = run("PRTDD",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PRTDD.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 RC PIC S9(4).",
				"       PROCEDURE DIVISION.",
				"           CALL \"P$DISABLEDIALOG\" GIVING RC.",
				"           DISPLAY \"DISABLEDIALOG \" RC.",
				"           STOP RUN.");
		assertTrue(out.contains("DISABLEDIALOG 0000"), out);
	}

	/** Under -cm a print file opened I-O rewrites the whole line it read, and its CLOSE lets it open again. */
	@Test
	void cmPrintFileRewritesALine() throws Exception {
		Files.write(dir.resolve("PRTMF.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PRTMF.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT PRT ASSIGN TO PRINT \"prt.txt\" FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD PRT.",
				"       01 P-REC PIC X(6).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       PROCEDURE DIVISION.",
				"           OPEN I-O PRT.",
				"           READ PRT. READ PRT.",
				"           MOVE \"XYZW\" TO P-REC. REWRITE P-REC.",
				"           CLOSE PRT.",
				"           OPEN INPUT PRT.",
				"           DISPLAY \"OPEN AGAIN \" WS-FS.",
				"           CLOSE PRT.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("prt.txt"), "ABCD\nEFGH\nIJKL\n".getBytes(StandardCharsets.US_ASCII));
		java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-cm", "PRTMF.cbl");
		assertTrue(java("com.syvovex.invoke.Isrun", "PRTMF").contains("OPEN AGAIN 00"));
		assertEquals("ABCD\nXYZW\nIJKL\n", new String(Files.readAllBytes(dir.resolve("prt.txt")), StandardCharsets.US_ASCII));
	}

	/**
	 * A print file printed in the background (PrinterFile's printInBackground, which the
	 * compiled SELECT OPTIONAL of a print file passes): CLOSE hands the print to a
	 * PrintBackgroundMonitor, the program goes on, and the run ends once it is printed.
	 */
	@Test
	void backgroundPrintingPrints() throws Exception {
		String out = run("BG1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. BG1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT OPTIONAL PRTF ASSIGN TO PRINT \"-P PDF bg.pdf\".",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD PRTF.",
				"       01 P-REC PIC X(40).",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT PRTF.",
				"           MOVE \"PRINTED IN THE BACKGROUND\" TO P-REC.",
				"           WRITE P-REC AFTER ADVANCING 1 LINE.",
				"           CLOSE PRTF.",
				"           DISPLAY \"AFTER CLOSE\".",
				"           OPEN OUTPUT PRTF.",
				"           MOVE \"SECOND PRINT\" TO P-REC.",
				"           WRITE P-REC AFTER ADVANCING 1 LINE.",
				"           CLOSE PRTF.",
				"           STOP RUN.");
		assertTrue(out.contains("AFTER CLOSE"), out);
		// the second OPEN waited for the first print; the second print ended before the run
		PdfReader r = new PdfReader(dir.resolve("bg.pdf").toString());
		assertTrue(new PdfTextExtractor(r).getTextFromPage(1).contains("SECOND PRINT"));
	}
}
