package com.veltera.rpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.Worker;
import com.veltera.rmi.client.ClientCaller;
import com.veltera.rmi.server.ServerCaller;
import com.veltera.rmi.util.MethodTable;
import com.veltera.rpc.dualrpc.client.AbstractClientRpcHandler;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.rpc.dualrpc.client.IClientCallbackHandler;
import com.veltera.rpc.dualrpc.common.CallException;
import com.veltera.rpc.dualrpc.common.RpcCallPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayload;
import com.veltera.rpc.dualrpc.server.AbstractServerRpcHandler;
import com.veltera.rpc.dualrpc.server.DualRpcServer;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;
import com.veltera.rpc.dualrpc.server.IServerCallbackHandler;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.MessageSerializationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The dual rpc layer on loopback, set up as the application server and the load balancer set it
 * up: a handler registered by class name with a ServerCaller per connection, the Veltera message
 * serializer on both ends, calls both ways.
 */
public class DualRpcLoopbackTest {

	static final CountDownLatch serverSawBreak = new CountDownLatch(1);
	static final CountDownLatch clientAsked = new CountDownLatch(1);
	static final CountDownLatch serverCallEnded = new CountDownLatch(1);

	public static class EchoHandler extends AbstractServerRpcHandler implements IServerCallbackHandler {
		public EchoHandler(DualRpcServerDispatcher disp) {
			super(disp);
			disp.setCallbackHandler(this);
			int sessionId = RemoteRegistry.setCaller(new ServerCaller(disp, new RemoteRegistry()));
			disp.getSession().setSessionId(sessionId);
			RemoteRegistry.setCompressLevel(sessionId, 6);
			RemoteRegistry.setMinSizeCompress(sessionId, 1000);
		}

		/** answers with what the client's handler says back */
		public String greet(String name, int times) throws CallException {
			return name + times + ":" + getDispatcher().call(ClientSide.class.getName(), "answer", name, Boolean.TRUE);
		}

		public byte[] block(int size) {
			byte[] b = new byte[size];
			b[size - 1] = 7;
			return b;
		}

		/** an object of a class whose superclass declares the remote interface */
		public Greeter greeter() {
			return new LoudGreeter();
		}

		/** asks the client with no timeout */
		public void askAndWait() {
			getDispatcher().setDefaultCallTimeoutInSeconds(0);
			try {
				getDispatcher().call(ClientSide.class.getName(), "stall");
			} catch (CallException e) {
				serverCallEnded.countDown();
			}
		}

		public void fail() {
			throw new IllegalStateException("refused by handler");
		}

		public void brokenConnection() {
			serverSawBreak.countDown();
		}
	}

	public static class ClientSide extends AbstractClientRpcHandler implements IClientCallbackHandler {
		public String answer(String name, boolean polite) {
			return (polite ? "hello " : "hi ") + name;
		}

		public void stall() throws InterruptedException {
			clientAsked.countDown();
			Thread.sleep(20000);
		}

		public void brokenConnection() {
		}
	}

	public interface Greeter extends com.veltera.rmi.Remote {
		String hello(String name);
	}

	public static class PlainGreeter implements Greeter {
		public String hello(String name) {
			return "hello " + name;
		}

		public void finalize() {
		}

		public void unexport() {
		}
	}

