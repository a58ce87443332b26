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
 * Compiled programs: a program compiled by Pcc (behind its licence check, as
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
	 * ACCEPT FROM ENVIRONMENT of a variable that is not set leaves the item (with and without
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

	/** The sources written, compiled by Pcc (with the options) and run by Isrun in both memory models. */
	private void runsInBothModels(String expected, String prog, String... pccArgs) throws Exception {
		for (String model : new String[] { "", "-xms" }) {
			List<String> a = new ArrayList<String>(Arrays.asList(pccArgs));
			a.add(0, model);
			String[] r = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", a.toArray(new String[0]));
			assertEquals("0", r[0], r[1]);
			r = java("com.syvovex.invoke.Isrun", prog);
			assertEquals(expected, r[1], model);
			assertEquals("0", r[0], model);
		}
	}

	private void write(String name, String... body) throws Exception {
		List<String> l = new ArrayList<String>(Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + name + "."));
		l.addAll(Arrays.asList(body));
		Files.write(dir.resolve(name + ".cbl"), l, StandardCharsets.UTF_8);
	}

	/** EXAMINE TALLYING (TALLY, -cv) and REPLACING, UNTIL FIRST with both. */
	@Test
	void examineTallyingAndReplacing() throws Exception {
		write("EXAM", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 X PIC X(8) VALUE \"AABBAACC\".",
				"       PROCEDURE DIVISION.",
				"           EXAMINE X TALLYING ALL \"A\".",
				"           DISPLAY \"TALLY \" TALLY.",
				"           EXAMINE X REPLACING LEADING \"A\" BY \"Z\".",
				"           DISPLAY X.",
				"           EXAMINE X TALLYING UNTIL FIRST \"C\" REPLACING BY \"-\".",
				"           DISPLAY TALLY \" \" X.",
				"           STOP RUN.");
		runsInBothModels("TALLY 00004\nZZBBAACC\n00006 ------CC\n", "EXAM", "-cv", "EXAM.cbl");
	}

	/** TRANSFORM FROM literal TO literal, and FROM item TO item. */
	@Test
	void transformFromTo() throws Exception {
		write("TRAN", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 X PIC X(9) VALUE \"ABCABCXYZ\".",
				"       01 FR PIC X(3) VALUE \"XYZ\".",
				"       01 TT PIC X(3) VALUE \"xyz\".",
				"       PROCEDURE DIVISION.",
				"           TRANSFORM X FROM \"ABC\" TO \"123\".",
				"           DISPLAY X.",
				"           MOVE \"ABCABCXYZ\" TO X.",
				"           TRANSFORM X FROM FR TO TT.",
				"           DISPLAY X.",
				"           STOP RUN.");
		runsInBothModels("123123XYZ\nABCABCxyz\n", "TRAN", "TRAN.cbl");
	}

	/**
	 * The ENTRY points of a program are called by their names (ENP-TWO as
	 * ENP_TWO), in the program kept: its WORKING-STORAGE goes on from call to call.
	 */
	@Test
	void entryPointsAreCalledByTheirNames() throws Exception {
		write("ENP", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 N PIC 99 VALUE 0.",
				"       LINKAGE SECTION.",
				"       01 L PIC 99.",
				"       PROCEDURE DIVISION USING L.",
				"       MAIN-P.",
				"           ADD 6 TO L. ADD 1 TO N.",
				"           DISPLAY \"L=\" L.",
				"           GOBACK.",
				"       ALT-P.",
				"           ENTRY \"ENPALT\" USING L.",
				"           ADD 10 TO L.",
				"           DISPLAY \"L=\" L.",
				"           GOBACK.",
				"       TWO-P.",
				"           ENTRY \"ENP-TWO\" USING L.",
				"           ADD 1 TO N.",
				"           DISPLAY \"N=\" N.",
				"           GOBACK.");
		write("ENPM", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 X PIC 99 VALUE 0.",
				"       PROCEDURE DIVISION.",
				"           CALL \"ENP\" USING X.",
				"           CALL \"ENPALT\" USING X.",
				"           CALL \"ENP-TWO\" USING X.",
				"           STOP RUN.");
		runsInBothModels("L=06\nL=16\nN=02\n", "ENPM", "ENP.cbl", "ENPM.cbl");
	}

	/** ALLOCATE of a LINKAGE record, INITIALIZED, gives it memory of its own. */
	@Test
	void allocateGivesALinkageItemMemory() throws Exception {
		write("ALLO", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 P USAGE POINTER.", "       LINKAGE SECTION.",
				"       01 G.", "          05 A PIC X(3).", "          05 B PIC 9(3).",
				"       PROCEDURE DIVISION.",
				"           ALLOCATE G INITIALIZED.",
				"           DISPLAY \"G=[\" A \"][\" B \"]\".",
				"           MOVE \"XY\" TO A. ADD 7 TO B.",
				"           DISPLAY \"G=[\" A \"][\" B \"]\".",
				"           ALLOCATE 10 CHARACTERS INITIALIZED RETURNING P.",
				"           IF P NOT = NULL DISPLAY \"P SET\".",
				"           STOP RUN.");
		runsInBothModels("G=[   ][000]\nG=[XY ][007]\nP SET\n", "ALLO", "ALLO.cbl");
	}

	/**
	 * CBL_ALLOC_MEM gives a POINTER a block; SET PC TO PA makes them equal, two
	 * blocks differ. The -xms run is repeated: a wrong compare may show in only some runs.
	 */
	@Test
	void pointersOfAllocatedMemoryCompare() throws Exception {
		write("PTRS", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 PA USAGE POINTER.", "       01 PB USAGE POINTER.", "       01 PC USAGE POINTER.",
				"       PROCEDURE DIVISION.",
				"           CALL \"CBL_ALLOC_MEM\" USING PA BY VALUE 100 0.",
				"           CALL \"CBL_ALLOC_MEM\" USING PB BY VALUE 100 0.",
				"           SET PC TO PA.",
				"           IF PC = PA DISPLAY \"PC = PA\" ELSE DISPLAY \"PC NOT = PA\".",
				"           IF PA = PB DISPLAY \"PA = PB\" ELSE DISPLAY \"PA NOT = PB\".",
				"           STOP RUN.");
		String expected = "PC = PA\nPA NOT = PB\n";
		runsInBothModels(expected, "PTRS", "PTRS.cbl");
		for (int i = 0; i < 4; i++)
			assertEquals(expected, java("com.syvovex.invoke.Isrun", "PTRS")[1]);
	}

	/** An alphanumeric VALUE of a numeric-edited item, and INITIALIZE to it. */
	@Test
	void valueOfANumericEditedItem() throws Exception {
		write("EDVA", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 E1 PIC ZZ9.99 VALUE \"  1.50\".",
				"       01 E2 PIC ZZ9.99 VALUE 1.5.",
				"       PROCEDURE DIVISION.",
				"           DISPLAY \"[\" E1 \"][\" E2 \"]\".",
				"           MOVE 7 TO E1.",
				"           INITIALIZE E1 ALL TO VALUE.",
				"           DISPLAY \"[\" E1 \"]\".",
				"           STOP RUN.");
		runsInBothModels("[  1.50][  1.50]\n[  1.50]\n", "EDVA", "EDVA.cbl");
	}

	/** ROLLBACK runs through the default indexed handler; TRANSACTION-STATUS 00. */
	@Test
	void rollbackSetsTheTransactionStatus() throws Exception {
		write("RBCK", "       PROCEDURE DIVISION.",
				"           MOVE \"99\" TO TRANSACTION-STATUS.",
				"           ROLLBACK.",
				"           DISPLAY \"TS \" TRANSACTION-STATUS.",
				"           STOP RUN.");
		runsInBothModels("TS 00\n", "RBCK", "RBCK.cbl");
	}

	/** DELETE FILE removes the closed file from the disk; a missing one gives 35. */
	@Test
	void deleteFileRemovesTheFile() throws Exception {
		write("DELF", "       ENVIRONMENT DIVISION.", "       INPUT-OUTPUT SECTION.", "       FILE-CONTROL.",
				"           SELECT F3 ASSIGN TO \"f3.dat\" FILE STATUS IS FS.",
				"       DATA DIVISION.", "       FILE SECTION.", "       FD F3.", "       01 R3 PIC X(4).",
				"       WORKING-STORAGE SECTION.", "       01 FS PIC XX.",
				"       PROCEDURE DIVISION.", "       DECLARATIVES.", "       ERR SECTION.",
				"           USE AFTER ERROR PROCEDURE ON F3.", "       END DECLARATIVES.",
				"       MAIN SECTION.",
				"           OPEN OUTPUT F3. WRITE R3 FROM \"ABCD\". CLOSE F3.",
				"           DELETE FILE F3.",
				"           DISPLAY \"DELETE \" FS.",
				"           DELETE FILE F3.",
				"           DISPLAY \"AGAIN \" FS.",
				"           STOP RUN.");
		runsInBothModels("DELETE 00\nAGAIN 35\n", "DELF", "DELF.cbl");
		assertEquals(false, Files.exists(dir.resolve("f3.dat")));
	}
}
