package com.veltera.lib;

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
 * C$PRELOAD loads the programs of a directory in a COBOL thread of its own (rts.Monitor) while the
 * program goes on: found (1), then loaded (3); a directory that is not there gives 0.
 */
class PreloadTest {
	@TempDir
	Path dir;

	private String java(File cwd, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + dir.resolve("sub") + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.txt").toFile();
		Process p = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		String s = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), s);
		return s;
	}

	private void compile(File cwd, String name, String... lines) throws Exception {
		Files.write(dir.resolve(name + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		java(cwd, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", dir.resolve(name + ".cbl").toString());
	}

	@Test
	void preloadsADirectoryInItsOwnThread() throws Exception {
		File sub = dir.resolve("sub").toFile();
		sub.mkdir();
		compile(sub, "SUBP",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. SUBP.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"IN SUBP\".",
				"           GOBACK.");
		compile(dir.toFile(), "PRE",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PRE.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-DIR     PIC X(20) VALUE \"sub\".",
				"       01 WS-ST      PIC 9.",
				"       01 WS-N       PIC 9(4) VALUE 0.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           CALL \"C$PRELOAD\" USING WS-DIR GIVING WS-ST.",
				"           DISPLAY \"FIRST \" WS-ST.",
				"           PERFORM UNTIL WS-ST = 3 OR WS-N > 3000",
				"              CALL \"C$SLEEP\" USING 0.01",
				"              ADD 1 TO WS-N",
				"              CALL \"C$PRELOAD\" USING WS-DIR GIVING WS-ST",
				"           END-PERFORM.",
				"           DISPLAY \"LAST \" WS-ST.",
				"           CALL \"SUBP\".",
				"           MOVE \"nosuchdir\" TO WS-DIR.",
				"           CALL \"C$PRELOAD\" USING WS-DIR GIVING WS-ST.",
				"           DISPLAY \"NONE \" WS-ST.",
				"           STOP RUN.");
		assertEquals("FIRST 1\nLAST 3\nIN SUBP\nNONE 0\n",
				java(dir.toFile(), "com.syvovex.invoke.Isrun", "PRE").replace("\r\n", "\n"));
	}
}
