package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Embedded SQL jobs from compiled programs (Pcc behind its licence check as CompilerJobsTest
 * starts it, then Isrun), against MariaDB and PostgreSQL on this machine's loopback: user esql,
 * password esqlpw, database esqltest (.ci/run makes them). A server that is not there skips.
 */
class EsqlTest {
	static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/esqltest";
	static final String POSTGRES = "jdbc:postgresql://127.0.0.1:5432/esqltest";

	@TempDir
	Path dir;
	/** the program is compiled for the second memory model (Pcc -xms) */
	private boolean xms;

	private String java(String url, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.log").toFile();
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(out);
		pb.environment().put("ESQL_URL", url);
		Process p = pb.start();
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			p.destroyForcibly();
		String o = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), o);
		return o;
	}

	/** Compiles and runs a program that connects to url with user, password and URL from items. */
	private String run(String url, String name, String pwd, String... proc) throws Exception {
		try {
			DriverManager.getConnection(url, "esql", "esqlpw").close();
		} catch (Exception e) {
			Assumptions.assumeTrue(false, "no server at " + url + ": " + e.getMessage());
		}
		List<String> src = new ArrayList<String>(Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + name + ".",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"           EXEC SQL INCLUDE SQLCA END-EXEC.",
				"           EXEC SQL BEGIN DECLARE SECTION END-EXEC.",
				"       01 H-USER PIC X(20) VALUE \"esql\".",
				"       01 H-PWD  PIC X(20) VALUE \"" + pwd + "\".",
				"       01 H-URL  PIC X(80).",
				"       01 H-ID   PIC 9(4).",
				"       01 H-NAME PIC X(10).",
				"       01 H-IND  PIC S9(4) COMP-5.",
				"       01 H-STMT PIC X(60).",
				"           EXEC SQL END DECLARE SECTION END-EXEC.",
				"       PROCEDURE DIVISION.",
				"           ACCEPT H-URL FROM ENVIRONMENT \"ESQL_URL\".",
				"           EXEC SQL CONNECT :H-USER IDENTIFIED BY :H-PWD USING :H-URL",
				"           END-EXEC.",
				"           DISPLAY \"CONNECT \" SQLCODE \" \" SQLSTATE(1:2).",
				"           IF SQLCODE < 0 DISPLAY \"MESSAGE \" SQLERRMC END-IF.",
				"           EXEC SQL DROP TABLE IF EXISTS " + name + " END-EXEC.",
				"           EXEC SQL CREATE TABLE " + name + " (ID INTEGER PRIMARY KEY,",
				"                NAME VARCHAR(10)) END-EXEC."));
		src.addAll(Arrays.asList(proc));
		src.add("           STOP RUN.");
		Files.write(dir.resolve(name + ".cbl"), src, StandardCharsets.UTF_8);
		String c = xms ? java(url, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "-xms", name + ".cbl")
				: java(url, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", name + ".cbl");
		assertTrue(Files.exists(dir.resolve(name + ".class")), c);
		return java(url, "com.syvovex.invoke.Isrun", name);
	}

	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void statementsWithHostVariablesAndTransactions(String url) throws Exception {
		String o = run(url, "ESQL1", "esqlpw",
				"           MOVE 1 TO H-ID. MOVE \"ALPHA\" TO H-NAME.",
				"           EXEC SQL INSERT INTO ESQL1 (ID, NAME) VALUES (:H-ID, :H-NAME)",
				"           END-EXEC.",
				"           MOVE 2 TO H-ID. MOVE \"BETA\" TO H-NAME.",
				"           EXEC SQL INSERT INTO ESQL1 VALUES (:H-ID, :H-NAME) END-EXEC.",
				"           EXEC SQL COMMIT END-EXEC.",
				"           EXEC SQL SELECT NAME INTO :H-NAME FROM ESQL1 WHERE ID = :H-ID",
				"           END-EXEC.",
				"           DISPLAY \"SELECT \" SQLCODE \" \" H-NAME.",
				"           MOVE \"GAMMA\" TO H-NAME.",
				"           EXEC SQL UPDATE ESQL1 SET NAME = :H-NAME WHERE ID = :H-ID",
				"           END-EXEC.",
				"           EXEC SQL DELETE FROM ESQL1 WHERE ID = 1 END-EXEC.",
				"           DISPLAY \"DELETE \" SQLCODE \" \" SQLERRD(3).",
				"           EXEC SQL COMMIT END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL1 VALUES (3, 'DELTA') END-EXEC.",
				"           EXEC SQL ROLLBACK END-EXEC.",
				"           EXEC SQL SELECT COUNT(*), MAX(NAME) INTO :H-ID, :H-NAME",
				"                FROM ESQL1 END-EXEC.",
				"           DISPLAY \"LEFT \" H-ID \" \" H-NAME.");
		assertTrue(o.contains("CONNECT 000000000 00"), o);
		assertTrue(o.contains("SELECT 000000000 BETA"), o);
		assertTrue(o.contains("DELETE 000000000 000000001"), o);
		assertTrue(o.contains("LEFT 0001 GAMMA"), o);
	}

	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void cursorFetchLoopWithNullIndicator(String url) throws Exception {
		String o = run(url, "ESQL2", "esqlpw",
				"           EXEC SQL INSERT INTO ESQL2 VALUES (1, 'ONE') END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL2 VALUES (2, NULL) END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL2 VALUES (3, 'THREE') END-EXEC.",
				"           MOVE 2 TO H-ID.",
				"           EXEC SQL DECLARE C1 CURSOR FOR SELECT ID, NAME FROM ESQL2",
				"                WHERE ID <= :H-ID ORDER BY ID END-EXEC.",
				"           EXEC SQL OPEN C1 END-EXEC.",
				"           PERFORM UNTIL SQLCODE NOT = 0",
				"              MOVE \"-\" TO H-NAME",
				"              EXEC SQL FETCH C1 INTO :H-ID, :H-NAME :H-IND END-EXEC",
				"              IF SQLCODE = 0",
				"                 DISPLAY \"ROW \" H-ID \" \" H-NAME \" \" H-IND",
				"              END-IF",
				"           END-PERFORM.",
				"           DISPLAY \"END \" SQLCODE.",
				"           EXEC SQL CLOSE C1 END-EXEC.",
				"           EXEC SQL ROLLBACK END-EXEC.");
		assertTrue(o.contains("ROW 0001 ONE        0000\nROW 0002 -          -0001\nEND 000000100"), o);
	}

	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void prepareAndExecuteWithParameter(String url) throws Exception {
		String o = run(url, "ESQL3", "esqlpw",
				"           MOVE \"INSERT INTO ESQL3 (ID, NAME) VALUES (?, 'P')\" TO H-STMT.",
				"           EXEC SQL PREPARE S1 FROM :H-STMT END-EXEC.",
				"           MOVE 7 TO H-ID.",
				"           EXEC SQL EXECUTE S1 USING :H-ID END-EXEC.",
				"           MOVE 8 TO H-ID.",
				"           EXEC SQL EXECUTE S1 USING :H-ID END-EXEC.",
				"           DISPLAY \"EXECUTE \" SQLCODE \" \" SQLERRD(3).",
				"           EXEC SQL SELECT SUM(ID) INTO :H-ID FROM ESQL3 END-EXEC.",
				"           DISPLAY \"SUM \" H-ID.",
				"           EXEC SQL ROLLBACK END-EXEC.");
		assertTrue(o.contains("EXECUTE 000000000 000000001"), o);
		assertTrue(o.contains("SUM 0015"), o);
	}

	/** The same calls from a program of the second memory model. */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void cursorOfTheSecondMemoryModel(String url) throws Exception {
		xms = true;
		cursorFetchLoopWithNullIndicator(url);
	}

	/** A cursor on a prepared statement, opened USING an item; its rows updated and deleted. */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void preparedCursorAndCurrentOf(String url) throws Exception {
		String o = run(url, "ESQL5", "esqlpw",
				"           EXEC SQL INSERT INTO ESQL5 VALUES (1, 'ONE') END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL5 VALUES (2, 'TWO') END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL5 VALUES (3, 'THREE') END-EXEC.",
				"           MOVE \"SELECT ID, NAME FROM ESQL5 WHERE ID > ?\" TO H-STMT.",
				"           EXEC SQL PREPARE S5 FROM :H-STMT END-EXEC.",
				"           EXEC SQL DECLARE C5 CURSOR FOR S5 END-EXEC.",
				"           MOVE 1 TO H-ID.",
				"           EXEC SQL OPEN C5 USING :H-ID END-EXEC.",
				"           EXEC SQL FETCH C5 INTO :H-ID, :H-NAME END-EXEC.",
				"           DISPLAY \"FETCH \" H-ID \" \" H-NAME.",
				"           EXEC SQL CLOSE C5 END-EXEC.",
				"           EXEC SQL DECLARE C6 CURSOR FOR SELECT ID, NAME FROM ESQL5",
				"                ORDER BY ID END-EXEC.",
				"           EXEC SQL OPEN C6 END-EXEC.",
				"           EXEC SQL FETCH C6 INTO :H-ID, :H-NAME END-EXEC.",
				"           MOVE \"UNO\" TO H-NAME.",
				"           EXEC SQL UPDATE ESQL5 SET NAME = :H-NAME WHERE CURRENT OF C6",
				"           END-EXEC.",
				"           EXEC SQL FETCH C6 INTO :H-ID, :H-NAME END-EXEC.",
				"           EXEC SQL DELETE FROM ESQL5 WHERE CURRENT OF C6 END-EXEC.",
				"           DISPLAY \"DELETE \" SQLCODE.",
				"           EXEC SQL CLOSE C6 END-EXEC.",
				"           EXEC SQL SELECT COUNT(*), MIN(NAME) INTO :H-ID, :H-NAME",
				"                FROM ESQL5 END-EXEC.",
				"           DISPLAY \"LEFT \" H-ID \" \" H-NAME.",
				"           EXEC SQL ROLLBACK END-EXEC.");
		assertTrue(o.contains("FETCH 0002 TWO"), o);
		assertTrue(o.contains("DELETE 000000000\nLEFT 0002 THREE"), o);
	}

	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void wrongPasswordNoRowAndDuplicateKey(String url) throws Exception {
		String o = run(url, "ESQL4", "wrong",
				"           MOVE \"esqlpw\" TO H-PWD.",
				"           EXEC SQL CONNECT :H-USER IDENTIFIED BY :H-PWD USING :H-URL",
				"           END-EXEC.",
				"           EXEC SQL DROP TABLE IF EXISTS ESQL4 END-EXEC.",
				"           EXEC SQL CREATE TABLE ESQL4 (ID INTEGER PRIMARY KEY) END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL4 VALUES (1) END-EXEC.",
				"           EXEC SQL SELECT ID INTO :H-ID FROM ESQL4 WHERE ID = 9",
				"           END-EXEC.",
				"           DISPLAY \"NO ROW \" SQLCODE.",
				"           EXEC SQL INSERT INTO ESQL4 VALUES (1) END-EXEC.",
				"           IF SQLCODE < 0",
				"              DISPLAY \"DUPLICATE \" SQLSTATE(1:2)",
				"           END-IF.",
				"           EXEC SQL ROLLBACK END-EXEC.");
		assertTrue(java.util.regex.Pattern.compile("CONNECT -\\d{9} 28\nMESSAGE \\S").matcher(o).find(), o);
		assertTrue(o.contains("NO ROW 000000100"), o);
		assertTrue(o.contains("DUPLICATE 23"), o);
	}
}
