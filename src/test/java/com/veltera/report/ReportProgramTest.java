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
 * A compiled program with a Report Writer RD (page heading, detail, control footing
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

	/** A report named with a hyphen (RD SALES-RPT) compiles and prints */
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

	/** A report that is not in the REPORT SECTION, a GENERATE of a group that is no detail */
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

	/** TERMINATE of a report that was not INITIATEd stops the run (error 29) */
	@org.junit.jupiter.api.Test
	void terminateWithoutInitiateStopsTheRun() throws Exception {
		List<String> src = new ArrayList<String>(Arrays.asList(SRC));
		src.replaceAll(l -> l.replace("INITIATE SALES", "TERMINATE SALES"));
		Files.write(dir.resolve("RPT1.cbl"), src, StandardCharsets.UTF_8);
		java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "RPT1.cbl");
		String o = java(255, dir, "com.syvovex.invoke.Isrun", "RPT1");
		assertTrue(o.contains("Report file not open") && o.contains("ReportWriter.terminate"), o);
	}

	/**
	 * Compiles RW, a program of the given lines (from column 8), in the model, runs it and
	 * gives the report it writes to rpt.txt: its lines that are not blank, each as "page.line text"
	 * (pages of pageSize lines; 0: one page); what the run displays goes to shown.
	 */
	String report(String model, int pageSize, StringBuilder shown, String src) throws Exception {
		List<String> lines = new ArrayList<String>();
		lines.add("       IDENTIFICATION DIVISION.");
		lines.add("       PROGRAM-ID. RW.");
		lines.add("       ENVIRONMENT DIVISION.");
		lines.add("       INPUT-OUTPUT SECTION.");
		lines.add("       FILE-CONTROL.");
		lines.add("           SELECT PRTF ASSIGN TO \"rpt.txt\".");
		lines.add("       DATA DIVISION.");
		lines.add("       FILE SECTION.");
		lines.add("       FD PRTF REPORT IS RPT.");
		src.lines().forEach(l -> lines.add("       " + l));
		Files.write(dir.resolve("RW.cbl"), lines, StandardCharsets.UTF_8);
		if (model.isEmpty())
			java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "RW.cbl");
		else
			java(dir, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", model, "RW.cbl");
		shown.append(java(dir, "com.syvovex.invoke.Isrun", "RW"));
		List<String> rpt = Files.readAllLines(dir.resolve("rpt.txt"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rpt.size(); i++) {
			String l = rpt.get(i).strip();
			if (!l.isEmpty())
				sb.append(sb.length() > 0 ? "|" : "").append(pageSize > 0 ? (i / pageSize + 1) + "." + (i % pageSize + 1) + " " : "").append(l);
		}
		return sb.toString();
	}

	static final String PROC = """
			PROCEDURE DIVISION.
			    OPEN OUTPUT PRTF.
			    INITIATE RPT.
			""";

	static final String END = """
			    TERMINATE RPT.
			    CLOSE PRTF.
			    STOP RUN.
			""";

	/**
	 * Details within FIRST DETAIL and LAST DETAIL, footings up to FOOTING,
	 * the page footing alone on its line; a GROUP INDICATE item again on a new page; a detail of
	 * LINE PLUS 2 takes two lines.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void pageLimitsAndGroupIndicate(String model) throws Exception {
		String r = report(model, 20, new StringBuilder(), """
				WORKING-STORAGE SECTION.
				01 S-REGION PIC X(4).
				01 S-DEPT PIC X(3).
				01 I PIC 99.
				REPORT SECTION.
				RD RPT CONTROLS ARE FINAL S-REGION S-DEPT
				   PAGE LIMIT 20 HEADING 2 FIRST DETAIL 5 LAST DETAIL 14 FOOTING 16.
				01 TYPE PH LINE 2.
				   05 COLUMN 1 PIC X(5) VALUE "SALES".
				01 TYPE CH S-REGION LINE PLUS 1.
				   05 COLUMN 1 PIC X(7) VALUE "REGION:".
				   05 COLUMN 9 PIC X(4) SOURCE S-REGION.
				01 DL TYPE DE LINE PLUS 1.
				   05 COLUMN 1 PIC X(3) SOURCE S-DEPT GROUP INDICATE.
				   05 COLUMN 5 PIC ZZ9 SOURCE I.
				01 D2 TYPE DE LINE PLUS 2.
				   05 COLUMN 1 PIC ZZ9 SOURCE I.
				01 TYPE CF S-DEPT LINE PLUS 1.
				   05 COLUMN 1 PIC X(4) VALUE "DEPT".
				   05 COLUMN 5 PIC ZZ9 SUM I.
				01 TYPE CF S-REGION LINE PLUS 1.
				   05 COLUMN 1 PIC X(6) VALUE "REGION".
				   05 COLUMN 8 PIC ZZ9 SUM I.
				01 TYPE CF FINAL LINE PLUS 1.
				   05 COLUMN 1 PIC X(5) VALUE "TOTAL".
				   05 COLUMN 8 PIC ZZ9 SUM I.
				01 TYPE PF LINE 18.
				   05 COLUMN 1 PIC X(4) VALUE "PAGE".
				   05 COLUMN 6 PIC Z9 SOURCE PAGE-COUNTER.
				""" + PROC + """
				    PERFORM VARYING I FROM 1 BY 1 UNTIL I > 14
				       IF I < 6 MOVE "EAST" TO S-REGION ELSE MOVE "WEST" TO S-REGION END-IF
				       IF I < 3 OR I > 5 MOVE "D01" TO S-DEPT ELSE MOVE "D02" TO S-DEPT END-IF
				       GENERATE DL
				    END-PERFORM.
				    PERFORM VARYING I FROM 1 BY 1 UNTIL I > 5
				       GENERATE D2
				    END-PERFORM.
				""" + END);
		assertEquals("1.2 SALES|1.5 REGION: EAST|1.6 D01   1|1.7 2|1.8 DEPT  3|1.9 D02   3|1.10 4|1.11 5|1.12 DEPT 12"
				+ "|1.13 REGION  15|1.14 REGION: WEST|1.18 PAGE  1"
				+ "|2.2 SALES|2.5 D01   6|2.6 7|2.7 8|2.8 9|2.9 10|2.10 11|2.11 12|2.12 13|2.13 14|2.18 PAGE  2"
				+ "|3.2 SALES|3.5 1|3.7 2|3.9 3|3.11 4|3.13 5|3.14 DEPT105|3.15 REGION 105|3.16 TOTAL  120|3.18 PAGE  3", r);
	}

	/**
	 * The first GENERATE prints the control headings, FINAL's first, with the
	 * control set before INITIATE
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void controlHeadingsAtTheFirstGenerate(String model) throws Exception {
		String r = report(model, 0, new StringBuilder(), """
				WORKING-STORAGE SECTION.
				01 W-GRP PIC XX VALUE "G1".
				01 W-N PIC 999.
				REPORT SECTION.
				RD RPT CONTROLS ARE FINAL W-GRP.
				01 TYPE CH FINAL LINE PLUS 1.
				   05 COLUMN 1 PIC X(5) VALUE "START".
				01 TYPE CH W-GRP LINE PLUS 1.
				   05 COLUMN 1 PIC X(3) VALUE "GRP".
				   05 COLUMN 5 PIC XX SOURCE W-GRP.
				01 DL TYPE DE LINE PLUS 1.
				   05 COLUMN 1 PIC 999 SOURCE W-N.
				01 TYPE CF W-GRP LINE PLUS 1.
				   05 COLUMN 1 PIC X(3) VALUE "TOT".
				   05 COLUMN 5 PIC 9999 SUM W-N.
				01 TYPE CF FINAL LINE PLUS 1.
				   05 COLUMN 1 PIC X(3) VALUE "ALL".
				   05 COLUMN 5 PIC 9999 SUM W-N.
				""" + PROC + """
				    MOVE 1 TO W-N. GENERATE DL.
				    MOVE 2 TO W-N. GENERATE DL.
				    MOVE "G2" TO W-GRP.
				    MOVE 3 TO W-N. GENERATE DL.
				""" + END);
		assertEquals("START|GRP G1|001|002|TOT 0003|GRP G2|003|TOT 0003|ALL 0006", r);
	}

	/**
	 * A summary report (GENERATE RPT) with no heading prints each control
	 * footing, with the SUM of an item no detail shows, and the SUM of a table item T-N(I) takes I
	 * at each GENERATE
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void summaryReportSums(String model) throws Exception {
		String r = report(model, 0, new StringBuilder(), """
				WORKING-STORAGE SECTION.
				01 W-GRP PIC XX.
				01 W-N PIC 999.
				01 W-Q PIC 999.
				01 T-DATA PIC X(9) VALUE "001020300".
				01 T REDEFINES T-DATA.
				   05 T-N PIC 999 OCCURS 3.
				01 I PIC 9.
				REPORT SECTION.
				RD RPT CONTROLS ARE FINAL W-GRP.
				01 DL TYPE DE LINE PLUS 1.
				   05 COLUMN 1 PIC 999 SOURCE W-N.
				01 TYPE CF W-GRP LINE PLUS 1.
				   05 COLUMN 1 PIC XX SOURCE W-GRP.
				   05 COLUMN 4 PIC 9999 SUM W-N.
				   05 COLUMN 9 PIC 9999 SUM W-Q.
				01 TYPE CF FINAL LINE PLUS 1.
				   05 COLUMN 1 PIC X(3) VALUE "ALL".
				   05 COLUMN 4 PIC 9999 SUM W-N.
				   05 COLUMN 9 PIC 9999 SUM T-N(I).
				""" + PROC + """
				    MOVE "G1" TO W-GRP.
				    MOVE 1 TO I MOVE 3 TO W-N MOVE 30 TO W-Q GENERATE RPT.
				    MOVE 2 TO I MOVE 4 TO W-N MOVE 40 TO W-Q GENERATE RPT.
				    MOVE "G2" TO W-GRP.
				    MOVE 3 TO I MOVE 8 TO W-N MOVE 80 TO W-Q GENERATE RPT.
				""" + END);
		assertEquals("G1 0007 0070|G2 0008 0080|ALL0015 0321", r);
	}

	/** A break of the major control resets a SUM that is RESET ON the minor control too */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void majorBreakResetsTheMinorControlsSums(String model) throws Exception {
		String r = report(model, 0, new StringBuilder(), """
				WORKING-STORAGE SECTION.
				01 W-A PIC XX.
				01 W-B PIC XX.
				01 W-N PIC 999.
				REPORT SECTION.
				RD RPT CONTROLS ARE FINAL W-A W-B.
				01 DL TYPE DE LINE PLUS 1.
				   05 COLUMN 1 PIC 999 SOURCE W-N.
				01 TYPE CF W-B LINE PLUS 1.
				   05 COLUMN 1 PIC XX SOURCE W-A.
				   05 COLUMN 4 PIC 9999 SUM W-N RESET ON W-B.
				""" + PROC + """
				    MOVE "A1" TO W-A MOVE "B1" TO W-B.
				    MOVE 10 TO W-N GENERATE DL.
				    MOVE "A2" TO W-A.
				    MOVE 20 TO W-N GENERATE DL.
				""" + END);
		assertEquals("010|A1 0010|020|A2 0020", r);
	}

	/**
	 * An item's LINE PLUS 1 in a group with no LINE, NEXT GROUP PLUS 1 on
	 * a detail, a footing's NEXT GROUP NEXT PAGE and an item's LINE 5 ON NEXT PAGE: new pages with
	 * their page footing and heading
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void itemLinesAndNextGroup(String model) throws Exception {
		String r = report(model, 15, new StringBuilder(), """
				WORKING-STORAGE SECTION.
				01 W-G PIC XX.
				01 W-N PIC 999.
				REPORT SECTION.
				RD RPT CONTROLS ARE W-G
				   PAGE LIMIT 15 HEADING 1 FIRST DETAIL 3 FOOTING 11.
				01 TYPE PH LINE 1.
				   05 COLUMN 1 PIC XX VALUE "PH".
				01 DL TYPE DE NEXT GROUP PLUS 1.
				   05 LINE PLUS 1.
				      10 COLUMN 1 PIC 999 SOURCE W-N.
				01 D2 TYPE DE.
				   05 LINE 5 ON NEXT PAGE.
				      10 COLUMN 1 PIC X(3) VALUE "NEW".
				01 TYPE CF W-G LINE PLUS 1 NEXT GROUP NEXT PAGE.
				   05 COLUMN 1 PIC X(4) VALUE "FOOT".
				   05 COLUMN 6 PIC XX SOURCE W-G.
				01 TYPE PF LINE 12.
				   05 COLUMN 1 PIC XX VALUE "PF".
				   05 COLUMN 4 PIC 9 SOURCE PAGE-COUNTER.
				""" + PROC + """
				    MOVE "G1" TO W-G.
				    MOVE 1 TO W-N. GENERATE DL.
				    MOVE 2 TO W-N. GENERATE DL.
				    MOVE "G2" TO W-G.
				    MOVE 3 TO W-N. GENERATE DL.
				    GENERATE D2.
				    MOVE 4 TO W-N. GENERATE DL.
				""" + END);
		assertEquals("1.1 PH|1.3 001|1.5 002|1.7 FOOT G1|1.12 PF 1|2.1 PH|2.3 003|2.12 PF 2"
				+ "|3.1 PH|3.5 NEW|3.6 004|3.8 FOOT G2|3.12 PF 3", r);
	}

	/**
	 * The first detail of a page with LINE PLUS 3, more than FIRST DETAIL 3 less the
	 * heading's line, starts on FIRST DETAIL, the next ones 3 lines on, up to LAST DETAIL
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void firstDetailWithALargeLinePlus(String model) throws Exception {
		String r = report(model, 15, new StringBuilder(), """
				WORKING-STORAGE SECTION.
				01 W-N PIC 999.
				REPORT SECTION.
				RD RPT PAGE LIMIT 15 HEADING 1 FIRST DETAIL 3 LAST DETAIL 9 FOOTING 11.
				01 TYPE PH LINE 1.
				   05 COLUMN 1 PIC XX VALUE "PH".
				01 DL TYPE DE LINE PLUS 3.
				   05 COLUMN 1 PIC 999 SOURCE W-N.
				01 TYPE PF LINE 13.
				   05 COLUMN 1 PIC XX VALUE "PF".
				""" + PROC + """
				    PERFORM VARYING W-N FROM 11 BY 11 UNTIL W-N > 55
				       GENERATE DL
				    END-PERFORM.
				""" + END);
		assertEquals("1.1 PH|1.3 011|1.6 022|1.9 033|1.13 PF|2.1 PH|2.3 044|2.6 055|2.13 PF", r);
	}

	/** A detail's NEXT GROUP NEXT PAGE ends its page with the page footing, no page after */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void detailNextGroupNextPage(String model) throws Exception {
		String r = report(model, 12, new StringBuilder(), """
				WORKING-STORAGE SECTION.
				01 W-N PIC 999.
				REPORT SECTION.
				RD RPT PAGE LIMIT 12 HEADING 1 FIRST DETAIL 3 LAST DETAIL 8 FOOTING 10.
				01 TYPE PAGE HEADING LINE 1.
				   05 COLUMN 1 PIC XXX VALUE "TOP".
				   05 COLUMN 5 PIC 9 SOURCE PAGE-COUNTER.
				01 DL TYPE DETAIL LINE PLUS 1 NEXT GROUP NEXT PAGE.
				   05 COLUMN 1 PIC 999 SOURCE W-N.
				01 TYPE PAGE FOOTING LINE 11.
				   05 COLUMN 1 PIC XXX VALUE "BOT".
				   05 COLUMN 5 PIC 9 SOURCE PAGE-COUNTER.
				""" + PROC + """
				    PERFORM VARYING W-N FROM 11 BY 11 UNTIL W-N > 33
				       GENERATE DL
				    END-PERFORM.
				""" + END);
		assertEquals("1.1 TOP 1|1.3 011|1.11 BOT 1|2.1 TOP 2|2.3 022|2.11 BOT 2|3.1 TOP 3|3.3 033|3.11 BOT 3", r);
		assertEquals(36, Files.readAllLines(dir.resolve("rpt.txt")).size(), "three pages of 12 lines");
	}

	/** A detail with NEXT GROUP NEXT PAGE that USE BEFORE REPORTING suppresses moves no page */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void suppressedDetailNextGroupNextPage(String model) throws Exception {
		String r = report(model, 15, new StringBuilder(), """
				WORKING-STORAGE SECTION.
				01 W-N PIC 999.
				REPORT SECTION.
				RD RPT PAGE LIMIT 15 HEADING 2 FIRST DETAIL 4 LAST DETAIL 10 FOOTING 12.
				01 TYPE PAGE HEADING LINE 2.
				   05 COLUMN 1 PIC XXX VALUE "TOP".
				01 DL TYPE DETAIL LINE PLUS 1 NEXT GROUP NEXT PAGE.
				   05 COLUMN 1 PIC 9999 SOURCE W-N.
				01 TYPE PAGE FOOTING LINE 14.
				   05 COLUMN 1 PIC 9 SOURCE PAGE-COUNTER.
				PROCEDURE DIVISION.
				DECLARATIVES.
				RUS-D SECTION.
				    USE BEFORE REPORTING DL.
				RUS-P.
				    IF W-N = 202 MOVE 1 TO PRINT-SWITCH.
				END DECLARATIVES.
				MAIN SECTION.
				    OPEN OUTPUT PRTF.
				    INITIATE RPT.
				    PERFORM VARYING W-N FROM 101 BY 101 UNTIL W-N > 404
				       GENERATE DL
				    END-PERFORM.
				""" + END);
		assertEquals("1.2 TOP|1.4 0101|1.14 1|2.2 TOP|2.4 0303|2.14 2|3.2 TOP|3.4 0404|3.14 3", r);
		assertEquals(45, Files.readAllLines(dir.resolve("rpt.txt")).size(), "three pages of 15 lines");
	}

	/**
	 * A detail its declaratives suppress starts no page (6 lines, as the first GENERATE
	 * alone); a suppressed control footing's NEXT GROUP NEXT PAGE or PLUS 3 is not acted on
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void suppressedGroupsMoveNoPage(String model) throws Exception {
		String use = """
				PROCEDURE DIVISION.
				DECLARATIVES.
				RUS-D SECTION.
				    USE BEFORE REPORTING %s.
				RUS-P.
				    IF W-K %s MOVE 1 TO PRINT-SWITCH.
				END DECLARATIVES.
				MAIN SECTION.
				    OPEN OUTPUT PRTF.
				    INITIATE RPT.
				    MOVE "1" TO W-K GENERATE DL.
				    MOVE "2" TO W-K GENERATE DL.
				""" + END;
		String rd = """
				WORKING-STORAGE SECTION.
				01 W-K PIC X.
				REPORT SECTION.
				RD RPT %s PAGE LIMIT 8 HEADING 1 FIRST DETAIL 2 LAST DETAIL 6 FOOTING 7.
				01 TYPE PAGE HEADING LINE 1.
				   05 COLUMN 1 PIC XX VALUE "HD".
				   05 COLUMN 4 PIC 9 SOURCE PAGE-COUNTER.
				01 DL TYPE DETAIL LINE PLUS 1 %s.
				   05 COLUMN 1 PIC X SOURCE W-K.
				%s
				01 TYPE PAGE FOOTING LINE 8.
				   05 COLUMN 1 PIC XX VALUE "FT".
				   05 COLUMN 4 PIC 9 SOURCE PAGE-COUNTER.
				""";
		assertEquals("1.1 HD 1|1.2 1|1.8 FT 1", report(model, 8, new StringBuilder(),
				rd.formatted("", "NEXT GROUP NEXT PAGE", "") + use.formatted("DL", "= \"2\"")));
		assertEquals(8, Files.readAllLines(dir.resolve("rpt.txt")).size(), "one page");
		for (String next : new String[] { "NEXT PAGE", "PLUS 3" })
			assertEquals("1.1 HD 1|1.2 1|1.3 2|1.8 FT 1", report(model, 8, new StringBuilder(), rd.formatted("CONTROLS ARE W-K", "",
					"01 G TYPE CONTROL FOOTING W-K LINE PLUS 1 NEXT GROUP " + next + ".\n   05 COLUMN 1 PIC X(3) VALUE \"END\".")
					+ use.formatted("G", "> SPACE")), next);
		assertEquals(8, Files.readAllLines(dir.resolve("rpt.txt")).size(), "one page");
	}

	/**
	 * USE BEFORE REPORTING runs its section before the footing, which MOVE 1 TO
	 * PRINT-SWITCH leaves unprinted
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void useBeforeReporting(String model) throws Exception {
		StringBuilder shown = new StringBuilder();
		String r = report(model, 0, shown, """
				WORKING-STORAGE SECTION.
				01 W-G PIC XX.
				01 W-N PIC 999.
				01 CNT PIC 99 VALUE 0.
				REPORT SECTION.
				RD RPT CONTROLS ARE W-G.
				01 DL TYPE DE LINE PLUS 1.
				   05 COLUMN 1 PIC 999 SOURCE W-N.
				01 CFG TYPE CF W-G LINE PLUS 1.
				   05 COLUMN 1 PIC XX SOURCE W-G.
				   05 COLUMN 4 PIC 999 SUM W-N.
				PROCEDURE DIVISION.
				DECLARATIVES.
				BEF SECTION.
				    USE BEFORE REPORTING CFG.
				BEF-1.
				    ADD 1 TO CNT.
				    DISPLAY "BEFORE CFG".
				    IF W-G = "G1" MOVE 1 TO PRINT-SWITCH.
				END DECLARATIVES.
				MAIN SECTION.
				    OPEN OUTPUT PRTF.
				    INITIATE RPT.
				    MOVE "G1" TO W-G.
				    MOVE 1 TO W-N. GENERATE DL.
				    MOVE 1 TO W-N. GENERATE DL.
				    MOVE "G2" TO W-G.
				    MOVE 3 TO W-N. GENERATE DL.
				    TERMINATE RPT.
				    DISPLAY "COUNT " CNT.
				    STOP RUN.
				""");
		assertEquals("001|001|003|G2 003", r);
		assertTrue(shown.toString().matches("(?s)BEFORE CFG\\R+BEFORE CFG\\R+COUNT 02\\R*"), shown.toString());
	}
}
