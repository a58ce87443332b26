package IT.gallaza.iiop;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import com.veltera.testutil.Capture;

class IiopTest {

	/** Object served on loopback: the operations the client calls. */
	public static class Echo {
		public void echo(Object[] a) {
			a[1] = "hello " + a[0];
			Object[] seq = (Object[]) a[2];
			for (int i = 0; i < seq.length; i++) {
				Object[] item = (Object[]) seq[i];
				byte[] d = ((Principal) item[1]).data;
				d[0] = (byte) Character.toUpperCase(d[0]);
				item[0] = Integer.valueOf(d.length);
			}
			a[3] = Long.valueOf(((Long) a[3]).longValue() + 1);
		}
	}

	/** Object served on loopback with an init whose first argument is only returned. */
	public static class Init {
		public void D_init(Object[] a) {
			a[0] = new Principal(("hello " + a[1]).getBytes());
		}
	}

	static final TCKindDesc ITEM = new TCKindDesc(Corba.tk_struct, "Param",
			new TCKindDesc[] {Corba.TCD_long, Corba.TCD_Principal}, 0);
	static final TCKindDesc SEQ = new TCKindDesc(Corba.tk_sequence, "ParamSeq", new TCKindDesc[] {ITEM}, 0);
	static final CorbaArg[] ECHO = {new CorbaArg(Corba.TCD_string, 0L, 1), new CorbaArg(Corba.TCD_string, 0L, 2),
			new CorbaArg(SEQ, 0L, 3), new CorbaArg(Corba.TCD_longlong, 0L, 3)};
	static final CorbaArg[] INIT = {new CorbaArg(Corba.TCD_Principal, 0L, 2), new CorbaArg(Corba.TCD_string, 0L, 1)};

	/** Serves the object on the first connection to ss, in a daemon thread; returns its reference. */
	static IiopObj serve(ServerSocket ss, MethodTable served, Object server) throws CorbaException {
		Thread t = new Thread(() -> {
			try (Socket s = ss.accept()) {
				new Listener().go(served, server, new Connection(s));
			} catch (Exception e) {
				// the connection ends the loop
			}
		});
		t.setDaemon(true);
		t.start();
		return new IiopObj(new IORHelper("IDL:picoRPC:1.0",
				InetAddress.getLoopbackAddress().getHostAddress(), ss.getLocalPort(), "echo").toString());
	}

	@Test
	void mainMakesAReferenceAndReadsItBack() throws Exception {
		String out = Capture.out(() -> IiopObj.main(new String[0])).trim();
		assertTrue(out.startsWith("IOR:"), out);
		assertEquals(new IiopObj(5828, "myKey").toString(), out);
		IiopObj o = new IiopObj(out);
		assertEquals(5828, o.getPort());
		assertEquals("myKey", o.key);
		assertEquals(InetAddress.getLocalHost().getHostName(), o.getHost());
	}

	@Test
	void readsABigEndianReferenceOfTheOtherEncoder() throws Exception {
		String ior = new IORHelper("IDL:x:1.0", "h1", 40000, "objKey").toString();
		assertTrue(ior.startsWith("IOR:00"), ior);
		IiopObj o = new IiopObj(ior);
		assertEquals("h1", o.getHost());
		assertEquals(40000, o.getPort());
		assertEquals("objKey", o.key);
	}

	@Test
	void badReferenceTextIsRefused() {
		assertEquals(CorbaException.INVALID_IOR_STRING,
				assertThrows(CorbaException.class, () -> new IiopObj("IOX:00")).getError());
		assertEquals(CorbaException.INVALID_IOR_STRING,
				assertThrows(CorbaException.class, () -> new IiopObj("IOR:0G")).getError());
	}

	@Test
	void servedObjectIsCalledOnLoopback() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			MethodTable served = new MethodTable();
			served.put(new CorbaMethod("echo", ECHO));
			IiopObj ref = serve(ss, served, new Echo());
			IiopServer client = new IiopServer(ref) {
				{
					methods.put(new CorbaMethod("echo", ECHO));
					methods.put(new CorbaMethod("missing", new CorbaArg[0]));
				}
			};
			Object[] seq = {new Object[] {0, new Principal("abc".getBytes())},
					new Object[] {-1, new Principal(new byte[] {'z'})}};
			Object[] args = {"world", null, seq, Long.valueOf(1L << 40)};
			client.invoke("echo", args);
			assertEquals("hello world", args[1]);
			Object[] back = (Object[]) args[2];
			assertEquals(3, ((Object[]) back[0])[0]);
			assertEquals("Abc", new String(((Principal) ((Object[]) back[0])[1]).data));
			assertEquals("Z", new String(((Principal) ((Object[]) back[1])[1]).data));
			assertEquals((1L << 40) + 1, args[3]);

			// the connection stays open for further calls
			client.invoke("echo", args);
			assertEquals((1L << 40) + 2, args[3]);

			assertEquals(CorbaException.NO_METHOD_FOUND,
					assertThrows(CorbaException.class, () -> client.invoke("other", new Object[0])).getError());
			CorbaException e = assertThrows(CorbaException.class, () -> client.invoke("missing", new Object[0]));
			assertEquals(CorbaException.SERVER_SIDE_EXCEPTION, e.getError());
			assertTrue(e.getMessage().contains("BAD_OPERATION"), e.getMessage());
		}
	}

	@Test
	void initWithoutAFirstArgumentReadsTheNextOne() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			MethodTable served = new MethodTable();
			served.put(new CorbaMethod("D_init", INIT));
			IiopServer client = new IiopServer(serve(ss, served, new Init())) {
				{
					methods.put(new CorbaMethod("D_init", INIT));
				}
			};
			Object[] args = {null, "world"};
			client.invoke("D_init", args);
			assertEquals("hello world", new String(((Principal) args[0]).data));
		}
	}
}
