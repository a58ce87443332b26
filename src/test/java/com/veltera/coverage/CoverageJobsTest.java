package com.veltera.coverage;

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
 * A compiled program run under -javaagent with the coverage option, which calls
 * C$COVERAGE, gets its coverage report; C$PROFILER under the profiler agent of part 005 sets
 * and flushes the profile report.
 */
class CoverageJobsTest {
	@TempDir
	Path dir;

	private String java(String agent, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		if (agent != null)
			cmd.add(agent);
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.log").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String o = Files.readString(out.toPath());
		assertEquals(0, p.exitValue(), o);
		return o;
	}

	private String run(String agent, String prog, String... lines) throws Exception {
		Files.write(dir.resolve(prog + ".cbl"), Arrays.asList(lines), StandardCharsets.UTF_8);
		java(null, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", prog + ".cbl");
		return java(agent, "com.syvovex.invoke.Isrun", prog);
	}

	private static String agentJar(String classifier) {
		File[] jars = new File("target").listFiles((d, n) -> n.matches("veltera-[^-]+(-SNAPSHOT)?-" + classifier + "\\.jar"));
		assertEquals(1, jars.length, "the " + classifier + " jar is built before the tests");
		return "-javaagent:" + jars[0].getAbsolutePath() + "=";
	}

	static final String[] COV = {
			"       IDENTIFICATION DIVISION.",
			"       PROGRAM-ID. COV1.",
			"       DATA DIVISION.",
			"       WORKING-STORAGE SECTION.",
			"       01 RC PIC S9(4).",
			"       01 I  PIC 9.",
			"       PROCEDURE DIVISION.",
			"       MAIN-PARA.",
			"           CALL \"C$COVERAGE\" USING 1 \"COV1\" \"COV1.cbl\" GIVING RC.",
			"           DISPLAY \"SET \" RC.",
			"           PERFORM COUNT-UP 3 TIMES.",
			"           CALL \"C$COVERAGE\" USING 2 GIVING RC.",
			"           DISPLAY \"FLUSH \" RC.",
			"           STOP RUN.",
			"       COUNT-UP.",
			"           ADD 1 TO I.",
			"       NEVER-RUN.",
			"           DISPLAY \"NEVER\"." };

	@Test
	void coverageOptionAndCCoverageWriteTheReport() throws Exception {
		String out = run(agentJar("agent") + "coverage;xml=cov.xml;html=html;append=true;sessionname=COVRUN", "COV1", COV);
		assertTrue(out.contains("SET 0000") && out.contains("FLUSH 0000"), out);
		String xml = Files.readString(dir.resolve("cov.xml"));
		assertTrue(xml.contains("<coverage session=\"COVRUN\""), xml);
		assertTrue(xml.contains("<program name=\"COV1\" paragraphs=\"3\" covered=\"2\" source=\"COV1.cbl\">"), xml);
		// the counts flushed by C$COVERAGE and those after it, appended; the paragraphs' source lines
		assertTrue(xml.contains("<paragraph name=\"MAIN_PARA\" count=\"1\" line=\"8\"/>"), xml);
		assertTrue(xml.contains("<paragraph name=\"COUNT_UP\" count=\"3\" line=\"15\"/>"), xml);
		assertTrue(xml.contains("<paragraph name=\"NEVER_RUN\" count=\"0\" line=\"17\"/>"), xml);
		String html = Files.readString(dir.resolve("html/index.html"));
		assertTrue(html.contains("2 of 3 (66%)") && Files.exists(dir.resolve("html/resources/report.css")), html);
	}

	@Test
	void cProfilerSetsAndFlushesUnderTheProfilerAgent() throws Exception {
		String out = run(agentJar("profiler-agent"), "PRF1",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. PRF1.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 RC PIC S9(4).",
				"       01 I  PIC 9.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           CALL \"C$PROFILER\" USING 1 \"xml\" \"prof.xml\" GIVING RC.",
				"           DISPLAY \"SET \" RC.",
				"           PERFORM COUNT-UP 3 TIMES.",
				"           CALL \"C$PROFILER\" USING 2 GIVING RC.",
				"           DISPLAY \"FLUSH \" RC.",
				"           STOP RUN.",
				"       COUNT-UP.",
				"           ADD 1 TO I.");
		assertTrue(out.contains("SET 0000") && out.contains("FLUSH 0000"), out);
		String xml = Files.readString(dir.resolve("prof.xml"));
		assertTrue(xml.matches("(?s).*<paragraph accum=\"\\d+\" count=\"3\" name=\"COUNT_UP\" programName=\"PRF1\"/>.*"), xml);
	}
}
