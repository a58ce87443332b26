package com.veltera.gui.client.zk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.gui.server.CobolGUIEntryField;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.CobolGUIGrid;
import com.veltera.gui.server.CobolGUILabel;
import com.veltera.gui.server.CobolGUIListBox;
import com.veltera.gui.server.CobolGUIPushButton;
import com.veltera.gui.server.CobolGUITab;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.PicX;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The ZK web client: the web start runs in Jetty on loopback (its jetty.xml, as the README
 * starts it), headless Chromium (through chromedriver) opens the page of a program, types and
 * clicks, and reads what the program shows.
 */
class WebClientTest {

	private static Process jetty;
	private static Process driver;
	private static int jettyPort;
	private static int driverPort;
	private static String session;
	private static final HttpClient http = HttpClient.newHttpClient();
	/** The compiled programs, on Jetty's class path. */
	private static File programs;

	/** A label, an entry field and a button; the program answers with what was typed. */
	public static class EntryFieldAndButton implements VelteraCall {
		public Object call(Object[] args) {
			PicX name = Factory.getVarAlphanum(Factory.getMem(20), 0, 20, false, null, null, null,
					"WS-NAME", false, false);
			name.set("");
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("Job 1")
					.setLines(8).setSize(40).endDisplay();
			new CobolGUILabel("LABEL", null, env).setTitle("Name:").setLine(2).setColumn(2).display(w);
			new CobolGUIEntryField("EF-NAME", null, env).setValue(name).setLine(2).setColumn(10)
					.setSize(20).display(w);
			new CobolGUIPushButton("PB-OK", null, env).setTitle("OK").setExceptionValue(100)
					.setLine(4).setColumn(10).setSize(10).display(w);
			int key = w.accept(null, 0);
			new CobolGUILabel("ANSWER", null, env).setTitle("Hello " + name.toString().trim()
					+ " (key " + key + ")").setLine(6).setColumn(2).setSize(30).display(w);
			return null;
		}

		public void perform(int section, int paragraph) {
		}

		public void finalize() {
		}
	}

	/** A list box, a grid (one cell changed by CELL-DATA) and a tab control filled by the program. */
	public static class ListBoxGridAndTab extends EntryFieldAndButton {
		public Object call(Object[] args) {
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("Job 2")
					.setLines(10).setSize(50).endDisplay();
			CobolGUIListBox lb = new CobolGUIListBox("LB", null, env);
			lb.setLine(2).setColumn(2).setSize(14).setLines(6).display(w);
			for (String s : new String[] { "Apple", "Pear", "Plum" })
				lb.setProp("ITEM-TO-ADD", s);
			CobolGUIGrid g = new CobolGUIGrid("GR", null, env);
			g.setProp("DATA-COLUMNS", "1").setProp("NUM-COL-HEADINGS", "1");
			g.setLine(2).setColumn(20).setSize(28).setLines(8).display(w);
			g.setProp("DATA-COLUMNS", "11"); // adds a column, as MODIFY does
			g.setProp("RECORD-TO-ADD", "Fruit     Qty ");
			g.setProp("RECORD-TO-ADD", "Apple     3   ");
			g.setProp("RECORD-TO-ADD", "Plum      7   ");
			g.setProp("X", "2").setProp("Y", "3").setProp("CELL-DATA", "8");
			CobolGUITab tb = new CobolGUITab("TB", null, env);
			tb.setLine(9).setColumn(2).setSize(30).setLines(1).display(w);
			tb.setProp("TAB-TO-ADD", "North");
			tb.setProp("TAB-TO-ADD", "South");
			return null;
		}
	}

	/** A grid given a row past its end keeps its rows; the row past the end reads blank. */
	public static class GridPastEnd extends EntryFieldAndButton {
		public Object call(Object[] args) {
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("Job 3")
					.setLines(10).setSize(50).endDisplay();
			CobolGUIGrid g = new CobolGUIGrid("GR", null, env);
			g.setProp("DATA-COLUMNS", "(1, 11)").setProp("NUM-COL-HEADINGS", "1");
			g.setLine(2).setColumn(2).setSize(28).setLines(6).display(w);
			g.setProp("RECORD-TO-ADD", "Fruit     Qty ");
			g.setProp("RECORD-TO-ADD", "Apple     3   ");
			g.setProp("X", "1").setProp("Y", "9").setProp("CELL-DATA", "Kiwi");
			new CobolGUILabel("ANSWER", null, env).setTitle("Row 9 [" + g.getProp("RECORD-DATA")
					+ "] rows " + g.getProp("NUM-ROWS")).setLine(8).setColumn(2).setSize(30).display(w);
			return null;
		}
	}

	/** Compiles the program NAME.cbl of the lines given with Pcc, behind the licence. */
	private static void compile(String name, String... lines) throws Exception {
		compileModel("", name, lines);
	}

	/** The same, with the option given ("" for none; -xms: the second memory model). */
	private static void compileModel(String option, String name, String... lines) throws Exception {
		Files.write(new File(programs, name + ".cbl").toPath(), java.util.Arrays.asList(lines));
		java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.veltera.compiler.CompilerJobsTest$LicensedPcc", name + ".cbl"));
		if (!option.isEmpty())
			cmd.add(4, option);
		Process p = new ProcessBuilder(cmd).directory(programs).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		assertTrue(new File(programs, name + ".class").exists(), out);
	}

