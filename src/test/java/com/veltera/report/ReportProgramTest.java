package com.veltera.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1 and 2: a compiled program with a Report Writer RD (page heading, detail, control footing
 * with SUM, final footing) writes its report to a "-P PDF" print file, in both memory models.
 * Pcc runs behind its licence check as CompilerJobsTest starts it; the PDF is read with pdftotext.
 */
class ReportProgramTest {
	@TempDir
	Path dir;

	static final String[] SRC = {
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. RPT1.",
			"       ENVIRONMENT DIVISION.",
			"       INPUT-OUTPUT SECTION.",
			"       FILE-CONTROL.",
			"           SELECT PRTF ASSIGN TO PRINT \"-P PDF rpt1.pdf\".",
			"       DATA DIVISION.",
			"       FILE SECTION.",
			"       FD PRTF REPORT IS SALES.",
			"       WORKING-STORAGE SECTION.",
			"       01 WS-REGION PIC X(6).",
			"       01 WS-ITEM   PIC X(10).",
			"       01 WS-AMOUNT PIC 9(5).",
			"       01 I         PIC 9.",
			"       01 TAB-DATA.",
			"          05 FILLER PIC X(21) VALUE \"NORTH APPLES    00120\".",
			"          05 FILLER PIC X(21) VALUE \"NORTH BREAD     00035\".",
			"          05 FILLER PIC X(21) VALUE \"SOUTH CHEESE    00410\".",
			"          05 FILLER PIC X(21) VALUE \"SOUTH DATES     00005\".",
			"       01 TAB REDEFINES TAB-DATA.",
			"          05 ROW OCCURS 4.",
			"             10 R-REGION PIC X(6).",
			"             10 R-ITEM   PIC X(10).",
			"             10 R-AMOUNT PIC 9(5).",
			"       REPORT SECTION.",
			"       RD SALES",
			"          CONTROLS ARE FINAL WS-REGION",
			"          PAGE LIMIT 40 LINES HEADING 1 FIRST DETAIL 3 LAST DETAIL 35.",
			"       01 TYPE PAGE HEADING.",
			"          05 LINE 1.",
			"             10 COLUMN 1 PIC X(12) VALUE \"SALES REPORT\".",
			"             10 COLUMN 30 PIC X(5) VALUE \"PAGE\".",
			"             10 COLUMN 36 PIC ZZ9 SOURCE PAGE-COUNTER.",
			"       01 DL TYPE DETAIL LINE PLUS 1.",
			"          05 COLUMN 1 PIC X(6) SOURCE WS-REGION GROUP INDICATE.",
			"          05 COLUMN 10 PIC X(10) SOURCE WS-ITEM.",
			"          05 COLUMN 25 PIC ZZZZ9 SOURCE WS-AMOUNT.",
			"       01 TYPE CONTROL FOOTING WS-REGION LINE PLUS 1.",
			"          05 COLUMN 1 PIC X(14) VALUE \"REGION TOTAL\".",
			"          05 COLUMN 24 PIC ZZZZZ9 SUM WS-AMOUNT.",
			"          05 COLUMN 32 PIC ZZZZZ9 SUM WS-AMOUNT RESET ON FINAL.",
			"       01 TYPE CONTROL FOOTING FINAL LINE PLUS 2.",
			"          05 COLUMN 1 PIC X(11) VALUE \"GRAND TOTAL\".",
			"          05 COLUMN 24 PIC ZZZZZ9 SUM WS-AMOUNT.",
			"       PROCEDURE DIVISION.",
			"           OPEN OUTPUT PRTF.",
			"           INITIATE SALES.",
			"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 4",
			"              MOVE R-REGION(I) TO WS-REGION",
			"              MOVE R-ITEM(I) TO WS-ITEM",
			"              MOVE R-AMOUNT(I) TO WS-AMOUNT",
			"              GENERATE DL",
			"           END-PERFORM.",
			"           TERMINATE SALES.",
			"           CLOSE PRTF.",
			"           STOP RUN." };

	static String java(Path dir, String main, String... args) throws Exception {
		return java(0, dir, main, args);
	}

