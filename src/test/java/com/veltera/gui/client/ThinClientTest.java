package com.veltera.gui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.as.AppServerImpl;
import com.veltera.as.ServerHandler;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.client.ClientCaller;
import com.veltera.rpc.dualrpc.client.DualRpcClient;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The thin client (IDEClientHandler's main through ClientHandler), each in a process of its own,
 * against the application server started from its main on loopback.
 */
public class ThinClientTest {

	/**
	 * The thin client behind its licence check: without a licence key the check refuses and the
	 * client does not connect, so the jobs start past it, by the test's own call.
	 */
	public static class LicensedClient {
		public static void main(String[] args) throws Exception {
			com.veltera.rts.Config.setProperty(com.veltera.rts.Config.getExpiredFileSuffix(), "false");
			IDEClientHandler.main(args);
		}
	}

	@TempDir
	Path dir;

	private Process server;
	private int port;

	@AfterEach
	void stopServer() {
		if (server != null)
			server.destroy();
	}

	private List<String> java(String main, String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-Djava.awt.headless=true");
		cmd.add("-cp");
		cmd.add(dir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		return cmd;
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private void startServer() throws Exception {
		port = freePort();
		server = new ProcessBuilder(java(AppServerImpl.class.getName(), "-hostname", "127.0.0.1", "-port",
				Integer.toString(port))).directory(dir.toFile()).redirectErrorStream(true)
						.redirectOutput(dir.resolve("as.log").toFile()).start();
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.io.IOException e) {
				if (i > 200)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	private Process client(String name, int port, String program, String input, boolean licensed) throws Exception {
		Process p = new ProcessBuilder(java(licensed ? LicensedClient.class.getName() : IDEClientHandler.class.getName(),
				"127.0.0.1", Integer.toString(port), program, "od", "Run")).directory(dir.toFile())
						.redirectErrorStream(true).redirectOutput(dir.resolve(name).toFile()).start();
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		return p;
	}

	private int end(Process p) throws Exception {
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the client ends");
		return p.exitValue();
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	@Test
	@Timeout(300)
	void aClientRunsAProgramOnTheServer() throws Exception {
		Files.write(dir.resolve("HELLO.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. HELLO.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY \"HELLO FROM THE SERVER\".",
				"           MOVE 7 TO RETURN-CODE.",
				"           STOP RUN."), StandardCharsets.UTF_8);
		Process pcc = new ProcessBuilder(java("com.veltera.compiler.CompilerJobsTest$LicensedPcc", "HELLO.cbl"))
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("pcc.log").toFile())
				.start();
		assertEquals(0, end(pcc), read("pcc.log"));
		startServer();

		// the program's DISPLAY reaches the client; its end ends the client with its exit code
		assertEquals(7, end(client("hello.out", port, "HELLO", "", true)), read("hello.out"));
		assertEquals("HELLO FROM THE SERVER\n", read("hello.out"));
		// a line typed on the client reaches the program, which shows it back
		assertEquals(0, end(client("echo.out", port, "ASTESTECHO", "typed on the client\n", true)), read("echo.out"));
		assertEquals("got typed on the client\n", read("echo.out"));
		// a program the server cannot load: the client tells it and ends with 1
		assertEquals(1, end(client("none.out", port, "NOSUCHPROG", "", true)), read("none.out"));
		assertTrue(read("none.out").startsWith("Cannot load program 'NOSUCHPROG'"), read("none.out"));
	}

	@Test
	@Timeout(300)
	void killingOneSessionLeavesTheOtherRunning() throws Exception {
		startServer();
		Process first = client("first.out", port, "ASTESTWAIT", "", true);
		Process second = client("second.out", port, "ASTESTWAIT", "", true);
		Pattern started = Pattern.compile("Starting \\[(\\d+)\\] ASTESTWAIT");
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 600 && ids.size() < 2; i++) {
			Thread.sleep(100);
			ids.clear();
			for (Matcher m = started.matcher(read("as.log")); m.find();)
				ids.add(Integer.valueOf(m.group(1)));
		}
		assertEquals(2, ids.size(), read("as.log"));

		DualRpcClient admin = new DualRpcClient("127.0.0.1", port);
		RemoteRegistry.setClientCaller(new ClientCaller(admin));
		if (RemoteRegistry.getSharedRegistry() == null)
			RemoteRegistry.setSharedRegistry(new RemoteRegistry());
		admin.setMessageSerializer(new VelteraMessageSerializer());
		admin.connect();
		// which client runs which session is not known: the one killed ends with the code given
		admin.call(ServerHandler.class.getName(), "kill", ids.get(0), 99);
		for (int i = 0; i < 300 && first.isAlive() && second.isAlive(); i++)
			Thread.sleep(100);
		Process killed = first.isAlive() ? second : first;
		Process other = killed == first ? second : first;
		assertEquals(99, killed.exitValue());
		assertTrue(read(killed == first ? "first.out" : "second.out").contains("Session terminated by the Server"));
		Thread.sleep(1000);
		assertTrue(other.isAlive(), "the other session goes on");
		admin.call(ServerHandler.class.getName(), "kill", ids.get(1), 98);
		assertEquals(98, end(other));
		admin.disconnect();
	}

	@Test
	@Timeout(120)
	void noServerOnThePortOrNoLicenceEndTheClientWithAnError() throws Exception {
		int none = freePort();
		assertEquals(1, end(client("noserver.out", none, "HELLO", "", true)));
		assertTrue(read("noserver.out").startsWith("Unable to connect to '127.0.0.1', port = " + none),
				read("noserver.out"));
		// the licence check stays in force: without a key the client does not connect
		assertEquals(1, end(client("nolicence.out", none, "HELLO", "", false)));
		assertTrue(read("nolicence.out").startsWith("License error: thin client"), read("nolicence.out"));
	}
}
