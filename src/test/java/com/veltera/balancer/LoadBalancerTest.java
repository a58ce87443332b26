package com.veltera.balancer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.Worker;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.rpc.dualrpc.server.AbstractServerRpcHandler;
import com.veltera.rpc.dualrpc.server.DualRpcServer;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;
import com.veltera.rpc.dualrpc.server.IMimetic;

class LoadBalancerTest {

	/** A server behind the balancer: answers getUserCount under the application server's handler name. */
	public static class Backend extends AbstractServerRpcHandler implements IMimetic {
		static int users;

		public Backend(DualRpcServerDispatcher dispatcher) {
			super(dispatcher);
		}

		public String getFakeName() {
			return "com.veltera.as.ServerHandler";
		}

		public int getUserCount() {
			return users;
		}

		/** port, users */
		public static void main(String[] args) throws Exception {
			users = Integer.parseInt(args[1]);
			DualRpcServer svr = new DualRpcServer("localhost", Integer.parseInt(args[0]), true, "backend");
			svr.registerServerSideHandlerClassname(Backend.class.getName());
			svr.setRpcWorkerFactory((dispatcher, message) -> new Worker(dispatcher, message, null));
			svr.setMessageSerializer(new VelteraMessageSerializer());
			svr.listen();
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void waitFor(int port) throws Exception {
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		fail("nothing listens on " + port);
	}

	private static Process backend(int port, int users) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Backend.class.getName(), "" + port, "" + users)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		waitFor(port);
		return p;
	}

	/** What a client is told when it asks the balancer, as the thin client does. */
	private static String ask(int port) throws Exception {
		DualRpcClient client = new DualRpcClient("localhost", port);
		client.setMessageSerializer(new VelteraMessageSerializer());
		client.setRpcWorkerFactory((dispatcher, message) -> new Worker(dispatcher, message, null));
		client.connect();
		try {
			return (String) client.call("com.veltera.as.ServerHandler", "getCSVersion");
		} finally {
			client.disconnect();
		}
	}

	@Test
	void clientsGoToTheLeastLoadedLiveServer(@TempDir File dir) throws Exception {
		int port1 = freePort(), port2 = freePort(), port = freePort();
		Process server1 = backend(port1, 1);
		Process server2 = backend(port2, 1);
		try {
			File props = new File(dir, "balancer.properties");
			try (PrintWriter w = new PrintWriter(props)) {
				w.println("veltera.balancer.port=" + port);
				w.println("veltera.balancer.hostname=localhost");
				// 1 user of 10 beats 1 user of 2
				w.println("veltera.balancer.server.1=localhost:" + port1 + ",10");
				w.println("veltera.balancer.server.2=localhost:" + port2 + ",2");
				w.println("veltera.balancer.update.timeout=5");
			}
			Thread balancer = new Thread(() -> LoadBalancer.main(new String[] {props.getPath()}));
			balancer.setDaemon(true);
			balancer.start();
			waitFor(port);

			assertEquals("@localhost:" + port1, ask(port));
			assertEquals("@localhost:" + port1, ask(port));

			server1.destroy();
			server1.waitFor();
			assertEquals("@localhost:" + port2, ask(port));

			server2.destroy();
			server2.waitFor();
			assertEquals("@!", ask(port));
		} finally {
			server1.destroy();
			server2.destroy();
		}
	}

	@Test
	void serverSpecGivesHostPortAndUsers() {
		int closed = 1;
		Server s = new Server(":" + closed + ",5", 9);
		assertEquals("localhost", s.getHost());
		assertEquals(closed, s.getPort());
		assertEquals(5, s.getConfUsers());
		assertFalse(s.isAlive());
		s = new Server("localhost,3", closed);
		assertEquals(closed, s.getPort());
		assertEquals(3, s.getConfUsers());
		s = new Server("localhost:x,y", closed);
		assertEquals(closed, s.getPort());
		assertEquals(s.DEF_USERS, s.getConfUsers());
		s = new Server(" localhost ", closed);
		assertEquals("localhost", s.getHost());
		assertEquals(s.DEF_USERS, s.getConfUsers());
	}
}
