package com.veltera.as.fileserver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.as.AppServerImpl;
import com.veltera.io.AtEndException;
import com.veltera.io.DataStream;
import com.veltera.io.IndexFile;
import com.veltera.io.InvalidKeyException;
import com.veltera.rts.ICobolVar;
import com.veltera.types.PicX;

/**
 * FileServer (main) runs in a runtime of its own; an indexed file named by the server's URL
 * gets the remote handler here, and is written and read back through the server.
 */
class FileServerTest {
	@TempDir
	Path dir;

	final byte[] mem = new byte[20];
	final ICobolVar rec = new PicX(mem, 0, 20, null, null, "CUST-REC", false, false),
			id = new PicX(mem, 0, 5, null, null, "CUST-ID", false, false),
			city = new PicX(mem, 5, 5, null, null, "CUST-CITY", false, false),
			name = new PicX(new byte[200], false);

	IndexFile file() {
		IndexFile f = new IndexFile("CUSTOMERS", 20, rec, 20, false, DataStream.ACCESS_DYNAMIC);
		f.key(new ICobolVar[] { id }, false).key(new ICobolVar[] { city }, true);
		return f;
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void listening(int port) throws Exception {
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.io.IOException e) {
				if (i > 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test
	void indexedFileIsWrittenAndReadBackThroughTheFileServer() throws Exception {
		int port = freePort();
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "-cp", System.getProperty("java.class.path"), "-Dveltera.as.fileserver.port=" + port,
				FileServer.class.getName()).redirectErrorStream(true).redirectOutput(dir.resolve("fs.log").toFile())
						.start();
		try {
			listening(port);
			File data = dir.resolve("customers").toFile();
			name.set("http://127.0.0.1:" + port + data.getPath());
			IndexFile f = file();
			f.open(name, DataStream.OPEN_OUTPUT, 0);
			rec.set("00003ROMA three");
			f.write(false, 20);
			rec.set("00001MILANone");
			f.write(false, 20);
			rec.set("00001XXXXXdup");
			assertThrows(InvalidKeyException.class, () -> f.write(false, 20));
			assertEquals("22", f.getFileStatus());
			f.close();
			assertTrue(data.exists(), "the file is kept by the server");

			f.open(name, DataStream.OPEN_INPUT, 0);
			id.set("00003");
			f.readKey(new ICobolVar[] { id }, false, null);
			assertEquals("00003ROMA three     ", rec.toString());
			city.set("MILAN");
			f.start(new ICobolVar[] { city }, 7, 0);
			f.readNext(false, (ICobolVar) null);
			assertEquals("00001MILANone       ", rec.toString());
			f.readNext(false, (ICobolVar) null);
			assertEquals("00003", id.toString());
			assertThrows(AtEndException.class, () -> f.readNext(false, (ICobolVar) null));
			f.close();
		} finally {
			server.destroy();
		}
	}

	/** A child JVM in the temporary folder, with FS_URL set to url: its output. */
	private String java(String url, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java", "-cp", dir + File.pathSeparator + System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
		pb.environment().put("FS_URL", url);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	/**
	 * Under authentication 2 a program run as a user of the password file opens files on the file
	 * server; a 300-byte record is written and read back, C$COPY copies a file from there; both
	 * memory models.
	 */
	@Test
	void loggedInProgramWritesBigRecordsAndCopiesFromTheFileServer() throws Exception {
		int port = freePort();
		Path srv = Files.createDirectory(dir.resolve("srv"));
		Files.writeString(srv.resolve("t.txt"), "line one\nline two\n");
		Files.writeString(dir.resolve("password.properties"), "alice=5," + HexFormat.of().formatHex(
				MessageDigest.getInstance("SHA-1").digest("secret".getBytes("UTF-16BE"))) + "\n");
		Files.write(dir.resolve("BIG.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. BIG.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT F ASSIGN TO WS-NAME",
				"               ORGANIZATION IS SEQUENTIAL FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD F.",
				"       01 F-REC PIC X(300).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 WS-URL PIC X(80).",
				"       01 WS-NAME PIC X(120).",
				"       01 WS-SRC PIC X(120).",
				"       01 RC PIC 9.",
				"       PROCEDURE DIVISION.",
				"           ACCEPT WS-URL FROM ENVIRONMENT \"FS_URL\".",
				"           STRING WS-URL DELIMITED BY SPACE \"big.dat\" DELIMITED BY SIZE",
				"              INTO WS-NAME.",
				"           STRING WS-URL DELIMITED BY SPACE \"t.txt\" DELIMITED BY SIZE",
				"              INTO WS-SRC.",
				"           OPEN OUTPUT F. DISPLAY \"OPEN \" WS-FS.",
				"           MOVE ALL \"AB\" TO F-REC. MOVE \"END\" TO F-REC(298:3).",
				"           WRITE F-REC. DISPLAY \"WRITE \" WS-FS.",
				"           CLOSE F.",
				"           MOVE SPACES TO F-REC.",
				"           OPEN INPUT F.",
				"           READ F. DISPLAY \"READ \" WS-FS \" \" F-REC(1:4) F-REC(295:6).",
				"           CLOSE F.",
				"           CALL \"C$COPY\" USING WS-SRC \"copied.txt\" \"S\" GIVING RC.",
				"           DISPLAY \"COPY \" RC.",
				"           STOP RUN."));
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "-cp", System.getProperty("java.class.path"), "-Dveltera.as.fileserver.port=" + port,
				"-Dveltera.as.authentication=2", FileServer.class.getName()).directory(dir.toFile())
						.redirectErrorStream(true).redirectOutput(dir.resolve("fs.log").toFile()).start();
		try {
			listening(port);
			String pcc = "com.veltera.compiler.CompilerJobsTest$LicensedPcc";
			for (String[] model : new String[][] { { pcc, "BIG.cbl" }, { pcc, "-xms", "BIG.cbl" } }) {
				java("", model);
				Files.deleteIfExists(dir.resolve("copied.txt"));
				assertEquals("OPEN 00\nWRITE 00\nREAD 00 ABABABAEND\nCOPY 0\n",
						java("http://127.0.0.1:" + port + srv + "/", "-Dveltera.user.name=alice",
								"-Dveltera.user.password=secret", "com.syvovex.invoke.Isrun", "BIG"), model[1]);
				assertEquals(300, Files.size(srv.resolve("big.dat")));
				assertEquals("line one\nline two\n", Files.readString(dir.resolve("copied.txt")));
			}
		} finally {
			server.destroy();
		}
	}

	/**
	 * Under authentication 2 a program the application server runs for a user logged in at the
	 * thin client opens an indexed file on the server's own file server as that user (the only
	 * one of the password file); a wrong password is refused at the login; both memory models.
	 */
	@Test
	void programOfALoggedInThinClientUserOpensItsFileOnTheServersFileServer() throws Exception {
		Files.writeString(dir.resolve("password.properties"), "bea=5," + HexFormat.of().formatHex(
				MessageDigest.getInstance("SHA-1").digest("tulip9".getBytes("UTF-16BE"))) + "\n");
		Files.write(dir.resolve("CUST.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CUST.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT F ASSIGN TO WS-NAME ORGANIZATION IS INDEXED",
				"               RECORD KEY IS F-KEY FILE STATUS IS WS-FS.",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD F.",
				"       01 F-REC.",
				"          05 F-KEY PIC X(5).",
				"          05 F-TXT PIC X(5).",
				"       WORKING-STORAGE SECTION.",
				"       01 WS-FS PIC XX.",
				"       01 WS-NAME PIC X(120).",
				"       PROCEDURE DIVISION.",
				"           ACCEPT WS-NAME FROM ENVIRONMENT \"FS_URL\".",
				"           OPEN OUTPUT F. DISPLAY \"OPEN \" WS-FS.",
				"           MOVE \"00001HELLO\" TO F-REC.",
				"           WRITE F-REC. DISPLAY \"WRITE \" WS-FS.",
				"           CLOSE F. MOVE SPACES TO F-REC.",
				"           OPEN INPUT F. MOVE \"00001\" TO F-KEY.",
				"           READ F. DISPLAY \"READ \" WS-FS \" \" F-TXT.",
				"           CLOSE F.",
				"           STOP RUN."));
		String pcc = "com.veltera.compiler.CompilerJobsTest$LicensedPcc",
				client = "com.veltera.gui.client.ThinClientTest$LicensedStart";
		for (String[] model : new String[][] { { pcc, "CUST.cbl" }, { pcc, "-xms", "CUST.cbl" } }) {
			java("", model);
			int port = freePort(), fs = freePort();
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
					+ File.separator + "java", "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"),
					"-Dveltera.as.authentication=2", "-Dveltera.as.fileserver.port=" + fs,
					AppServerImpl.class.getName(), "-hostname", "127.0.0.1", "-port", Integer.toString(port))
							.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("as.log").toFile());
			pb.environment().put("FS_URL", "http://127.0.0.1:" + fs + dir.resolve("cust"));
			Process server = pb.start();
			try {
				listening(port);
				listening(fs);
				assertEquals("OPEN 00\nWRITE 00\nREAD 00 HELLO\n", java("", "-Djava.awt.headless=true",
						"-Dveltera.user.name=bea", "-Dveltera.user.password=tulip9", client, "127.0.0.1",
						Integer.toString(port), "CUST"), model[1]);
				String out = java("", "-Djava.awt.headless=true", "-Dveltera.user.name=bea",
						"-Dveltera.user.password=tulip8", client, "127.0.0.1", Integer.toString(port), "CUST");
				assertTrue(out.startsWith("Login refused: bea"), out);
			} finally {
				server.destroy();
			}
		}
	}

	@Test
	void noServerOnThePortFailsTheOpen() throws Exception {
		name.set("http://127.0.0.1:" + freePort() + dir.resolve("none").toString());
		IndexFile f = file();
		assertThrows(RuntimeException.class, () -> f.open(name, DataStream.OPEN_INPUT, 0));
		assertFalse(f.getFileStatus().startsWith("0"), f.getFileStatus());
	}
}
