package com.veltera.as;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.gui.ServerCall;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.Worker;
import com.veltera.rmi.client.ClientCaller;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.types.PicX;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A server call session (ServerCallMessageLoop): a client calls programs and aliased static methods
 * on the application server, one call at a time in the session's thread.
 */
public class ServerCallTest {
	@TempDir
	Path dir;

	@Test
	@Timeout(120)
	void aClientCallsAProgramAndAStaticMethodOnTheServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "-cp", System.getProperty("java.class.path"), AppServerImpl.class.getName(), "-hostname",
				"127.0.0.1", "-port", Integer.toString(port)).directory(dir.toFile()).redirectErrorStream(true)
						.redirectOutput(dir.resolve("as.log").toFile()).start();
		try {
			// the calls the session may make: programs and methods by alias
			Path conf = dir.resolve("call.conf");
			Files.write(conf, Arrays.asList("veltera.as.call.use_aliases=true", "veltera.as.call.alias.c$trim=C$TRIM",
					"veltera.as.call.alias.java.lang.Integer.toHexString=java.lang.Integer.toHexString"),
					StandardCharsets.UTF_8);
			DualRpcClient client = new DualRpcClient("127.0.0.1", port);
			RemoteRegistry.setClientCaller(new ClientCaller(client));
			if (RemoteRegistry.getSharedRegistry() == null)
				RemoteRegistry.setSharedRegistry(new RemoteRegistry());
			client.setMessageSerializer(new VelteraMessageSerializer());
			client.setRpcWorkerFactory((d, m) -> new Worker(d, m, RemoteRegistry.getSharedRegistry()));
			for (int i = 0;; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException e) {
					if (i > 200)
						throw e;
					Thread.sleep(100);
				}
			}
			client.connect();
			// the session reaches the client back through the caller given by its id
			int id = RemoteRegistry.setCaller(RemoteRegistry.getClientCaller());
			ServerCall sc = (ServerCall) client.call(ServerHandler.class.getName(), "getServerCall", "calls", 0,
					new String[] { conf.toString(), null, null, Integer.toString(id), null, null });

			PicX text = new PicX(new byte[10], 0, 10, null, null, "TEXT", false, false);
			text.set("  AB  ");
			Object[] ret = sc.call("C$TRIM", new Object[] { text }, false, false);
			assertEquals("AB        ", ret[0].toString());
			assertEquals(0, ((com.veltera.types.NumericVar) ret[1]).toint());

			assertEquals("ff", sc.callStaticMethod("java.lang.Integer", "toHexString", "(I)Ljava/lang/String;",
					new Object[] { 255 })[0]);
			// a method with no alias is not called
			Object[] none = sc.callStaticMethod("java.lang.System", "exit", "(I)V", new Object[] { 3 });
			assertTrue(none[1].toString().contains("Alias name not found"), String.valueOf(none[1]));
			sc.shutdown();
			client.disconnect();
		} finally {
			server.destroy();
		}
	}
}
