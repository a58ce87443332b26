package com.veltera.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.testutil.Capture;

/**
 * The Java bridge and the second memory model: Java calls a program compiled with
 * Pcc -xms (behind its licence check, as CompilerJobsTest starts it) through VelteRa, with items
 * CobolVarHelper made with option 0x10, and a Java object as an object reference.
 */
class XmsBridgeTest {
	@TempDir
	Path dir;

	/** The program changes the items and reads the object's string; Java reads them back. */
	@Test
	void javaCallsAnXmsProgramWithSecondModelItems() throws Exception {
		Files.write(dir.resolve("SUBN.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SUBN.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-H       PIC 9(9).",
				"       LINKAGE SECTION.",
				"       01 LA         PIC X(12).",
				"       01 LB         PIC 9(5).",
				"       01 LH         OBJECT REFERENCE.",
				"       PROCEDURE DIVISION USING LA LB LH.",
				"           MOVE \"HELLO XMS\" TO LA.",
				"           ADD 1 TO LB.",
				"           IF LH = NULL DISPLAY \"NO OBJECT\" ELSE DISPLAY \"OBJECT\".",
				"           MOVE 3 TO RETURN-CODE.",
				"           GOBACK."), StandardCharsets.UTF_8);
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-xms",
				"SUBN.cbl").directory(dir.toFile()).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), log);
		assertTrue(Files.exists(dir.resolve("SUBN.class")), log);
		Config.setProperty(".code_prefix", dir.toString());
		try {
			CobolVarHelper lk = new CobolVarHelper("PARAMS", 0x10).picX("LA", 12).pic9("LB", 5, 0);
			ICobolVar la = lk.get("LA"), lb = lk.get("LB");
			la.set("FROM JAVA");
			lb.set(41);
			int[] rc = new int[1];
			String out = Capture.out(() -> rc[0] = VelteRa.callNoStop("SUBN", new Object[] { la, lb, new StringBuilder("x") }));
			assertEquals(3, rc[0]);
			assertEquals("HELLO XMS   ", la.toString());
			assertEquals(42, lb.toint());
			assertEquals("OBJECT\n", out);
		} finally {
			Config.unsetProperty(".code_prefix");
		}
	}
}
