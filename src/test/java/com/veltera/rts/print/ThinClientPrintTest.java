package com.veltera.rts.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;

/**
 * A program run on the application server through the thin client prints its print file
 * on the client's side: the spool printer is the client's (GuiFactory.getSpoolPrinter), reached
 * through RemotePrintCommandFactory, and the PDF is written where the client runs, with the
 * P$SETFONT font of the client and the P$DRAWLINE line.
 */
class ThinClientPrintTest {
	@TempDir
	Path dir;

	private ProcessBuilder java(Path cwd, String main, String... args) {
		String[] cmd = { System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
				dir.resolve("server") + File.pathSeparator + System.getProperty("java.class.path"), main };
		String[] all = Arrays.copyOf(cmd, cmd.length + args.length);
		System.arraycopy(args, 0, all, cmd.length, args.length);
		return new ProcessBuilder(all).directory(cwd.toFile()).redirectErrorStream(true);
	}

	/** a free port of this test's range */
	private static int port() throws Exception {
		for (int p = 24100; p < 24999; p++)
			try (ServerSocket s = new ServerSocket(p)) {
				return p;
			} catch (java.io.IOException e) {
			}
		throw new IllegalStateException("no free port");
	}

	@Test
	@Timeout(180)
	void aThinClientProgramPrintsOnTheClient() throws Exception {
		Path server = Files.createDirectories(dir.resolve("server")), client = Files.createDirectories(dir.resolve("client"));
		Files.write(server.resolve("TC1.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. TC1.",
				"       ENVIRONMENT DIVISION.",
				"       INPUT-OUTPUT SECTION.",
				"       FILE-CONTROL.",
				"           SELECT PRTF ASSIGN TO PRINT \"-P PDF tc1.pdf\".",
				"       DATA DIVISION.",
				"       FILE SECTION.",
				"       FD PRTF.",
				"       01 P-REC PIC X(40).",
				"       WORKING-STORAGE SECTION.",
				"       01 RC PIC S9(4).",
				"       PROCEDURE DIVISION.",
				"           OPEN OUTPUT PRTF.",
				"           CALL \"P$SETFONT\" USING \"FACE NAME\" \"Serif\" \"ITALIC\" \"Y\"",
				"                GIVING RC.",
				"           MOVE \"PRINTED ON THE CLIENT\" TO P-REC.",
				"           WRITE P-REC AFTER ADVANCING 1 LINE.",
				"           CALL \"P$DRAWLINE\" USING 1 4 \"A\" \"I\" 6 4 GIVING RC.",
				"           DISPLAY \"DRAWLINE \" RC.",
				"           CLOSE PRTF.",
				"           STOP RUN."));
		Process pcc = java(server, "com.veltera.compiler.CompilerJobsTest$LicensedPcc", "TC1.cbl").start();
		String pccOut = new String(pcc.getInputStream().readAllBytes());
		assertEquals(0, pcc.waitFor(), pccOut);
		int port = port();
		Process as = java(server, "com.veltera.as.AppServerImpl", "-hostname", "127.0.0.1", "-port", "" + port)
				.redirectOutput(dir.resolve("as.log").toFile()).start();
		try {
			for (int i = 0;; i++)
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException e) {
					if (i > 200)
						throw e;
					Thread.sleep(100);
				}
			Process c = java(client, "com.veltera.gui.client.ThinClientTest$LicensedClient", "127.0.0.1", "" + port,
					"TC1", "od", "Run").start();
			String out = new String(c.getInputStream().readAllBytes());
			assertTrue(c.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, c.exitValue(), out);
			assertTrue(out.contains("DRAWLINE 0000"), out);
		} finally {
			as.destroy();
			as.waitFor();
		}
		assertFalse(Files.exists(server.resolve("tc1.pdf")), "not printed on the server");
		PdfReader r = new PdfReader(client.resolve("tc1.pdf").toString());
		assertTrue(com.veltera.testutil.PdfText.of(client.resolve("tc1.pdf")).contains("PRINTED ON THE CLIENT"));
		String content = new String(r.getPageContent(1), "ISO-8859-1");
		assertTrue(content.contains("108 517.89 m") && content.contains("468 517.89 l"), content);
		assertTrue(new String(Files.readAllBytes(client.resolve("tc1.pdf")), "ISO-8859-1").contains("/Times-Italic"));
	}

	/**
	 * A query sent while another thread queues a command and forces a send: the target gets the
	 * query's batch before that command, not the two at once.
	 */
	@Test
	@Timeout(30)
	void aForcedSendWaitsForAQueryBeingSent() throws Exception {
		java.util.List<Integer> got = java.util.Collections.synchronizedList(new java.util.ArrayList<Integer>());
		java.util.concurrent.CountDownLatch entered = new java.util.concurrent.CountDownLatch(1), release = new java.util.concurrent.CountDownLatch(1);
		SpoolPrinterInterface target = (SpoolPrinterInterface) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SpoolPrinterInterface.class }, (o, m, a) -> {
					boolean query = m.getName().equals("executeCommands");
					if (query) {
						entered.countDown();
						release.await();
					}
					for (RemotePrintCommand c : (RemotePrintCommand[]) a[0])
						got.add(c.type);
					return query ? new RemotePrintResponse() : null;
				});
		RemotePrintCommandFactory f = new RemotePrintCommandFactory(target, null);
		f.setColor(1, 2, 3, 255);
		Thread query = new Thread(() -> {
			try {
				f.getMargins(0);
			} catch (java.io.IOException e) {
			}
		});
		query.start();
		entered.await();
		Thread forced = new Thread(() -> {
			try {
				f.setLinesPerPage(4);
				f.sendCommands();
			} catch (java.io.IOException e) {
			}
		});
		forced.start();
		forced.join(500);
		release.countDown();
		query.join();
		forced.join();
		assertEquals(Arrays.asList(RemotePrintCommandFactory.CMD_SET_COLOR, RemotePrintCommandFactory.CMD_GET_MARGINS,
				RemotePrintCommandFactory.CMD_SET_LINES_PER_PAGE), got);
	}
}
