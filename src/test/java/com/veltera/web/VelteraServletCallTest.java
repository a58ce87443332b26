package com.veltera.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.Config;

/**
 * VelteraServletCall in Jetty calls a compiled program, which gets the request's
 * HTTPHandler as an object reference and answers in XML; a SOAP envelope names the program.
 */
class VelteraServletCallTest {

	@TempDir
	static Path dir;
	static Server jetty;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		java.util.List<String> hello = Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. HELLOWEB.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 REQ.",
				"          05 NAME       PIC X(10).",
				"       01 REPLY.",
				"          05 GREETING   PIC X(6) VALUE \"HELLO\".",
				"          05 WHO        PIC X(10).",
				"       LINKAGE SECTION.",
				"       01 LK-H OBJECT REFERENCE \"com.veltera.rts.HTTPHandler\".",
				"       PROCEDURE DIVISION USING LK-H.",
				"           INVOKE LK-H \"accept\" USING REQ.",
				"           MOVE NAME TO WHO.",
				"           INVOKE LK-H \"displayXML\" USING REPLY.",
				"           GOBACK.");
		Files.write(dir.resolve("HELLOWEB.cbl"), hello, StandardCharsets.UTF_8);
		// the same in the second memory model
		hello.set(1, "       PROGRAM-ID. HELLOWEN.");
		Files.write(dir.resolve("HELLOWEN.cbl"), hello, StandardCharsets.UTF_8);
		// the same, reading the request as XML
		Files.write(dir.resolve("HELLOEX.cbl"), Arrays.asList(
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. HELLOEX.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 REQ.",
				"          05 NAME       PIC X(10).",
				"       01 REPLY.",
				"          05 WHO        PIC X(10).",
				"       LINKAGE SECTION.",
				"       01 LK-H OBJECT REFERENCE \"com.veltera.rts.HTTPHandler\".",
				"       PROCEDURE DIVISION USING LK-H.",
				"           INVOKE LK-H \"acceptEx\" USING REQ.",
				"           MOVE NAME TO WHO.",
				"           INVOKE LK-H \"displayXML\" USING REPLY.",
				"           GOBACK."), StandardCharsets.UTF_8);
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "com.veltera.compiler.CompilerJobsTest$LicensedPcc",
				"HELLOWEB.cbl", "HELLOEX.cbl").directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "com.veltera.compiler.CompilerJobsTest$LicensedPcc",
				"-xms", "HELLOWEN.cbl").directory(dir.toFile()).redirectErrorStream(true).start();
		out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		Config.setProperty(".code_prefix", dir.toString());

		// as the README starts it: Jetty from the shipped jetty.xml, on a free port
		XmlConfiguration xml = new XmlConfiguration(Resource.newClassPathResource("/com/veltera/web/jetty.xml"));
		xml.getProperties().put("jetty.http.port", "0");
		jetty = (Server) xml.configure();
		jetty.start();
		ServerConnector c = (ServerConnector) jetty.getConnectors()[0];
		base = "http://127.0.0.1:" + c.getLocalPort() + "/veltera/";
	}

	/**
	 * Pcc with -exec=html is also behind the EIS licence check, which refuses without a key: the
	 * test starts past it, as past the expiry check, by its own call.
	 */
	public static class LicensedHtmlPcc {
		public static void main(String[] args) throws Exception {
			java.lang.reflect.Field eis = com.veltera.compiler.Pcc.class.getDeclaredField("eisCheck");
			eis.setAccessible(true);
			eis.set(null, "");
			Config.setProperty(Config.getExpiredFileSuffix(), "false");
			com.veltera.compiler.Pcc.main(args);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		Config.unsetProperty(".code_prefix");
	}

	static String[] send(String path, String contentType, String body) throws Exception {
		HttpURLConnection h = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			h.setDoOutput(true);
			h.setRequestProperty("Content-Type", contentType);
			try (OutputStream o = h.getOutputStream()) {
				o.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = h.getResponseCode();
		InputStream in = status < 400 ? h.getInputStream() : h.getErrorStream();
		return new String[] { Integer.toString(status), h.getContentType(),
				new String(in.readAllBytes(), StandardCharsets.UTF_8).trim() };
	}

	/** GET of the program, in both memory models (HELLOWEN: -xms), and POST. */
	@Test
	void getAndPostCallTheProgramWhichAnswersInXml() throws Exception {
		for (String prog : new String[] { "HELLOWEB", "HELLOWEN" }) {
			String[] r = send(prog + "?NAME=WORLD", null, null);
			assertEquals("200", r[0], r[2]);
			assertTrue(r[1].startsWith("text/xml"), r[1]);
			assertEquals("<REPLY><GREETING>HELLO</GREETING><WHO>WORLD</WHO></REPLY>", r[2]);
		}

		String[] r = send("HELLOWEB.cbl", "application/x-www-form-urlencoded", "NAME=POSTER");
		assertEquals("<REPLY><GREETING>HELLO</GREETING><WHO>POSTER</WHO></REPLY>", r[2]);
	}

	@Test
	void soapEnvelopeNamesTheProgramGivesItsValuesAndGetsAnEnvelopeBack() throws Exception {
		String[] r = send("any", "application/soap+xml", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\""
				+ SOAPEnvelopeParser.NAMESPACE2 + "\"><s:Body><m:HELLOWEB xmlns:m=\"urn:t\"><m:NAME>SOAPY</m:NAME>"
				+ "</m:HELLOWEB></s:Body></s:Envelope>");
		assertEquals("200", r[0]);
		assertEquals("application/soap+xml;charset=utf-8", r[1].replace(" ", "").toLowerCase());
		assertEquals("<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:soap=\"" + SOAPEnvelopeParser.NAMESPACE2
				+ "\"><soap:Body><REPLY><GREETING>HELLO</GREETING><WHO>SOAPY</WHO></REPLY></soap:Body></soap:Envelope>",
				r[2]);

		r = send("any", "application/soap+xml", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\""
				+ SOAPEnvelopeParser.NAMESPACE2 + "\"><s:Body><m:HELLOEX xmlns:m=\"urn:t\"><m:NAME>SOAPY</m:NAME>"
				+ "</m:HELLOEX></s:Body></s:Envelope>");
		assertTrue(r[2].endsWith("<soap:Body><REPLY><WHO>SOAPY</WHO></REPLY></soap:Body></soap:Envelope>"), r[2]);

		r = send("any", "application/soap+xml", "<s:Envelope");
		assertEquals("500", r[0]);
		// a program that is not there: a SOAP fault
		r = send("any", "application/soap+xml", "<s:Envelope xmlns:s=\"" + SOAPEnvelopeParser.NAMESPACE2
				+ "\"><s:Body><NOPROG/></s:Body></s:Envelope>");
		assertEquals("500", r[0]);
		assertTrue(r[2].contains("<Fault>") && r[2].contains("NOPROG"), r[2]);
	}

	/**
	 * EXEC HTML with a :NAME marker ends at END-EXEC; the page comes back with the
	 * request's name, in the second model (-cp) too; -noexec leaves the EXEC out.
	 */
	@Test
	void execHtmlPageWithAMarker() throws Exception {
		for (String[] p : new String[][] { { "WEBPG", "-exec=html" }, { "WEBPGN", "-exec=html -cp" },
				{ "WEBPGX", "-noexec" } }) {
			Files.write(dir.resolve(p[0] + ".cbl"), Arrays.asList(
					"       IDENTIFICATION DIVISION.",
					"       PROGRAM-ID. " + p[0] + ".",
					"       DATA DIVISION.",
					"       WORKING-STORAGE SECTION.",
					"       01 REQ.",
					"          05 NAME       PIC X(10).",
					"       LINKAGE SECTION.",
					"       01 LK-H OBJECT REFERENCE \"com.veltera.rts.HTTPHandler\".",
					"       PROCEDURE DIVISION USING LK-H.",
					"           INVOKE LK-H \"accept\" USING REQ.",
					"           EXEC HTML",
					"           <p>Hello :NAME</p>",
					"           END-EXEC.",
					"           GOBACK."), StandardCharsets.UTF_8);
			java.util.List<String> cmd = new java.util.ArrayList<String>(Arrays.asList(
					System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
					System.getProperty("java.class.path"), LicensedHtmlPcc.class.getName(), "-sa"));
			cmd.addAll(Arrays.asList(p[1].split(" ")));
			cmd.add(p[0] + ".cbl");
			Process c = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
			String out = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(0, c.waitFor(), out);
			assertTrue(Files.exists(dir.resolve(p[0] + ".class")), out);
		}
		assertEquals("<p>Hello ADA</p>", send("WEBPG?NAME=ADA", null, null)[2]);
		assertEquals("<p>Hello ADA</p>", send("WEBPGN?NAME=ADA", null, null)[2]);
		String[] r = send("WEBPGX?NAME=ADA", null, null);
		assertEquals("200", r[0]);
		assertTrue(!r[2].contains("Hello"), r[2]);
	}

	@Test
	void unknownProgramIsNotFound() throws Exception {
		String[] r = send("NOPROG", null, null);
		assertEquals("404", r[0]);
		assertTrue(r[2].contains("NOPROG"), r[2]);
	}
}
