package com.veltera.as;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.gui.AppFactory;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.client.IDEClientHandler;
import com.veltera.interfaces.runtime.IIDEClientHelper;
import com.veltera.interfaces.runtime.IIDESettings;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.Worker;
import com.veltera.rmi.client.ClientCaller;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.rts.Config;
import com.veltera.rts.Version;
import com.veltera.testutil.Capture;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The application server started from its main on loopback; clients connect as the thin client
 * does and run programs there.
 */
public class AppServerTest {

	/** the client's application factory: the server calls it back when the program ends */
	public static class ClientApp implements AppFactory {
		final ArrayBlockingQueue<String> ends = new ArrayBlockingQueue<String>(5);
		GuiFactory gui;

		public GuiFactory newGuiFactory() {
			return gui;
		}

		public void exit(String errorType) {
			ends.add(errorType);
		}

		public void killedByServer(int code) {
			ends.add("killed " + code);
		}

		public boolean getNoexit() {
			return false;
		}

		public String[][] getIsconfig() {
			return null;
		}

		public String activateLic(byte[] lic, String exp, int len) {
			return null;
		}

		public void finalize() {
		}

		public void unexport() {
		}
	}

	/**
	 * The thin client's Swing GUI factory, declaring its remote interface itself as the server
	 * looks for it (as turborun.TRGuiFactory does).
	 */
	public static class ClientGui extends com.veltera.gui.client.swing.GuiFactoryImpl implements GuiFactory {
		private static final long serialVersionUID = 1L;

		public ClientGui() throws IOException {
		}
	}

