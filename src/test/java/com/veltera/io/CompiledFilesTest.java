package com.veltera.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Files through programs compiled with SELECT/FD by Pcc (behind its licence check, as
 * CompilerJobsTest starts it) and run by Isrun, each in its own process: an indexed file with an
 * alternate key, sequential, line sequential and relative files, the file status of a missing
 * file, and SORT/MERGE.
 */
class CompiledFilesTest {
	@TempDir
	Path dir;
	/** The memory model the programs are compiled in: "" the default, "-xms" the second. */
	private String model = "";

	/** JVM options and environment variables of the programs run */
	private final List<String> jvm = new ArrayList<String>();
	private final Map<String, String> env = new HashMap<String, String>();

	private String[] run(int status, String prog, String... lines) throws Exception {
		return run(model, status, prog, lines);
	}

	/** The source compiled by Pcc with the option given (-xms: the second memory model) and run. */
	private String[] run(String opt, int status, String prog, String... lines) throws Exception {
		Files.write(dir.resolve(prog + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		String[] r = opt.isEmpty() ? java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", prog + ".cbl")
				: java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", opt, prog + ".cbl");
		assertTrue(Files.exists(dir.resolve(prog + ".class")), r[0] + r[1]);
		r = java("com.syvovex.invoke.Isrun", prog);
		assertEquals(status, Integer.parseInt(r[2]), r[0] + r[1]);
		return r;
	}

	/** stdout, stderr and exit status of a child JVM in the temporary folder. */
	private String[] java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.addAll(jvm);
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.log").toFile(), err = dir.resolve("err.log").toFile();
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectOutput(out).redirectError(err);
		pb.environment().putAll(env);
		Process p = pb.start();
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String[] { read(out.toPath()), read(err.toPath()), "" + p.waitFor() };
	}

	private static String read(Path f) throws Exception {
		return new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	/** Keys, START and READ NEXT, REWRITE, DELETE and the statuses 10, 22 and 23. */
	@Test
	void indexedFileWithAlternateKey() throws Exception {
		String[] r = run(0, "IDX1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. IDX1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT CUST ASSIGN TO \"cust.dat\"",
				"               ORGANIZATION IS INDEXED",
				"               ACCESS MODE IS DYNAMIC",
				"               RECORD KEY IS C-ID",
				"               ALTERNATE RECORD KEY IS C-NAME WITH DUPLICATES",
				"               FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD CUST.",
				"       01 C-REC.",
				"          05 C-ID    PIC 9(4).",
				"          05 C-NAME  PIC X(10).",
				"          05 C-AMT   PIC 9(5).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 WS-EOF PIC X VALUE \"N\".",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT CUST.",
				"           DISPLAY \"OPEN OUTPUT \" WS-FS.",
				"           MOVE 3 TO C-ID. MOVE \"CHARLIE\" TO C-NAME. MOVE 300 TO C-AMT.",
				"           WRITE C-REC.",
				"           MOVE 1 TO C-ID. MOVE \"ALICE\" TO C-NAME. MOVE 100 TO C-AMT.",
				"           WRITE C-REC.",
				"           MOVE 2 TO C-ID. MOVE \"BOB\" TO C-NAME. MOVE 200 TO C-AMT.",
				"           WRITE C-REC.",
				"           DISPLAY \"WRITE \" WS-FS.",
				"           CLOSE CUST.",
				"           OPEN I-O CUST.",
				"           MOVE 2 TO C-ID.",
				"           READ CUST KEY IS C-ID.",
				"           DISPLAY \"READ \" WS-FS \" \" C-REC.",
				"           MOVE 1 TO C-ID.",
				"           START CUST KEY >= C-ID.",
				"           PERFORM 3 TIMES",
				"              READ CUST NEXT",
				"              DISPLAY \"NEXT \" WS-FS \" \" C-REC",
				"           END-PERFORM.",
				"           READ CUST NEXT AT END DISPLAY \"END \" WS-FS END-READ.",
				"           MOVE 2 TO C-ID. READ CUST.",
				"           MOVE 999 TO C-AMT. REWRITE C-REC.",
				"           DISPLAY \"REWRITE \" WS-FS.",
				"           MOVE 3 TO C-ID. DELETE CUST.",
				"           DISPLAY \"DELETE \" WS-FS.",
				"           MOVE 3 TO C-ID.",
				"           READ CUST INVALID KEY DISPLAY \"MISSING \" WS-FS END-READ.",
				"           MOVE 1 TO C-ID.",
				"           WRITE C-REC INVALID KEY DISPLAY \"DUP \" WS-FS END-WRITE.",
				"           MOVE \"BOB\" TO C-NAME.",
				"           READ CUST KEY IS C-NAME.",
				"           DISPLAY \"ALT \" WS-FS \" \" C-REC.",
				"           CLOSE CUST.",
				"           OPEN INPUT CUST.",
				"           MOVE 0 TO C-ID.",
				"           START CUST KEY > C-ID.",
				"           PERFORM UNTIL WS-EOF = \"Y\"",
				"              READ CUST NEXT",
				"                 AT END MOVE \"Y\" TO WS-EOF",
				"                 NOT AT END DISPLAY \"LIST \" C-REC",
				"              END-READ",
				"           END-PERFORM.",
				"           CLOSE CUST.",
				"           STOP RUN.");
		assertEquals("OPEN OUTPUT 00\nWRITE 00\nREAD 00 0002BOB       00200\n"
				+ "NEXT 00 0001ALICE     00100\nNEXT 00 0002BOB       00200\nNEXT 00 0003CHARLIE   00300\n"
				+ "END 10\nREWRITE 00\nDELETE 00\nMISSING 23\nDUP 22\nALT 00 0002BOB       00999\n"
				+ "LIST 0001ALICE     00100\nLIST 0002BOB       00999\n", r[0]);
	}

	/** Records written and read back; a relative file read by number and by START. */
	@Test
	void sequentialLineSequentialAndRelativeFiles() throws Exception {
		String[] r = run(255, "SEQ1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SEQ1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT SEQF ASSIGN TO \"seq.dat\"",
				"               ORGANIZATION IS SEQUENTIAL",
				"               FILE STATUS IS WS-FS.",
				"           SELECT LSQF ASSIGN TO \"lines.txt\"",
				"               ORGANIZATION IS LINE SEQUENTIAL",
				"               FILE STATUS IS WS-FS.",
				"           SELECT RELF ASSIGN TO \"rel.dat\"",
				"               ORGANIZATION IS RELATIVE",
				"               ACCESS MODE IS DYNAMIC",
				"               RELATIVE KEY IS WS-RK",
				"               FILE STATUS IS WS-FS.",
				"           SELECT MISSF ASSIGN TO \"nothere.dat\"",
				"               ORGANIZATION IS SEQUENTIAL",
				"               FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD SEQF.",
				"       01 S-REC PIC X(8).",
				"       FD LSQF.",
				"       01 L-REC PIC X(20).",
				"       FD RELF.",
				"       01 R-REC PIC X(6).",
				"       FD MISSF.",
				"       01 M-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 WS-RK PIC 9(4).",
				"       01 WS-EOF PIC X.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT SEQF.",
				"           MOVE \"REC-ONE\" TO S-REC. WRITE S-REC.",
				"           MOVE \"REC-TWO\" TO S-REC. WRITE S-REC.",
				"           CLOSE SEQF.",
				"           OPEN INPUT SEQF.",
				"           MOVE \"N\" TO WS-EOF.",
				"           PERFORM UNTIL WS-EOF = \"Y\"",
				"              READ SEQF AT END MOVE \"Y\" TO WS-EOF",
				"                 NOT AT END DISPLAY \"SEQ \" S-REC END-READ",
				"           END-PERFORM.",
				"           DISPLAY \"SEQ END \" WS-FS.",
				"           CLOSE SEQF.",
				"           OPEN OUTPUT LSQF.",
				"           MOVE \"first line\" TO L-REC. WRITE L-REC.",
				"           MOVE \"second\" TO L-REC. WRITE L-REC.",
				"           CLOSE LSQF.",
				"           OPEN EXTEND LSQF.",
				"           MOVE \"third\" TO L-REC. WRITE L-REC.",
				"           CLOSE LSQF.",
				"           OPEN INPUT LSQF.",
				"           MOVE \"N\" TO WS-EOF.",
				"           PERFORM UNTIL WS-EOF = \"Y\"",
				"              READ LSQF AT END MOVE \"Y\" TO WS-EOF",
				"                 NOT AT END DISPLAY \"LINE [\" L-REC \"]\" END-READ",
				"           END-PERFORM.",
				"           CLOSE LSQF.",
				"           OPEN OUTPUT RELF.",
				"           MOVE 1 TO WS-RK. MOVE \"AAA\" TO R-REC. WRITE R-REC.",
				"           MOVE 3 TO WS-RK. MOVE \"CCC\" TO R-REC. WRITE R-REC.",
				"           MOVE 5 TO WS-RK. MOVE \"EEE\" TO R-REC. WRITE R-REC.",
				"           CLOSE RELF.",
				"           OPEN I-O RELF.",
				"           MOVE 3 TO WS-RK.",
				"           READ RELF INVALID KEY DISPLAY \"NO 3\" END-READ.",
				"           DISPLAY \"REL 3 \" WS-FS \" \" R-REC.",
				"           MOVE 2 TO WS-RK.",
				"           READ RELF INVALID KEY DISPLAY \"REL 2 \" WS-FS END-READ.",
				"           MOVE 2 TO WS-RK.",
				"           START RELF KEY > WS-RK INVALID KEY DISPLAY \"NOSTART\" END-START.",
				"           READ RELF NEXT AT END DISPLAY \"EOF\" END-READ.",
				"           DISPLAY \"REL NEXT \" WS-RK \" \" R-REC.",
				"           CLOSE RELF.",
				"           OPEN INPUT MISSF.",
				"           DISPLAY \"MISSING OPEN \" WS-FS.",
				"           STOP RUN.");
		assertEquals("SEQ REC-ONE \nSEQ REC-TWO \nSEQ END 10\nLINE [first line          ]\n"
				+ "LINE [second              ]\nLINE [third               ]\nREL 3 00 CCC   \nREL 2 23\n"
				+ "REL NEXT 0003 CCC   \n", r[0]);
		// an error no phrase or declarative takes stops the run, with the file and its status
		assertTrue(r[1].startsWith("MISSF (nothere.dat) FS=[35]"), r[1]);
		assertEquals("REC-ONE REC-TWO ", read(dir.resolve("seq.dat")));
	}

	/** OPEN of a missing file: the declarative sees 35; an OPTIONAL file opens with 05, reads at end. */
	@Test
	void missingFileStatus() throws Exception {
		String[] r = run(0, "MISS1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MISS1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT MISSF ASSIGN TO \"nothere.dat\"",
				"               ORGANIZATION IS SEQUENTIAL",
				"               FILE STATUS IS WS-FS.",
				"           SELECT OPTIONAL OPTF ASSIGN TO \"optional.dat\"",
				"               ORGANIZATION IS SEQUENTIAL",
				"               FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD MISSF.",
				"       01 M-REC PIC X(4).",
				"       FD OPTF.",
				"       01 O-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       PROCEDURE DIVISION.",
				"       DECLARATIVES.",
				"       MISS-ERR SECTION.",
				"           USE AFTER ERROR PROCEDURE ON MISSF.",
				"       MISS-ERR-1.",
				"           DISPLAY \"DECLARATIVE \" WS-FS.",
				"       END DECLARATIVES.",
				"       MAIN SECTION.",
				"       MAIN-1.",
				"           OPEN INPUT MISSF.",
				"           DISPLAY \"AFTER OPEN \" WS-FS.",
				"           OPEN INPUT OPTF.",
				"           DISPLAY \"OPTIONAL OPEN \" WS-FS.",
				"           READ OPTF AT END DISPLAY \"OPTIONAL READ \" WS-FS END-READ.",
				"           CLOSE OPTF.",
				"           STOP RUN.");
		assertEquals("DECLARATIVE 35\nAFTER OPEN 35\nOPTIONAL OPEN 05\nOPTIONAL READ 10\n", r[0]);
	}

	/**
	 * SORT USING/GIVING by two keys, and SORT with input and output procedures (RELEASE FROM), in
	 * both memory models.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void sortStatement(String model) throws Exception {
		this.model = model;
		Files.write(dir.resolve("in.txt"), List.of("BOB     0200", "ALICE   0100", "CAROL   0200", "DAVE    0050"));
		String[] r = run(0, "SRT1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SRT1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT INF ASSIGN TO \"in.txt\"",
				"               ORGANIZATION IS LINE SEQUENTIAL.",
				"           SELECT OUTF ASSIGN TO \"out.txt\"",
				"               ORGANIZATION IS LINE SEQUENTIAL.",
				"           SELECT SRTF ASSIGN TO \"sortwk\".",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD INF.",
				"       01 I-REC PIC X(12).",
				"       FD OUTF.",
				"       01 O-REC PIC X(12).",
				"       SD SRTF.",
				"       01 S-REC.",
				"          05 S-NAME PIC X(8).",
				"          05 S-AMT  PIC 9(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-EOF PIC X VALUE \"N\".",
				"       01 WS-REC PIC X(12) VALUE \"BEA     0004\".",
				"       PROCEDURE DIVISION.",
				"       MAIN SECTION.",
				"           SORT SRTF ON DESCENDING KEY S-AMT ON ASCENDING KEY S-NAME",
				"               USING INF GIVING OUTF.",
				"           SORT SRTF ON ASCENDING KEY S-NAME",
				"               INPUT PROCEDURE IS FEED",
				"               OUTPUT PROCEDURE IS SHOW.",
				"           STOP RUN.",
				"       FEED SECTION.",
				"           MOVE \"ZED     0001\" TO S-REC. RELEASE S-REC.",
				"           MOVE \"ADAM    0002\" TO S-REC. RELEASE S-REC.",
				"           MOVE \"MIKE    0003\" TO S-REC. RELEASE S-REC.",
				"           RELEASE S-REC FROM WS-REC.",
				"       SHOW SECTION.",
				"           PERFORM UNTIL WS-EOF = \"Y\"",
				"              RETURN SRTF AT END MOVE \"Y\" TO WS-EOF",
				"                 NOT AT END DISPLAY \"GOT \" S-REC",
				"              END-RETURN",
				"           END-PERFORM.");
		assertEquals(List.of("BOB     0200", "CAROL   0200", "ALICE   0100", "DAVE    0050"),
				Files.readAllLines(dir.resolve("out.txt")));
		assertEquals("GOT ADAM    0002\nGOT BEA     0004\nGOT MIKE    0003\nGOT ZED     0001\n", r[0]);
	}

	/**
	 * MERGE of two files in order by a signed key, GIVING a file or to an output procedure (RETURN
	 * INTO), in both memory models.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void mergeStatement(String model) throws Exception {
		this.model = model;
		Files.write(dir.resolve("a.txt"), List.of("-010A1", "+002A2", "+030A3"));
		Files.write(dir.resolve("b.txt"), List.of("-005B1", "+002B2", "+100B3"));
		String[] r = run(0, "MRG1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MRG1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT F1 ASSIGN TO \"a.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"           SELECT F2 ASSIGN TO \"b.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"           SELECT OUTF ASSIGN TO \"ab.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"           SELECT SRTF ASSIGN TO \"mergewk\".",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD F1.",
				"       01 R1 PIC X(6).",
				"       FD F2.",
				"       01 R2 PIC X(6).",
				"       FD OUTF.",
				"       01 O-REC PIC X(6).",
				"       SD SRTF.",
				"       01 S-REC.",
				"          05 S-KEY PIC S9(3) SIGN LEADING SEPARATE.",
				"          05 S-TXT PIC XX.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-EOF PIC X VALUE \"N\".",
				"       01 WS-OUT PIC X(6).",
				"       PROCEDURE DIVISION.",
				"       MAIN SECTION.",
				"           MERGE SRTF ON ASCENDING KEY S-KEY USING F1 F2 GIVING OUTF.",
				"           MERGE SRTF ON ASCENDING KEY S-KEY USING F1 F2",
				"               OUTPUT PROCEDURE IS SHOW.",
				"           STOP RUN.",
				"       SHOW SECTION.",
				"           PERFORM UNTIL WS-EOF = \"Y\"",
				"              RETURN SRTF INTO WS-OUT AT END MOVE \"Y\" TO WS-EOF",
				"                 NOT AT END DISPLAY WS-OUT",
				"              END-RETURN",
				"           END-PERFORM.");
		assertEquals(List.of("-010A1", "-005B1", "+002A2", "+002B2", "+030A3", "+100B3"),
				Files.readAllLines(dir.resolve("ab.txt")));
		assertEquals("-010A1\n-005B1\n+002A2\n+002B2\n+030A3\n+100B3\n", r[0]);
	}

	/** MERGE of more records than the sort memory holds (two a run): the runs are put in order too. */
	@Test
	void mergeLargerThanTheSortMemory() throws Exception {
		jvm.add("-Dveltera.sort.memsize=20");
		Files.write(dir.resolve("a.txt"), List.of("-010A1", "+002A2", "+030A3"));
		Files.write(dir.resolve("b.txt"), List.of("-005B1", "+002B2", "+100B3"));
		run(0, "MRG2",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MRG2.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT F1 ASSIGN TO \"a.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"           SELECT F2 ASSIGN TO \"b.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"           SELECT OUTF ASSIGN TO \"ab.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"           SELECT SRTF ASSIGN TO \"mergewk\".",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD F1.",
				"       01 R1 PIC X(6).",
				"       FD F2.",
				"       01 R2 PIC X(6).",
				"       FD OUTF.",
				"       01 O-REC PIC X(6).",
				"       SD SRTF.",
				"       01 S-REC.",
				"          05 S-KEY PIC S9(3) SIGN LEADING SEPARATE.",
				"          05 S-TXT PIC XX.",
				"       PROCEDURE DIVISION.",
				"           MERGE SRTF ON ASCENDING KEY S-KEY USING F1 F2 GIVING OUTF.",
				"           STOP RUN.");
		assertEquals(List.of("-010A1", "-005B1", "+002A2", "+002B2", "+030A3", "+100B3"),
				Files.readAllLines(dir.resolve("ab.txt")));
	}

	/** A record lock between two opens of one file: status 51 until the holder unlocks. */
	@Test
	void recordLockBetweenTwoOpens() throws Exception {
		String[] r = run(0, "LCK1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. LCK1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT FA ASSIGN TO \"shared.dat\"",
				"               ORGANIZATION IS RELATIVE ACCESS MODE IS RANDOM",
				"               RELATIVE KEY IS RK-A LOCK MODE IS MANUAL",
				"               FILE STATUS IS FS-A.",
				"           SELECT FB ASSIGN TO \"shared.dat\"",
				"               ORGANIZATION IS RELATIVE ACCESS MODE IS RANDOM",
				"               RELATIVE KEY IS RK-B LOCK MODE IS MANUAL",
				"               FILE STATUS IS FS-B.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD FA.",
				"       01 A-REC PIC X(4).",
				"       FD FB.",
				"       01 B-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 FS-A PIC XX.",
				"       01 FS-B PIC XX.",
				"       01 RK-A PIC 9(4).",
				"       01 RK-B PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"       DECLARATIVES.",
				"       B-ERR SECTION.",
				"           USE AFTER ERROR PROCEDURE ON FB.",
				"       B-ERR-1.",
				"           DISPLAY \"B ERROR \" FS-B.",
				"       END DECLARATIVES.",
				"       MAIN SECTION.",
				"       MAIN-1.",
				"           OPEN OUTPUT FA.",
				"           MOVE 1 TO RK-A. MOVE \"ONE\" TO A-REC. WRITE A-REC.",
				"           MOVE 2 TO RK-A. MOVE \"TWO\" TO A-REC. WRITE A-REC.",
				"           CLOSE FA.",
				"           OPEN I-O FA FB.",
				"           MOVE 1 TO RK-A. READ FA WITH LOCK.",
				"           DISPLAY \"A LOCKS 1 \" FS-A.",
				"           MOVE 1 TO RK-B. READ FB WITH LOCK.",
				"           DISPLAY \"B READS 1 \" FS-B.",
				"           MOVE 2 TO RK-B. READ FB WITH LOCK.",
				"           DISPLAY \"B READS 2 \" FS-B \" \" B-REC.",
				"           UNLOCK FA.",
				"           MOVE 1 TO RK-B. READ FB WITH LOCK.",
				"           DISPLAY \"B AFTER UNLOCK \" FS-B \" \" B-REC.",
				"           CLOSE FA FB.",
				"           STOP RUN.");
		assertEquals("A LOCKS 1 00\nB ERROR 51\nB READS 1 51\nB READS 2 00 TWO \nB AFTER UNLOCK 00 ONE \n", r[0]);
	}

	/**
	 * Both models: READ sets the DEPENDING ON item of RECORD VARYING to the
	 * size of the record read (sequential and line sequential), a WRITE of a size outside FROM 2
	 * TO 12 gives 44 and stores nothing.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void varyingRecordSizes(String model) throws Exception {
		jvm.add("-Dveltera.file.errors_ok=2");
		String[] r = run(model, 0, "VAR1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. VAR1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT VF ASSIGN TO \"var.dat\"",
				"               ORGANIZATION IS SEQUENTIAL FILE STATUS IS WS-FS.",
				"           SELECT LF ASSIGN TO \"var.txt\"",
				"               ORGANIZATION IS LINE SEQUENTIAL FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD VF RECORD VARYING FROM 2 TO 12 DEPENDING ON RL.",
				"       01 V-REC PIC X(12).",
				"       FD LF RECORD VARYING FROM 1 TO 10 DEPENDING ON LL.",
				"       01 L-REC PIC X(10).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 RL PIC 99.",
				"       01 LL PIC 99.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT VF.",
				"           MOVE \"abc\" TO V-REC. MOVE 3 TO RL. WRITE V-REC.",
				"           MOVE \"abcdefghijkl\" TO V-REC. MOVE 12 TO RL. WRITE V-REC.",
				"           MOVE \"xy\" TO V-REC. MOVE 2 TO RL. WRITE V-REC.",
				"           MOVE 20 TO RL. WRITE V-REC. DISPLAY \"W20 \" WS-FS.",
				"           MOVE 1 TO RL. WRITE V-REC. DISPLAY \"W1 \" WS-FS.",
				"           CLOSE VF.",
				"           OPEN INPUT VF.",
				"           PERFORM 4 TIMES",
				"              READ VF AT END DISPLAY \"END \" WS-FS",
				"                 NOT AT END DISPLAY \"R \" RL \" \" V-REC(1:RL)",
				"              END-READ",
				"           END-PERFORM.",
				"           CLOSE VF.",
				"           OPEN OUTPUT LF.",
				"           MOVE \"abcd\" TO L-REC. MOVE 4 TO LL. WRITE L-REC.",
				"           CLOSE LF.",
				"           OPEN INPUT LF. MOVE 10 TO LL. READ LF.",
				"           DISPLAY \"L \" WS-FS \" \" LL \" \" L-REC.",
				"           CLOSE LF.",
				"           STOP RUN.");
		assertEquals("W20 44\nW1 44\nR 03 abc\nR 12 abcdefghijkl\nR 02 xy\nEND 10\n"
				+ "L 00 04 abcd      \n", r[0]);
	}

	/** Both models: a random WRITE with RELATIVE KEY 0 takes INVALID KEY, status 24. */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void relativeKeyZero(String model) throws Exception {
		jvm.add("-Dveltera.file.errors_ok=2");
		String[] r = run(model, 0, "REL0",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. REL0.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT RF ASSIGN TO \"rel0.dat\"",
				"               ORGANIZATION IS RELATIVE ACCESS MODE IS DYNAMIC",
				"               RELATIVE KEY IS RK FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD RF.",
				"       01 R-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 RK PIC 999.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT RF.",
				"           MOVE 0 TO RK. MOVE \"W0\" TO R-REC.",
				"           WRITE R-REC INVALID KEY DISPLAY \"W0 INVALID \" WS-FS",
				"              NOT INVALID KEY DISPLAY \"W0 WRITTEN \" RK \" \" WS-FS",
				"           END-WRITE.",
				"           MOVE 2 TO RK. MOVE \"W2\" TO R-REC.",
				"           WRITE R-REC INVALID KEY DISPLAY \"W2 INVALID \" WS-FS",
				"              NOT INVALID KEY DISPLAY \"W2 WRITTEN \" RK \" \" WS-FS",
				"           END-WRITE.",
				"           CLOSE RF.",
				"           STOP RUN.");
		assertEquals("W0 INVALID 24\nW2 WRITTEN 002 00\n", r[0]);
	}

	/**
	 * stdout of RELP, which writes R1 and R3 as records 1 and 3 of the relative file RF (R-REC PIC
	 * X(4), RELATIVE KEY RK, FILE STATUS WS-FS), opens it for input and runs the procedure lines.
	 */
	private String relative(String... procedure) throws Exception {
		List<String> src = new ArrayList<String>(Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. RELP.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT RF ASSIGN TO \"relp.dat\"",
				"               ORGANIZATION IS RELATIVE ACCESS MODE IS DYNAMIC",
				"               RELATIVE KEY IS RK FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD RF.",
				"       01 R-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 RK PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT RF.",
				"           MOVE 1 TO RK. MOVE \"R1\" TO R-REC. WRITE R-REC.",
				"           MOVE 3 TO RK. MOVE \"R3\" TO R-REC. WRITE R-REC.",
				"           CLOSE RF.",
				"           OPEN INPUT RF."));
		src.addAll(Arrays.asList(procedure));
		src.add("           CLOSE RF.");
		src.add("           STOP RUN.");
		return run(0, "RELP", src.toArray(new String[0]))[0];
	}

	/** A relative file: READ PREVIOUS after READ NEXT reached the end gives the last record. */
	@Test
	void relativePreviousAfterTheEnd() throws Exception {
		assertEquals("END 10\nPREVIOUS 00 R3   0003\n", relative(
				"           READ RF NEXT. READ RF NEXT.",
				"           READ RF NEXT AT END DISPLAY \"END \" WS-FS END-READ.",
				"           READ RF PREVIOUS. DISPLAY \"PREVIOUS \" WS-FS \" \" R-REC \" \" RK."));
	}

	/** A relative file: READ NEXT after READ PREVIOUS reached the beginning gives the first record. */
	@Test
	void relativeNextAfterTheBeginning() throws Exception {
		assertEquals("BEGIN 10\nNEXT 00 R1   0001\n", relative(
				"           READ RF NEXT.",
				"           READ RF PREVIOUS AT END DISPLAY \"BEGIN \" WS-FS END-READ.",
				"           READ RF NEXT. DISPLAY \"NEXT \" WS-FS \" \" R-REC \" \" RK."));
	}

	/**
	 * Both models: a WRITE with a DEPENDING ON size of 0 gives 44 and stores
	 * nothing, on sequential, line sequential and indexed files; size 3 is written and read back.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void recordSizeZero(String model) throws Exception {
		jvm.add("-Dveltera.file.errors_ok=2");
		String[] r = run(model, 0, "RLZ",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. RLZ.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT SF ASSIGN TO \"rlz.dat\" FILE STATUS IS FS.",
				"           SELECT LF ASSIGN TO \"rlz.txt\"",
				"               ORGANIZATION IS LINE SEQUENTIAL FILE STATUS IS FS.",
				"           SELECT XF ASSIGN TO \"rlz.idx\" ORGANIZATION IS INDEXED",
				"               ACCESS MODE IS DYNAMIC RECORD KEY IS X-K FILE STATUS IS FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD SF RECORD VARYING IN SIZE FROM 3 TO 20 DEPENDING ON RL.",
				"       01 S-REC PIC X(20).",
				"       FD LF RECORD VARYING IN SIZE FROM 3 TO 20 DEPENDING ON RL.",
				"       01 L-REC PIC X(20).",
				"       FD XF RECORD VARYING IN SIZE FROM 3 TO 20 DEPENDING ON RL.",
				"       01 X-REC. 05 X-K PIC X(3). 05 X-T PIC X(17).",
				"       WORKING-STORAGE SECTION.",
				"       01 FS PIC XX.",
				"       01 RL PIC 99.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT SF LF XF.",
				"           MOVE 0 TO RL. MOVE \"abc\" TO S-REC L-REC X-REC.",
				"           WRITE S-REC. DISPLAY \"S \" FS. WRITE L-REC. DISPLAY \"L \" FS.",
				"           WRITE X-REC. DISPLAY \"X \" FS.",
				"           MOVE 3 TO RL. MOVE \"xyz\" TO S-REC L-REC X-REC.",
				"           WRITE S-REC. WRITE L-REC. WRITE X-REC.",
				"           CLOSE SF LF XF. OPEN INPUT SF LF XF.",
				"           READ SF. DISPLAY FS \" \" RL \" \" S-REC(1:RL). READ SF. DISPLAY FS.",
				"           READ LF. DISPLAY FS \" \" RL \" \" L-REC(1:RL). READ LF. DISPLAY FS.",
				"           READ XF NEXT. DISPLAY FS \" \" X-K. READ XF NEXT.",
				"           DISPLAY FS.",
				"           CLOSE SF LF XF.",
				"           STOP RUN.");
		assertEquals("S 44\nL 44\nX 44\n00 03 xyz\n10\n00 03 xyz\n10\n00 xyz\n10\n", r[0]);
	}

	/**
	 * Both models: the records of an FD share an area as long as the longest, when a
	 * shorter one comes first too; both are written and read back on the four organizations.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void shorterRecordFirst(String model) throws Exception {
		String[] r = run(model, 0, "FDL",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. FDL.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT SF ASSIGN TO \"fdl.dat\" FILE STATUS IS FS.",
				"           SELECT LF ASSIGN TO \"fdl.txt\"",
				"               ORGANIZATION IS LINE SEQUENTIAL FILE STATUS IS FS.",
				"           SELECT RF ASSIGN TO \"fdl.rel\" ORGANIZATION IS RELATIVE",
				"               FILE STATUS IS FS.",
				"           SELECT XF ASSIGN TO \"fdl.idx\" ORGANIZATION IS INDEXED",
				"               ACCESS MODE IS DYNAMIC RECORD KEY IS X-K FILE STATUS IS FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD SF. 01 S-S PIC X(3). 01 S-L PIC X(9).",
				"       FD LF. 01 L-S PIC X(3). 01 L-L PIC X(9).",
				"       FD RF. 01 R-S PIC X(3). 01 R-L PIC X(9).",
				"       FD XF. 01 X-K PIC X(3). 01 X-L PIC X(9).",
				"       WORKING-STORAGE SECTION.",
				"       01 FS PIC XX.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT SF LF RF XF.",
				"           MOVE \"ABC\" TO S-S. WRITE S-S. DISPLAY FS.",
				"           MOVE \"123456789\" TO S-L. WRITE S-L. DISPLAY FS.",
				"           MOVE \"ABC\" TO L-S. WRITE L-S. DISPLAY FS.",
				"           MOVE \"123456789\" TO L-L. WRITE L-L. DISPLAY FS.",
				"           MOVE \"ABC\" TO R-S. WRITE R-S. DISPLAY FS.",
				"           MOVE \"123456789\" TO R-L. WRITE R-L. DISPLAY FS.",
				"           MOVE \"ABC\" TO X-K. WRITE X-K. DISPLAY FS.",
				"           MOVE \"123456789\" TO X-L. WRITE X-L. DISPLAY FS.",
				"           CLOSE SF LF RF XF. OPEN INPUT SF LF RF XF.",
				"           READ SF. DISPLAY FS \"[\" S-S \"]\". READ SF. DISPLAY FS \"[\" S-L \"]\".",
				"           READ LF. DISPLAY FS \"[\" L-S \"]\". READ LF. DISPLAY FS \"[\" L-L \"]\".",
				"           READ RF. DISPLAY FS \"[\" R-S \"]\". READ RF. DISPLAY FS \"[\" R-L \"]\".",
				"           READ XF NEXT. DISPLAY FS \"[\" X-L \"]\".",
				"           READ XF NEXT. DISPLAY FS \"[\" X-K \"]\".",
				"           CLOSE SF LF RF XF.",
				"           STOP RUN.");
		String read = "00[ABC]\n00[123456789]\n";
		assertEquals("00\n".repeat(8) + read + read + read + "00[123456789]\n00[ABC]\n", r[0]);
	}

	/**
	 * Both models: an FD declared EXTERNAL is one file in the run unit, as its record is;
	 * EXB, which does not open it, writes into the file EXA opened, on the four organizations (the
	 * indexed one reads back in key order).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void externalFileOfTwoPrograms(String model) throws Exception {
		String[] org = { "LINE SEQUENTIAL", "SEQUENTIAL", "RELATIVE", "INDEXED RECORD KEY R4" };
		List<String> exa = new ArrayList<String>(), exb = new ArrayList<String>();
		for (List<String> p : List.of(exa, exb)) {
			p.add("       PROGRAM-ID. " + (p == exa ? "EXA." : "EXB."));
			p.add("       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.");
			for (int f = 1; f <= 4; f++)
				p.add("           SELECT F" + f + " ASSIGN TO \"ext" + f + ".dat\" FILE STATUS FS\n"
						+ "               ORGANIZATION " + org[f - 1] + ".");
			p.add("       DATA DIVISION. FILE SECTION.");
			for (int f = 1; f <= 4; f++)
				p.add("       FD F" + f + " IS EXTERNAL. 01 R" + f + " PIC X(10).");
			p.add("       WORKING-STORAGE SECTION. 01 FS PIC XX. PROCEDURE DIVISION.");
		}
		for (int f = 1; f <= 4; f++)
			exb.add(("           MOVE \"FROM-B\" TO R#. WRITE R#. DISPLAY \"W2 \" FS.").replace("#", "" + f));
		exb.add("           GOBACK.");
		for (String s : new String[] { "OPEN OUTPUT F#. DISPLAY \"O \" FS.",
				"MOVE \"FROM-A-1\" TO R#. WRITE R#. DISPLAY \"W1 \" FS.", "CALL \"EXB\"",
				"MOVE \"FROM-A-2\" TO R#. WRITE R#. DISPLAY \"W3 \" FS.", "CLOSE F#. OPEN INPUT F#.",
				"PERFORM 3 TIMES READ F# NEXT DISPLAY FS \" \" R# END-PERFORM." })
			for (int f = 1; f <= (s.contains("#") ? 4 : 1); f++)
				exa.add("           " + s.replace("#", "" + f));
		exa.add("           STOP RUN.");
		Files.write(dir.resolve("EXB.cbl"), exb, StandardCharsets.UTF_8);
		String[] r = model.isEmpty() ? java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "EXB.cbl")
				: java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", model, "EXB.cbl");
		assertTrue(Files.exists(dir.resolve("EXB.class")), r[0] + r[1]);
		r = run(model, 0, "EXA", exa.toArray(new String[0]));
		String read = "00 FROM-A-1  \n00 FROM-B    \n00 FROM-A-2  \n";
		assertEquals("O 00\n".repeat(4) + "W1 00\n".repeat(4) + "W2 00\n".repeat(4) + "W3 00\n".repeat(4)
				+ read.repeat(3) + "00 FROM-A-1  \n00 FROM-A-2  \n00 FROM-B    \n", r[0]);
	}

	/**
	 * Both models: ASSIGN TO EXTERNAL MYDATA opens the file the environment variable
	 * MYDATA names, and the file MYDATA when it is not set.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void assignToExternal(String model) throws Exception {
		String[] src = { "       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EXT1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT EF ASSIGN TO EXTERNAL MYDATA",
				"               ORGANIZATION IS LINE SEQUENTIAL.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD EF.",
				"       01 E-REC PIC X(8).",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT EF. MOVE \"external\" TO E-REC. WRITE E-REC. CLOSE EF.",
				"           STOP RUN." };
		Files.createDirectory(dir.resolve("sub"));
		env.put("MYDATA", "sub/ext.txt");
		run(model, 0, "EXT1", src);
		assertEquals(List.of("external"), Files.readAllLines(dir.resolve("sub/ext.txt")));
		assertTrue(!Files.exists(dir.resolve("MYDATA")));
		env.clear();
		run(model, 0, "EXT1", src);
		assertEquals(List.of("external"), Files.readAllLines(dir.resolve("MYDATA")));
	}

	/** The records of a LINAGE file, each with its page:line, pages of size lines. */
	private String pages(String file, int size) throws Exception {
		StringBuilder sb = new StringBuilder();
		List<String> l = Files.readAllLines(dir.resolve(file));
		for (int i = 0; i < l.size(); i++)
			if (!l.get(i).isBlank())
				sb.append(l.get(i).trim()).append(' ').append(i / size + 1).append(':').append(i % size + 1).append('\n');
		return sb.toString();
	}

	/**
	 * Both models: WRITE BEFORE/AFTER ADVANCING on a file with LINAGE (figures
	 * literal or from data items) lays its records in the page body and takes END-OF-PAGE at the
	 * footing and when the page overflows; LINAGE-COUNTER (plain and OF the file) counts the lines.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void linage(String model) throws Exception {
		String[] r = run(model, 0, "LIN1",
				"       PROGRAM-ID. LIN1.",
				"       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.",
				"           SELECT PF ASSIGN TO \"lin1.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"           SELECT QF ASSIGN TO \"lin2.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"       DATA DIVISION. FILE SECTION.",
				"       FD PF LINAGE IS 5 LINES WITH FOOTING AT 4 LINES AT TOP 2",
				"           LINES AT BOTTOM 1.",
				"       01 P-REC PIC X(3).",
				"       FD QF LINAGE LL FOOTING LF TOP LT BOTTOM LB. 01 Q-REC PIC X(2).",
				"       WORKING-STORAGE SECTION.",
				"       01 I PIC 99. 01 N PIC 9 VALUE 2. 01 LL PIC 9 VALUE 6.",
				"       01 LF PIC 9 VALUE 5. 01 LT PIC 9 VALUE 1. 01 LB PIC 9 VALUE 2.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT PF.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 7",
				"              STRING \"L\" I DELIMITED SIZE INTO P-REC",
				"              WRITE P-REC BEFORE ADVANCING 1 LINE",
				"                 AT END-OF-PAGE DISPLAY \"EOP \" I",
				"                 NOT AT END-OF-PAGE DISPLAY \"NOT \" I",
				"              END-WRITE",
				"           END-PERFORM.",
				"           MOVE \"L08\" TO P-REC. WRITE P-REC BEFORE ADVANCING PAGE.",
				"           MOVE \"L09\" TO P-REC. WRITE P-REC BEFORE 1 LINE",
				"              AT END-OF-PAGE DISPLAY \"EOP 09\"",
				"              NOT AT END-OF-PAGE DISPLAY \"NOT 09\".",
				"           CLOSE PF. OPEN OUTPUT QF.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 3",
				"              STRING \"A\" I(2:1) DELIMITED SIZE INTO Q-REC",
				"              WRITE Q-REC AFTER ADVANCING N LINES",
				"                 AT EOP DISPLAY \"EOP \" Q-REC",
				"                 NOT AT EOP DISPLAY \"NOT \" Q-REC",
				"              END-WRITE",
				"           END-PERFORM.",
				"           MOVE \"A4\" TO Q-REC. WRITE Q-REC AFTER ADVANCING PAGE.",
				"           MOVE \"A5\" TO Q-REC. WRITE Q-REC AFTER 1 LINE",
				"              END-OF-PAGE DISPLAY \"EOP A5\"",
				"              NOT END-OF-PAGE DISPLAY \"NOT A5\".",
				"           CLOSE QF.",
				"           STOP RUN.");
		assertEquals("NOT 01\nNOT 02\nEOP 03\nEOP 04\nEOP 05\nNOT 06\nNOT 07\nNOT 09\n"
				+ "NOT A1\nEOP A2\nEOP A3\nNOT A5\n", r[0]);
		assertEquals("L01 1:3\nL02 1:4\nL03 1:5\nL04 1:6\nL05 1:7\nL06 2:3\nL07 2:4\nL08 2:5\nL09 3:3\n",
				pages("lin1.txt", 8));
		assertEquals("A1 1:4\nA2 1:6\nA3 2:2\nA4 3:2\nA5 3:3\n", pages("lin2.txt", 9));
		r = run(model, 0, "LIN2",
				"       PROGRAM-ID. LIN2.",
				"       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.",
				"           SELECT PF ASSIGN TO \"lin3.txt\" ORGANIZATION LINE SEQUENTIAL.",
				"       DATA DIVISION. FILE SECTION.",
				"       FD PF LINAGE 3. 01 P-REC PIC X(3).",
				"       WORKING-STORAGE SECTION. 01 I PIC 9.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT PF. DISPLAY \"OPEN \" LINAGE-COUNTER.",
				"           PERFORM VARYING I FROM 1 BY 1 UNTIL I > 4",
				"              MOVE I TO P-REC",
				"              WRITE P-REC AFTER 1",
				"                 AT END-OF-PAGE DISPLAY LINAGE-COUNTER OF PF \" E\"",
				"                 NOT AT END-OF-PAGE DISPLAY LINAGE-COUNTER \" N\"",
				"              END-WRITE",
				"           END-PERFORM.",
				"           CLOSE PF. STOP RUN.");
		assertEquals("OPEN 1\n2 N\n3 N\n1 E\n2 N\n", r[0]);
	}

	/**
	 * Both models: a file closed WITH LOCK is not opened again (38); CLOSE
	 * REEL and UNIT of a disk file give 07 and leave it open; CLOSE WITH NO REWIND gives 07 and
	 * closes; START on the leading part of the record key compares that part.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void closeModesAndStartOnKeyPart(String model) throws Exception {
		jvm.add("-Dveltera.file.errors_ok=2");
		String[] r = run(model, 0, "CLS",
				"       PROGRAM-ID. CLS.",
				"       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.",
				"           SELECT SF ASSIGN TO \"cls.dat\" FILE STATUS S1.",
				"           SELECT RF ASSIGN TO \"cls.rel\" ORGANIZATION RELATIVE",
				"               FILE STATUS S2.",
				"           SELECT IX ASSIGN TO \"cls.idx\" ORGANIZATION INDEXED",
				"               ACCESS DYNAMIC RECORD KEY I-KEY FILE STATUS S3.",
				"           SELECT CF ASSIGN TO \"cls.txt\"",
				"               ORGANIZATION LINE SEQUENTIAL FILE STATUS S4.",
				"           SELECT PF ASSIGN TO PRINT \"cls.prt\" FILE STATUS S5.",
				"       DATA DIVISION. FILE SECTION.",
				"       FD SF. 01 S-REC PIC X(2).",
				"       FD RF. 01 R-REC PIC X(2).",
				"       FD IX. 01 I-REC. 05 I-KEY. 10 I-K1 PIC 99. 10 I-K2 PIC 99.",
				"                 05 I-T PIC X(3).",
				"       FD CF. 01 C-REC PIC X(2).",
				"       FD PF. 01 P-REC PIC X(2).",
				"       WORKING-STORAGE SECTION.",
				"       01 S1 PIC XX. 01 S2 PIC XX. 01 S3 PIC XX.",
				"       01 S4 PIC XX. 01 S5 PIC XX.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT SF RF IX CF PF.",
				"           MOVE \"R1\" TO S-REC R-REC C-REC P-REC.",
				"           WRITE S-REC. WRITE R-REC. WRITE C-REC. WRITE P-REC.",
				"           MOVE \"R2\" TO S-REC. WRITE S-REC.",
				"           MOVE \"R3\" TO S-REC. WRITE S-REC.",
				"           MOVE \"1001AAA\" TO I-REC. WRITE I-REC.",
				"           MOVE \"1002BBB\" TO I-REC. WRITE I-REC.",
				"           MOVE \"2001CCC\" TO I-REC. WRITE I-REC.",
				"           MOVE \"2002DDD\" TO I-REC. WRITE I-REC.",
				"           MOVE \"3001EEE\" TO I-REC. WRITE I-REC.",
				"           CLOSE SF IX. OPEN INPUT SF IX. READ SF.",
				"           CLOSE SF REEL. DISPLAY \"CLOSE REEL \" S1.",
				"           READ SF. DISPLAY S1 \" \" S-REC.",
				"           CLOSE SF UNIT. DISPLAY \"CLOSE UNIT \" S1.",
				"           READ SF. DISPLAY S1 \" \" S-REC.",
				"           CLOSE SF WITH NO REWIND PF NO REWIND.",
				"           DISPLAY \"CLOSE NO REWIND \" S1 \" \" S5.",
				"           OPEN INPUT SF. READ SF. DISPLAY S1 \" \" S-REC.",
				"           MOVE \"2099\" TO I-KEY. START IX KEY = I-K1. READ IX NEXT.",
				"           DISPLAY \"= \" I-REC \" \" S3.",
				"           START IX KEY > I-K1. READ IX NEXT. DISPLAY \"> \" I-REC \" \" S3.",
				"           MOVE \"2099\" TO I-KEY. START IX KEY < I-K1. READ IX PREVIOUS.",
				"           DISPLAY \"< \" I-REC \" \" S3.",
				"           MOVE \"2000\" TO I-KEY. START IX KEY <= I-K1. READ IX PREVIOUS.",
				"           DISPLAY \"<= \" I-REC \" \" S3.",
				"           MOVE \"2099\" TO I-KEY. START IX KEY NOT < I-K1. READ IX NEXT.",
				"           DISPLAY \"NOT< \" I-REC \" \" S3.",
				"           CLOSE SF WITH LOCK RF WITH LOCK IX LOCK CF.",
				"           OPEN INPUT SF RF IX CF.",
				"           DISPLAY \"REOPEN \" S1 \" \" S2 \" \" S3 \" \" S4.",
				"           STOP RUN.");
		assertEquals("CLOSE REEL 07\n00 R2\nCLOSE UNIT 07\n00 R3\nCLOSE NO REWIND 07 07\n00 R1\n"
				+ "= 2001CCC 00\n> 3001EEE 00\n< 1002BBB 00\n<= 2002DDD 00\nNOT< 2001CCC 00\n"
				+ "REOPEN 38 38 38 00\n", r[0]);
	}

	/**
	 * Both models: an ORGANIZATION XML file (XD) written (a record, items by KEY, a
	 * processing instruction, plain text; DOCUMENT-TYPE), read back, rewritten (whole, one item)
	 * and extended, with the statuses of a line sequential file through the declaratives; a file
	 * of no XML reads 30.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void xmlFileWrittenReadAndRewritten(String model) throws Exception {
		String[] r = run(model, 0, "XMLF",
				"       PROGRAM-ID. XMLF.",
				"       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.",
				"           SELECT XF ASSIGN TO NAME ORGANIZATION XML",
				"               DOCUMENT-TYPE \"c.dtd\" FILE STATUS FS.",
				"           SELECT TF ASSIGN TO \"abc.xml\" ORGANIZATION LINE SEQUENTIAL.",
				"       DATA DIVISION. FILE SECTION.",
				"       XD XF. 01 CUSTOMERS. 05 CUST OCCURS 2.",
				"                 10 CID PIC 9(3). 10 CNAME PIC X(5).",
				"       FD TF. 01 T-REC PIC X(3).",
				"       WORKING-STORAGE SECTION.",
				"       01 FS PIC S99. 01 NAME PIC X(8) VALUE \"none.xml\".",
				"       PROCEDURE DIVISION. DECLARATIVES.",
				"       E SECTION. USE AFTER ERROR PROCEDURE ON XF. DISPLAY \"E\" FS.",
				"       END DECLARATIVES.",
				"       M SECTION.",
				"           OPEN INPUT XF. MOVE \"c.xml\" TO NAME.",
				"           OPEN OUTPUT XF. READ XF. OPEN OUTPUT XF.",
				"           MOVE 1 TO CID(1) MOVE \"ANN\" TO CNAME(1)",
				"           MOVE 2 TO CID(2) MOVE \"BOB\" TO CNAME(2)",
				"           WRITE CUSTOMERS KEY IS CUST(1). WRITE CUSTOMERS KEY IS CUST(2).",
				"           WRITE CUSTOMERS KEY IS PROCESSING-INSTRUCTION \"note x=1\".",
				"           WRITE CUSTOMERS KEY IS PLAIN-TEXT \"hello\".",
				"           MOVE \"CAROL\" TO CNAME(1). WRITE CUSTOMERS. DISPLAY FS.",
				"           CLOSE XF. CLOSE XF.",
				"           OPEN INPUT XF. WRITE CUSTOMERS. INITIALIZE CUSTOMERS.",
				"           READ XF. DISPLAY FS CUSTOMERS. READ XF. DISPLAY FS CUSTOMERS.",
				"           READ XF AT END DISPLAY \"AT END \" FS. CLOSE XF.",
				"           OPEN I-O XF. READ XF. READ XF. MOVE \"DAN\" TO CNAME(2).",
				"           REWRITE CUSTOMERS. CLOSE XF. OPEN I-O XF. READ XF. READ XF.",
				"           MOVE \"EVE\" TO CNAME(1) MOVE \"FAY\" TO CNAME(2).",
				"           REWRITE CUSTOMERS KEY IS CNAME(1). DISPLAY FS.",
				"           DELETE XF. START XF KEY = CID(1). CLOSE XF.",
				"           OPEN EXTEND XF. MOVE 3 TO CID(1). WRITE CUSTOMERS. CLOSE XF.",
				"           OPEN INPUT XF. READ XF. DISPLAY CUSTOMERS. READ XF.",
				"           DISPLAY CUSTOMERS. READ XF. DISPLAY CUSTOMERS. CLOSE XF.",
				"           OPEN OUTPUT TF. MOVE \"abc\" TO T-REC. WRITE T-REC. CLOSE TF.",
				"           MOVE \"abc.xml\" TO NAME. OPEN INPUT XF. READ XF.",
				"           STOP RUN.");
		assertEquals("E35\nE47\nE41\n00\nE42\nE48\n00001ANN  002BOB  \n00001CAROL002BOB  \nAT END 10\n00\n"
				+ "E49\nE49\n001ANN  002BOB  \n001EVE  002DAN  \n003EVE  002FAY  \nE30\n", r[0]);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE CUSTOMERS SYSTEM \"c.dtd\">\n"
				+ "<CUSTOMERS>\n<CUST><CID>001</CID><CNAME>ANN</CNAME></CUST>\n"
				+ "<CUST><CID>002</CID><CNAME>BOB</CNAME></CUST>\n<?note x=1?>\nhello\n</CUSTOMERS>\n"
				+ "<CUSTOMERS>\n<CUST><CID>001</CID><CNAME>EVE</CNAME></CUST>\n"
				+ "<CUST><CID>002</CID><CNAME>DAN</CNAME></CUST>\n</CUSTOMERS>\n"
				+ "<CUSTOMERS>\n<CUST><CID>003</CID><CNAME>EVE</CNAME></CUST>\n"
				+ "<CUST><CID>002</CID><CNAME>FAY</CNAME></CUST>\n</CUSTOMERS>\n", read(dir.resolve("c.xml")));
	}

	/**
	 * Both models: an XML file's signed and decimal DISPLAY items read back as written,
	 * a REWRITE with a KEY keeps the record's other lines; the file is the outer program's GLOBAL
	 * one, used by a contained program and by one contained in that.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void xmlDisplayNumbersKeyRewriteAndGlobalFile(String model) throws Exception {
		String[] r = run(model, 0, "XGLB", "       PROGRAM-ID. XGLB.",
				"       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.",
				"           SELECT XF ASSIGN TO \"a.xml\" ORGANIZATION XML FILE STATUS FS.",
				"       DATA DIVISION. FILE SECTION.",
				"       XD XF GLOBAL. 01 AMTS. 05 N1 PIC S9(3)V99. 05 N2 PIC S9(3)V99.",
				"          05 N3 PIC S9(3)V99 SIGN TRAILING SEPARATE. 05 QA PIC X(3).",
				"       WORKING-STORAGE SECTION. 01 FS PIC S99 GLOBAL.",
				"       PROCEDURE DIVISION. CALL \"INNER\". OPEN INPUT XF.",
				"           READ XF. DISPLAY FS \" \" N1 \" \" N2 \" \" N3 \" \" QA.",
				"           READ XF. DISPLAY FS \" \" N1 \" \" N2 \" \" N3 \" \" QA. STOP RUN.",
				"       PROGRAM-ID. INNER.", "       PROCEDURE DIVISION. OPEN OUTPUT XF.",
				"           MOVE 12.50 TO N1 MOVE -12.50 TO N2 MOVE 7.25 TO N3",
				"           MOVE \"AAA\" TO QA. WRITE AMTS. WRITE AMTS KEY IS QA.",
				"           WRITE AMTS KEY IS PROCESSING-INSTRUCTION \"keep me\".",
				"           CLOSE XF. CALL \"DEEP\".", "       PROGRAM-ID. DEEP.",
				"       PROCEDURE DIVISION. OPEN I-O XF. READ XF. READ XF.",
				"           MOVE \"BBB\" TO QA MOVE 1 TO N1. REWRITE AMTS KEY IS QA.",
				"           DISPLAY FS. CLOSE XF.",
				"       END PROGRAM DEEP. END PROGRAM INNER. END PROGRAM XGLB.");
		assertEquals("00\n00 01250 0125} 00725+ AAA\n00 01250 0125} 00725+ BBB\n", r[0]);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AMTS>\n<N1>01250</N1>\n<N2>0125}</N2>\n"
				+ "<N3>00725+</N3>\n<QA>AAA</QA>\n</AMTS>\n<AMTS>\n<QA>BBB</QA>\n<?keep me?>\n</AMTS>\n",
				read(dir.resolve("a.xml")));
	}
}
