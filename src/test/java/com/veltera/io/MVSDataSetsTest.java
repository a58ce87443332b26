package com.veltera.io;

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

/**
 * z/OS data sets through a program compiled by Pcc (behind its licence check, as
 * CompilerJobsTest starts it) and run by Isrun, its files picked as the MVS handlers by class name;
 * the data sets are the local files of the DD names (the com.ibm.jzos stand-in).
 */
class MVSDataSetsTest {
	@TempDir
	Path dir;

	/** stdout, stderr and exit status of a child JVM (options, main class, arguments) in the temporary folder. */
	private String[] java(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.log").toFile(), err = dir.resolve("err.log").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectOutput(out).redirectError(err).start();
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String[] { read(out.toPath()), read(err.toPath()), "" + p.waitFor() };
	}

	private static String read(Path f) throws Exception {
		return new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
	}

	/** Sequential, indexed (VSAM KSDS) and relative data sets, a print data set, a missing DD. */
	@Test
	void dataSetsThroughMVSHandlers() throws Exception {
		Files.write(dir.resolve("MVS1.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MVS1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT SEQF ASSIGN TO \"SEQDD\"",
				"               ORGANIZATION IS SEQUENTIAL FILE STATUS IS WS-FS.",
				"           SELECT IDXF ASSIGN TO \"KSDS\"",
				"               ORGANIZATION IS INDEXED ACCESS MODE IS DYNAMIC",
				"               RECORD KEY IS I-ID FILE STATUS IS WS-FS.",
				"           SELECT RELF ASSIGN TO \"RRDS\"",
				"               ORGANIZATION IS RELATIVE ACCESS MODE IS DYNAMIC",
				"               RELATIVE KEY IS WS-RK FILE STATUS IS WS-FS.",
				"           SELECT PRT ASSIGN TO PRINT \"SYSPRT\".",
				"           SELECT MISSF ASSIGN TO \"NODD\"",
				"               ORGANIZATION IS SEQUENTIAL FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD SEQF.",
				"       01 S-REC PIC X(8).",
				"       FD IDXF.",
				"       01 I-REC.",
				"          05 I-ID   PIC 9(3).",
				"          05 I-NAME PIC X(5).",
				"       FD RELF.",
				"       01 R-REC PIC X(4).",
				"       FD PRT.",
				"       01 P-REC PIC X(10).",
				"       FD MISSF.",
				"       01 M-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 WS-RK PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"       DECLARATIVES.",
				"       ERR SECTION.",
				"           USE AFTER ERROR PROCEDURE ON SEQF IDXF RELF MISSF.",
				"       ERR-1.",
				"           DISPLAY \"ERROR \" WS-FS.",
				"       END DECLARATIVES.",
				"       MAIN SECTION.",
				"       MAIN-1.",
				"           OPEN OUTPUT SEQF.",
				"           MOVE \"ONE\" TO S-REC. WRITE S-REC.",
				"           MOVE \"TWO\" TO S-REC. WRITE S-REC.",
				"           CLOSE SEQF.",
				"           OPEN INPUT SEQF.",
				"           READ SEQF. DISPLAY \"SEQ \" WS-FS \" \" S-REC.",
				"           READ SEQF. DISPLAY \"SEQ \" WS-FS \" \" S-REC.",
				"           READ SEQF AT END DISPLAY \"SEQ END \" WS-FS END-READ.",
				"           CLOSE SEQF.",
				"           OPEN OUTPUT IDXF.",
				"           MOVE 3 TO I-ID. MOVE \"CCC\" TO I-NAME. WRITE I-REC.",
				"           MOVE 1 TO I-ID. MOVE \"AAA\" TO I-NAME. WRITE I-REC.",
				"           MOVE 2 TO I-ID. MOVE \"BBB\" TO I-NAME. WRITE I-REC.",
				"           MOVE 1 TO I-ID.",
				"           WRITE I-REC INVALID KEY DISPLAY \"DUP \" WS-FS END-WRITE.",
				"           CLOSE IDXF.",
				"           OPEN I-O IDXF.",
				"           MOVE 2 TO I-ID. READ IDXF.",
				"           DISPLAY \"KEY \" WS-FS \" \" I-REC.",
				"           MOVE \"XXX\" TO I-NAME. REWRITE I-REC.",
				"           MOVE 3 TO I-ID. DELETE IDXF.",
				"           MOVE 1 TO I-ID. START IDXF KEY >= I-ID.",
				"           READ IDXF NEXT. DISPLAY \"NEXT \" WS-FS \" \" I-REC.",
				"           READ IDXF NEXT. DISPLAY \"NEXT \" WS-FS \" \" I-REC.",
				"           READ IDXF NEXT AT END DISPLAY \"IDX END \" WS-FS END-READ.",
				"           MOVE 9 TO I-ID.",
				"           READ IDXF INVALID KEY DISPLAY \"NOKEY \" WS-FS END-READ.",
				"           CLOSE IDXF.",
				"           OPEN OUTPUT RELF.",
				"           MOVE 1 TO WS-RK. MOVE \"R1\" TO R-REC. WRITE R-REC.",
				"           MOVE 3 TO WS-RK. MOVE \"R3\" TO R-REC. WRITE R-REC.",
				"           CLOSE RELF.",
				"           OPEN I-O RELF.",
				"           MOVE 3 TO WS-RK. READ RELF.",
				"           DISPLAY \"REL \" WS-FS \" \" R-REC.",
				"           MOVE 2 TO WS-RK.",
				"           READ RELF INVALID KEY DISPLAY \"REL 2 \" WS-FS END-READ.",
				"           CLOSE RELF.",
				"           OPEN OUTPUT PRT.",
				"           MOVE \"TITLE\" TO P-REC. WRITE P-REC AFTER PAGE.",
				"           MOVE \"LINE 1\" TO P-REC. WRITE P-REC AFTER 2.",
				"           MOVE \"DETAIL-B12\" TO P-REC. WRITE P-REC AFTER 3.",
				"           CLOSE PRT.",
				"           OPEN INPUT MISSF.",
				"           DISPLAY \"MISSING \" WS-FS.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String[] r = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "MVS1.cbl");
		assertTrue(Files.exists(dir.resolve("MVS1.class")), r[0] + r[1]);
		Files.createDirectory(dir.resolve("dd"));
		r = java("-Dveltera.file.sequential=com.veltera.io.DynamicMVSSequential",
				"-Dveltera.file.index=com.veltera.io.DynamicMVSIndexed",
				"-Dveltera.file.relative=com.veltera.io.DynamicMVSRelative",
				"-Dveltera.file.output=com.veltera.io.DynamicMVSPrint", "-Dveltera.mvs.dd_dir=" + dir.resolve("dd"),
				"-Dveltera.mvs.dd.KSDS=keylen=3,rkp=0,lrecl=8", "-Dveltera.mvs.dd.SYSPRT=recfm=FB,lrecl=11",
				"com.syvovex.invoke.Isrun", "MVS1");
		assertEquals("0", r[2], r[0] + r[1]);
		assertEquals("SEQ 00 ONE     \nSEQ 00 TWO     \nSEQ END 10\nDUP 22\nKEY 00 002BBB  \n"
				+ "NEXT 00 001AAA  \nNEXT 00 002XXX  \nIDX END 10\nNOKEY 23\nREL 00 R3  \nREL 2 23\n"
				+ "ERROR 35\nMISSING 35\n", r[0].replace(System.lineSeparator(), "\n"));
		assertEquals("ONE     TWO     ", read(dir.resolve("dd/SEQDD")));
		assertEquals("001AAA  002XXX  ", read(dir.resolve("dd/KSDS")));
		// ASA control characters: 1 a new page, 0 two lines, - three; each before its full record
		assertEquals("1TITLE     0LINE 1    -DETAIL-B12", read(dir.resolve("dd/SYSPRT")));
	}

	/**
	 * stdout (lines ending in \n) and stderr of PROG, a program of the procedure lines on the relative
	 * data set RRDS (R-REC PIC X(4), RELATIVE KEY WS-RK, FILE STATUS WS-FS), run through DynamicMVSRelative.
	 */
	private String[] relative(String prog, String... procedure) throws Exception {
		List<String> src = new ArrayList<String>(Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + prog + ".",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT RELF ASSIGN TO \"RRDS\"",
				"               ORGANIZATION IS RELATIVE ACCESS MODE IS DYNAMIC",
				"               RELATIVE KEY IS WS-RK FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD RELF.",
				"       01 R-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 WS-RK PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT RELF.",
				"           MOVE 1 TO WS-RK. MOVE \"R1\" TO R-REC. WRITE R-REC.",
				"           MOVE 3 TO WS-RK. MOVE \"R3\" TO R-REC. WRITE R-REC.",
				"           CLOSE RELF."));
		src.addAll(Arrays.asList(procedure));
		Files.write(dir.resolve(prog + ".cbl"), src, StandardCharsets.UTF_8);
		String[] r = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", prog + ".cbl");
		assertTrue(Files.exists(dir.resolve(prog + ".class")), r[0] + r[1]);
		Files.createDirectory(dir.resolve("dd"));
		r = java("-Dveltera.file.relative=com.veltera.io.DynamicMVSRelative", "-Dveltera.mvs.dd_dir=" + dir.resolve("dd"),
				"com.syvovex.invoke.Isrun", prog);
		r[0] = r[0].replace(System.lineSeparator(), "\n");
		return r;
	}

	/** A relative data set: the number a WRITE in EXTEND gives, READ NEXT after START <= and READ PREVIOUS after START >= on an empty slot. */
	@Test
	void relativeDataSetExtendAndStartOnAnEmptySlot() throws Exception {
		String[] r = relative("MVS2",
				"           OPEN EXTEND RELF.",
				"           MOVE 9 TO WS-RK. MOVE \"R4\" TO R-REC. WRITE R-REC.",
				"           DISPLAY \"EXTEND \" WS-FS \" \" WS-RK.",
				"           CLOSE RELF.",
				"           OPEN INPUT RELF.",
				"           MOVE 2 TO WS-RK. START RELF KEY <= WS-RK.",
				"           READ RELF NEXT. DISPLAY \"NEXT \" WS-FS \" \" R-REC.",
				"           MOVE 2 TO WS-RK. START RELF KEY >= WS-RK.",
				"           READ RELF PREVIOUS. DISPLAY \"PREVIOUS \" WS-FS \" \" R-REC.",
				"           CLOSE RELF.",
				"           STOP RUN.");
		assertEquals("EXTEND 00 0004\nNEXT 00 R1  \nPREVIOUS 00 R3  \n", r[0], r[1]);
	}

	/** A relative data set: READ PREVIOUS after READ NEXT reached the end gives the last record. */
	@Test
	void relativeDataSetPreviousAfterTheEnd() throws Exception {
		String[] r = relative("MVS3",
				"           OPEN INPUT RELF.",
				"           READ RELF NEXT. READ RELF NEXT.",
				"           READ RELF NEXT AT END DISPLAY \"END \" WS-FS END-READ.",
				"           MOVE SPACES TO R-REC.",
				"           READ RELF PREVIOUS AT END DISPLAY \"BEGIN \" WS-FS END-READ.",
				"           DISPLAY \"PREVIOUS \" WS-FS \" \" R-REC \" \" WS-RK.",
				"           CLOSE RELF.",
				"           STOP RUN.");
		assertEquals("END 10\nPREVIOUS 00 R3   0003\n", r[0], r[1]);
	}
}