	public static class LoudGreeter extends PlainGreeter {
		public String hello(String name) {
			return super.hello(name).toUpperCase();
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void listenOnAThread(DualRpcServer server) {
		Thread listener = new Thread(() -> {
			try {
				server.listen();
			} catch (Exception e) {
			}
		});
		listener.setDaemon(true);
		listener.start();
	}

	/** connects once the server listens */
	private static void connect(DualRpcClient client) throws Exception {
		for (int i = 0; ; i++) {
			try {
				client.connect();
				return;
			} catch (ConnectException e) {
				if (i > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	@Timeout(30)
	void callsGoBothWaysOnLoopback() throws Exception {
		int port = freePort();
		DualRpcServer server = new DualRpcServer("127.0.0.1", port, true, "Test");
		server.registerServerSideHandlerClassname(EchoHandler.class.getName());
		server.setMessageSerializer(new VelteraMessageSerializer());
		listenOnAThread(server);

		DualRpcClient client = new DualRpcClient("127.0.0.1", port);
		ClientSide handler = new ClientSide();
		client.registerClientSideHandler(handler);
		client.setCallbackHandler(handler);
		client.setMessageSerializer(new VelteraMessageSerializer());
		connect(client);
		String name = EchoHandler.class.getName();
		assertEquals("ann3:hello ann", client.call(name, "greet", "ann", 3));
		// over the compression threshold of the session: sent deflated
		byte[] block = (byte[]) client.call(name, "block", 100000);
		assertEquals(100000, block.length);
		assertEquals(7, block[99999]);

		CallException fault = assertThrows(CallException.class, () -> client.call(name, "fail"));
		assertEquals("refused by handler", fault.getMessage());
		assertEquals("nothing", assertThrows(CallException.class, () -> client.call(name, "nothing")).getMessage());
		assertEquals("no.Such", assertThrows(CallException.class, () -> client.call("no.Such", "greet")).getMessage());

		client.disconnect();
		assertTrue(serverSawBreak.await(10, TimeUnit.SECONDS));
	}

	@Test
	@Timeout(30)
	void aCallWithNoTimeoutEndsWhenTheConnectionDrops() throws Exception {
		int port = freePort();
		DualRpcServer server = new DualRpcServer("127.0.0.1", port, true, "Test");
		server.registerServerSideHandlerClassname(EchoHandler.class.getName());
		server.setMessageSerializer(new VelteraMessageSerializer());
		listenOnAThread(server);
		DualRpcClient client = new DualRpcClient("127.0.0.1", port);
		client.registerClientSideHandler(new ClientSide());
		client.setMessageSerializer(new VelteraMessageSerializer());
		connect(client);
		client.callAsync(EchoHandler.class.getName(), "askAndWait", new ArrayList());
		assertTrue(clientAsked.await(10, TimeUnit.SECONDS));
		client.disconnect();
		assertTrue(serverCallEnded.await(10, TimeUnit.SECONDS), "the server's call still waits");
	}

	/** a Remote object travels as a proxy of the interfaces its superclass declares too */
	@Test
	@Timeout(30)
	void anObjectOfASubclassArrivesAsAProxyOfItsRemoteInterface() throws Exception {
		int port = freePort();
		DualRpcServer server = new DualRpcServer("127.0.0.1", port, true, "Test");
		server.registerServerSideHandlerClassname(EchoHandler.class.getName());
		server.setMessageSerializer(new VelteraMessageSerializer());
		// as the load balancer sets it up: calls on objects go to the session's registry
		server.setRpcWorkerFactory((d, m) -> new Worker(d, m,
				((ServerCaller) RemoteRegistry.getCaller(d.getSession().getSessionId())).getRegistry()));
		listenOnAThread(server);
		DualRpcClient client = new DualRpcClient("127.0.0.1", port);
		client.setMessageSerializer(new VelteraMessageSerializer());
		connect(client);
		RemoteRegistry.setClientCaller(new ClientCaller(client));
		try {
			Object g = client.call(EchoHandler.class.getName(), "greeter");
			assertEquals("HELLO ANN", ((Greeter) g).hello("ann"));
		} finally {
			RemoteRegistry.setClientCaller(null);
			client.disconnect();
		}
	}

	@Test
	void clientWithoutServerFailsToConnect() throws Exception {
		DualRpcClient client = new DualRpcClient("127.0.0.1", freePort());
		assertThrows(ConnectException.class, client::connect);
	}

	@Test
	void serializerWritesEachMessageTypeAndRefusesAnUnknownFormat() throws Exception {
		VelteraMessageSerializer s = new VelteraMessageSerializer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		ArrayList args = new ArrayList();
		args.add("x".repeat(5000));
		s.serialize(new Message(4, (byte) 1, new RpcCallPayload("a.B", "m", args, true)), out, null, 9, 100);
		s.serialize(new Message(-1, (byte) 1, new RpcCallPayload(12, (short) 3, null, false)), out, null, 0, 0);
		s.serialize(new Message(-1, (byte) 2, new RpcResultPayload(new int[] { 1, 2 }, 4, false)), out, null, 0, 0);
		out.flush();
		byte[] bytes = bos.toByteArray();
		// 5000 equal characters are deflated
		assertTrue(bytes.length < 2000, "length " + bytes.length);

		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		Message m = s.deserialize(in, null);
		RpcCallPayload call = (RpcCallPayload) m.getPayload();
		assertEquals(4, m.getId());
		assertEquals("a.B", call.getHandlerName());
		assertEquals("m", call.getMethodName());
		assertEquals(args, call.getParameters());
		assertTrue(call.isSendResults());
		call = (RpcCallPayload) s.deserialize(in, null).getPayload();
		assertEquals(12, call.getObjectId());
		assertEquals(3, call.getMethodId());
		assertEquals(null, call.getParameters());
		RpcResultPayload result = (RpcResultPayload) s.deserialize(in, null).getPayload();
		assertEquals(4, result.getRequestId());
		assertArrayEquals(new int[] { 1, 2 }, (int[]) result.getResultObject());

		// a peer of another protocol version is refused
		ByteArrayOutputStream other = new ByteArrayOutputStream();
		ObjectOutputStream otherOut = new ObjectOutputStream(other);
		otherOut.writeByte(2);
		otherOut.writeByte(1);
		otherOut.writeInt(0);
		otherOut.close();
		assertThrows(MessageSerializationException.class,
				() -> s.deserialize(new ObjectInputStream(new ByteArrayInputStream(other.toByteArray())), null));
	}

	interface First extends com.veltera.rmi.Remote {
		void b(int x);
		void a(String s);
	}

	interface Second extends com.veltera.rmi.Remote {
		void a(String s);
		void c();
	}

	@Test
	void methodNumbersDoNotDependOnTheOrderOfTheInterfaces() throws Exception {
		MethodTable one = new MethodTable(new Class[] { First.class, Second.class });
		MethodTable two = new MethodTable(new Class[] { Second.class, First.class });
		for (Class c : new Class[] { First.class, Second.class }) {
			for (java.lang.reflect.Method m : c.getMethods()) {
				short n = one.getMethodIndex(m);
				assertEquals(n, two.getMethodIndex(m));
				assertEquals(m.getName(), two.getMethod(n).getName());
			}
		}
		assertEquals("unexport", one.getMethod(one.getUnexportMethodIndex()).getName());
	}
}
