package com.veltera.rts_n;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * Programs compiled with Pcc -xms for the second memory model run by Isrun as a user runs them,
 * with the output the default model gives them (items, arithmetic, functions, CALL, a contained
 * program, a file).
 */
class XmsProgramsTest {

	@TempDir
	Path dir;

	/** Runs main in a child JVM in the directory; gives the exit status then the output. */
	private static String[] java(Path in, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(in + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = in.resolve("out.txt").toFile();
		Process p = new ProcessBuilder(cmd).directory(in.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String[] { String.valueOf(p.waitFor()),
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n") };
	}

	/** Compiles the program in the directory, with the options given (-xms). */
	private static void compile(Path in, String name, String[] lines, String... options) throws Exception {
		Files.createDirectories(in);
		Files.write(in.resolve(name + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		List<String> args = new ArrayList<String>(Arrays.asList(options));
		args.add(name + ".cbl");
		String[] r = java(in, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", args.toArray(new String[0]));
		assertEquals("0", r[0], r[1]);
	}

	private static final String[] MAIN = {
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. XMAIN.",
			"       ENVIRONMENT DIVISION.",
			"       INPUT-OUTPUT SECTION.",
			"       FILE-CONTROL.",
			"           SELECT SEQF ASSIGN TO \"seq.dat\"",
			"               ORGANIZATION IS LINE SEQUENTIAL.",
			"       DATA DIVISION.",
			"       FILE SECTION.",
			"       FD SEQF.",
			"       01 SEQ-REC     PIC X(8).",
			"       WORKING-STORAGE SECTION.",
			"       01 WS-EOF      PIC X VALUE \"N\".",
			"       01 WS-C1       COMP-1 VALUE 1.5.",
			"       01 WS-C2       COMP-2 VALUE 2.25.",
			"       01 WS-N        PIC N(4) VALUE N\"ABCD\".",
			"       01 WS-BIN      PIC S9(9) COMP-5 VALUE -7.",
			"       01 WS-PK       PIC S9(7)V99 COMP-3 VALUE -12.34.",
			"       01 WS-AMT      PIC S9(5)V99 VALUE 3.5.",
			"       01 WS-DISP     PIC -ZZZ,ZZ9.99.",
			"       01 WS-X        PIC X(12).",
			"       01 WS-I        PIC 99.",
			"       01 WS-TAB.",
			"          05 WS-EL    PIC X(3) OCCURS 4 INDEXED BY IX.",
			"       01 WS-GRP.",
			"          05 WS-G1    PIC X(3) VALUE \"ABC\".",
			"          05 WS-G2    PIC 9(3) VALUE 12.",
			"       01 WS-A        PIC 9(4) VALUE 10.",
			"       01 WS-B        PIC 9(4) VALUE 20.",
			"       01 WS-TXT      PIC X(10) VALUE \"  PADDED  \".",
			"       PROCEDURE DIVISION.",
			"       MAIN-PARA.",
			"           COMPUTE WS-C1 = WS-C1 * 2.",
			"           COMPUTE WS-C2 = WS-C2 + WS-C1.",
			"           MOVE WS-C2 TO WS-DISP.",
			"           DISPLAY \"C2=\" WS-DISP \" N=\" WS-N.",
			"           COMPUTE WS-PK ROUNDED = WS-PK * WS-BIN / 3.",
			"           MOVE WS-PK TO WS-DISP.",
			"           DISPLAY \"PK=\" WS-DISP \" AMT=\" WS-AMT.",
			"           ADD 99999 TO WS-AMT ON SIZE ERROR DISPLAY \"SIZE ERROR\".",
			"           MOVE FUNCTION UPPER-CASE(\"hello\") TO WS-X.",
			"           MOVE FUNCTION LENGTH(WS-GRP) TO WS-I.",
			"           DISPLAY \"UP=\" WS-X \"LEN=\" WS-I.",
			"           COMPUTE WS-AMT = FUNCTION NUMVAL(\" 1.25 \") + WS-A.",
			"           DISPLAY \"NUM=\" WS-AMT.",
			"           INITIALIZE WS-GRP.",
			"           DISPLAY \"GRP=[\" WS-GRP \"]\".",
			"           MOVE \"AAA\" TO WS-EL(1). MOVE \"BBB\" TO WS-EL(2).",
			"           MOVE \"CCC\" TO WS-EL(3). MOVE \"DDD\" TO WS-EL(4).",
			"           SET IX TO 1.",
			"           SEARCH WS-EL AT END DISPLAY \"NOT FOUND\"",
			"              WHEN WS-EL(IX) = \"CCC\" DISPLAY \"FOUND \" WS-EL(IX).",
			"           CALL \"XSUB\" USING BY REFERENCE WS-A BY CONTENT WS-B.",
			"           DISPLAY \"A=\" WS-A \" B=\" WS-B \" RC=\" RETURN-CODE.",
			"           CALL \"C$TRIM\" USING WS-TXT.",
			"           CALL \"INNER\" USING WS-TXT.",
			"           OPEN OUTPUT SEQF.",
			"           MOVE \"LINE 1\" TO SEQ-REC. WRITE SEQ-REC.",
			"           MOVE \"LINE 2\" TO SEQ-REC. WRITE SEQ-REC.",
			"           CLOSE SEQF.",
			"           OPEN INPUT SEQF.",
			"           PERFORM UNTIL WS-EOF = \"Y\"",
			"              READ SEQF AT END MOVE \"Y\" TO WS-EOF",
			"                 NOT AT END DISPLAY \"READ \" SEQ-REC",
			"              END-READ",
			"           END-PERFORM.",
			"           CLOSE SEQF.",
			"           GO TO END-PARA.",
			"           DISPLAY \"SKIPPED\".",
			"       END-PARA.",
			"           DISPLAY \"BIN=\" WS-BIN.",
			"           MOVE 7 TO RETURN-CODE.",
			"           STOP RUN.",
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. INNER.",
			"       DATA DIVISION.",
			"       LINKAGE SECTION.",
			"       01 LK-T        PIC X(10).",
			"       PROCEDURE DIVISION USING LK-T.",
			"           DISPLAY \"INNER [\" LK-T \"]\".",
			"           GOBACK.",
			"       END PROGRAM INNER.",
			"       END PROGRAM XMAIN." };

	private static final String[] SUB = {
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. XSUB.",
			"       DATA DIVISION.",
			"       LINKAGE SECTION.",
			"       01 LK-A     PIC 9(4).",
			"       01 LK-B     PIC 9(4).",
			"       PROCEDURE DIVISION USING LK-A LK-B.",
			"           ADD LK-B TO LK-A.",
			"           MOVE 0 TO LK-B.",
			"           MOVE 3 TO RETURN-CODE.",
			"           GOBACK." };

	@Test
	void aProgramCompiledForTheSecondModelRunsAsInTheDefaultOne() throws Exception {
		Path xms = dir.resolve("xms"), def = dir.resolve("default");
		compile(xms, "XSUB", SUB, "-xms");
		compile(xms, "XMAIN", MAIN, "-xms");
		compile(def, "XSUB", SUB);
		compile(def, "XMAIN", MAIN);
		String[] r = java(xms, "com.syvovex.invoke.Isrun", "XMAIN");
		assertEquals("C2=       5.25 N=ABCD\nPK=      28.79 AMT=0000350\nSIZE ERROR\nUP=HELLO       LEN=06\n"
				+ "NUM=0001125\nGRP=[   000]\nFOUND CCC\nA=0030 B=0020 RC=000000000000000003\n"
				+ "INNER [PADDED    ]\nREAD LINE 1  \nREAD LINE 2  \nBIN=-000000007\n", r[1]);
		assertEquals("7", r[0], r[1]);
		String[] d = java(def, "com.syvovex.invoke.Isrun", "XMAIN");
		assertEquals(d[1], r[1]);
		assertEquals(d[0], r[0]);
	}

	/**
	 * DISPLAY UPON SYSOUT under -xms prints; with veltera.compiler.outdd set at
	 * compile time (here in the veltera.properties of the class path) the text goes to that file,
	 * filled or cut to the size given, right or left, in both models.
	 */
	@Test
	void displayUponSysOutGoesToTheOutddFileOfTheCompile() throws Exception {
		String[] src = { "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SYS1.",
				"       PROCEDURE DIVISION.", "           DISPLAY \"HELLO\" UPON SYSOUT.",
				"           DISPLAY \"A LONGER LINE\" UPON SYSOUT.", "           STOP RUN." };
		Path xms = dir.resolve("xms"), def = dir.resolve("default");
		compile(xms, "SYS1", src, "-xms");
		assertEquals("HELLO\nA LONGER LINE\n", java(xms, "com.syvovex.invoke.Isrun", "SYS1")[1]);
		Files.write(xms.resolve("veltera.properties"), Arrays.asList("veltera.compiler.outdd=sysout.txt 8 R"));
		compile(xms, "SYS1", src, "-xms");
		assertEquals("", java(xms, "com.syvovex.invoke.Isrun", "SYS1")[1]);
		assertEquals(Arrays.asList("   HELLO", "GER LINE"), Files.readAllLines(xms.resolve("sysout.txt")));
		Files.createDirectories(def);
		Files.write(def.resolve("veltera.properties"), Arrays.asList("veltera.compiler.outdd=sysout.txt 8"));
		compile(def, "SYS1", src);
		assertEquals("", java(def, "com.syvovex.invoke.Isrun", "SYS1")[1]);
		assertEquals(Arrays.asList("HELLO   ", "A LONGER"), Files.readAllLines(def.resolve("sysout.txt")));
	}

	/** A run-time error calls the error procedure CBL_ERROR_PROC installed, with its message. */
	@Test
	void anErrorProcedureGetsTheRunTimeError() throws Exception {
		compile(dir, "ERRP", new String[] {
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ERRP.",
				"       DATA DIVISION.",
				"       LINKAGE SECTION.",
				"       01 LK-MSG      PIC X(29).",
				"       PROCEDURE DIVISION USING LK-MSG.",
				"           DISPLAY \"ERRPROC: \" LK-MSG.",
				"           MOVE 0 TO RETURN-CODE.",
				"           GOBACK." }, "-xms");
		compile(dir, "XERR", new String[] {
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. XERR.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-INST     PIC 9 VALUE 0.",
				"       01 WS-PROC     PIC X(8) VALUE \"ERRP\".",
				"       PROCEDURE DIVISION.",
				"           CALL \"CBL_ERROR_PROC\" USING WS-INST WS-PROC.",
				"           CALL \"NOSUCHPROG\".",
				"           DISPLAY \"NOT HERE\".",
				"           STOP RUN." }, "-xms");
		String[] r = java(dir, "com.syvovex.invoke.Isrun", "XERR");
		assertEquals("ERRPROC: Program not found: NOSUCHPROG\n", r[1]);
		assertEquals("255", r[0]);
	}

	/** C$ENCRYPT changes an item and C$DECRYPT gives it back with the same key, in both models. */
	@Test
	void encryptAndDecryptGiveTheTextBackWithTheSameKeyOnly() throws Exception {
		String[] enc = {
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ENC.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 TXT     PIC X(20) VALUE \"HELLO SECRET WORLD\".",
				"       01 ORIG    PIC X(20).",
				"       01 LEN     PIC 9(4) VALUE 18.",
				"       01 KEY1    PIC X(10) VALUE \"ALPHA\".",
				"       01 KEY2    PIC X(10) VALUE \"BETA\".",
				"       01 RC      PIC S9(4) SIGN LEADING SEPARATE.",
				"       PROCEDURE DIVISION.",
				"           MOVE TXT TO ORIG.",
				"           CALL \"C$ENCRYPT\" USING TXT, LEN, KEY1 GIVING RC.",
				"           IF TXT NOT = ORIG DISPLAY \"CHANGED \" RC.",
				"           CALL \"C$DECRYPT\" USING TXT, LEN, KEY2.",
				"           IF TXT NOT = ORIG DISPLAY \"OTHER KEY\".",
				"           CALL \"C$ENCRYPT\" USING TXT, LEN, KEY2.",
				"           CALL \"C$DECRYPT\" USING TXT, LEN, KEY1 GIVING RC.",
				"           DISPLAY \"BACK [\" TXT \"] \" RC.",
				"           CALL \"C$DECRYPT\" USING TXT, LEN GIVING RC.",
				"           DISPLAY \"TWO \" RC.",
				"           STOP RUN." };
		String out = "CHANGED +0000\nOTHER KEY\nBACK [HELLO SECRET WORLD  ] +0000\nTWO -0001\n";
		for (String model : new String[] { "default", "xms" }) {
			Path in = dir.resolve(model);
			if (model.equals("xms"))
				compile(in, "ENC", enc, "-xms");
			else
				compile(in, "ENC", enc);
			assertEquals(out, java(in, "com.syvovex.invoke.Isrun", "ENC")[1], model);
		}
	}

	/** C$ENCRYPT and C$DECRYPT give a numeric item its digits back, in both models. */
	@Test
	void encryptAndDecryptGiveANumericItemBack() throws Exception {
		String[] src = {
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ENCN.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 NUM     PIC 9(8) VALUE 12345678.",
				"       01 LEN     PIC 9(4) VALUE 8.",
				"       01 KEY1    PIC X(10) VALUE \"ALPHA\".",
				"       PROCEDURE DIVISION.",
				"           CALL \"C$ENCRYPT\" USING NUM, LEN, KEY1.",
				"           CALL \"C$DECRYPT\" USING NUM, LEN, KEY1.",
				"           DISPLAY \"[\" NUM \"]\".",
				"           STOP RUN." };
		for (String model : new String[] { "default", "xms" }) {
			Path in = dir.resolve(model);
			if (model.equals("xms"))
				compile(in, "ENCN", src, "-xms");
			else
				compile(in, "ENCN", src);
			assertEquals("[12345678]\n", java(in, "com.syvovex.invoke.Isrun", "ENCN")[1], model);
		}
	}

	/** DISPLAY-OF of a national item gives its characters, in both models. */
	@Test
	void displayOfANationalItemGivesItsCharacters() throws Exception {
		String[] src = {
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. DOF.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-N    PIC N(4) VALUE N\"ABCD\".",
				"       01 WS-X    PIC X(8).",
				"       PROCEDURE DIVISION.",
				"           MOVE FUNCTION DISPLAY-OF(WS-N) TO WS-X.",
				"           DISPLAY \"[\" WS-X \"]\".",
				"           STOP RUN." };
		for (String model : new String[] { "default", "xms" }) {
			Path in = dir.resolve(model);
			if (model.equals("xms"))
				compile(in, "DOF", src, "-xms");
			else
				compile(in, "DOF", src);
			assertEquals("[ABCD    ]\n", java(in, "com.syvovex.invoke.Isrun", "DOF")[1], model);
		}
	}
}
