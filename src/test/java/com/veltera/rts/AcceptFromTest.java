package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * ACCEPT FROM DATE / DAY / DAY-OF-WEEK / TIME / ENVIRONMENT as generated code gets them from the
 * runtime.
 */
class AcceptFromTest {

	@AfterEach
	void realClock() {
		CurrentDate.set(new CurrentDate());
	}

	@Test
	void dateFormsArePaddedDigits() {
		CurrentDate.set(new CurrentDate() {
			protected GregorianCalendar now() {
				GregorianCalendar c = new GregorianCalendar(2005, 0, 7, 8, 4, 9);
				c.set(GregorianCalendar.MILLISECOND, 60);
				return c;
			}
		});
		assertEquals("050107", Factory.acceptFromDate().toString());
		assertEquals("20050107", Factory.acceptFromCenturyDate().toString());
		assertEquals("05007", Factory.acceptFromDay().toString());
		assertEquals("2005007", Factory.acceptFromCenturyDay().toString());
		assertEquals("5", Factory.acceptFromDayOfWeek().toString()); // a Friday
		assertEquals("08040906", Factory.acceptFromTime().toString());
	}
	/** DISPLAY UPON ENVIRONMENT-NAME then -VALUE sets the variable ACCEPT FROM ENVIRONMENT reads. */
	@Test
	void environmentValueIsOfTheNameDisplayedBefore() {
		Factory.displayUponEnvName("  RTL_TEST_VAR  ", false);
		Factory.displayUponEnvValue("V1", false);
		assertEquals("V1", Factory.acceptFromEnvValue(false));
		assertEquals("V1", Factory.acceptFromEnv("RTL_TEST_VAR", true));
		// a name nobody set: null, or AcceptException for an ON EXCEPTION
		assertNull(Factory.acceptFromEnv("RTL_NO_SUCH_VAR", false));
		assertThrows(AcceptException.class, () -> Factory.acceptFromEnv("RTL_NO_SUCH_VAR", true));
		assertArrayEquals(new String[] {"A", "B"}, Factory.displayUponCommandLine(" A  B "));
	}

	@TempDir
	Path dir;

	/** Runs main with args in dir (dir first on the class path); its output and exit status. */
	String java(String main, String... args) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<String>(Arrays.asList(System.getProperty("java.home")
				+ "/bin/java", "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.log").toFile(), in = dir.resolve("in.txt").toFile();
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out);
		Process p = (in.exists() ? pb.redirectInput(in) : pb).start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		return Files.readString(out.toPath()) + "rc=" + p.waitFor();
	}

	/** A plain ACCEPT of an item reads a line of standard input, both models. */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void plainAcceptReadsStandardInput(String model) throws Exception {
		Files.write(dir.resolve("ACC2.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ACC2.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-A PIC X(6).",
				"       PROCEDURE DIVISION.",
				"           ACCEPT WS-A.",
				"           DISPLAY \"A=[\" WS-A \"]\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", (model + " ACC2.cbl").trim().split(" "));
		Files.write(dir.resolve("in.txt"), Arrays.asList("abc"));
		assertEquals("A=[abc   ]\nrc=0", java("com.syvovex.invoke.Isrun", "ACC2"));
	}

	/**
	 * A numeric, a numeric-edited and a PIC N item ACCEPTed FROM
	 * ENVIRONMENT of a name not set stay as they were, both models.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void numericItemsStayWhenTheNameIsNotSet(String model) throws Exception {
		Files.write(dir.resolve("ACC1.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ACC1.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-N PIC 9(4) VALUE 1234.",
				"       01 WS-E PIC ZZ9.99 VALUE 12.5.",
				"       01 WS-G PIC N(2) VALUE N\"AB\".",
				"       PROCEDURE DIVISION.",
				"           ACCEPT WS-N FROM ENVIRONMENT \"RTL_NO_SUCH_VAR\".",
				"           ACCEPT WS-E FROM ENVIRONMENT \"RTL_NO_SUCH_VAR\".",
				"           ACCEPT WS-G FROM ENVIRONMENT \"RTL_NO_SUCH_VAR\".",
				"           DISPLAY \"N=\" WS-N \" E=\" WS-E \" G=\" WS-G.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", (model + " ACC1.cbl").trim().split(" "));
		assertEquals("N=1234 E= 12.50 G=AB\nrc=0", java("com.syvovex.invoke.Isrun", "ACC1"));
	}

	/**
	 * A number with a point ACCEPTed into a numeric-edited item, from standard input and
	 * FROM ENVIRONMENT, lies as a MOVE of it from a numeric item puts it, both models.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void numberWithAPointIntoAnEditedItem(String model) throws Exception {
		Files.write(dir.resolve("ACC3.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. ACC3.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-E PIC ZZ9.99.",
				"       01 WS-F PIC -ZZ9.9.",
				"       PROCEDURE DIVISION.",
				"           ACCEPT WS-E. ACCEPT WS-F.",
				"           DISPLAY \"IN E=[\" WS-E \"] F=[\" WS-F \"]\".",
				"           DISPLAY \"ACC3_E\" UPON ENVIRONMENT-NAME.",
				"           DISPLAY \"7.25\" UPON ENVIRONMENT-VALUE.",
				"           DISPLAY \"ACC3_F\" UPON ENVIRONMENT-NAME.",
				"           DISPLAY \"-12.3\" UPON ENVIRONMENT-VALUE.",
				"           MOVE 0 TO WS-E WS-F.",
				"           ACCEPT WS-E FROM ENVIRONMENT \"ACC3_E\".",
				"           ACCEPT WS-F FROM ENVIRONMENT \"ACC3_F\".",
				"           DISPLAY \"ENV E=[\" WS-E \"] F=[\" WS-F \"]\".",
				"           STOP RUN."), StandardCharsets.UTF_8);
		java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", (model + " ACC3.cbl").trim().split(" "));
		Files.write(dir.resolve("in.txt"), Arrays.asList("7.25", "-12.3"));
		assertEquals("IN E=[  7.25] F=[- 12.3]\nENV E=[  7.25] F=[- 12.3]\nrc=0", java("com.syvovex.invoke.Isrun", "ACC3"));
	}
}
