package com.veltera.profiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A program run with -javaagent of the profiler agent (part 005) and of the agent of
 * part 002 writes its profile.
 */
public class ProfilerAgentTest {

	@TempDir
	Path dir;

	private static File agentJar(String classifier) {
		File[] jars = new File("target").listFiles((d, n) -> n.matches("veltera-[^-]+(-SNAPSHOT)?-" + classifier + "\\.jar"));
		assertEquals(1, jars.length, "the " + classifier + " jar is built before the tests");
		return jars[0];
	}

	private static void run(File jar, String options) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-javaagent:" + jar.getPath() + "=" + options,
				"-cp", System.getProperty("java.class.path"), "PROFTEST").inheritIO().start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	private static Element find(NodeList list, String name) {
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if (name.equals(e.getAttribute("name"))) {
				return e;
			}
		}
		return null;
	}

	@Test
	void profilerAgentWritesProgramsAndParagraphs() throws Exception {
		File xml = dir.resolve("prof.xml").toFile();
		File txt = dir.resolve("prof.txt").toFile();
		File html = dir.resolve("html").toFile();
		run(agentJar("profiler-agent"), "xml=" + xml + ";txt=" + txt + ";html=" + html);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		Element pgm = find(doc.getElementsByTagName("program"), "PROFTEST");
		assertEquals("1", pgm.getAttribute("count"));
		NodeList pars = doc.getElementsByTagName("paragraph");
		assertEquals("3", find(pars, "COUNT_UP").getAttribute("count"));
		assertEquals("1", find(pars, "MAIN").getAttribute("count"));
		// SLOW sleeps 50 ms
		assertTrue(Long.parseLong(find(pars, "SLOW").getAttribute("accum")) >= 45_000_000L);
		String text = Files.readString(txt.toPath());
		assertTrue(text.contains("|PROFTEST:COUNT_UP"), text);
		String page = Files.readString(new File(html, "index.html").toPath());
		assertTrue(page.contains("<td id=\"c0\">SLOW</td>"), page);
		assertTrue(new File(html, "resources/app.js").exists());
	}

	/** Disabling and enabling the profile (C$PROFILER 3, 4) keeps the active paragraph's time before. */
	@Test
	void disableAndEnableKeepTheActiveParagraphsTime() throws Exception {
		Profiler p = Profiler.getSharedInstance(null, null, null, null, null);
		Paragraph slow = p.getParagraph("PROFTEST", "SLOW", "SLOW");
		p.enterPar(slow);
		Thread.sleep(100);
		Profiler.disableAll();
		Profiler.enableAll();
		p.exitPar();
		assertTrue(slow.accum >= 90_000_000L, "accum " + slow.accum);
	}

	@Test
	void agentOfPart2ProfilesWithItsExclusions() throws Exception {
		File txt = dir.resolve("prof.txt").toFile();
		run(agentJar("agent"), "profiler;txt=" + txt + ";excludes=PROFTEST::COUNT_UP");

		String text = Files.readString(txt.toPath());
		assertTrue(text.contains("|PROFTEST:SLOW"), text);
		assertTrue(text.contains("|PROFTEST:MAIN"), text);
		assertFalse(text.contains("COUNT_UP"), text);
	}
}
