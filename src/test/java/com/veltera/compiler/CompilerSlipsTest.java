package com.veltera.compiler;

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

/** Statements Pcc once compiled wrongly, each compiled and run as a user runs it. */
class CompilerSlipsTest {

	@TempDir
	Path dir;

	private String[] java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("out", ".txt", dir.toFile());
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(out).start();
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			p.destroyForcibly();
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(p.waitFor()), text.replace("\r\n", "\n") };
	}

	/** Compiles (with the Pcc options given) and runs the program; gives exit status and output. */
	private String[] run(String name, String opts, String... procedure) throws Exception {
		List<String> src = new ArrayList<String>(Arrays.asList("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + name + ".", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01 WS-A PIC 9(3) VALUE 12.",
				"       01 WS-B PIC 9(3) VALUE 34.", "       01 WS-C PIC 9(3).",
				"       01 WS-X PIC X(3) VALUE \"abc\".", "       01 WS-Y PIC X(3).",
				"       01 WS-H USAGE HANDLE.", "       01 WS-P USAGE POINTER.",
				"       01 TBL.", "          03 ROW OCCURS 3.",
				"             05 RN PIC 9(3) VALUE 7.", "             05 RX PIC X(2) VALUE \"AB\".",
				"       PROCEDURE DIVISION.", "       MAIN-PARA."));
		src.addAll(Arrays.asList(procedure));
		Files.write(dir.resolve(name + ".cbl"), src, StandardCharsets.UTF_8);
		List<String> args = new ArrayList<String>(Arrays.asList(opts.split(" ")));
		args.removeAll(Arrays.asList(""));
		args.add(name + ".cbl");
		String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), args.toArray(new String[0]));
		assertEquals("0", c[0], c[1]);
		return java("com.syvovex.invoke.Isrun", name);
	}

	/** INITIALIZE of a group holding a table, and of one element of the table. */
	@Test
	void initializeOfATableAndOfAnElement() throws Exception {
		for (String opts : new String[] { "", "-xms" }) {
			String[] r = run("INITTBL", opts,
					"           DISPLAY \"T=[\" TBL \"]\".",
					"           INITIALIZE TBL.",
					"           DISPLAY \"T=[\" TBL \"]\".",
					"           INITIALIZE TBL ALL TO VALUE.",
					"           DISPLAY \"T=[\" TBL \"]\".",
					"           MOVE 5 TO RN(2).",
					"           INITIALIZE ROW(2).",
					"           DISPLAY \"T=[\" TBL \"]\".",
					"           STOP RUN.");
			assertEquals("0", r[0], r[1]);
			assertEquals("T=[007AB007AB007AB]\nT=[000  000  000  ]\nT=[007AB007AB007AB]\n"
					+ "T=[007AB000  007AB]\n", r[1], opts);
		}
	}

	@Test
	void maxAndMinOfDataItems() throws Exception {
		for (String opts : new String[] { "", "-xms" }) {
			String[] r = run("MAXMIN", opts,
					"           COMPUTE WS-C = FUNCTION MAX(WS-A WS-B).",
					"           DISPLAY \"MAX=\" WS-C.",
					"           COMPUTE WS-C = FUNCTION MIN(WS-A WS-B).",
					"           DISPLAY \"MIN=\" WS-C.",
					"           STOP RUN.");
			assertEquals("MAX=034\nMIN=012\n", r[1], opts);
		}
	}

	/**
	 * IF h = NULL on a handle compiles; true while the handle is unset. SET h TO
	 * NULL compiles and unsets it again. So too for a POINTER, given memory by
	 * CBL_ALLOC_MEM.
	 */
	@Test
	void handleComparedWithNull() throws Exception {
		for (String opts : new String[] { "", "-xms" }) {
			String[] r = run("HNULL", opts,
					"           IF WS-H = NULL DISPLAY \"UNSET\".",
					"           SET WS-H TO 5.",
					"           IF WS-H NOT = NULL DISPLAY \"SET\".",
					"           IF WS-H = NULL DISPLAY \"WRONG\".",
					"           SET WS-H TO NULL.",
					"           IF WS-H = NULL DISPLAY \"UNSET AGAIN\".",
					"           IF WS-P = NULL DISPLAY \"P UNSET\".",
					"           CALL \"CBL_ALLOC_MEM\" USING WS-P BY VALUE 100 0.",
					"           IF WS-P NOT = NULL DISPLAY \"P SET\".",
					"           SET WS-P TO NULL.",
					"           IF WS-P = NULL DISPLAY \"P UNSET AGAIN\".",
					"           STOP RUN.");
			assertEquals("UNSET\nSET\nUNSET AGAIN\nP UNSET\nP SET\nP UNSET AGAIN\n", r[1], opts);
		}
	}

	/** CALL RUN of a program not there takes ON EXCEPTION; STOP RUN 9 in one gives 9. */
	@Test
	void callRunOfAMissingProgramAndOfOneThatStopsRun() throws Exception {
		for (String opts : new String[] { "", "-xms" }) {
			Files.write(dir.resolve("RUNSUB.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. RUNSUB.", "       PROCEDURE DIVISION.", "           STOP RUN RETURNING 9."));
			String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " RUNSUB.cbl").trim().split(" "));
			assertEquals("0", c[0], c[1]);
			String[] r = run("RUNMAIN", opts,
					"           CALL RUN \"NOSUCHP\" ON EXCEPTION DISPLAY \"NOT THERE\" END-CALL.",
					"           CALL RUN \"RUNSUB\".",
					"           STOP RUN.");
			assertEquals("NOT THERE\n", r[1], opts);
			assertEquals("9", r[0], opts);
		}
	}

	/** DISPLAY of a numeric literal shows it as written. */
	@Test
	void displayOfNumericLiterals() throws Exception {
		for (String opts : new String[] { "", "-xms" }) {
			String[] r = run("DISPLIT", opts,
					"           DISPLAY 010. DISPLAY 09. DISPLAY -7. DISPLAY 1.50. DISPLAY 0.2.",
					"           MOVE 10 TO WS-C. IF WS-C = 010 ADD 019 TO WS-C END-IF.",
					"           PERFORM 010 TIMES ADD 1 TO WS-C END-PERFORM. DISPLAY WS-C.",
					"           STOP RUN.");
			assertEquals("010\n09\n-7\n1.50\n0.2\n039\n", r[1], opts);
		}
	}

	/**
	 * A numeric literal keeps its leading zeros where its digits go as written: MOVE to an
	 * alphanumeric item, CALL BY CONTENT.
	 */
	@Test
	void literalsWithLeadingZerosMovedAndCalledByContent() throws Exception {
		for (String opts : new String[] { "", "-xms" }) {
			Files.write(dir.resolve("SL2.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. SL2.", "       DATA DIVISION.", "       LINKAGE SECTION.",
					"       01 N3 PIC 999.", "       01 S2 PIC S99.", "       PROCEDURE DIVISION USING N3 S2.",
					"           DISPLAY \"N3=\" N3 \" S2=\" S2.", "           GOBACK."));
			String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " SL2.cbl").trim().split(" "));
			assertEquals("0", c[0], c[1]);
			String[] r = run("SL1", opts,
					"           MOVE 010 TO WS-Y. DISPLAY \"[\" WS-Y \"]\".",
					"           CALL \"SL2\" USING BY CONTENT 010 07.",
					"           STOP RUN.");
			assertEquals("[010]\nN3=010 S2=07\n", r[1], opts);
		}
	}

	@Test
	void displayOfAFunction() throws Exception {
		String[] r = run("DISPFN", "",
				"           DISPLAY \"X\" FUNCTION UPPER-CASE(WS-X) \" \" WS-X.",
				"           STOP RUN.");
		assertEquals("XABC abc\n", r[1]);
	}

	/** Writes the program, compiles it (with the Pcc options given) and runs it; gives its output. */
	private String compileAndRun(String name, String opts, String... lines) throws Exception {
		Files.write(dir.resolve(name + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " " + name + ".cbl").trim().split(" "));
		assertEquals("0", c[0], c[1]);
		return java("com.syvovex.invoke.Isrun", name)[1];
	}

	/**
	 * SET of a LOCAL-STORAGE item's condition; WRITE and REWRITE
	 * FROM, READ INTO of a THREAD-LOCAL file; a split key's name in START and READ; in both models.
	 */
	@Test
	void localStorageConditionThreadLocalFileFromIntoAndSplitKeyName() throws Exception {
		for (String opts : new String[] { "", "-xms" }) {
			String out = compileAndRun("SLF", opts, "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. SLF.",
					"       ENVIRONMENT DIVISION.", "       INPUT-OUTPUT SECTION.", "       FILE-CONTROL.",
					"           SELECT SQ ASSIGN TO \"slf.dat\".",
					"           SELECT ORD ASSIGN TO \"slo.dat\" ORGANIZATION INDEXED ACCESS DYNAMIC",
					"               RECORD KEY IS O-SPLIT = O-CUST, O-SEQ FILE STATUS IS FS.",
					"       DATA DIVISION.", "       FILE SECTION.", "       FD SQ THREAD-LOCAL.", "       01 SREC PIC X(5).",
					"       FD ORD.", "       01 OREC. 05 O-CUST PIC X. 05 O-TXT PIC X. 05 O-SEQ PIC 9.",
					"       WORKING-STORAGE SECTION.", "       01 WD PIC X(5) VALUE \"wfrom\".", "       01 FS PIC XX.",
					"       LOCAL-STORAGE SECTION.", "       01 LF PIC 9 VALUE 0. 88 FON VALUE 1.",
					"       PROCEDURE DIVISION.", "           SET FON TO TRUE. DISPLAY \"LF=\" LF.",
					"           OPEN OUTPUT SQ. WRITE SREC FROM WD. CLOSE SQ. MOVE SPACES TO WD.",
					"           OPEN I-O SQ. READ SQ INTO WD. DISPLAY WD. MOVE \"rfrom\" TO WD.",
					"           REWRITE SREC FROM WD. CLOSE SQ.",
					"           OPEN INPUT SQ. READ SQ INTO WD. DISPLAY WD. CLOSE SQ.",
					"           OPEN OUTPUT ORD. MOVE \"Aa2\" TO OREC. WRITE OREC. MOVE \"Bb1\" TO OREC.",
					"           WRITE OREC. MOVE \"Bc3\" TO OREC. WRITE OREC. CLOSE ORD.",
					"           OPEN INPUT ORD. MOVE \"B?1\" TO OREC. START ORD KEY > O-SPLIT.",
					"           READ ORD NEXT. DISPLAY OREC \" \" FS.",
					"           MOVE \"B?1\" TO OREC. READ ORD KEY IS O-SPLIT. DISPLAY OREC \" \" FS.",
					"           MOVE \"C?1\" TO OREC. READ ORD KEY O-SPLIT INVALID KEY DISPLAY \"INV \" FS.",
					"           CLOSE ORD. STOP RUN.");
			assertEquals("LF=1\nwfrom\nrfrom\nBc3 00\nBb1 00\nINV 23\n", out, opts);
		}
	}

	/**
	 * FUNCTION LENGTH of national items in characters; a CURRENCY SIGN
	 * of several characters with a sign after it, and in a contained program; in both models.
	 */
	@Test
	void nationalLengthAndCurrencySignOfSeveralCharacters() throws Exception {
		for (String opts : new String[] { "", "-xms" }) {
			String out = compileAndRun("NCUR", opts, "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. NCUR.",
					"       ENVIRONMENT DIVISION.", "       CONFIGURATION SECTION.",
					"       SPECIAL-NAMES. CURRENCY SIGN IS \"EUR\" WITH PICTURE SYMBOL \"K\".",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 N3 PIC N(3).",
					"       01 L1 PIC 99.", "       01 L2 PIC 99.", "       01 E1 PIC KKK,KK9.99-.",
					"       01 E2 PIC K9(4).99CR.", "       01 E3 PIC K9(4).99+.", "       PROCEDURE DIVISION.",
					"           MOVE FUNCTION LENGTH(N3) TO L1. MOVE FUNCTION LENGTH(N\"wxyz\") TO L2.",
					"           MOVE -987.6 TO E1. MOVE -42.5 TO E2 E3. DISPLAY L1 \" \" L2.",
					"           DISPLAY \"[\" E1 \"][\" E2 \"][\" E3 \"]\". CALL \"NIN\". STOP RUN.",
					"       IDENTIFICATION DIVISION.", "       PROGRAM-ID. NIN.", "       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.", "       01 E4 PIC KKK9.99.", "       PROCEDURE DIVISION.",
					"           MOVE 12.5 TO E4. DISPLAY \"[\" E4 \"]\". GOBACK.", "       END PROGRAM NIN.",
					"       END PROGRAM NCUR.");
			assertEquals("03 04\n[   EUR987.60-][EUR0042.50CR][EUR0042.50-]\n[ EUR12.50]\n", out, opts);
		}
	}

	/**
	 * INHERITS of a name not in the REPOSITORY is #75; a decimal and
	 * an integer item go to the overload that keeps the decimal's digits (typed and untyped); a
	 * double result into PIC X keeps its point; in both models.
	 */
	@Test
	void inheritsOfAnUnknownNameAndInvokeOverloadsAndDoubleResult() throws Exception {
		// the untyped reference's class: its long overloads come first among its methods
		Files.write(dir.resolve("Mm.java"), Arrays.asList("class Md {",
				"	public long min(long a, long b) { return Math.min(a, b); } }",
				"public class Mm extends Md {", "	public double min(double a, double b) { return Math.min(a, b); } }"));
		assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
				dir.resolve("Mm.java").toString()));
		Files.write(dir.resolve("Bi.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       CLASS-ID. BI AS \"Bi\" INHERITS NOTHERE.", "       FACTORY.", "       PROCEDURE DIVISION.",
				"       END FACTORY.", "       END CLASS BI."));
		for (String opts : new String[] { "", "-xms" }) {
			String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " Bi.cbl").trim().split(" "));
			assertEquals("4", c[0], c[1]);
			assertTrue(c[1].contains("#75 Class not found: NOTHERE (Bi.cbl, line 2)") && !c[1].contains("Exception"), c[1]);
			String out = compileAndRun("INVK", opts, "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. INVK.",
					"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 DD PIC S9(3)V99 VALUE 3.75.",
					"       01 KI PIC S9(3) VALUE 17.", "       01 RN PIC S9(3)V99.", "       01 RS PIC -9(3).99.",
					"       01 OU OBJECT REFERENCE.", "       01 TX PIC X(10).", "       PROCEDURE DIVISION.",
					"           INVOKE \"java.lang.Math\" \"min\" USING DD KI RETURNING RN. MOVE RN TO RS.",
					"           DISPLAY RS. INVOKE \"Mm\" \"new\" RETURNING OU.",
					"           INVOKE OU \"min\" USING DD KI RETURNING RN. MOVE RN TO RS. DISPLAY RS.",
					"           INVOKE \"java.lang.Math\" \"sqrt\" USING 2.25 RETURNING TX.",
					"           DISPLAY \"[\" TX \"]\". STOP RUN.");
			assertEquals(" 003.75\n 003.75\n[1.5       ]\n", out, opts);
		}
	}

	/**
	 * A class's CURRENCY SIGN of several characters in its FACTORY's and
	 * its method's items; INVOKE RETURNING into a PIC N item pads it, in both models.
	 */
	@Test
	void classCurrencySignAndInvokeReturningIntoNational() throws Exception {
		Files.write(dir.resolve("Cc.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       CLASS-ID. CC AS \"Cc\".", "       ENVIRONMENT DIVISION. CONFIGURATION SECTION.",
				"       SPECIAL-NAMES. CURRENCY SIGN IS \"NOK\" WITH PICTURE SYMBOL \"K\".",
				"       FACTORY.", "       DATA DIVISION. WORKING-STORAGE SECTION. 01 FW PIC K999.99CR.",
				"       PROCEDURE DIVISION.", "       METHOD-ID. SHOW AS \"show\".",
				"       DATA DIVISION. WORKING-STORAGE SECTION. 01 MK PIC KK9.99-.",
				"       PROCEDURE DIVISION. MOVE -3.25 TO FW MK. DISPLAY \"[\" FW \"][\" MK \"]\".",
				"       END METHOD SHOW.", "       END FACTORY.", "       END CLASS CC."));
		for (String opts : new String[] { "", "-xms" }) {
			String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " Cc.cbl").trim().split(" "));
			assertEquals("0", c[0], c[1]);
			String out = compileAndRun("INVN", opts, "       PROGRAM-ID. INVN.",
					"       DATA DIVISION. WORKING-STORAGE SECTION.",
					"       01 N6 PIC N(6) VALUE N\"abcdef\". 01 N7 PIC N(6).", "       PROCEDURE DIVISION.",
					"           INVOKE \"Cc\" \"show\".",
					"           INVOKE \"java.lang.Math\" \"abs\" USING -3 RETURNING N6.",
					"           INVOKE \"java.lang.String\" \"valueOf\" USING 9 RETURNING N7.",
					"           DISPLAY \"[\" N6 \"][\" N7 \"]\". STOP RUN.");
			assertEquals("[NOK003.25CR][ NOK3.25-]\n[3     ][9     ]\n", out, opts);
		}
	}

	/**
	 * In both models: READ of an XML record that is one DISPLAY number;
	 * OPEN EXTEND of an XML file ASSIGNed TO a pointer; a COBOL METHOD's PIC X RETURNING into
	 * PIC N; a GIVING of a USE on two files; MOVE to edited pictures that start with the point
	 * and INITIALIZE of P-scaled items.
	 */
	@Test
	void xmlOneItemRecordPointerExtendMethodIntoNationalUseGivingAndPointPictures() throws Exception {
		Files.write(dir.resolve("Ct.cbl"), Arrays.asList("       IDENTIFICATION DIVISION.",
				"       CLASS-ID. CT AS \"Ct\".", "       FACTORY.", "       PROCEDURE DIVISION.",
				"       METHOD-ID. TAG AS \"tag\".", "       DATA DIVISION. LINKAGE SECTION. 01 LR PIC X(2).",
				"       PROCEDURE DIVISION RETURNING LR. MOVE \"hi\" TO LR.", "       END METHOD TAG.",
				"       END FACTORY.", "       END CLASS CT."));
		for (String opts : new String[] { "-cv", "-xms -cv" }) {
			String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " Ct.cbl").split(" "));
			assertEquals("0", c[0], c[1]);
			String out = compileAndRun("S133", opts, "       PROGRAM-ID. S133.",
					"       ENVIRONMENT DIVISION. INPUT-OUTPUT SECTION. FILE-CONTROL.",
					"           SELECT X1 ASSIGN TO \"x1.xml\" ORGANIZATION XML FILE STATUS XS.",
					"           SELECT X2 ASSIGN TO \"x2.xml\" ORGANIZATION XML FILE STATUS XS.",
					"           SELECT XP ASSIGN TO P LENGTH L ORGANIZATION XML FILE STATUS XS.",
					"           SELECT FA ASSIGN TO \"nosa.dat\". SELECT FB ASSIGN TO \"nosb.dat\".",
					"       DATA DIVISION. FILE SECTION. XD X1. 01 R1 PIC 9(3)V99.",
					"       XD X2. 01 R2 PIC S9(5)V99. XD XP. 01 NR. 05 TXT PIC X(5).",
					"       FD FA. 01 RA PIC X. FD FB. 01 RB PIC X.",
					"       WORKING-STORAGE SECTION. 01 XS PIC S99. 01 G2 PIC 99.",
					"       01 P USAGE POINTER. 01 L PIC 9(3) VALUE 300. 01 N6 PIC N(6) VALUE N\"abcdef\".",
					"       01 E1 PIC .99. 01 E2 PIC .9(5). 01 E3 PIC +.99. 01 N99 PIC 9V99 VALUE 1.25.",
					"       01 VPP PIC VPP99 VALUE .0012. 01 SV PIC SVPP99 VALUE .0012.",
					"       LINKAGE SECTION. 01 LK PIC X(300).",
					"       PROCEDURE DIVISION. DECLARATIVES. D1 SECTION.",
					"           USE AFTER ERROR PROCEDURE ON FA FB GIVING G2. DISPLAY \"USE \" G2.",
					"       END DECLARATIVES. MAIN SECTION.",
					"           OPEN OUTPUT X1 X2. MOVE 12.34 TO R1 WRITE R1. MOVE -98765.43 TO R2 WRITE R2.",
					"           MOVE 0.07 TO R2 WRITE R2. CLOSE X1 X2. OPEN INPUT X1 X2. READ X1 READ X2.",
					"           DISPLAY XS \" \" R1 \" \" R2. READ X2 DISPLAY R2. CLOSE X1 X2.",
					"           ALLOCATE LK RETURNING P. OPEN OUTPUT XP. MOVE \"alpha\" TO TXT WRITE NR.",
					"           CLOSE XP OPEN EXTEND XP MOVE \"gamma\" TO TXT WRITE NR CLOSE XP OPEN INPUT XP.",
					"           READ XP DISPLAY XS \" \" TXT. READ XP DISPLAY XS \" \" TXT. CLOSE XP.",
					"           OPEN INPUT FA. OPEN INPUT FB. READ FA.",
					"           INVOKE \"Ct\" \"tag\" RETURNING N6. DISPLAY \"[\" N6 \"]\".",
					"           MOVE .5 TO E1 MOVE VPP TO E2 MOVE N99 TO E3. INITIALIZE VPP SV.",
					"           DISPLAY E1 \" \" E2 \" \" E3 \" \" VPP \" \" SV. STOP RUN.");
			assertEquals("00 01234 987654L\n0000007\n00 alpha\n00 gamma\nUSE 35\nUSE 35\nUSE 47\n[hi    ]\n"
					+ ".50 .00120 +.25 00 00\n", out, opts);
		}
	}

	/**
	 * In both models: PIC PP9 scaled as VPP9; literals that start with the
	 * comma under DECIMAL-POINT IS COMMA; ROUNDED that carries past an edited item's integer
	 * places; MOVE of a number into PIC N.
	 */
	@Test
	void leadingPCommaLiteralsRoundedEditedSizeErrorAndNumberIntoNational() throws Exception {
		for (String opts : new String[] { "", "-xms" }) {
			String out = compileAndRun("S138", opts, "       PROGRAM-ID. S138.",
					"       DATA DIVISION. WORKING-STORAGE SECTION. 01 A PIC PP9 VALUE .005. 01 W PIC 9(4)V9(4).",
					"       01 E PIC .9 VALUE \".3\". 01 F PIC 9.9 VALUE \"1.2\". 01 D3 PIC 9(3) VALUE 42.",
					"       01 ED PIC ZZ9.9 VALUE 4.5. 01 N8 PIC N(8).", "       PROCEDURE DIVISION.",
					"           MOVE A TO W DISPLAY W. MOVE .007 TO A MOVE A TO W DISPLAY W.",
					"           MOVE 700 TO A MOVE A TO W DISPLAY W.",
					"           COMPUTE E ROUNDED = .96 ON SIZE ERROR DISPLAY \"SE \" E END-COMPUTE.",
					"           COMPUTE F ROUNDED = 9.96 ON SIZE ERROR DISPLAY \"SE \" F END-COMPUTE.",
					"           MOVE D3 TO N8 DISPLAY \"[\" N8 \"]\". MOVE ED TO N8 DISPLAY \"[\" N8 \"]\".",
					"           STOP RUN.");
			assertEquals("00000050\n00000070\n00000000\nSE .3\nSE 1.2\n[042     ]\n[  4.5   ]\n", out, opts);
			out = compileAndRun("C138", opts, "       PROGRAM-ID. C138.",
					"       ENVIRONMENT DIVISION. CONFIGURATION SECTION. SPECIAL-NAMES. DECIMAL-POINT IS COMMA.",
					"       DATA DIVISION. WORKING-STORAGE SECTION.",
					"       01 S PIC V99 VALUE ,36. 01 N PIC 9V99. 01 E PIC -9,99.", "       PROCEDURE DIVISION.",
					"           DISPLAY S. MOVE ,5 TO N DISPLAY N. MOVE +,7 TO N DISPLAY N.",
					"           COMPUTE N = ,25 * 2 DISPLAY N. MOVE -,7 TO E DISPLAY E, S. STOP RUN.");
			assertEquals("36\n050\n070\n050\n-0,7036\n", out, opts);
		}
	}

	/**
	 * In both models: Factory.cmp (a condition of two literals, -cudc);
	 * CALL ... BY VALUE gives a copy; a literal that starts with the comma after a space; MOVE of
	 * a P-scaled number into PIC N; -wu counts the table of SEARCH and SEARCH ALL as used.
	 */
	@Test
	void cmpByValueSpaceCommaLiteralsScaledIntoNationalAndSearchedTableUsed() throws Exception {
		Files.write(dir.resolve("BVSUB.cbl"), Arrays.asList("       PROGRAM-ID. BVSUB.",
				"       DATA DIVISION. LINKAGE SECTION. 01 L PIC S9(9) COMP-5. 01 R PIC X(4).",
				"       PROCEDURE DIVISION USING BY VALUE L BY REFERENCE R.",
				"           ADD 1000 TO L. MOVE \"done\" TO R. GOBACK."), StandardCharsets.UTF_8);
		String[] src = { "       PROGRAM-ID. S141.", "       DATA DIVISION. WORKING-STORAGE SECTION.",
				"       01 A PIC 9(3) VALUE 12. 01 B PIC 9(3) VALUE 250. 01 V PIC S9(9) COMP-5 VALUE 42.",
				"       01 R PIC X(4). 01 P PIC 99PPP VALUE 12000. 01 Q PIC VPP9 VALUE .007. 01 N6 PIC N(6).",
				"       01 T. 05 E OCCURS 3 ASCENDING KEY EK INDEXED BY X. 10 EK PIC 9(3).",
				"       01 T2. 05 F OCCURS 2 INDEXED BY Y. 10 FK PIC X. 01 U PIC X.", "       PROCEDURE DIVISION.",
				"           IF \"A\" = \"B\" DISPLAY \"eq\" ELSE DISPLAY \"ne\" END-IF.",
				"           IF \"A\" < \"B\" DISPLAY \"lt\" ELSE DISPLAY \"ge\" END-IF.",
				"           IF A < B AND A = 012 AND B > A AND A > SPACE AND 0 < A DISPLAY \"ok\" END-IF.",
				"           MOVE 100 TO EK(1) MOVE 250 TO EK(2) MOVE 300 TO EK(3) MOVE SPACES TO T2.",
				"           SEARCH ALL E WHEN EK(X) = 250 DISPLAY \"at \" EK(X) END-SEARCH.",
				"           SET Y TO 1 SEARCH F WHEN FK(Y) = SPACE DISPLAY \"f\" END-SEARCH.",
				"           CALL \"BVSUB\" USING BY VALUE V BY REFERENCE R. DISPLAY V \" \" R.",
				"           MOVE P TO N6 DISPLAY \"[\" N6 \"]\". MOVE Q TO N6 DISPLAY \"[\" N6 \"]\". STOP RUN." };
		for (String opts : new String[] { "", "-xms" }) {
			String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " BVSUB.cbl").trim().split(" "));
			assertEquals("0", c[0], c[1]);
			String want = "ne\nlt\nok\nat 250\nf\n000000042 done\n[12000 ]\n[007   ]\n";
			assertEquals(want, compileAndRun("S141", opts, src), opts);
			assertEquals(want, compileAndRun("S141", (opts + " -cudc").trim(), src), opts);
			c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " -wu S141.cbl").trim().split(" "));
			assertTrue(c[1].contains("Item not used: U ") && !c[1].contains("used: E ") && !c[1].contains("used: F "),
					c[1]);
			String out = compileAndRun("C141", opts, "       PROGRAM-ID. C141.",
					"       ENVIRONMENT DIVISION. CONFIGURATION SECTION. SPECIAL-NAMES. DECIMAL-POINT IS COMMA.",
					"       DATA DIVISION. WORKING-STORAGE SECTION. 01 R PIC 9V9. 88 R-ODD VALUES ,1 ,3 ,5.",
					"       01 N PIC 99V99. 01 M PIC 9V9.", "       PROCEDURE DIVISION.",
					"           MOVE ,3 TO R. IF R-ODD DISPLAY \"ODD\" END-IF. ADD ,5 ,25 TO N.",
					"           COMPUTE M = FUNCTION MAX(,5 ,7). DISPLAY N, M. STOP RUN.");
			assertEquals("ODD\n007507\n", out, opts);
		}
	}

	/**
	 * In both models: BY VALUE holds for the items after it (commas, a
	 * contained program); a literal against a figurative constant (with -cudc too); -sc and a CALL
	 * of a contained program.
	 */
	@Test
	void byValueListLiteralAgainstFigurativeAndStaticCallOfContained() throws Exception {
		Files.write(dir.resolve("BV145.cbl"), Arrays.asList("       PROGRAM-ID. BV145.",
				"       DATA DIVISION. LINKAGE SECTION. 01 P PIC 9(4). 01 Q PIC 9(4). 01 R PIC 9(4). 01 S PIC 9(4).",
				"       PROCEDURE DIVISION USING P Q R S. ADD 100 TO P Q R S. GOBACK."), StandardCharsets.UTF_8);
		String[] src = { "       PROGRAM-ID. S145.", "       DATA DIVISION. WORKING-STORAGE SECTION.",
				"       01 A PIC 9(4) VALUE 11. 01 B PIC 9(4) VALUE 22. 01 C PIC 9(4) VALUE 33. 01 D PIC 9(4) VALUE 44.",
				"       PROCEDURE DIVISION.", "           CALL \"BV145\" USING BY VALUE A B BY REFERENCE C BY VALUE D.",
				"           DISPLAY A \" \" B \" \" C \" \" D.",
				"           CALL \"INNER\" USING BY VALUE A, B, BY REFERENCE C, BY VALUE D.",
				"           DISPLAY A \" \" B \" \" C \" \" D.",
				"           IF \"000\" = ZEROS AND \"00\" = ZERO AND X\"FFFF\" = HIGH-VALUES AND X\"0000\" = LOW-VALUES",
				"              AND '\"\"' = QUOTES AND NOT ZERO < \"000\" AND \"   \" = SPACES AND \"ZZ\" = ALL \"Z\"",
				"              DISPLAY \"eq\" END-IF. STOP RUN.", "       PROGRAM-ID. INNER.",
				"       DATA DIVISION. LINKAGE SECTION. 01 P PIC 9(4). 01 Q PIC 9(4). 01 R PIC 9(4). 01 S PIC 9(4).",
				"       PROCEDURE DIVISION USING P Q R S. ADD 100 TO P Q R S. GOBACK.", "       END PROGRAM INNER.",
				"       END PROGRAM S145." };
		for (String opts : new String[] { "", "-xms" }) {
			String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " BV145.cbl").trim().split(" "));
			assertEquals("0", c[0], c[1]);
			for (String more : new String[] { "-sc", "-cudc" })
				assertEquals("0011 0022 0133 0044\n0011 0022 0233 0044\neq\n",
						compileAndRun("S145", (opts + " " + more).trim(), src), opts + " " + more);
		}
	}

	/**
	 * ADD a b ROUNDED, ALLOCATE ... LOC n RETURNING, INITIALIZE ... NUMERIC VALUE (no TO),
	 * MODIFY ... AT LINE, an inline invocation's arguments without commas, HIGH-VALUE of an ALPHABET
	 * with ALSO and >>IF class tests; in both models.
	 */
	@Test
	void statementsOnceRefusedAlphabetHighValueAndDirectiveClassTests() throws Exception {
		String[] src = { "       PROGRAM-ID. S149.", "       ENVIRONMENT DIVISION. CONFIGURATION SECTION.",
				"       OBJECT-COMPUTER. X PROGRAM COLLATING SEQUENCE IS AL.",
				"       SPECIAL-NAMES. ALPHABET AL IS \"A\" ALSO \"a\" 256.",
				"       REPOSITORY. CLASS JMATH AS \"java.lang.Math\".",
				"       DATA DIVISION. WORKING-STORAGE SECTION. 01 A PIC 9(3)V9 VALUE 1.5.",
				"       01 B PIC 9(3) VALUE 10. 01 P USAGE POINTER. 01 W USAGE HANDLE OF WINDOW.",
				"       01 T. 03 R OCCURS 2. 05 RN PIC 9 VALUE 7. 05 RX PIC X VALUE \"x\".",
				"       01 Y PIC X(2).", "       PROCEDURE DIVISION.",
				"           ADD A B ROUNDED. ALLOCATE 10 CHARACTERS LOC 24 RETURNING P.",
				"           MOVE ALL \"1\" TO T. INITIALIZE T NUMERIC VALUE.",
				"           IF B = 0 MODIFY WINDOW W AT LINE 5 END-IF.",
				"           MOVE JMATH::\"max\"(B 20) TO B. MOVE HIGH-VALUE TO Y.",
				"           DISPLAY B \" \" T. IF P NOT = NULL AND Y = X\"FEFE\" DISPLAY \"p fe\" END-IF.",
				"       >>IF \"12\" IS ALPHABETIC", "           DISPLAY \"12 alphabetic\".", "       >>END-IF",
				"       >>IF \"A b\" IS ALPHABETIC", "           DISPLAY \"A b alphabetic\".", "       >>END-IF",
				"       >>IF \"aB\" IS ALPHABETIC-UPPER", "           DISPLAY \"aB upper\".", "       >>END-IF",
				"           STOP RUN." };
		for (String opts : new String[] { "", "-xms" })
			assertEquals("020 7171\np fe\nA b alphabetic\n", compileAndRun("S149", opts, src), opts);
	}

	/**
	 * An INTERFACE-ID method's RAISING, implemented and caught through the interface; an
	 * OBJECT's table with OCCURS DEPENDING ON; a Java String compared with > and <; in both models.
	 */
	@Test
	void interfaceRaisingObjectDependingOnAndJavaStringOrder() throws Exception {
		String repo = "       ENVIRONMENT DIVISION. CONFIGURATION SECTION. REPOSITORY. INTERFACE LDR AS \"Ldr\"";
		String cnfe = "           CLASS CNFE AS \"java.lang.ClassNotFoundException\".";
		String[] lk = { "       METHOD-ID. LOAD AS \"load\"", "       DATA DIVISION. LINKAGE SECTION. 01 LK-C PIC X(16).",
				"       PROCEDURE DIVISION USING LK-C RAISING CNFE." };
		Files.write(dir.resolve("Ldr.cbl"), Arrays.asList("       INTERFACE-ID. LDR AS \"Ldr\".", repo, cnfe,
				"       OBJECT. PROCEDURE DIVISION.", lk[0] + ".", lk[1], lk[2], "       END METHOD LOAD.",
				"       END OBJECT. END INTERFACE LDR."), StandardCharsets.UTF_8);
		Files.write(dir.resolve("Ldi.cbl"), Arrays.asList("       CLASS-ID. LDI AS \"Ldi\" IMPLEMENTS LDR.", repo, cnfe,
				"       OBJECT. DATA DIVISION. WORKING-STORAGE SECTION. 01 N PIC 9 VALUE 2.",
				"       01 T. 03 E PIC X OCCURS 1 TO 5 DEPENDING ON N.", "       PROCEDURE DIVISION.",
				"       METHOD-ID. LEN AS \"len\". DATA DIVISION. LINKAGE SECTION. 01 LK-N PIC 9.",
				"       PROCEDURE DIVISION RETURNING LK-N. MOVE FUNCTION LENGTH(T) TO LK-N. END METHOD LEN.",
				lk[0] + " OVERRIDE.", lk[1], lk[2], "           INVOKE \"java.lang.Class\" \"forName\" USING LK-C.",
				"       END METHOD LOAD.", "       END OBJECT. END CLASS LDI."), StandardCharsets.UTF_8);
		String[] main = { "       PROGRAM-ID. LDM.", "       ENVIRONMENT DIVISION. CONFIGURATION SECTION. REPOSITORY.",
				"           CLASS LDI AS \"Ldi\" CLASS JSTRING AS \"java.lang.String\"", cnfe,
				"       DATA DIVISION. WORKING-STORAGE SECTION. 01 O OBJECT REFERENCE \"Ldi\".",
				"       01 L OBJECT REFERENCE \"Ldr\". 01 S OBJECT REFERENCE JSTRING.",
				"       01 C PIC X(16) VALUE \"no.such.Klass\". 01 X PIC X(3) VALUE \"abc\". 01 N PIC 9.",
				"       PROCEDURE DIVISION.", "           INVOKE LDI \"new\" RETURNING O. SET L TO O.",
				"           TRY INVOKE L \"load\" USING C CATCH CNFE DISPLAY \"CAUGHT\" END-TRY.",
				"           INVOKE O \"len\" RETURNING N. SET S TO JSTRING::\"valueOf\"(\"abd\").",
				"           IF S > X AND NOT S < \"abc\" DISPLAY N \" gt\" END-IF. STOP RUN." };
		for (String opts : new String[] { "", "-xms" }) {
			for (String f : new String[] { "Ldr", "Ldi" }) {
				String[] c = java(CompilerJobsTest.LicensedPcc.class.getName(), (opts + " " + f + ".cbl").trim().split(" "));
				assertEquals("0", c[0], c[1]);
			}
			assertEquals("CAUGHT\n2 gt\n", compileAndRun("LDM", opts, main), opts);
		}
	}
}
