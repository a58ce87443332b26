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
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.veltera.rts.RuntimeProperties;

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
		compileIn("", name, lines);
	}

	/** Compiles in the memory model of model ("" the default, "-xms" the second). */
	private void compileIn(String model, String name, String... lines) throws Exception {
		Files.write(dir.resolve(name + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		String[] r = java(new ArrayList<String>(), "com.veltera.compiler.CompilerJobsTest$LicensedPcc",
				(model + " " + name + ".cbl").trim().split(" "));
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
	/** C$SLEEP USING 0.2 and an item of 0.20 sleep a fraction of a second (less than USING 1). */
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

	/** Both models: CBL_EXEC_RUN_UNIT waits for a child that writes more than a pipe holds. */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void waitedChildWithMuchOutputEnds(String model) throws Exception {
		compileIn(model, "EXR",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EXR.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-CMD      PIC X(40) VALUE \"head -c 300000 /dev/zero\".",
				"       01 WS-SIZE     PIC 9(4) VALUE 0.",
				"       01 WS-PID      PIC 9(9) VALUE 0.",
				"       01 WS-STATUS   PIC 9(4) VALUE 0.",
				"       01 WS-FLAGS    PIC 9(9) COMP-5 VALUE 1.",
				"       01 WS-RC       PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"           CALL \"CBL_EXEC_RUN_UNIT\" USING WS-CMD WS-SIZE WS-PID",
				"                WS-STATUS WS-FLAGS.",
				"           MOVE RETURN-CODE TO WS-RC.",
				"           DISPLAY \"RC=\" WS-RC.",
				"           STOP RUN.");
		String[] r = java(new ArrayList<String>(), "com.syvovex.invoke.Isrun", "EXR");
		assertEquals("RC=0000\n", r[1]);
	}

	/**
	 * Both models: a child CBL_EXEC_RUN_UNIT does not wait for, writing more than a pipe holds,
	 * ends (kill -0 of its id then fails).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void childNotWaitedForWithMuchOutputEnds(String model) throws Exception {
		compileIn(model, "EXN",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EXN.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-CMD      PIC X(40) VALUE \"head -c 300000 /dev/zero\".",
				"       01 WS-SIZE     PIC 9(4) VALUE 0.",
				"       01 WS-PID      PIC 9(9) VALUE 0.",
				"       01 WS-STATUS   PIC 9(4) VALUE 0.",
				"       01 WS-FLAGS    PIC 9(9) COMP-5 VALUE 0.",
				"       01 WS-RC       PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"           CALL \"CBL_EXEC_RUN_UNIT\" USING WS-CMD WS-SIZE WS-PID",
				"                WS-STATUS WS-FLAGS.",
				"           CALL \"C$SLEEP\" USING 2.",
				"           MOVE SPACES TO WS-CMD.",
				"           STRING \"kill -0 \" WS-PID DELIMITED BY SIZE INTO WS-CMD.",
				"           MOVE 1 TO WS-FLAGS.",
				"           CALL \"CBL_EXEC_RUN_UNIT\" USING WS-CMD WS-SIZE WS-PID",
				"                WS-STATUS WS-FLAGS.",
				"           MOVE RETURN-CODE TO WS-RC.",
				"           DISPLAY \"KILL=\" WS-RC.",
				"           STOP RUN.");
		String[] r = java(new ArrayList<String>(), "com.syvovex.invoke.Isrun", "EXN");
		assertEquals("KILL=0001\n", r[1]);
	}

	/** Both models: CBL_EXEC_RUN_UNIT gives the child's process id. */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void childIdIsGiven(String model) throws Exception {
		compileIn(model, "EXP",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EXP.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-CMD      PIC X(40) VALUE \"true\".",
				"       01 WS-SIZE     PIC 9(4) VALUE 0.",
				"       01 WS-PID      PIC 9(9) VALUE 0.",
				"       01 WS-STATUS   PIC 9(4) VALUE 0.",
				"       01 WS-FLAGS    PIC 9(9) COMP-5 VALUE 1.",
				"       PROCEDURE DIVISION.",
				"           CALL \"CBL_EXEC_RUN_UNIT\" USING WS-CMD WS-SIZE WS-PID",
				"                WS-STATUS WS-FLAGS.",
				"           IF WS-PID > 0 DISPLAY \"PID GIVEN\" END-IF.",
				"           STOP RUN.");
		String[] r = java(new ArrayList<String>(), "com.syvovex.invoke.Isrun", "EXP");
		assertEquals("PID GIVEN\n", r[1]);
	}

	/**
	 * Both models: CBL_ALLOC_MEM gives a block (a real address under -xms),
	 * CBL_OPEN_FILE opens a file CBL_CLOSE_FILE closes, and after CBL_CHANGE_DIR the file
	 * routines take a relative name from the new folder.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void allocMemOpenFileAndChangeDir(String model) throws Exception {
		Files.writeString(dir.resolve("a.txt"), "hello\n");
		Files.writeString(Files.createDirectory(dir.resolve("sub")).resolve("s.txt"), "data\n");
		compileIn(model, "MEM",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MEM.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-H        USAGE HANDLE.",
				"       01 WS-SIZE     PIC X(4) COMP-X VALUE 100.",
				"       01 WS-FLAGS    PIC X(4) COMP-X VALUE 0.",
				"       01 WS-RC       PIC 9(5).",
				"       01 FH          PIC X(4) COMP-X.",
				"       01 WS-INFO     PIC X(16).",
				"       PROCEDURE DIVISION.",
				"           CALL \"CBL_ALLOC_MEM\" USING WS-H BY VALUE WS-SIZE WS-FLAGS",
				"                RETURNING WS-RC.",
				"           DISPLAY \"ALLOC=\" WS-RC.",
				"           IF WS-H NOT = 0 DISPLAY \"GOT A BLOCK\" END-IF.",
				"           CALL \"CBL_OPEN_FILE\" USING \"a.txt\" 1 3 0 FH",
				"                ON EXCEPTION DISPLAY \"NO CBL_OPEN_FILE\" END-CALL.",
				"           MOVE RETURN-CODE TO WS-RC. DISPLAY \"OPEN=\" WS-RC.",
				"           CALL \"CBL_CLOSE_FILE\" USING FH.",
				"           MOVE RETURN-CODE TO WS-RC. DISPLAY \"CLOSE=\" WS-RC.",
				"           CALL \"CBL_CHANGE_DIR\" USING \"sub\".",
				"           MOVE RETURN-CODE TO WS-RC. DISPLAY \"CD=\" WS-RC.",
				"           CALL \"CBL_CHECK_FILE_EXIST\" USING \"s.txt\" WS-INFO.",
				"           MOVE RETURN-CODE TO WS-RC. DISPLAY \"EXIST=\" WS-RC.",
				"           CALL \"CBL_COPY_FILE\" USING \"s.txt\" \"t.txt\".",
				"           MOVE RETURN-CODE TO WS-RC. DISPLAY \"COPY=\" WS-RC.",
				"           STOP RUN.");
		String[] r = java(new ArrayList<String>(), "com.syvovex.invoke.Isrun", "MEM");
		assertEquals("ALLOC=00000\nGOT A BLOCK\nOPEN=00000\nCLOSE=00000\nCD=00000\nEXIST=00000\nCOPY=00000\n", r[1]);
		assertEquals("data\n", Files.readString(dir.resolve("sub/t.txt")));
	}

	/**
	 * Both models: C$UNSET removes a property set by -D (1, then 0, and
	 * C$GETENV no longer finds it); C$VERSION and Version give the version RuntimeProperties -v
	 * prints.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void unsetAndVersion(String model) throws Exception {
		compileIn(model, "UNS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. UNS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-R        PIC 9.",
				"       01 WS-E        PIC X(8).",
				"       01 WS-V        PIC X(40).",
				"       PROCEDURE DIVISION.",
				"           CALL \"C$UNSET\" USING \"my-prop\" GIVING WS-R.",
				"           DISPLAY \"UNSET=\" WS-R.",
				"           CALL \"C$UNSET\" USING \"my-prop\" GIVING WS-R.",
				"           DISPLAY \"UNSET=\" WS-R.",
				"           CALL \"C$GETENV\" USING \"veltera.my_prop\" WS-E.",
				"           DISPLAY \"GETENV=\" WS-E \"|\".",
				"           CALL \"C$VERSION\" USING WS-V.",
				"           DISPLAY \"VERSION=\" WS-V.",
				"           STOP RUN.");
		String[] r = java(Arrays.asList("-Dveltera.my_prop=abc"), "com.syvovex.invoke.Isrun", "UNS");
		String version = RuntimeProperties.getFullVersionNumber();
		assertEquals("UNSET=1\nUNSET=0\nGETENV=        |\nVERSION=" + pad(version, 40) + "\n", r[1]);
		assertTrue(java(new ArrayList<String>(), "com.veltera.rts.Version")[1].startsWith(version + "\n"));
	}
}
