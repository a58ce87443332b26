package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

/**
 * A program calls a loopback HTTP service through HTTPClient and gets its
 * answer, plain and into a record; what a program DISPLAYs through HTTPHandler is XML or JSON.
 */
class HTTPTest {
	// 01 CUST. 05 CUST-ID PIC 9(3). 05 CUST-NAME PIC X(8). 05 ORDERS OCCURS 2. 10 QTY PIC 9(2).
	final PicX cust = Factory.getVarAlphanum(Factory.getMem(15), 0, 15, false, null, null, null, "CUST", false,
			false);
	final NumericVar id = Factory.getVarDisplayAcu(cust, 0, 3, false, null, null, null, "CUST-ID", false, 3, 0,
			false, false, false);
	final PicX name = Factory.getVarAlphanum(cust, 3, 8, false, null, null, null, "CUST-NAME", false, false);
	final PicX orders = Factory.getVarAlphanum(cust, 11, 2, false, null, new int[] { 2 }, new int[] { 2 },
			"ORDERS", false, false);
	final NumericVar qty = Factory.getVarDisplayAcu(orders, 11, 2, false, null, new int[] { 2 },
			new int[] { 2 }, "QTY", false, 2, 0, false, false, false);

	static PicX x(int len) {
		return Factory.getVarAlphanum(Factory.getMem(len), 0, len, false, null, null, null, "X", false, false);
	}

	@Test
	void programGetsTheAnswerOfALoopbackService() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cust", ex -> {
			byte[] body = ("{\"CUST-ID\":42,\"CUST-NAME\":\"ROSSI\",\"ORDERS\":[{\"QTY\":3},{}],\"q\":\""
					+ ex.getRequestURI().getQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		});
		server.start();
		try {
			HTTPClient client = new HTTPClient();
			PicX key = x(3), value = x(2);
			key.set("id");
			value.set("42");
			client.setParameter(key, value);
			client.doGet("127.0.0.1:" + server.getAddress().getPort() + "/cust");
			NumericVar rc = Factory.getVarDisplayAcu(Factory.getMem(3), 0, 3, false, null, null, null, "RC", false,
					3, 0, false, false, false);
			client.getResponseCode(rc);
			assertEquals(200, rc.toint());
			PicX plain = x(80);
			client.getResponsePlain(plain);
			assertTrue(plain.toString().trim().endsWith("\"q\":\"id=42\"}"), plain.toString());

			client.getResponseJSON(cust);
			assertEquals(42, id.toint());
			assertEquals("ROSSI   ", name.toString());
			assertEquals(3, qty.intIAt(new int[] { 1 }).toint());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void displayedRecordIsXmlOrJsonAndIsReadBack() throws Exception {
		id.set(7L);
		name.set("A&B");
		qty.intIAt(new int[] { 1 }).set(1L);
		qty.intIAt(new int[] { 2 }).set(12L);
		HTTPHandler h = new HTTPHandler(new HashMap());
		h.displayJSON(cust);
		assertEquals("application/json", h.getOutputMimeType());
		assertEquals("{\"CUST-ID\":7,\"CUST-NAME\":\"A&B\",\"ORDERS\":[{\"QTY\":1},{\"QTY\":12}]}",
				h.getOutputMessage());
		h.displayXML(cust);
		assertEquals("text/xml", h.getOutputMimeType());
		String xml = h.getOutputMessage();
		assertEquals("<CUST><CUST-ID>007</CUST-ID><CUST-NAME>A&amp;B</CUST-NAME><ORDERS><QTY>01</QTY></ORDERS>"
				+ "<ORDERS><QTY>12</QTY></ORDERS></CUST>", xml);

		cust.setSpace();
		new HTTPHandler(new HashMap(), new ByteArrayInputStream(xml.getBytes()), null, null).acceptFromXML(cust);
		assertEquals(7, id.toint());
		assertEquals("A&B     ", name.toString());
		assertEquals(12, qty.intIAt(new int[] { 2 }).toint());
	}

	/** a cookie taken as a field (.http.cookies_as_fields) is a plain String among the parameters */
	@Test
	void allParametersTakeACookieField() {
		HashMap in = new HashMap();
		in.put("name", new String[] { "ann" });
		in.put("sid", "42");
		PicX all = x(40);
		new HTTPHandler(in).acceptAllParameters(all);
		assertTrue(all.toString().contains("name=ann") && all.toString().contains("sid=42"), all.toString());
	}

	@Test
	void badJsonIsARuntimeError() {
		assertThrows(VelteraRuntimeException.class, () -> new JSONStream(cust).readFromString("{\"CUST-ID\":1"));
	}
}
