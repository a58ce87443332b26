package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * Slips of compiled programs (issue 28): a program compiled by Pcc (behind its licence check, as
 * CompilerJobsTest starts it) and run by Isrun in its own process.
 */
class CompiledSlipsTest {
	@TempDir
	Path dir;

	/** exit status and output (stdout and stderr) of a child JVM in the temporary folder. */
	private String[] java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.log").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			p.destroyForcibly();
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		return new String[] { "" + p.waitFor(), text.replace(System.lineSeparator(), "\n") };
	}

	/**
	 * Job 1: ACCEPT FROM ENVIRONMENT of a variable that is not set leaves the item (with and without
	 * ON EXCEPTION), IF h = NULL on an OBJECT REFERENCE (its DISPLAY UPON SYSOUT), and LOCK MODE
	 * AUTOMATIC: a plain READ of a file opened I-O locks its record (51 for the other open) and
	 * frees the one before; READ NO LOCK and an open for input take none.
	 */
	@Test
	void environmentNullTestAndAutomaticLock() throws Exception {
		Files.write(dir.resolve("SLIP1.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SLIP1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT FA ASSIGN TO \"shared.dat\"",
				"               ORGANIZATION IS INDEXED ACCESS MODE IS RANDOM",
				"               RECORD KEY IS A-ID LOCK MODE IS AUTOMATIC",
				"               FILE STATUS IS FS-A.",
				"           SELECT FB ASSIGN TO \"shared.dat\"",
				"               ORGANIZATION IS INDEXED ACCESS MODE IS RANDOM",
				"               RECORD KEY IS B-ID LOCK MODE IS AUTOMATIC",
				"               FILE STATUS IS FS-B.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD FA.",
				"       01 A-REC. 05 A-ID PIC 9. 05 A-T PIC X(3).",
				"       FD FB.",
				"       01 B-REC. 05 B-ID PIC 9. 05 B-T PIC X(3).",
				"       WORKING-STORAGE SECTION.",
				"       01 FS-A PIC XX.",
				"       01 FS-B PIC XX.",
				"       01 WS-V PIC X(6) VALUE \"KEEP\".",
				"       01 H OBJECT REFERENCE.",
				"       PROCEDURE DIVISION.",
				"       DECLARATIVES.",
				"       ERR SECTION.",
				"           USE AFTER ERROR PROCEDURE ON FA FB.",
				"       END DECLARATIVES.",
				"       MAIN SECTION.",
				"           ACCEPT WS-V FROM ENVIRONMENT \"SLIP1_NOT_SET\".",
				"           DISPLAY \"PLAIN [\" WS-V \"]\".",
				"           ACCEPT WS-V FROM ENVIRONMENT \"SLIP1_NOT_SET\"",
				"              ON EXCEPTION DISPLAY \"EXCEPTION [\" WS-V \"]\"",
				"              NOT ON EXCEPTION DISPLAY \"SET [\" WS-V \"]\"",
				"           END-ACCEPT.",
				"           IF H = NULL DISPLAY \"NULL\" UPON SYSOUT ELSE DISPLAY \"NOT NULL\".",
				"           OPEN OUTPUT FA.",
				"           MOVE \"1ONE\" TO A-REC. WRITE A-REC.",
				"           MOVE \"2TWO\" TO A-REC. WRITE A-REC.",
				"           CLOSE FA.",
				"           OPEN I-O FA FB.",
				"           MOVE 1 TO A-ID. READ FA. DISPLAY \"A 1 \" FS-A.",
				"           MOVE 1 TO B-ID. READ FB. DISPLAY \"B 1 \" FS-B.",
				"           READ FB NO LOCK. DISPLAY \"B 1 NO LOCK \" FS-B.",
				"           MOVE 2 TO B-ID. READ FB. DISPLAY \"B 2 \" FS-B.",
				"           MOVE 2 TO A-ID. READ FA. DISPLAY \"A 2 \" FS-A.",
				"           MOVE 1 TO B-ID. READ FB. DISPLAY \"B 1 \" FS-B.",
				"           CLOSE FA.",
				"           OPEN INPUT FA.",
				"           MOVE 1 TO A-ID. READ FA. DISPLAY \"A INPUT 1 \" FS-A.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		String[] r = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "SLIP1.cbl");
		assertEquals("0", r[0], r[1]);
		r = java("com.syvovex.invoke.Isrun", "SLIP1");
		assertEquals("PLAIN [KEEP  ]\nEXCEPTION [KEEP  ]\nNULL\nA 1 00\nB 1 51\nB 1 NO LOCK 00\nB 2 00\nA 2 51\n"
				+ "B 1 00\nA INPUT 1 00\n", r[1]);
		assertEquals("0", r[0]);
	}
}
