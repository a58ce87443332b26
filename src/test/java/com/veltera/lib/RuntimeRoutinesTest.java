package com.veltera.lib;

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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runtime's routines of the system called from a compiled program, run by Isrun as a user
 * runs it: C$SYSINFO, CBL_EXEC_RUN_UNIT (the settings reach the child's environment: printenv
 * finds them), C$RCONVERT, C$WRU and C$SLEEP.
 */
class RuntimeRoutinesTest {

	@TempDir
	Path dir;

	/** Runs main in a child JVM in dir; gives the exit status then the output. */
	private String[] java(List<String> jvmOptions, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.addAll(jvmOptions);
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.txt").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String[] { String.valueOf(p.waitFor()),
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	private void compile(String name, String... lines) throws Exception {
		Files.write(dir.resolve(name + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		String[] r = java(new ArrayList<String>(), "com.veltera.compiler.CompilerJobsTest$LicensedPcc", name + ".cbl");
		assertEquals("0", r[0], r[1]);
	}

	private static String pad(String s, int n) {
		s = s.length() > n ? s.substring(0, n) : s;
		while (s.length() < n)
			s += " ";
		return s;
	}

	@Test
	void systemRoutinesRunFromAProgram() throws Exception {
		compile("WHO",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. WHO.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-NAME     PIC X(10).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           CALL \"C$WRU\" USING WS-NAME.",
				"           DISPLAY \"CALLED BY \" WS-NAME \"|\".",
				"           GOBACK.");
		compile("RTR",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. RTR.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-INFO.",
				"          05 WS-OS    PIC X(10).",
				"          05 WS-USER  PIC X(20).",
				"          05 FILLER   PIC X(38).",
				"       01 WS-CMD      PIC X(40) VALUE \"printenv file.prefix\".",
				"       01 WS-SIZE     PIC 9(4) VALUE 0.",
				"       01 WS-PID      PIC 9(9) VALUE 0.",
				"       01 WS-STATUS   PIC 9(4) VALUE 0.",
				"       01 WS-FLAGS    PIC 9(9) COMP-5 VALUE 1.",
				"       01 WS-RC       PIC 9(4).",
				"       01 WS-TXT      PIC X(8) VALUE \" -42 \".",
				"       01 WS-AREA     PIC X(6) VALUE \"******\".",
				"       01 WS-OFF      PIC 9(4) VALUE 1.",
				"       01 WS-LEN      PIC 9(4) VALUE 4.",
				"       01 WS-TYPE     PIC X(12) VALUE \"NUMSIGNSEP\".",
				"       01 WS-DIG      PIC 9(4) VALUE 3.",
				"       01 WS-DEC      PIC 9(4) VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           CALL \"C$SYSINFO\" USING WS-INFO.",
				"           DISPLAY \"OS=\" WS-OS \"|USER=\" WS-USER \"|\".",
				"           CALL \"CBL_EXEC_RUN_UNIT\" USING WS-CMD WS-SIZE WS-PID",
				"                WS-STATUS WS-FLAGS.",
				"           MOVE RETURN-CODE TO WS-RC.",
				"           DISPLAY \"RC=\" WS-RC.",
				"           MOVE \"printenv no.such.setting\" TO WS-CMD.",
				"           CALL \"CBL_EXEC_RUN_UNIT\" USING WS-CMD WS-SIZE WS-PID",
				"                WS-STATUS WS-FLAGS.",
				"           MOVE RETURN-CODE TO WS-RC.",
				"           DISPLAY \"RC=\" WS-RC.",
				"           CALL \"C$RCONVERT\" USING WS-TXT WS-AREA WS-OFF WS-LEN",
				"                WS-TYPE WS-DIG WS-DEC.",
				"           DISPLAY \"AREA=\" WS-AREA.",
				"           CALL \"WHO\".",
				"           MOVE 0 TO RETURN-CODE.",
				"           STOP RUN.");
		String[] r = java(Arrays.asList("-Dveltera.file.prefix=/tmp/rtr-data"), "com.syvovex.invoke.Isrun", "RTR");
		assertEquals("OS=" + pad(System.getProperty("os.name"), 10) + "|USER=" + pad(System.getProperty("user.name"), 20)
				+ "|\nRC=0000\nRC=0001\nAREA=*042-*\nCALLED BY RTR       |\n", r[1]);
		assertEquals("0", r[0], r[1]);
	}
	/** Issue 45: C$SLEEP USING 0.2 and an item of 0.20 sleep a fraction of a second (less than USING 1). */
	@Test
	void sleepOfAFractionOfASecond() throws Exception {
		compile("SLP",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SLP.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-T        PIC 9(8).",
				"       01 WS-S        PIC 9V99 VALUE 0.20.",
				"       PROCEDURE DIVISION.",
				"           ACCEPT WS-T FROM TIME. DISPLAY WS-T.",
				"           CALL \"C$SLEEP\" USING 0.2.",
				"           CALL \"C$SLEEP\" USING WS-S.",
				"           ACCEPT WS-T FROM TIME. DISPLAY WS-T.",
				"           CALL \"C$SLEEP\" USING 1.",
				"           ACCEPT WS-T FROM TIME. DISPLAY WS-T.",
				"           STOP RUN.");
		String[] r = java(new ArrayList<String>(), "com.syvovex.invoke.Isrun", "SLP");
		int[] t = new int[3]; // hundredths of a second from hhmmsscc
		for (int i = 0; i < 3; i++) {
			String s = r[1].split("\n")[i].trim();
			t[i] = Integer.parseInt(s.substring(0, 2)) * 360000 + Integer.parseInt(s.substring(2, 4)) * 6000
					+ Integer.parseInt(s.substring(4));
		}
		assertTrue(t[1] - t[0] < t[2] - t[1], r[1]);
	}

	/** CHAIN runs the program named as the new main; switches start OFF; DISPLAY UPON SYSERR. */
	@Test
	void chainSwitchesAndSyserr() throws Exception {
		compile("SUBC",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SUBC.",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-A        PIC X(4).",
				"       PROCEDURE DIVISION USING LK-A.",
				"           DISPLAY \"CHAINED WITH \" LK-A.",
				"           MOVE 4 TO RETURN-CODE.",
				"           STOP RUN.");
		compile("CHN",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CHN.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           SWITCH-1 IS SW1 ON STATUS IS SW1-ON OFF STATUS IS SW1-OFF.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A        PIC X(4) VALUE \"ABCD\".",
				"       PROCEDURE DIVISION.",
				"           DISPLAY \"TO ERR \" WS-A UPON SYSERR.",
				"           IF SW1-ON DISPLAY \"SW1 ON\" ELSE DISPLAY \"SW1 OFF\" END-IF.",
				"           CHAIN \"SUBC\" USING WS-A.",
				"           DISPLAY \"NOT HERE\".",
				"           STOP RUN.");
		String[] r = java(new ArrayList<String>(), "com.syvovex.invoke.Isrun", "CHN");
		assertEquals("TO ERR ABCD\nSW1 OFF\nCHAINED WITH ABCD\n", r[1]);
		assertEquals("4", r[0], r[1]);
	}
}