	private static DualRpcClient connect(int port) throws Exception {
		DualRpcClient client = new DualRpcClient("127.0.0.1", port);
		RemoteRegistry.setClientCaller(new ClientCaller(client));
		if (RemoteRegistry.getSharedRegistry() == null) {
			RemoteRegistry.setSharedRegistry(new RemoteRegistry());
		}
		client.setMessageSerializer(new VelteraMessageSerializer());
		client.setRpcWorkerFactory((d, m) -> new Worker(d, m, RemoteRegistry.getSharedRegistry()));
		for (int i = 0;; i++) {
			try {
				client.connect();
				return client;
			} catch (ConnectException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	@Timeout(60)
	void clientsRunProgramsOnTheServerAndOneSessionIsKilledAlone() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		final String portArg = Integer.toString(port);
		Thread server = new Thread(() -> AppServerImpl.main(new String[] { "-hostname", "127.0.0.1", "-port", portArg }));
		server.setDaemon(true);
		server.start();

		String sh = ServerHandler.class.getName();
		DualRpcClient first = connect(port);
		assertEquals(Version.getCsVersion(), first.call(sh, "getCSVersion"));
		assertEquals(Boolean.TRUE, first.call(IDEHandler.class.getName(), "isIDE"));

		// the program ends with STOP RUN 3: its exit code reaches the client
		ClientApp app = new ClientApp();
		first.call(sh, "start", "ASTESTSTOP", new String[0], new String[6], app);
		assertEquals("3", app.ends.poll(30, TimeUnit.SECONDS));
		first.call(sh, "start", "NOSUCHPROG", new String[0], new String[6], app);
		assertEquals("Cannot load program 'NOSUCHPROG'", app.ends.poll(30, TimeUnit.SECONDS));

		// two sessions at once; killing one leaves the other running
		for (int i = 0; i < 100 && AppServerImpl.getUserCount() > 0; i++) {
			Thread.sleep(100); // the sessions before (of this test and others) end
		}
		ClientApp app2 = new ClientApp();
		DualRpcClient second = connect(port);
		int id1 = (Integer) first.call(sh, "start", "ASTESTWAIT", new String[0], new String[6], app);
		second.call(sh, "start", "ASTESTWAIT", new String[0], new String[6], app2);
		assertEquals(Integer.valueOf(2), first.call(sh, "getUserCount"));
		AppServerImpl.kill(id1, 99);
		assertEquals("killed 99", app.ends.poll(30, TimeUnit.SECONDS));
		for (int i = 0; i < 100 && AppServerImpl.getUserCount() > 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(Integer.valueOf(1), second.call(sh, "getUserCount"));
		second.disconnect();
	}

	/** The IDE's user: the administrator of the password file, then a wrong password. */
	static class IdeUser implements IIDEClientHelper {
		String password = "secret";
		int asked;

		public Object[] login(boolean ask) {
			asked++;
			return ask ? null : new Object[] { "admin", password.toCharArray() };
		}

		public IIDESettings getNewConfiguration() {
			IDESettings settings = new IDESettings();
			settings.setName("mine");
			Map<String, Map<String, String>> modes = new LinkedHashMap<String, Map<String, String>>();
			modes.put("Release", new LinkedHashMap<String, String>());
			modes.get("Release").put("-smat", IDEHandler.OPTION_CHECKED);
			settings.setModes(modes);
			settings.setRuntimeModes(new LinkedHashMap<String, Map<String, String>>());
			return settings;
		}

		public void brokenConnection() {
		}
	}

	@Test
	@Timeout(120)
	void theIdeAsksWhichSourcesNeedCompilingCleansThemAndSetsTheConfigurationAsAdministrator(
			@TempDir Path dir) throws Exception {
		Path src = dir.resolve("IDEPROG.cbl");
		Files.write(src, Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. IDEPROG.",
				"       PROCEDURE DIVISION.",
				"           STOP RUN."));
		String jvm = System.getProperty("java.home") + "/bin/java", cp = System.getProperty("java.class.path");
		Process pcc = new ProcessBuilder(jvm, "-cp", cp, "com.veltera.compiler.CompilerJobsTest$LicensedPcc",
				"IDEPROG.cbl").directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(pcc.getInputStream().readAllBytes());
		assertEquals(0, pcc.waitFor(), out);
		File cls = dir.resolve("IDEPROG.class").toFile();
		assertTrue(cls.isFile());

		byte[] pwdDigest = MessageDigest.getInstance("SHA-1").digest("secret".getBytes("UTF-16BE"));
		StringBuilder hex = new StringBuilder();
		for (byte b : pwdDigest)
			hex.append(String.format("%02x", b));
		Files.write(dir.resolve("password.properties"), Arrays.asList("admin=0," + hex));
		int port = rangePort();
		Process server = new ProcessBuilder(jvm, "-cp", cp, "-Dveltera.as.password_file=password.properties",
				AppServerImpl.class.getName(), "-hostname", "127.0.0.1", "-port", Integer.toString(port))
						.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("as.log").toFile())
						.start();
		try {
			IDEClientHandler ide = new IDEClientHandler();
			for (int i = 0;; i++) {
				try {
					ide.connect("127.0.0.1", port);
					break;
				} catch (ConnectException e) {
					if (i > 100)
						throw e;
					Thread.sleep(100);
				}
			}
			// compiled since the source's date: no; changed since: yes; never compiled: yes
			String other = dir.resolve("OTHER.cbl").toString();
			boolean[] needs = ide.needsToBeCompiled(new String[] { src.toString(), src.toString(), other },
					new long[] { cls.lastModified() - 1000, cls.lastModified() + 1000, 0 });
			assertEquals("[false, true, true]", Arrays.toString(needs));

			String cleaned = ide.clean(new String[] { src.toString() });
			assertTrue(cleaned.contains("IDEPROG.class"), cleaned);
			assertTrue(!cls.exists() && !dir.resolve("IDEPROG.java").toFile().exists(), cleaned);
			assertTrue(src.toFile().exists());

			// the administrator logs in and sets the server's IDE configuration; a wrong password
			// is asked again, then refused
			IdeUser user = new IdeUser();
			ide.setHelper(user);
			ide.setServerConfiguration();
			IIDESettings set = ide.getServerConfiguration();
			assertEquals("mine", set.getName());
			assertEquals("{-smat=" + IDEHandler.OPTION_CHECKED + "}", set.getModes().get("Release").toString());
			user.password = "guess";
			user.asked = 0;
			Exception e = assertThrows(Exception.class, () -> ide.setServerConfiguration());
			assertTrue(e.getMessage().contains("Login refused"), e.getMessage());
			assertEquals(2, user.asked);
		} finally {
			server.destroy();
		}
	}

	@Test
	@Timeout(60)
	void theServerStartsTheFileServerAndTheHttpServerItsSettingsAskFor(
			@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("hello.txt"), "hello over http".getBytes("UTF-8"));
		int port = rangePort(), fs = rangePort(), http = rangePort();
		Config.setProperty(".as.fileserver.port", Integer.toString(fs));
		Config.setProperty(".as.http.port", Integer.toString(http));
		Config.setProperty(".as.http.resources", dir.toString());
		try {
			final String portArg = Integer.toString(port);
			Thread server = new Thread(() -> AppServerImpl.main(new String[] { "-hostname", "127.0.0.1", "-port", portArg }));
			server.setDaemon(true);
			server.start();
			connect(port).disconnect();
		} finally {
			Config.unsetProperty(".as.fileserver.port");
			Config.unsetProperty(".as.http.port");
			Config.unsetProperty(".as.http.resources");
		}
		HttpURLConnection h = (HttpURLConnection) new URL(
				"http://127.0.0.1:" + http + "/hello.txt").openConnection();
		assertEquals("hello over http", new String(h.getInputStream().readAllBytes(), "UTF-8"));
		h = (HttpURLConnection) new URL("http://127.0.0.1:" + http + "/none.txt").openConnection();
		assertEquals(404, h.getResponseCode());
		new Socket("127.0.0.1", fs).close();
	}

