package com.veltera.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.testutil.Capture;

/**
 * Java calls a compiled COBOL program through VelteRa with items the generator
 * made from a CobolVarHelper description of its linkage, and reads them back; C$PARAMSIZE in a
 * compiled program reports the sizes of what its caller passed.
 */
class VelteRaTest {

	@TempDir
	static Path dir;

	static final String[] SUBP = {
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. SUBP.",
			"       DATA DIVISION.",
			"       WORKING-STORAGE SECTION.",
			"       01 WS-CNT     PIC 9 VALUE 0.",
			"       01 WS-SZ1     PIC 9(4).",
			"       01 WS-SZ2     PIC 9(4).",
			"       01 WS-SZ3     PIC S9(4) SIGN LEADING SEPARATE.",
			"       LINKAGE SECTION.",
			"       01 LA         PIC X(12).",
			"       01 LB         PIC 9(5).",
			"       PROCEDURE DIVISION USING LA LB.",
			"           ADD 1 TO WS-CNT.",
			"           CALL \"C$PARAMSIZE\" USING 1 GIVING WS-SZ1.",
			"           CALL \"C$PARAMSIZE\" USING 2 GIVING WS-SZ2.",
			"           CALL \"C$PARAMSIZE\" USING 3 GIVING WS-SZ3.",
			"           DISPLAY \"CALL \" WS-CNT \" SIZES \" WS-SZ1 \" \" WS-SZ2 \" \" WS-SZ3.",
			"           MOVE \"HELLO FROM\" TO LA.",
			"           ADD 1 TO LB.",
			"           MOVE 7 TO RETURN-CODE.",
			"           GOBACK." };

	static final String[] MAINP = {
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. MAINP.",
			"       DATA DIVISION.",
			"       WORKING-STORAGE SECTION.",
			"       01 A          PIC X(12) VALUE \"ABC\".",
			"       01 B          PIC 9(5) VALUE 41.",
			"       PROCEDURE DIVISION.",
			"           CALL \"SUBP\" USING A B.",
			"           DISPLAY \"BACK \" A \" \" B.",
			"           STOP RUN." };

	static final String[] CMDP = {
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. CMDP.",
			"       DATA DIVISION.",
			"       WORKING-STORAGE SECTION.",
			"       01 CMD        PIC X(10).",
			"       PROCEDURE DIVISION.",
			"           ACCEPT CMD FROM COMMAND-LINE.",
			"           DISPLAY \"CMD [\" CMD \"]\".",
			"           MOVE 5 TO RETURN-CODE.",
			"           GOBACK." };

	@BeforeAll
	static void compile() throws Exception {
		for (String[] src : new String[][] { SUBP, MAINP, CMDP }) {
			String name = src[1].trim().substring(12, src[1].trim().length() - 1);
			Files.write(dir.resolve(name + ".cbl"), Arrays.asList(src), StandardCharsets.UTF_8);
			Process p = java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", name + ".cbl");
			assertEquals(0, p.waitFor(), read(p));
			assertTrue(Files.exists(dir.resolve(name + ".class")), name);
		}
		// the programs are found in the folder, as the runtime's code prefix names it
		Config.setProperty(".code_prefix", dir.toString());
	}

	@AfterAll
	static void unset() {
		Config.unsetProperty(".code_prefix");
	}

	static Process java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
	}

	static String read(Process p) throws Exception {
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	@Test
	void javaCallsACompiledProgramAndReadsItsParametersBack() throws Exception {
		CobolVarHelper lk = new CobolVarHelper("PARAMS", 0).picX("LA", 12).pic9("LB", 5, 0);
		ICobolVar la = lk.get("LA"), lb = lk.get("LB");
		la.set("FROM JAVA");
		lb.set(99);
		int[] rc = new int[1];
		String out = Capture.out(() -> rc[0] = VelteRa.callNoStop("SUBP", new Object[] { la, lb }));
		assertEquals(7, rc[0]);
		assertEquals("HELLO FROM  ", la.toString());
		assertEquals(100, lb.toint());
		assertEquals("CALL 1 SIZES 0012 0005 -0001\n", out);
	}

	@Test
	void programKeepsItsStateUntilCancelled() throws Exception {
		CobolVarHelper lk = new CobolVarHelper("PARAMS", 0).picX("LA", 12).pic9("LB", 5, 0);
		Object[] args = { lk.get("LA"), lk.get("LB") };
		String out = Capture.out(() -> {
			VelteRa.call("SUBP", args);
			VelteRa.call("SUBP", args);
			VelteRa.cancel("SUBP");
			VelteRa.call("SUBP", args);
		});
		assertEquals(3, ((ICobolVar) args[1]).toint());
		assertTrue(out.startsWith("CALL 1 ") && out.contains("\nCALL 2 ") && out.endsWith("\nCALL 1 SIZES 0012 0005 -0001\n"), out);
	}

	@Test
	void mainProgramGetsTheCommandLine() throws Exception {
		int[] rc = new int[1];
		String out = Capture.out(() -> rc[0] = VelteRa.call("CMDP", new String[] { "ONE", "TWO" }));
		assertEquals(5, rc[0]);
		assertEquals("CMD [ONE TWO   ]\n", out);
	}

	@Test
	void stopRunComesBackWithItsExitCode() throws Exception {
		StopRunAsException e = assertThrows(StopRunAsException.class,
				() -> Capture.out(() -> VelteRa.callNoStop("MAINP", null)));
		assertEquals(7, e.getExitCode());
	}

	@Test
	void paramSizeThroughACompiledCaller() throws Exception {
		Process p = java("com.syvovex.invoke.Isrun", "MAINP");
		String out = read(p);
		assertEquals(7, p.waitFor(), out);
		assertEquals("CALL 1 SIZES 0012 0005 -0001\nBACK HELLO FROM   00042\n", out);
	}
}