	private static int nextPort = 31000;

	/** A free port of the range given to this client's tests (31000-31999). */
	private static int freePort() throws Exception {
		for (; nextPort < 32000; nextPort++)
			try (ServerSocket s = new ServerSocket(nextPort, 1, java.net.InetAddress.getLoopbackAddress())) {
				return nextPort++;
			} catch (java.io.IOException e) {
			}
		throw new java.io.IOException("no free port in 31000-31999");
	}

	private static void waitPort(int port) throws Exception {
		for (int i = 0; i < 150; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(200);
			}
		}
	}

	@BeforeAll
	static void start() throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/chromium").exists()
				&& new File("/usr/bin/chromedriver").exists(), "no chromium/chromedriver");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		programs = Files.createTempDirectory("zkprog").toFile();
		BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 24, 24);
		ImageIO.write(img, "png", new File(programs, "red.png"));
		compile("KINDS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. KINDS.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 V-EF  PIC X(10).",
				"       01 V-CB  PIC 9 VALUE 0.",
				"       01 V-LB  PIC X(10) VALUE SPACES.",
				"       01 V-DE  PIC 9(8) VALUE 20261212.",
				"       01 V-CO  PIC X(6) VALUE SPACES.",
				"       01 H-LB  USAGE HANDLE.",
				"       01 H-CO  USAGE HANDLE.",
				"       01 H-BMP USAGE HANDLE.",
				"       01 WL    PIC 9 VALUE 3.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 16 SIZE 60",
				"               TITLE \"Kinds\".",
				"           DISPLAY FRAME \"Fruit\" LINE 1 COL 1 SIZE 40 LINES 8.",
				"           DISPLAY LABEL \"Name\" LINE 2 COL 2.",
				"           DISPLAY ENTRY-FIELD LINE 2 COL 10 SIZE 10 VALUE V-EF.",
				"           DISPLAY CHECK-BOX \"Ripe\" LINE 2 COL 24 VALUE V-CB.",
				"           DISPLAY LIST-BOX LINE 4 COL 2 SIZE 12 LINES 4 VALUE V-LB",
				"               HANDLE H-LB.",
				"           MODIFY H-LB ITEM-TO-ADD \"Apple\".",
				"           MODIFY H-LB ITEM-TO-ADD \"Pear\".",
				"           DISPLAY DATE-ENTRY LINE 4 COL 18 SIZE 14 VALUE V-DE.",
				"           DISPLAY COMBO-BOX LINE 6 COL 18 SIZE 10 VALUE V-CO",
				"               HANDLE H-CO.",
				"           MODIFY H-CO ITEM-TO-ADD \"Lime\".",
				"           MODIFY H-CO ITEM-TO-ADD \"Fig\".",
				"           DISPLAY BAR LINE 10 COL 1 SIZE 40.",
				"           CALL \"W$BITMAP\" USING WL, \"" + programs + "/red.png\"",
				"               GIVING H-BMP.",
				"           DISPLAY BITMAP LINE 12 COL 20 BITMAP-HANDLE H-BMP.",
				"           DISPLAY JAVA-BEAN LINE 12 COL 30 SIZE 12 LINES 2",
				"               CLSID \"org.zkoss.zul.Slider\".",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 12 COL 2 SIZE 8",
				"               EXCEPTION-VALUE 100.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"KINDS KEY=\" KEY-STATUS \" EF=\" V-EF \" CB=\" V-CB",
				"               \" LB=\" V-LB \" DE=\" V-DE \" CO=\" V-CO.",
				"           STOP RUN.");
		compile("CHECKS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. CHECKS.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 V-EF  PIC X(10) VALUE SPACES.",
				"       01 V-DE  PIC 9(8) VALUE 20261345.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 8 SIZE 40.",
				"           DISPLAY ENTRY-FIELD LINE 2 COL 2 SIZE 10 MAX-TEXT 3",
				"               VALUE V-EF.",
				"           DISPLAY DATE-ENTRY LINE 4 COL 2 SIZE 14 VALUE V-DE.",
				"           DISPLAY PUSH-BUTTON \"Done\" LINE 6 COL 2 SIZE 8",
				"               EXCEPTION-VALUE 27.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"CHECKS KEY=\" KEY-STATUS \" EF=\" V-EF \" DE=\" V-DE.",
				"           STOP RUN.");
		compile("EFSTY",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. EFSTY.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 V-A   PIC X(6) VALUE \"ro\".",
				"       01 V-B   PIC X(6) VALUE SPACES.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 8 SIZE 40.",
				"           DISPLAY ENTRY-FIELD LINE 2 COL 2 SIZE 10 VALUE V-A READ-ONLY.",
				"           DISPLAY ENTRY-FIELD LINE 4 COL 2 SIZE 10 VALUE V-B UPPER.",
				"           DISPLAY PUSH-BUTTON \"Done\" LINE 6 COL 2 SIZE 8",
				"               EXCEPTION-VALUE 27.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"EFSTY A=\" V-A \" B=\" V-B \".\".",
				"           STOP RUN.");
		compile("MSGS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MSGS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 BTN PIC 9(4) VALUE 3.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 8 SIZE 40.",
				"           CALL \"W$MESSAGEBOX\" USING \"Save the changes?\",",
				"               \"Customers\", BTN.",
				"           DISPLAY \"MSGS ANSWER=\" RETURN-CODE.",
				"           STOP RUN.");
		compile("MENUS",
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. MENUS.",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 RC         PIC 9.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 8 SIZE 40.",
				"           CALL \"C$MBAR\" USING \"&File=(&Open=101,E&xit=F3)\" \"\"",
				"                GIVING RC.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"MENUS KEY=\" KEY-STATUS \" RC=\" RC.",
				"           STOP RUN.");
		jettyPort = freePort();
		String xml = WebClientTest.class.getResource("/com/veltera/gui/client/zk/web/WEB-INF/jetty.xml").toString();
		jetty = new ProcessBuilder(java, "-cp", programs + File.pathSeparator + System.getProperty("java.class.path"),
				"org.eclipse.jetty.xml.XmlConfiguration", xml, "jetty.http.port=" + jettyPort)
				.redirectErrorStream(true).redirectOutput(new File("target/zk-jetty.log")).start();
		driverPort = freePort();
		driver = new ProcessBuilder("/usr/bin/chromedriver", "--port=" + driverPort)
				.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		waitPort(jettyPort);
		waitPort(driverPort);
		String dir = Files.createTempDirectory("chromium").toString();
		String r = post("/session", "{\"capabilities\":{\"alwaysMatch\":{\"goog:chromeOptions\":{"
				+ "\"binary\":\"/usr/bin/chromium\",\"args\":[\"--headless\",\"--no-sandbox\","
				+ "\"--disable-gpu\",\"--disable-quic\",\"--no-first-run\","
				+ "\"--disable-background-networking\",\"--disable-component-update\","
				+ "\"--disable-sync\",\"--window-size=1000,600\",\"--user-data-dir=" + dir + "\"]}}}}");
		session = find(r, "\"sessionId\":\"([^\"]+)\"");
	}

	@AfterAll
	static void stop() throws Exception {
		if (session != null)
			http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + driverPort + "/session/"
					+ session)).DELETE().build(), HttpResponse.BodyHandlers.ofString());
		if (driver != null)
			driver.destroy();
		if (jetty != null)
			jetty.destroy();
	}

	private static String post(String path, String json) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + driverPort + path))
				.POST(HttpRequest.BodyPublishers.ofString(json)).header("Content-Type", "application/json")
				.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private static String get(String path) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + driverPort + path))
				.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private static String find(String s, String re) {
		Matcher m = Pattern.compile(re).matcher(s);
		return m.find() ? m.group(1) : null;
	}

	/** Opens the page of the program. */
	private static void open(Class<?> program) throws Exception {
		open(program.getName());
	}

	private static void open(String program) throws Exception {
		post("/session/" + session + "/url", "{\"url\":\"http://127.0.0.1:" + jettyPort + "/?program="
				+ URLEncoder.encode(program, "UTF-8") + "\"}");
	}

	/** The id of the first element the CSS selector finds, waiting for it. */
	private static String element(String css) throws Exception {
		String r = "";
		for (int i = 0; i < 100; i++) {
			r = post("/session/" + session + "/element",
					"{\"using\":\"css selector\",\"value\":\"" + css + "\"}");
			String id = find(r, "\"element-6066-11e4-a52e-4f735466cecf\":\"([^\"]+)\"");
			if (id != null)
				return id;
			Thread.sleep(200);
		}
		throw new AssertionError("no " + css + " on the page: " + r);
	}

	/** The id of the first element the XPath finds, waiting for it. */
	private static String xpath(String xp) throws Exception {
		String r = "";
		for (int i = 0; i < 100; i++) {
			r = post("/session/" + session + "/element", "{\"using\":\"xpath\",\"value\":\"" + xp + "\"}");
			String id = find(r, "\"element-6066-11e4-a52e-4f735466cecf\":\"([^\"]+)\"");
			if (id != null)
				return id;
			Thread.sleep(200);
		}
		throw new AssertionError("no " + xp + " on the page: " + r);
	}

	/** The text of the page, its blanks and line ends as one space, once it holds what is awaited. */
	private static String text(String awaited) throws Exception {
		return text(awaited, "document.body.innerText");
	}

	/** The grid's cells (drawn as read-only text boxes by GridCellRenderer), their values. */
	private static String cells(String awaited) throws Exception {
		return text(awaited, "Array.from(document.querySelectorAll('.z-grid input')).map(e => e.value).join(' ')");
	}

	private static String text(String awaited, String script) throws Exception {
		String t = "";
		for (int i = 0; i < 100 && !t.contains(awaited); i++) {
			Thread.sleep(200);
			t = find(post("/session/" + session + "/execute/sync",
					"{\"script\":\"return " + script + "\",\"args\":[]}"), "\"value\":\"(.*)\"");
			t = t != null ? t.replace("\\n", " ").replace("\\t", " ").replace("\\u00a0", " ")
					.replace('\u00a0', ' ').replaceAll("\\s+", " ") : "";
		}
		return t;
	}

	private static void screenshot(String file) throws Exception {
		String png = find(get("/session/" + session + "/screenshot"), "\"value\":\"([^\"]+)\"");
		Files.write(Paths.get(file), Base64.getDecoder().decode(png));
	}

	/**
	 * A popup menu set on a window of the client with a menu the client does not have: the
	 * window gets none, and the rest of the batch is applied.
	 */
	@Test
	void popupOfAMenuNotOnTheClient() throws Exception {
		GuiFactoryImpl gf = new GuiFactoryImpl();
		int wid = gf.getClient().setId(new RemoteBaseGUIWindow(gf));
		com.veltera.gui.ParamElementMenu popup = com.veltera.gui.ParamElementMenu.Show(77, wid);
		popup.setType((short) 2028);
		com.veltera.gui.ParamVector pv = new com.veltera.gui.ParamVector();
		pv.add(popup);
		pv.add(com.veltera.gui.ParamElementMenu.New(78));
		MenuManager mm = new MenuManager(gf);
		assertTrue(mm.sendParamsBody(pv) == null);
		assertTrue(gf.getClient().getId(mm.getClientId(78)) instanceof RemoteMenu);
	}

	@Test
	void labelEntryFieldAndButton() throws Exception {
		open(EntryFieldAndButton.class);
		String input = element("input");
		post("/session/" + session + "/element/" + input + "/value", "{\"text\":\"ada\"}");
		post("/session/" + session + "/element/" + element("button") + "/click", "{}");
		String t = text("Hello ada");
		screenshot("target/zk-job1.png");
		assertTrue(t.contains("Name:") && t.contains("Hello ada (key 100)"), t);
	}

	@Test
	void listBoxAndGridFilled() throws Exception {
		open(ListBoxGridAndTab.class);
		String t = text("South");
		screenshot("target/zk-job2.png");
		assertTrue(t.contains("Apple Pear Plum Fruit Qty"), t);
		assertTrue(t.contains("North South"), t);
		t = cells("Plum 8");
		assertTrue(t.equals("Apple 3 Plum 8"), t);
	}

	@Test
	void gridGivenARowPastItsEnd() throws Exception {
		open(GridPastEnd.class);
		String t = text("Row 9");
		assertTrue(t.contains("Fruit Qty Row 9 [] rows 2") && !t.contains("Kiwi"), t);
		t = cells("Apple 3");
		assertTrue(t.equals("Apple 3"), t);
	}

	/**
	 * A compiled program's window with a control of each kind the ZK client draws (a
	 * W$BITMAP image, a ZK slider as java bean); the user types, checks, chooses and picks a
	 * date and a combo box's item, and the push button's ACCEPT gives it back: the item picked
	 * in the list the combo box opens over its frame, the text typed in the field of an item of
	 * no VALUE.
	 */
	@Test
	void everyKindThroughACompiledProgram() throws Exception {
		open("KINDS");
		String input = element("input.veltera_entryfield");
		post("/session/" + session + "/element/" + input + "/value", "{\"text\":\"kiwi\"}");
		post("/session/" + session + "/element/" + element("input[type=checkbox]") + "/click", "{}");
		post("/session/" + session + "/element/" + xpath("//*[text()='Pear']") + "/click", "{}");
		String de = element(".z-datebox-input");
		post("/session/" + session + "/element/" + de + "/clear", "{}");
		post("/session/" + session + "/element/" + de + "/value", "{\"text\":\"2026/12/24\"}");
		post("/session/" + session + "/element/" + element(".z-combobox-button") + "/click", "{}");
		Thread.sleep(1000); // the list slides open
		post("/session/" + session + "/element/" + xpath("//*[text()='Fig']") + "/click", "{}");
		String ok = xpath("//button[text()='OK']");
		element("img[src*='bitmap']");
		element(".z-slider");
		screenshot("target/zk-kinds.png");
		post("/session/" + session + "/element/" + ok + "/click", "{}");
		String log = "";
		for (int i = 0; i < 100 && !log.contains("KINDS KEY="); i++) {
			Thread.sleep(200);
			log = new String(Files.readAllBytes(Paths.get("target/zk-jetty.log")));
		}
		assertTrue(log.contains("KINDS KEY=0100 EF=kiwi       CB=1 LB=Pear       DE=20261224 CO=Fig   "), log);
	}

	/**
	 * What the controls check: an entry field takes no more than its MAX-TEXT, a date
	 * entry refuses a value that is no date of the calendar (it holds none).
	 */
	@Test
	void controlsRefuseWhatTheyCheck() throws Exception {
		open("CHECKS");
		post("/session/" + session + "/element/" + element("input.veltera_entryfield") + "/value",
				"{\"text\":\"kiwis\"}");
		post("/session/" + session + "/element/" + xpath("//button[text()='Done']") + "/click", "{}");
		String log = "";
		for (int i = 0; i < 100 && !log.contains("CHECKS KEY="); i++) {
			Thread.sleep(200);
			log = new String(Files.readAllBytes(Paths.get("target/zk-jetty.log")));
		}
		assertTrue(log.contains("CHECKS KEY=0027 EF=kiw        DE=00000000"), log);
	}

	/**
	 * The READ-ONLY entry field takes none of the user's "xy" (the page's field
	 * is read-only), the UPPER one gives "ab" back in upper case.
	 */
	@Test
	void entryFieldStyles() throws Exception {
		open("EFSTY");
		String a = element("input.veltera_entryfield[readonly]");
		post("/session/" + session + "/element/" + a + "/value", "{\"text\":\"xy\"}");
		post("/session/" + session + "/element/" + element("input.veltera_entryfield:not([readonly])")
				+ "/value", "{\"text\":\"ab\"}");
		post("/session/" + session + "/element/" + xpath("//button[text()='Done']") + "/click", "{}");
		String log = "";
		for (int i = 0; i < 100 && !log.contains("EFSTY A="); i++) {
			Thread.sleep(200);
			log = new String(Files.readAllBytes(Paths.get("target/zk-jetty.log")));
		}
		assertTrue(log.contains("EFSTY A=ro     B=AB    ."), log);
	}

	/** W$MESSAGEBOX shows its box in the page and returns the button pressed. */
	@Test
	void messageBoxReturnsTheButtonPressed() throws Exception {
		open("MSGS");
		assertTrue(text("Save the changes?").contains("Save the changes?"));
		screenshot("target/zk-msgbox.png");
		post("/session/" + session + "/element/" + xpath("//button[text()='No']") + "/click", "{}");
		String log = "";
		for (int i = 0; i < 100 && !log.contains("MSGS ANSWER="); i++) {
			Thread.sleep(200);
			log = new String(Files.readAllBytes(Paths.get("target/zk-jetty.log")));
		}
		assertTrue(log.contains("MSGS ANSWER=000000000000000002"), log);
	}

	/** C$MBAR draws the window's menu bar; the item chosen ends the ACCEPT with its id. */
	@Test
	void menuBarItemEndsTheAccept() throws Exception {
		open("MENUS");
		post("/session/" + session + "/element/" + xpath("//*[text()='File']") + "/click", "{}");
		String open = xpath("//*[text()='Open']");
		screenshot("target/zk-menu.png");
		post("/session/" + session + "/element/" + open + "/click", "{}");
		String log = "";
		for (int i = 0; i < 100 && !log.contains("MENUS KEY="); i++) {
			Thread.sleep(200);
			log = new String(Files.readAllBytes(Paths.get("target/zk-jetty.log")));
		}
		assertTrue(log.contains("MENUS KEY=0101 RC=1"), log);
	}

	/**
	 * Both memory models: the radio buttons and the tree view are drawn and give the
	 * button and the node chosen (RB=2, TV=0002); a click on the grid's cell Peru ends the ACCEPT
	 * with 96 and moves X/Y and CURSOR-X/Y there; choosing tab Two ends the next ACCEPT with 96.
	 * That click ends only that ACCEPT, a click on the tab already chosen none (the
	 * next ends by the button Done, 27); an UNSORTED list box keeps the order of adding (its first
	 * row pear), the other sorts (apple). The VALUE 3 given before the tabs were added
	 * chooses the third when it comes (TAB=3 at the first ACCEPT's end).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void radioTreeGridClickAndTabSwitch(String model) throws Exception {
		String name = model.isEmpty() ? "SIDE" : "SIDEN";
		compileModel(model, name,
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + name + ".",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 RB    PIC 9 VALUE 1.",
				"       01 TV    PIC 9(4) VALUE 0.",
				"       01 TB    PIC 9 VALUE 3.",
				"       01 GX    PIC 999.",
				"       01 GY    PIC 999.",
				"       01 CX    PIC 999.",
				"       01 CY    PIC 999.",
				"       01 H-TV  USAGE HANDLE.",
				"       01 H-GR  USAGE HANDLE.",
				"       01 H-TB  USAGE HANDLE.",
				"       01 N1    USAGE HANDLE.",
				"       01 LU    PIC X(5).",
				"       01 LS    PIC X(5).",
				"       01 H-LU  USAGE HANDLE.",
				"       01 H-LS  USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 24 SIZE 60.",
				"           DISPLAY RADIO-BUTTON TITLE \"Small\" LINE 2 COL 2 GROUP 1",
				"               GROUP-VALUE 1 VALUE RB.",
				"           DISPLAY RADIO-BUTTON TITLE \"Large\" LINE 2 COL 14 GROUP 1",
				"               GROUP-VALUE 2 VALUE RB.",
				"           DISPLAY TREE-VIEW LINE 4 COL 2 SIZE 20 LINES 5 VALUE TV",
				"               HANDLE H-TV.",
				"           MODIFY H-TV ITEM-TO-ADD \"Europe\" GIVING N1.",
				"           MODIFY H-TV PARENT N1 ITEM-TO-ADD \"Italy\".",
				"           DISPLAY GRID LINE 4 COL 26 SIZE 30 LINES 9",
				"               NUM-COL-HEADINGS 1 DATA-COLUMNS (1, 11) HANDLE H-GR.",
				"           MODIFY H-GR RECORD-TO-ADD \"Name      Town\".",
				"           MODIFY H-GR RECORD-TO-ADD \"Ann       Oslo\".",
				"           MODIFY H-GR RECORD-TO-ADD \"Bob       Peru\".",
				"           DISPLAY TAB-CONTROL LINE 20 COL 2 SIZE 40 LINES 3 VALUE TB",
				"               HANDLE H-TB.",
				"           MODIFY H-TB TAB-TO-ADD \"One\".",
				"           MODIFY H-TB TAB-TO-ADD \"Two\". MODIFY H-TB TAB-TO-ADD \"Three\".",
				"           DISPLAY LIST-BOX LINE 15 COL 2 SIZE 10 LINES 4 UNSORTED",
				"               HANDLE H-LU.",
				"           DISPLAY LIST-BOX LINE 15 COL 14 SIZE 10 LINES 4 HANDLE H-LS.",
				"           MODIFY H-LU ITEM-TO-ADD \"pear\". MODIFY H-LS ITEM-TO-ADD \"pear\".",
				"           MODIFY H-LU ITEM-TO-ADD \"apple\". MODIFY H-LS ITEM-TO-ADD \"apple\".",
				"           MODIFY H-LU ITEM-TO-ADD \"fig\". MODIFY H-LS ITEM-TO-ADD \"fig\".",
				"           MODIFY H-LU QUERY-INDEX 1. INQUIRE H-LU ITEM-VALUE IN LU.",
				"           MODIFY H-LS QUERY-INDEX 1. INQUIRE H-LS ITEM-VALUE IN LS.",
				"           DISPLAY \"" + name + " FIRST=\" LU \" \" LS.",
				"           DISPLAY PUSH-BUTTON \"Done\" LINE 15 COL 30 SIZE 8",
				"               EXCEPTION-VALUE 27.",
				"           ACCEPT OMITTED.",
				"           INQUIRE H-GR X IN GX, Y IN GY, CURSOR-X IN CX, CURSOR-Y IN CY.",
				"           DISPLAY \"" + name + " KEY=\" KEY-STATUS \" RB=\" RB \" TV=\" TV",
				"               \" X/Y=\" GX \"/\" GY \" CURSOR=\" CX \"/\" CY \" TAB=\" TB.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"" + name + " TAB KEY=\" KEY-STATUS \" TAB=\" TB.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"" + name + " END KEY=\" KEY-STATUS \" TAB=\" TB.",
				"           STOP RUN.");
		open(name);
		post("/session/" + session + "/element/" + xpath("//label[text()='Large']") + "/click", "{}");
		post("/session/" + session + "/element/" + xpath("//*[text()='Italy']") + "/click", "{}");
		cells("Peru");
		String peru = find(post("/session/" + session + "/execute/sync", "{\"script\":\"return Array.from("
				+ "document.querySelectorAll('.z-grid input')).find(e => e.value == 'Peru')\",\"args\":[]}"),
				"\"element-6066-11e4-a52e-4f735466cecf\":\"([^\"]+)\"");
		screenshot("target/zk-side" + model + ".png");
		post("/session/" + session + "/element/" + peru + "/click", "{}");
		assertTrue(log(name + " KEY=").contains(name + " KEY=0096 RB=2 TV=0002 X/Y=002/003 CURSOR=002/003 TAB=3"),
				log(name));
		post("/session/" + session + "/element/" + xpath("//*[text()='Two']") + "/click", "{}");
		assertTrue(log(name + " TAB").contains(name + " TAB KEY=0096 TAB=2"), log(name));
		Thread.sleep(1000);
		post("/session/" + session + "/element/" + xpath("//*[text()='Two']") + "/click", "{}");
		post("/session/" + session + "/element/" + xpath("//button[text()='Done']") + "/click", "{}");
		assertTrue(log(name + " END").contains(name + " END KEY=0027 TAB=2"), log(name));
		assertTrue(log(name).contains(name + " FIRST=pear  apple"), log(name));
	}

	/**
	 * Both memory models: a click on a check box runs its EVENT PROCEDURE
	 * (EVENT-TYPE 701, as on Swing and AWT) and the ACCEPT goes on: Apple clicked once, Berry
	 * twice, then Done.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void checkBoxClickRunsItsEventProcedure(String model) throws Exception {
		String name = model.isEmpty() ? "CBEV" : "CBEVN";
		compileModel(model, name,
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + name + ".",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES.",
				"           CRT STATUS IS KEY-STATUS",
				"           EVENT STATUS IS EV-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4).",
				"       01 EV-STATUS.",
				"          03 EVENT-TYPE PIC X(4) COMP-X.",
				"       01 A  PIC 9 VALUE 0. 01 B  PIC 9 VALUE 0.",
				"       01 NA PIC 99 VALUE 0. 01 NB PIC 99 VALUE 0. 01 T PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 8 SIZE 40.",
				"           DISPLAY CHECK-BOX \"Apple\" LINE 2 COL 2 VALUE A",
				"               EVENT PROCEDURE A-EVT.",
				"           DISPLAY CHECK-BOX \"Berry\" LINE 3 COL 2 VALUE B",
				"               EVENT PROCEDURE B-EVT.",
				"           DISPLAY PUSH-BUTTON \"Done\" LINE 5 COL 2 SIZE 8",
				"               EXCEPTION-VALUE 27.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"" + name + " KEY=\" KEY-STATUS \" A=\" A \" B=\" B",
				"               \" NA=\" NA \" NB=\" NB \" TYPE=\" T.",
				"           STOP RUN.",
				"       A-EVT.",
				"           ADD 1 TO NA. MOVE EVENT-TYPE TO T.",
				"       B-EVT.",
				"           ADD 1 TO NB.");
		open(name);
		post("/session/" + session + "/element/" + xpath("//label[text()='Apple']") + "/click", "{}");
		String berry = xpath("//label[text()='Berry']");
		post("/session/" + session + "/element/" + berry + "/click", "{}");
		Thread.sleep(1000); // ZK drops a box's onCheck while its last one is on its way
		post("/session/" + session + "/element/" + berry + "/click", "{}");
		post("/session/" + session + "/element/" + xpath("//button[text()='Done']") + "/click", "{}");
		assertTrue(log(name + " KEY=").contains(name + " KEY=0027 A=1 B=0 NA=01 NB=02 TYPE=0701"), log(name));
	}

	/**
	 * Both memory models: entry fields of ENABLED 0 (A by MODIFY, D by an item of 0 in
	 * its DISPLAY) take no focus and no keys: "7" Tab "8" Enter fills B and C; the
	 * push button Go of ENABLED 0 takes no click, and A of ENABLED 1 again takes "5" Enter.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void disabledControlsTakeNoFocusKeysOrClicks(String model) throws Exception {
		String name = model.isEmpty() ? "ENAB" : "ENABN";
		compileModel(model, name,
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + name + ".",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES. CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 EN PIC 9 VALUE 0. 01 HA USAGE HANDLE.",
				"       01 WA PIC X(3). 01 WB PIC X(3). 01 WC PIC X(3). 01 WD PIC X(3).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 30.",
				"           DISPLAY ENTRY-FIELD USING WA LINE 2 COL 2 SIZE 5 HANDLE HA.",
				"           DISPLAY ENTRY-FIELD USING WB LINE 4 COL 2 SIZE 5.",
				"           DISPLAY ENTRY-FIELD USING WD LINE 5 COL 10 SIZE 5 ENABLED EN.",
				"           DISPLAY ENTRY-FIELD USING WC LINE 6 COL 2 SIZE 5 ENABLED 1.",
				"           DISPLAY PUSH-BUTTON \"Go\" LINE 8 COL 2 SIZE 8",
				"               EXCEPTION-VALUE 50 ENABLED 0.",
				"           MODIFY HA ENABLED 0.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"" + name + " KEY=\" KEY-STATUS \" B=[\" WB \"] C=[\" WC",
				"               \"] D=[\" WD \"]\".",
				"           MODIFY HA ENABLED 1.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"" + name + " 2 KEY=\" KEY-STATUS \" A=[\" WA \"]\".",
				"           STOP RUN.");
		open(name);
		text("INPUT", "document.activeElement.tagName"); // the ACCEPT's focus came
		keys("7\uE0048\uE007");
		assertTrue(log(name + " KEY=").contains(name + " KEY=0013 B=[7  ] C=[8  ] D=[   ]"), log(name));
		post("/session/" + session + "/element/" + xpath("//button[text()='Go']") + "/click", "{}");
		text("false", "String(document.querySelector('input.veltera_entryfield').disabled)");
		post("/session/" + session + "/element/" + element("input.veltera_entryfield") + "/value",
				"{\"text\":\"5\uE007\"}");
		assertTrue(log(name + " 2 KEY=").contains(name + " 2 KEY=0013 A=[5  ]"), log(name));
	}

	/**
	 * Both memory models: a window of a label only ends its ACCEPTs on Enter and
	 * Escape (13, 27); F2, Escape and Enter in an entry field end them with 2, 27, 13, and Escape
	 * on the push button Tab goes to with 27; with the field disabled the window takes Enter and
	 * Escape from the button (13, 27).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void functionKeysAndEscapeEndTheAccept(String model) throws Exception {
		String name = model.isEmpty() ? "NFK" : "NFKN";
		compileModel(model, name,
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + name + ".",
				"       ENVIRONMENT DIVISION.",
				"       CONFIGURATION SECTION.",
				"       SPECIAL-NAMES. CRT STATUS IS KEY-STATUS.",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 KEY-STATUS PIC 9(4). 01 WA PIC X(6). 01 HA USAGE HANDLE.",
				"       01 K1 PIC 9(4). 01 K2 PIC 9(4). 01 K3 PIC 9(4). 01 K4 PIC 9(4).",
				"       01 K5 PIC 9(4). 01 K6 PIC 9(4). 01 K7 PIC 9(4).",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 10 SIZE 40.",
				"           DISPLAY LABEL \"Keys\" LINE 8 COL 3.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K1.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K2.",
				"           DISPLAY ENTRY-FIELD USING WA LINE 2 COL 3 SIZE 6 HANDLE HA.",
				"           DISPLAY PUSH-BUTTON \"Go\" LINE 5 COL 3 SIZE 8 EXCEPTION-VALUE 70.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K3.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K4.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K5. DISPLAY \"" + name + " ENTER\".",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K6. MODIFY HA ENABLED 0.",
				"           ACCEPT OMITTED. MOVE KEY-STATUS TO K7.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"" + name + " K=\" K1 \" \" K2 \" \" K3 \" \" K4 \" \" K5 \" \" K6",
				"               \" \" K7 \" \" KEY-STATUS.",
				"           STOP RUN.");
		open(name);
		text("DIV", "document.activeElement.tagName"); // the window took the focus
		keys("\uE007\uE00C");
		text("INPUT", "document.activeElement.tagName");
		keys("\uE032\uE00C\uE007");
		log(name + " ENTER");
		Thread.sleep(1000); // the next ACCEPT's focus came
		keys("\uE004\uE00C");
		text("DIV", "document.activeElement.tagName");
		keys("\uE007\uE00C");
		assertTrue(log(name + " K=").contains(name + " K=0013 0027 0002 0027 0013 0027 0013 0027"),
				log(name));
	}

	/** The keys typed (WebDriver's codes: \uE007 Enter, \uE00C Escape, \uE004 Tab, \uE032 F2). */
	private static void keys(String s) throws Exception {
		StringBuilder a = new StringBuilder();
		for (char c : s.toCharArray())
			a.append(a.length() > 0 ? "," : "").append("{\"type\":\"keyDown\",\"value\":\"" + c
					+ "\"},{\"type\":\"keyUp\",\"value\":\"" + c + "\"}");
		post("/session/" + session + "/actions", "{\"actions\":[{\"type\":\"key\",\"id\":\"kb\","
				+ "\"actions\":[" + a + "]}]}");
	}

	/**
	 * Both memory models: list boxes of ENABLED 0 (in the DISPLAY, by MODIFY) take no
	 * click, the third one does; MODIFY ENABLED 1 gives the first one back.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "-xms" })
	void disabledListBoxTakesNoClick(String model) throws Exception {
		String name = model.isEmpty() ? "LBX" : "LBXN";
		compileModel(model, name,
				"       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. " + name + ".",
				"       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.",
				"       01 V1 PIC X(6). 01 V2 PIC X(6). 01 V3 PIC X(6).",
				"       01 H1 USAGE HANDLE. 01 H2 USAGE HANDLE. 01 H3 USAGE HANDLE.",
				"       PROCEDURE DIVISION.",
				"       MAIN-PARA.",
				"           DISPLAY STANDARD GRAPHICAL WINDOW LINES 12 SIZE 50.",
				"           DISPLAY LIST-BOX LINE 2 COL 2 SIZE 10 LINES 5 VALUE V1",
				"               HANDLE H1 ENABLED 0.",
				"           DISPLAY LIST-BOX LINE 2 COL 14 SIZE 10 LINES 5 VALUE V2",
				"               HANDLE H2.",
				"           DISPLAY LIST-BOX LINE 2 COL 26 SIZE 10 LINES 5 VALUE V3",
				"               HANDLE H3.",
				"           MODIFY H1 ITEM-TO-ADD \"ant\". MODIFY H1 ITEM-TO-ADD \"bee\".",
				"           MODIFY H1 ITEM-TO-ADD \"cat\".",
				"           MODIFY H2 ITEM-TO-ADD \"ant\". MODIFY H2 ITEM-TO-ADD \"bee\".",
				"           MODIFY H2 ITEM-TO-ADD \"cat\".",
				"           MODIFY H3 ITEM-TO-ADD \"ant\". MODIFY H3 ITEM-TO-ADD \"bee\".",
				"           MODIFY H3 ITEM-TO-ADD \"cat\".",
				"           MODIFY H2 ENABLED 0.",
				"           DISPLAY PUSH-BUTTON \"OK\" LINE 9 COL 2 SIZE 8 EXCEPTION-VALUE 1.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"" + name + " 1=[\" V1 \"] 2=[\" V2 \"] 3=[\" V3 \"]\".",
				"           MODIFY H1 ENABLED 1.",
				"           ACCEPT OMITTED.",
				"           DISPLAY \"" + name + " AGAIN 1=[\" V1 \"]\".",
				"           STOP RUN.");
		open(name);
		xpath("//button[text()='OK']"); // all came before it
		for (int i = 1; i <= 3; i++)
			post("/session/" + session + "/element/" + xpath("(//*[text()='bee'])[" + i + "]") + "/click",
					"{}");
		post("/session/" + session + "/element/" + xpath("//button[text()='OK']") + "/click", "{}");
		assertTrue(log(name + " 1=").contains(name + " 1=[      ] 2=[      ] 3=[bee   ]"), log(name));
		Thread.sleep(1000);
		post("/session/" + session + "/element/" + xpath("(//*[text()='cat'])[1]") + "/click", "{}");
		post("/session/" + session + "/element/" + xpath("//button[text()='OK']") + "/click", "{}");
		assertTrue(log(name + " AGAIN").contains(name + " AGAIN 1=[cat   ]"), log(name));
	}

	/** Jetty's log, once it holds what is awaited. */
	private static String log(String awaited) throws Exception {
		String log = "";
		for (int i = 0; i < 100 && !log.contains(awaited); i++) {
			Thread.sleep(200);
			log = new String(Files.readAllBytes(Paths.get("target/zk-jetty.log")));
		}
		return log;
	}

	/** A program that can't be loaded ends its page's run, not the servlet container. */
	@Test
	void missingProgramLeavesTheServerRunning() throws Exception {
		open("NO-SUCH-PROGRAM");
		Thread.sleep(2000);
		assertTrue(jetty.isAlive());
		open(ListBoxGridAndTab.class);
		assertTrue(cells("Plum 8").contains("Plum 8"));
	}
}
