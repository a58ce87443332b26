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
 * Embedded SQL in compiled programs (Pcc behind its licence check as CompilerJobsTest
 * starts it, then Isrun), against MariaDB and PostgreSQL on this machine's loopback: user esql,
 * password esqlpw, database esqltest (.ci/run makes them). A server that is not there skips.
 */
class EsqlTest {
	static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/esqltest";
	static final String POSTGRES = "jdbc:postgresql://127.0.0.1:5432/esqltest";

	@TempDir
	Path dir;
	/** a Pcc option: -xms the second memory model, -csdb2 DB2's embedded SQL */
	private String option;
	/** items of the program besides those run() declares */
	private String[] data = {};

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
				"       01 H-STMT PIC X(60)."));
		src.addAll(Arrays.asList(data));
		src.addAll(Arrays.asList(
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
		String c = option != null ? java(url, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", option, name + ".cbl")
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
		option = "-xms";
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

	/**
	 * Statements FOR n rows with tables as host variables: INSERT ... FOR n ROWS, EXEC SQL FOR :n
	 * SELECT, rowset FETCHes of a cursor and its rows updated and deleted FOR ROW n OF ROWSET;
	 * a SELECT FROM a table an item names (both on the handle ESQL-CURS-HNDL, as FOR :n SELECT).
	 */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void rowsetsAndForRows(String url) throws Exception {
		data = new String[] { "       01 H-N PIC 9(4) VALUE 2.", "       01 T-ROWS.",
				"          05 T-ROW OCCURS 3.", "             10 A-ID   PIC 9(4).",
				"             10 A-NAME PIC X(5)." };
		String o = run(url, "ESQL6", "esqlpw",
				"           MOVE \"0001ONE  0002TWO  0003THREE\" TO T-ROWS.",
				"           EXEC SQL INSERT INTO ESQL6 VALUES (:A-ID, :A-NAME) FOR 3 ROWS",
				"           END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL6 VALUES (4, 'FOUR') END-EXEC.",
				"           MOVE SPACES TO T-ROWS.",
				"           EXEC SQL FOR :H-N SELECT ID, NAME INTO :A-ID, :A-NAME",
				"                FROM ESQL6 WHERE ID > 1 ORDER BY ID END-EXEC.",
				"           DISPLAY \"SELECT \" T-ROWS.",
				"           EXEC SQL DECLARE C6 INSENSITIVE SCROLL CURSOR",
				"                WITH ROWSET POSITIONING FOR SELECT ID, NAME FROM ESQL6",
				"                ORDER BY ID END-EXEC.",
				"           EXEC SQL OPEN C6 END-EXEC.",
				"           MOVE SPACES TO T-ROWS.",
				"           EXEC SQL FETCH ROWSET STARTING AT ABSOLUTE 2 FROM C6",
				"                FOR 2 ROWS INTO :A-ID, :A-NAME END-EXEC.",
				"           DISPLAY \"ROWSET \" SQLCODE \" \" T-ROWS.",
				"           MOVE \"ZWEI\" TO H-NAME.",
				"           EXEC SQL UPDATE ESQL6 SET NAME = :H-NAME WHERE CURRENT OF C6",
				"                FOR ROW 1 OF ROWSET END-EXEC.",
				"           EXEC SQL DELETE FROM ESQL6 WHERE CURRENT OF C6",
				"                FOR ROW 2 OF ROWSET END-EXEC.",
				"           MOVE SPACES TO T-ROWS.",
				"           EXEC SQL FETCH NEXT ROWSET FROM C6 FOR 3 ROWS",
				"                INTO :A-ID, :A-NAME END-EXEC.",
				"           DISPLAY \"NEXT \" SQLCODE \" \" T-ROWS SQLERRD(3).",
				"           EXEC SQL CLOSE C6 END-EXEC.",
				"           EXEC SQL SELECT COUNT(*), MAX(NAME) INTO :H-ID, :H-NAME",
				"                FROM ESQL6 WHERE ID < 4 END-EXEC.",
				"           DISPLAY \"LEFT \" H-ID \" \" H-NAME.",
				"           MOVE \"ESQL6\" TO H-STMT.",
				"           EXEC SQL SELECT NAME INTO :H-NAME FROM :H-STMT WHERE ID = 4",
				"           END-EXEC.",
				"           DISPLAY \"FROM \" H-NAME.",
				"           EXEC SQL ROLLBACK END-EXEC.");
		assertTrue(o.contains("FROM FOUR"), o);
		assertTrue(o.contains("SELECT 0002TWO  0003THREE" + " ".repeat(9) + "\n"), o);
		assertTrue(o.contains("ROWSET 000000000 0002TWO  0003THREE" + " ".repeat(9) + "\n"), o);
		assertTrue(o.contains("NEXT 000000100 0004FOUR" + " ".repeat(19) + "000000001\n"), o);
		assertTrue(o.contains("LEFT 0002 ZWEI"), o);
	}

	/** FETCH ... USING DESCRIPTOR: the row goes into the program's SQLDA. */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void fetchUsingDescriptor(String url) throws Exception {
		data = new String[] { "       01 MYDA.", "          05 SQLN PIC S9(4) COMP-5 VALUE 2.",
				"          05 SQLD PIC S9(4) COMP-5.", "          05 SQLVAR OCCURS 2.",
				"             10 SQLDATA PIC X(8).", "             10 SQLIND  PIC S9(4) COMP-5." };
		String o = run(url, "ESQL7", "esqlpw",
				"           EXEC SQL INSERT INTO ESQL7 VALUES (1, 'ONE') END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL7 VALUES (2, NULL) END-EXEC.",
				"           EXEC SQL DECLARE C7 CURSOR FOR SELECT ID, NAME FROM ESQL7",
				"                ORDER BY ID END-EXEC.",
				"           EXEC SQL OPEN C7 END-EXEC.",
				"           PERFORM UNTIL SQLCODE NOT = 0",
				"              MOVE SPACES TO SQLDATA(2)",
				"              EXEC SQL FETCH C7 USING DESCRIPTOR MYDA END-EXEC",
				"              IF SQLCODE = 0",
				"                 DISPLAY \"DA \" SQLD \" \" SQLDATA(1) SQLDATA(2) SQLIND(2)",
				"              END-IF",
				"           END-PERFORM.",
				"           DISPLAY \"END \" SQLCODE.",
				"           EXEC SQL CLOSE C7 END-EXEC.",
				"           EXEC SQL ROLLBACK END-EXEC.");
		assertTrue(o.contains("DA 0002 1       ONE     0000\nDA 0002 2               -0001\nEND 000000100"), o);
	}

	/** DB2's forms (-csdb2): USING DESCRIPTOR :item, a special register set WHERE CURRENT OF. */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void db2DescriptorAndSpecialRegister(String url) throws Exception {
		option = "-csdb2";
		data = new String[] { "       01 MYDA.", "          05 SQLN PIC S9(4) COMP-5 VALUE 2.",
				"          05 SQLD PIC S9(4) COMP-5.", "          05 SQLVAR OCCURS 2.",
				"             10 SQLDATA PIC X(8).", "             10 SQLIND  PIC S9(4) COMP-5." };
		String o = run(url, "ESQL8", "esqlpw",
				"           EXEC SQL DROP TABLE IF EXISTS ESQL8D END-EXEC.",
				"           EXEC SQL CREATE TABLE ESQL8D (ID INTEGER PRIMARY KEY, D DATE)",
				"           END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL8D VALUES (1, NULL) END-EXEC.",
				"           EXEC SQL DECLARE C8 CURSOR FOR SELECT ID, D FROM ESQL8D END-EXEC.",
				"           EXEC SQL OPEN C8 END-EXEC.",
				"           EXEC SQL FETCH C8 USING DESCRIPTOR :MYDA END-EXEC.",
				"           DISPLAY \"DA \" SQLD \" \" SQLDATA(1) SQLIND(2).",
				"           EXEC SQL UPDATE ESQL8D SET D = CURRENT DATE",
				"                WHERE CURRENT OF C8 END-EXEC.",
				"           EXEC SQL CLOSE C8 END-EXEC.",
				"           EXEC SQL SELECT COUNT(*) INTO :H-ID FROM ESQL8D",
				"                WHERE D = CURRENT_DATE END-EXEC.",
				"           DISPLAY \"TODAY \" H-ID.",
				"           EXEC SQL ROLLBACK END-EXEC.");
		assertTrue(o.contains("DA 0002 1       -0001"), o);
		assertTrue(o.contains("TODAY 0001"), o);
	}

	/**
	 * Named connections (CONNECT ... AS, AT, SET CONNECTION), a VARCHAR group, FOR n ROWS row
	 * counts and the error of a row, INSERT ... SELECT, VALUES expressions, FOR UPDATE OF, COMMIT
	 * closing a cursor without HOLD, statements as literals, NULL without indicator, a text into a
	 * DATE column.
	 */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void connectionsVarcharAndStatementForms(String url) throws Exception {
		data = new String[] { "       01 H-CN PIC X(8) VALUE \"C1\".", "       01 H-N PIC 9(4) VALUE 3.",
				"       01 H-DT PIC X(10).", "       01 H-VC.", "          49 H-LEN PIC S9(4) COMP.",
				"          49 H-TXT PIC X(20).", "       01 T-ROWS.", "          05 T-ROW OCCURS 4.",
				"             10 A-ID   PIC 9(4).", "             10 A-NAME PIC X(5)." };
		String o = run(url, "ESQL9", "esqlpw",
				"           EXEC SQL COMMIT END-EXEC.",
				"           EXEC SQL CONNECT TO :H-URL AS :H-CN USER :H-USER USING :H-PWD",
				"           END-EXEC.",
				"           EXEC SQL CREATE TEMPORARY TABLE ESQL9T (ID INTEGER) END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL9T VALUES (7) END-EXEC.",
				"           EXEC SQL CONNECT TO :H-URL AS C2 USER :H-USER USING :H-PWD",
				"           END-EXEC.",
				"           EXEC SQL SELECT ID INTO :H-ID FROM ESQL9T END-EXEC.",
				"           DISPLAY \"C2 \" SQLSTATE(1:2).",
				"           EXEC SQL AT C1 SELECT ID INTO :H-ID FROM ESQL9T END-EXEC.",
				"           DISPLAY \"AT \" H-ID.",
				"           EXEC SQL SET CONNECTION C1 END-EXEC.",
				"           EXEC SQL SELECT ID INTO :H-ID FROM ESQL9T END-EXEC.",
				"           DISPLAY \"C1 \" SQLCODE \" \" H-ID.",
				"           MOVE 5 TO H-LEN. MOVE \"HELLOWORLD\" TO H-TXT.",
				"           EXEC SQL INSERT INTO ESQL9 VALUES (1, :H-VC) END-EXEC.",
				"           MOVE 0 TO H-LEN. MOVE SPACES TO H-TXT.",
				"           EXEC SQL SELECT NAME INTO :H-VC FROM ESQL9 WHERE ID = 1",
				"           END-EXEC.",
				"           DISPLAY \"VC \" H-LEN \" \" H-TXT \".\"",
				"           MOVE \"0002TWO  0003THREE0004FOUR 0005FIVE \" TO T-ROWS.",
				"           EXEC SQL INSERT INTO ESQL9 VALUES (:A-ID, :A-NAME) FOR 4 ROWS",
				"           END-EXEC.",
				"           EXEC SQL FOR :H-N SELECT ID, NAME INTO :A-ID, :A-NAME",
				"                FROM ESQL9 WHERE ID > 1 ORDER BY ID END-EXEC.",
				"           DISPLAY \"ROWS \" SQLERRD(3) \" \" T-ROWS.",
				"           EXEC SQL COMMIT END-EXEC.",
				"           MOVE \"0006SIX  0002TWO  0007SEVEN\" TO T-ROWS.",
				"           EXEC SQL INSERT INTO ESQL9 VALUES (:A-ID, :A-NAME) FOR 3 ROWS",
				"           END-EXEC.",
				"           DISPLAY \"DUP \" SQLSTATE(1:2) \" \" SQLERRD(3).",
				"           EXEC SQL ROLLBACK END-EXEC.",
				"           EXEC SQL DROP TABLE IF EXISTS ESQL9D END-EXEC.",
				"           EXEC SQL CREATE TABLE ESQL9D (ID INTEGER, NAME VARCHAR(10),",
				"                D DATE) END-EXEC.",
				"           EXEC SQL INSERT INTO ESQL9D (ID) SELECT ID FROM ESQL9",
				"                WHERE ID <= :H-N END-EXEC.",
				"           DISPLAY \"INSERT SELECT \" SQLCODE \" \" SQLERRD(3).",
				"           EXEC SQL INSERT INTO ESQL9D",
				"                VALUES (:H-N + 10, UPPER('a'), DATE '2024-02-29')",
				"           END-EXEC.",
				"           EXEC SQL SELECT NAME, D INTO :H-NAME, :H-DT FROM ESQL9D",
				"                WHERE ID = 13 END-EXEC.",
				"           DISPLAY \"VALUES \" H-NAME H-DT.",
				"           EXEC SQL SELECT D INTO :H-DT FROM ESQL9D WHERE ID = 1",
				"           END-EXEC.",
				"           DISPLAY \"NULL \" SQLCODE \" \" SQLSTATE.",
				"           MOVE \"2024-03-01\" TO H-DT.",
				"           EXEC SQL UPDATE ESQL9D SET D = :H-DT WHERE ID = 1 END-EXEC.",
				"           DISPLAY \"DATE \" SQLCODE \" \" SQLERRD(3).",
				"           EXEC SQL DECLARE C9 CURSOR FOR SELECT ID, NAME FROM ESQL9",
				"                WHERE ID > 1 ORDER BY ID FOR UPDATE OF NAME END-EXEC.",
				"           EXEC SQL OPEN C9 END-EXEC.",
				"           EXEC SQL FETCH C9 INTO :H-ID, :H-NAME END-EXEC.",
				"           MOVE \"ZWEI\" TO H-NAME.",
				"           EXEC SQL UPDATE ESQL9 SET NAME = :H-NAME WHERE CURRENT OF C9",
				"           END-EXEC.",
				"           DISPLAY \"FOR UPDATE \" SQLCODE.",
				"           EXEC SQL COMMIT END-EXEC.",
				"           EXEC SQL FETCH C9 INTO :H-ID, :H-NAME END-EXEC.",
				"           DISPLAY \"AFTER COMMIT \" SQLCODE.",
				"           EXEC SQL EXECUTE IMMEDIATE",
				"                'UPDATE ESQL9 SET NAME = ''Y'' WHERE ID = 1' END-EXEC.",
				"           EXEC SQL PREPARE S9 FROM 'DELETE FROM ESQL9 WHERE ID > 3'",
				"           END-EXEC.",
				"           EXEC SQL EXECUTE S9 END-EXEC.",
				"           EXEC SQL SELECT COUNT(*), MIN(NAME), MAX(NAME)",
				"                INTO :H-ID, :H-NAME, :H-STMT FROM ESQL9 WHERE ID <> 3",
				"           END-EXEC.",
				"           DISPLAY \"LEFT \" H-ID \" \" H-NAME H-STMT(1:5).",
				"           EXEC SQL ROLLBACK END-EXEC.",
				"           EXEC SQL DISCONNECT ALL END-EXEC.");
		assertTrue(o.contains("C2 42\nAT 0007\nC1 000000000 0007\n"), o);
		assertTrue(o.contains("VC 0005 HELLO" + " ".repeat(15) + ".\n"), o);
		assertTrue(o.contains("ROWS 000000003 0002TWO  0003THREE0004FOUR 0005FIVE \n"), o);
		assertTrue(o.contains("DUP 23 000000001\n"), o);
		assertTrue(o.contains("INSERT SELECT 000000000 000000003\nVALUES A         2024-02-29\n"), o);
		assertTrue(o.contains("NULL -000000305 22002\nDATE 000000000 000000001\n"), o);
		assertTrue(o.contains("FOR UPDATE 000000000\nAFTER COMMIT -000000501\n"), o);
		assertTrue(o.contains("LEFT 0002 Y         ZWEI \n"), o);
	}

	/** The same from a program of the second memory model. */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void connectionsVarcharAndStatementFormsOfTheSecondModel(String url) throws Exception {
		option = "-xms";
		connectionsVarcharAndStatementForms(url);
	}

	/**
	 * A DISCONNECT of one connection keeps the cursors and prepared statements of another, a
	 * VARCHAR of length 0 is an empty text, a cursor on a prepared CALL reads its result set.
	 */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void disconnectEmptyVarcharAndCallCursor(String url) throws Exception {
		try (java.sql.Connection c = DriverManager.getConnection(url, "esql", "esqlpw");
				java.sql.Statement st = c.createStatement()) {
			if (MARIADB.equals(url)) {
				st.execute("DROP PROCEDURE IF EXISTS ESQLDP");
				st.execute("CREATE PROCEDURE ESQLDP() SELECT 7, 'SEVEN'");
			} else
				st.execute("CREATE OR REPLACE FUNCTION ESQLDP() RETURNS TABLE(ID INTEGER, NAME VARCHAR)"
						+ " AS 'SELECT 7, CAST(''SEVEN'' AS VARCHAR)' LANGUAGE SQL");
		} catch (java.sql.SQLException e) {
			Assumptions.assumeTrue(false, "no server at " + url + ": " + e.getMessage());
		}
		data = new String[] { "       01 H-VC.", "          49 H-LEN PIC S9(4) COMP.", "          49 H-TXT PIC X(20)." };
		String o = run(url, "ESQLD", "esqlpw",
				"           EXEC SQL INSERT INTO ESQLD VALUES (1, 'ONE') END-EXEC.",
				"           MOVE \"INSERT INTO ESQLD (ID, NAME) VALUES (?, 'P')\" TO H-STMT.",
				"           EXEC SQL PREPARE SD FROM :H-STMT END-EXEC.",
				"           EXEC SQL DECLARE CD CURSOR FOR SELECT ID FROM ESQLD END-EXEC.",
				"           EXEC SQL OPEN CD END-EXEC.",
				"           EXEC SQL CONNECT TO :H-URL AS C2 USER :H-USER USING :H-PWD",
				"           END-EXEC.",
				"           EXEC SQL DISCONNECT C2 END-EXEC.",
				"           EXEC SQL SET CONNECTION DEFAULT END-EXEC.",
				"           EXEC SQL FETCH CD INTO :H-ID END-EXEC.",
				"           DISPLAY \"FETCH \" SQLCODE \" \" H-ID.",
				"           MOVE 4 TO H-ID.",
				"           EXEC SQL EXECUTE SD USING :H-ID END-EXEC.",
				"           DISPLAY \"EXECUTE \" SQLCODE.",
				"           MOVE 0 TO H-LEN. MOVE \"OLD\" TO H-TXT.",
				"           EXEC SQL INSERT INTO ESQLD VALUES (2, :H-VC) END-EXEC.",
				"           EXEC SQL SELECT COUNT(*) INTO :H-ID FROM ESQLD WHERE NAME = ''",
				"           END-EXEC.",
				"           DISPLAY \"EMPTY \" H-ID.",
				"           MOVE \"{call ESQLDP()}\" TO H-STMT.",
				"           EXEC SQL PREPARE SP FROM :H-STMT END-EXEC.",
				"           EXEC SQL DECLARE CP CURSOR FOR SP END-EXEC.",
				"           EXEC SQL OPEN CP END-EXEC.",
				"           EXEC SQL FETCH CP INTO :H-ID, :H-NAME END-EXEC.",
				"           DISPLAY \"CALL \" SQLCODE \" \" H-ID \" \" H-NAME.",
				"           EXEC SQL ROLLBACK END-EXEC.");
		assertTrue(o.contains("FETCH 000000000 0001\nEXECUTE 000000000\n"), o);
		assertTrue(o.contains("EMPTY 0001\n"), o);
		assertTrue(o.contains("CALL 000000000 0007 SEVEN"), o);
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

	/** FOR BIT DATA: an item's bytes go to a binary column and come back as they were; in both models. */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void forBitDataIntoABinaryColumn(String url) throws Exception {
		data = new String[] { "       01 HV PIC X(4).", "       01 HW PIC X(4)." };
		for (String model : new String[] { null, "-xms" }) {
			option = model;
			String o = run(url, "ESQL5", "esqlpw",
					"           EXEC SQL DECLARE HV VARIABLE FOR BIT DATA END-EXEC.",
					"           EXEC SQL DECLARE HW VARIABLE FOR BIT DATA END-EXEC.",
					"           EXEC SQL ALTER TABLE ESQL5 ADD B " + (MARIADB.equals(url) ? "VARBINARY(4)" : "BYTEA")
							+ " END-EXEC.",
					"           MOVE X\"00FF10AB\" TO HV. MOVE 1 TO H-ID. MOVE \"BITS\" TO H-NAME.",
					"           EXEC SQL INSERT INTO ESQL5 VALUES (:H-ID, :H-NAME, :HV) END-EXEC.",
					"           MOVE SPACES TO H-NAME.",
					"           EXEC SQL SELECT NAME, B INTO :H-NAME, :HW FROM ESQL5 END-EXEC.",
					"           DISPLAY \"BACK \" SQLCODE \" \" H-NAME FUNCTION HEX-OF(HW).",
					"           EXEC SQL ROLLBACK END-EXEC.");
			assertTrue(o.contains("BACK 000000000 BITS      00FF10AB"), model + o);
		}
	}

	/**
	 * An update WHERE CURRENT OF that sets 300 columns to values and 300 to NULL (each group of
	 * 300 calls goes in a block of its own); in both models.
	 */
	@ParameterizedTest
	@ValueSource(strings = { MARIADB, POSTGRES })
	void currentOfUpdateOfSixHundredColumns(String url) throws Exception {
		List<String> proc = new ArrayList<String>();
		proc.add("           EXEC SQL DROP TABLE IF EXISTS ESQLW END-EXEC.");
		proc.add("           EXEC SQL CREATE TABLE ESQLW (ID INTEGER PRIMARY KEY");
		for (int i = 1; i <= 600; i++)
			proc.add("                , C" + i + " INTEGER");
		proc.addAll(Arrays.asList("                ) END-EXEC.", "           EXEC SQL INSERT INTO ESQLW (ID) VALUES (1) END-EXEC.",
				"           EXEC SQL DECLARE CW CURSOR FOR SELECT ID FROM ESQLW END-EXEC.",
				"           EXEC SQL OPEN CW END-EXEC.", "           EXEC SQL FETCH CW INTO :H-ID END-EXEC.",
				"           EXEC SQL UPDATE ESQLW SET C1 = 1"));
		for (int i = 2; i <= 600; i++)
			proc.add("                , C" + i + " = " + (i <= 300 ? String.valueOf(i) : "NULL"));
		proc.addAll(Arrays.asList("                WHERE CURRENT OF CW END-EXEC.", "           DISPLAY \"UPDATE \" SQLCODE.",
				"           EXEC SQL CLOSE CW END-EXEC.",
				"           EXEC SQL SELECT C1 + C300 INTO :H-ID FROM ESQLW WHERE C600 IS NULL",
				"           END-EXEC.", "           DISPLAY \"SUM \" H-ID.", "           EXEC SQL ROLLBACK END-EXEC."));
		for (String model : new String[] { null, "-xms" }) {
			option = model;
			String o = run(url, "ESQLW", "esqlpw", proc.toArray(new String[0]));
			assertTrue(o.contains("UPDATE 000000000\nSUM 0301"), model + o);
		}
	}
}
