package com.veltera.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files of the remote and visionj handlers through programs compiled by Pcc (behind its
 * licence check, as CompilerJobsTest starts it) and run by Isrun, each in its own process.
 */
class RemoteAndVisionFilesTest {
	@TempDir
	Path dir;

	/** stdout and stderr, exit status of a child JVM in the temporary folder, with FS_URL set to url. */
	private String[] java(String url, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.log").toFile();
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("FS_URL", url);
		Process p = pb.start();
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			p.destroyForcibly();
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		return new String[] { text.replace(System.lineSeparator(), "\n"), "" + p.waitFor() };
	}

	private void compile(String prog, List<String> lines) throws Exception {
		Files.write(dir.resolve(prog + ".cbl"), lines, StandardCharsets.UTF_8);
		String[] r = java("", "com.veltera.compiler.CompilerJobsTest$LicensedPcc", prog + ".cbl");
		assertTrue(Files.exists(dir.resolve(prog + ".class")), r[0]);
	}

	/**
	 * Sequential, line sequential and relative files on a file server are written and read
	 * back, a plain text file there is read; the remote handler on a name with no server gives a
	 * file status; visionj's READ NEXT at the end gives 10.
	 */
	@Test
	void fileServerFilesAndVisionEndOfFile() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Path srv = Files.createDirectory(dir.resolve("srv"));
		Files.write(srv.resolve("plain.txt"), List.of("alpha", "beta"));
		compile("FS1", Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. FS1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT SEQF ASSIGN TO WS-SEQ",
				"               ORGANIZATION IS SEQUENTIAL FILE STATUS IS WS-FS.",
				"           SELECT LSQF ASSIGN TO WS-LSQ",
				"               ORGANIZATION IS LINE SEQUENTIAL FILE STATUS IS WS-FS.",
				"           SELECT TXTF ASSIGN TO WS-TXT",
				"               ORGANIZATION IS LINE SEQUENTIAL FILE STATUS IS WS-FS.",
				"           SELECT RELF ASSIGN TO WS-REL",
				"               ORGANIZATION IS RELATIVE ACCESS MODE IS DYNAMIC",
				"               RELATIVE KEY IS WS-RK FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD SEQF.",
				"       01 S-REC PIC X(6).",
				"       FD LSQF.",
				"       01 L-REC PIC X(10).",
				"       FD TXTF.",
				"       01 T-REC PIC X(10).",
				"       FD RELF.",
				"       01 R-REC PIC X(4).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 WS-RK PIC 9(4).",
				"       01 WS-URL PIC X(60).",
				"       01 WS-SEQ PIC X(80).",
				"       01 WS-LSQ PIC X(80).",
				"       01 WS-TXT PIC X(80).",
				"       01 WS-REL PIC X(80).",
				"       PROCEDURE DIVISION.",
				"       DECLARATIVES.",
				"       ERR SECTION.",
				"           USE AFTER ERROR PROCEDURE ON SEQF LSQF TXTF RELF.",
				"       ERR-1.",
				"           DISPLAY \"ERROR \" WS-FS.",
				"       END DECLARATIVES.",
				"       MAIN SECTION.",
				"           ACCEPT WS-URL FROM ENVIRONMENT \"FS_URL\".",
				"           STRING WS-URL DELIMITED BY SPACE \"seq.dat\" DELIMITED BY SIZE",
				"              INTO WS-SEQ.",
				"           STRING WS-URL DELIMITED BY SPACE \"lines.txt\" DELIMITED BY SIZE",
				"              INTO WS-LSQ.",
				"           STRING WS-URL DELIMITED BY SPACE \"plain.txt\" DELIMITED BY SIZE",
				"              INTO WS-TXT.",
				"           STRING WS-URL DELIMITED BY SPACE \"rel.dat\" DELIMITED BY SIZE",
				"              INTO WS-REL.",
				"           OPEN OUTPUT SEQF.",
				"           MOVE \"ONE\" TO S-REC. WRITE S-REC.",
				"           MOVE \"TWO\" TO S-REC. WRITE S-REC.",
				"           CLOSE SEQF.",
				"           OPEN INPUT SEQF.",
				"           READ SEQF. DISPLAY \"SEQ \" WS-FS \" \" S-REC.",
				"           READ SEQF. DISPLAY \"SEQ \" WS-FS \" \" S-REC.",
				"           READ SEQF AT END DISPLAY \"SEQ END \" WS-FS END-READ.",
				"           CLOSE SEQF.",
				"           OPEN OUTPUT LSQF.",
				"           MOVE \"first\" TO L-REC. WRITE L-REC.",
				"           MOVE \"second\" TO L-REC. WRITE L-REC.",
				"           CLOSE LSQF.",
				"           OPEN INPUT LSQF.",
				"           READ LSQF. DISPLAY \"LSQ \" WS-FS \" \" L-REC.",
				"           READ LSQF. DISPLAY \"LSQ \" WS-FS \" \" L-REC.",
				"           READ LSQF AT END DISPLAY \"LSQ END \" WS-FS END-READ.",
				"           CLOSE LSQF.",
				"           OPEN INPUT TXTF.",
				"           DISPLAY \"TXT OPEN \" WS-FS.",
				"           READ TXTF. DISPLAY \"TXT \" WS-FS \" \" T-REC.",
				"           CLOSE TXTF.",
				"           OPEN OUTPUT RELF.",
				"           MOVE 1 TO WS-RK. MOVE \"R1\" TO R-REC. WRITE R-REC.",
				"           MOVE 3 TO WS-RK. MOVE \"R3\" TO R-REC. WRITE R-REC.",
				"           CLOSE RELF.",
				"           OPEN INPUT RELF.",
				"           MOVE 3 TO WS-RK. READ RELF.",
				"           DISPLAY \"REL \" WS-FS \" \" R-REC.",
				"           MOVE 2 TO WS-RK.",
				"           READ RELF INVALID KEY DISPLAY \"REL 2 \" WS-FS END-READ.",
				"           CLOSE RELF.",
				"           STOP RUN."));
		compile("VJ1", Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. VJ1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT IDXF ASSIGN TO \"vj.dat\"",
				"               ORGANIZATION IS INDEXED ACCESS MODE IS DYNAMIC",
				"               RECORD KEY IS I-ID FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD IDXF.",
				"       01 I-REC.",
				"          05 I-ID   PIC 9(3).",
				"          05 I-NAME PIC X(5).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT IDXF.",
				"           MOVE 1 TO I-ID. MOVE \"AAA\" TO I-NAME. WRITE I-REC.",
				"           CLOSE IDXF.",
				"           OPEN INPUT IDXF.",
				"           MOVE 9 TO I-ID.",
				"           READ IDXF INVALID KEY DISPLAY \"NOKEY \" WS-FS END-READ.",
				"           MOVE 0 TO I-ID. START IDXF KEY > I-ID.",
				"           READ IDXF NEXT. DISPLAY \"NEXT \" WS-FS \" \" I-REC.",
				"           READ IDXF NEXT AT END DISPLAY \"END \" WS-FS END-READ.",
				"           CLOSE IDXF.",
				"           STOP RUN."));
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java", "-cp", System.getProperty("java.class.path"),
				"-Dveltera.as.fileserver.port=" + port, "com.veltera.as.fileserver.FileServer"));
		Process server = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("fs.log").toFile())
				.start();
		try {
			for (int i = 0;; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException e) {
					if (i > 100)
						throw e;
					Thread.sleep(100);
				}
			}
			String[] r = java("http://127.0.0.1:" + port + srv + "/", "com.syvovex.invoke.Isrun", "FS1");
			assertEquals("SEQ 00 ONE   \nSEQ 00 TWO   \nSEQ END 10\nLSQ 00 first     \nLSQ 00 second    \n"
					+ "LSQ END 10\nTXT OPEN 00\nTXT 00 alpha     \nREL 00 R3  \nREL 2 23\n", r[0]);
			assertEquals(List.of("first     ", "second    "), Files.readAllLines(srv.resolve("lines.txt")));
			assertEquals("ONE   TWO   ", Files.readString(srv.resolve("seq.dat")));
		} finally {
			server.destroy();
		}
		String[] r = java("", "-Dveltera.file.index=visionj", "com.syvovex.invoke.Isrun", "VJ1");
		assertEquals("NOKEY 23\nNEXT 00 001AAA  \nEND 10\n", r[0]);
		r = java("", "-Dveltera.file.index=remote", "com.syvovex.invoke.Isrun", "VJ1");
		assertTrue(r[0].startsWith("IDXF (vj.dat) FS=[30]"), r[0]);
	}
}