	/** The lines of the connection log with that text, once there are n of them (30 s at most). */
	private static long logLines(Path log, String text, long n) throws Exception {
		long c = 0;
		for (int i = 0; i < 300 && c < n; i++) {
			Thread.sleep(100);
			c = Files.exists(log) ? Files.readAllLines(log).stream().filter(l -> l.contains(text)).count() : 0;
		}
		return c;
	}

	/**
	 * The connection log (trace level 64): four sessions, one ended, then three one after
	 * another: each session's start and each broken connection are written.
	 */
	@Test
	@Timeout(120)
	void theConnectionLogHoldsEachSessionAndEachClosedConnection(@TempDir Path dir) throws Exception {
		int port = rangePort();
		Path log = dir.resolve("conn.log");
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dveltera.tracelevel=64", "-Dveltera.logfile=" + log,
				AppServerImpl.class.getName(), "-hostname", "127.0.0.1", "-port", Integer.toString(port))
						.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("as.log").toFile())
						.start();
		try {
			String sh = ServerHandler.class.getName(), accepted = "accepted client connection",
					closed = "closed client connection";
			ClientApp app = new ClientApp();
			DualRpcClient[] c = new DualRpcClient[4];
			for (int i = 0; i < 4; i++) {
				c[i] = connect(port);
				c[i].call(sh, "start", "ASTESTWAIT", new String[0], new String[6], app);
			}
			assertEquals(4, logLines(log, accepted, 4));
			c[0].disconnect();
			assertEquals(1, logLines(log, closed, 1));
			for (int i = 0; i < 3; i++) {
				DualRpcClient d = connect(port);
				d.call(sh, "start", "ASTESTSTOP", new String[0], new String[6], app);
				assertEquals("3", app.ends.poll(30, TimeUnit.SECONDS));
				d.disconnect();
				assertEquals(2 + i, logLines(log, closed, 2 + i));
			}
			assertEquals(7, logLines(log, accepted, 7));
		} finally {
			server.destroy();
		}
	}

	/** The ports handed out: a test that asks for several before it binds them gets each once. */
	private static final Set<Integer> given = new HashSet<>();

	/** A free port of this test's range (27000-27999), not handed out before. */
	private static int rangePort() {
		int port = 27000 + new Random().nextInt(900);
		while (!free(port) || !given.add(port))
			port++;
		return port;
	}

	private static boolean free(int port) {
		try (ServerSocket s = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	@Timeout(60)
	void eachSessionsProgramTalksToItsOwnClient() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		final String portArg = Integer.toString(port);
		Thread server = new Thread(() -> AppServerImpl.main(new String[] { "-hostname", "127.0.0.1", "-port", portArg }));
		server.setDaemon(true);
		server.start();

		String sh = ServerHandler.class.getName();
		ClientApp app1 = new ClientApp();
		ClientApp app2 = new ClientApp();
		DualRpcClient first = connect(port);
		DualRpcClient second = connect(port);
		first.call(sh, "start", "ASTESTENV", new String[0], new String[6], app1);
		second.call(sh, "start", "ASTESTENV", new String[0], new String[6], app2);
		// the program greets its own client, then its end (0) reaches the same client
		assertEquals("hello", app1.ends.poll(30, TimeUnit.SECONDS));
		assertEquals("hello", app2.ends.poll(30, TimeUnit.SECONDS));
		assertEquals("0", app1.ends.poll(30, TimeUnit.SECONDS));
		assertEquals("0", app2.ends.poll(30, TimeUnit.SECONDS));
		first.disconnect();
		second.disconnect();
	}

	@Test
	@Timeout(60)
	void displayAndAcceptOfAProgramOnTheServerGoThroughTheClient() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		final String portArg = Integer.toString(port);
		Thread server = new Thread(() -> AppServerImpl.main(new String[] { "-hostname", "127.0.0.1", "-port", portArg }));
		server.setDaemon(true);
		server.start();

		DualRpcClient client = connect(port);
		ClientApp app = new ClientApp();
		app.gui = new ClientGui();
		String out = Capture.out(() -> {
			client.call(ServerHandler.class.getName(), "start", "ASTESTTR", new String[0], new String[6], app);
			assertEquals("0", app.ends.poll(30, TimeUnit.SECONDS));
		});
		assertTrue(out.contains("hello from the server\n"), out);

		// a line typed on the client reaches the program, which shows it back
		java.io.InputStream stdin = System.in;
		System.setIn(new java.io.ByteArrayInputStream("typed on the client\n".getBytes("UTF-8")));
		try {
			out = Capture.out(() -> {
				client.call(ServerHandler.class.getName(), "start", "ASTESTECHO", new String[0], new String[6], app);
				assertEquals("0", app.ends.poll(30, TimeUnit.SECONDS));
			});
		} finally {
			System.setIn(stdin);
		}
		assertTrue(out.contains("got typed on the client\n"), out);
		client.disconnect();
	}
}
