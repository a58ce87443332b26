package com.veltera.browser.fx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JavaFX browser control shows a page in a window (run on an X server by xvfb-run).
 */
public class JFXWebBrowserTest {

	@TempDir
	Path dir;

	/** The program of the test: opens the browser in a window and prints what it shows. */
	public static void main(String[] args) throws Exception {
		JFXWebBrowser b = new JFXWebBrowser();
		SwingUtilities.invokeAndWait(() -> {
			JFrame f = new JFrame("browser");
			f.getContentPane().add(b);
			f.setSize(640, 400);
			f.setVisible(true);
		});
		b.setURL(new File(args[0]).toURI().toURL());
		waitTitle(b, "Hello page");
		System.out.println("title=" + b.getTitle());
		System.out.println("page=" + b.getContents().contains("Greetings from a test page"));
		b.setContent("<html><head><title>Content</title></head><body>set as content</body></html>");
		waitTitle(b, "Content");
		System.out.println("content=" + b.getContents().contains("set as content"));
		// an address without its scheme is loaded as http
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", x -> {
			byte[] page = "<html><head><title>Served</title></head></html>".getBytes();
			x.getResponseHeaders().set("Content-Type", "text/html");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		http.start();
		b.setValue("127.0.0.1:" + http.getAddress().getPort() + "/p.html");
		waitTitle(b, "Served");
		System.out.println("served=" + b.getTitle());
		System.exit(0);
	}

	private static void waitTitle(JFXWebBrowser b, String title) throws InterruptedException {
		for (int i = 0; i < 300 && !title.equals(b.getTitle()); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void showsAPageInAWindow() throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/xvfb-run").exists(), "no xvfb-run");
		File page = dir.resolve("page.html").toFile();
		Files.writeString(page.toPath(), "<html><head><title>Hello page</title></head>"
				+ "<body><h1>Greetings from a test page</h1></body></html>");
		File out = dir.resolve("out.txt").toFile();
		Process p = new ProcessBuilder("/usr/bin/xvfb-run", "-a", System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), JFXWebBrowserTest.class.getName(), page.getPath())
				.redirectErrorStream(true).redirectOutput(out).start();
		assertTrue(p.waitFor(90, TimeUnit.SECONDS), "browser still running");
		String text = Files.readString(out.toPath());
		Assumptions.assumeFalse(text.contains("Unable to load glass GTK library"), "GTK 3 is not installed");
		assertEquals(0, p.exitValue(), text);
		assertTrue(text.contains("title=Hello page"), text);
		assertTrue(text.contains("page=true"), text);
		assertTrue(text.contains("content=true"), text);
		assertTrue(text.contains("served=Served"), text);
	}
}