	static String java(int rc, Path dir, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-Djava.awt.headless=true");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.log").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		String o = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(rc, p.waitFor(), o);
		return o;
	}

	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void reportWithControlFootingsAndTotals(String model) throws Exception {
		Files.write(dir.resolve("RPT1.cbl"), Arrays.asList(SRC), StandardCharsets.UTF_8);
		if (model.isEmpty())
			java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "RPT1.cbl");
		else
			java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", model, "RPT1.cbl");
		assertTrue(Files.exists(dir.resolve("RPT1.class")), Files.readString(dir.resolve("out.log")));
		java(dir, "com.syvovex.invoke.Isrun", "RPT1");
		String text = com.veltera.testutil.PdfText.of(dir.resolve("rpt1.pdf"));
		// the region only on the first line of its group (GROUP INDICATE); the running total (RESET
		// ON FINAL) beside each region's
		String[] lines = { "SALES REPORT PAGE 1", "\nNORTH APPLES 120", "\n BREAD 35", "\nREGION TOTAL 155 155",
				"\nSOUTH CHEESE 410", "\n DATES 5", "\nREGION TOTAL 415 570", "\nGRAND TOTAL 570" };
		int at = -1;
		for (String l : lines) {
			int i = text.indexOf(l + "\n", at + 1);
			assertTrue(i > at, l + " after the line before in:\n" + text);
			at = i;
		}
		// FIRST DETAIL 3: a blank line between the heading and the first detail line
		assertTrue(text.startsWith("SALES REPORT PAGE 1\n\nNORTH APPLES 120\n"), text);
	}

	/** Issue 38 job 1: a report named with a hyphen (RD SALES-RPT) compiles and prints */
	@org.junit.jupiter.api.Test
	void reportNameWithAHyphenPrints() throws Exception {
		List<String> src = new ArrayList<String>(Arrays.asList(SRC));
		src.replaceAll(l -> l.replaceAll("SALES(?=\\.|$)", "SALES-RPT"));
		Files.write(dir.resolve("RPT1.cbl"), src, StandardCharsets.UTF_8);
		java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "RPT1.cbl");
		java(dir, "com.syvovex.invoke.Isrun", "RPT1");
		String text = com.veltera.testutil.PdfText.of(dir.resolve("rpt1.pdf"));
		assertTrue(text.startsWith("SALES REPORT PAGE 1\n\nNORTH APPLES 120\n") && text.contains("\nGRAND TOTAL 570\n"), text);
	}

	/** Job 8: a report that is not in the REPORT SECTION, a GENERATE of a group that is no detail */
	@org.junit.jupiter.api.Test
	void reportMistakesAreRefused() throws Exception {
		List<String> src = new ArrayList<String>(Arrays.asList(SRC));
		src.replaceAll(l -> l.replace("INITIATE SALES", "INITIATE NOSUCH").replace("GENERATE DL", "GENERATE TOTALS")
				.replace("01 TYPE CONTROL FOOTING FINAL", "01 TOTALS TYPE CONTROL FOOTING FINAL"));
		Files.write(dir.resolve("RPT1.cbl"), src, StandardCharsets.UTF_8);
		String out = java(4, dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "RPT1.cbl");
		assertTrue(out.contains("#181 Report not found: NOSUCH (RPT1.cbl, line 47)"), out);
		assertTrue(out.contains("#182 Not a detail report group: TOTALS (RPT1.cbl, line 52)"), out);
		assertTrue(!Files.exists(dir.resolve("RPT1.class")), out);
	}

	/** Job 8: TERMINATE of a report that was not INITIATEd stops the run (error 29) */
	@org.junit.jupiter.api.Test
	void terminateWithoutInitiateStopsTheRun() throws Exception {
		List<String> src = new ArrayList<String>(Arrays.asList(SRC));
		src.replaceAll(l -> l.replace("INITIATE SALES", "TERMINATE SALES"));
		Files.write(dir.resolve("RPT1.cbl"), src, StandardCharsets.UTF_8);
		java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "RPT1.cbl");
		String o = java(255, dir, "com.syvovex.invoke.Isrun", "RPT1");
		assertTrue(o.contains("Report file not open") && o.contains("ReportWriter.terminate"), o);
	}
}
