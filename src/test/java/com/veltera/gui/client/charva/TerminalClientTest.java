package com.veltera.gui.client.charva;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.gui.server.CobolGUIEntryField;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.CobolGUILabel;
import com.veltera.gui.server.CobolGUIPushButton;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.types.PicX;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The terminal client chosen by its setting: a program's window is drawn as text in a terminal
 * (tmux, read back with capture-pane) and a field is accepted from the keys typed there.
 */
class TerminalClientTest {

	/** A window with a label, an entry field and a push button; ACCEPT, then what came back. */
	public static class Job {
		public static void main(String[] args) throws Exception {
			PicX name = Factory.getVarAlphanum(Factory.getMem(20), 0, 20, false, null, null, null,
					"WS-NAME", false, false);
			name.set("");
			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("Job 2")
					.setLines(8).setSize(40).endDisplay();
			new CobolGUILabel("LABEL", null, env).setTitle("Name:").setLine(2).setColumn(2).display(w);
			new CobolGUIEntryField("EF-NAME", null, env).setValue(name).setLine(2).setColumn(10)
					.setSize(20).display(w);
			new CobolGUIPushButton("PB-OK", null, env).setTitle("OK").setExceptionValue(100)
					.setLine(4).setColumn(10).setSize(8).display(w);
			int key = w.accept(null, 0);
			w.destroy();
			System.out.println("KEY=" + key + " NAME=[" + name + "]");
			System.exit(0);
		}
	}

	/** A tmux server of this run's own (other runs on the machine have theirs). */
	private static final String SERVER = "veltera-test-" + ProcessHandle.current().pid();

	private static String tmux(String... args) throws Exception {
		List<String> cmd = new java.util.ArrayList<String>(Arrays.asList("tmux", "-L", SERVER));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor();
		return out;
	}

	private static String waitFor(String text) throws Exception {
		String screen = "";
		for (int i = 0; i < 100 && !screen.contains(text); i++) {
			Thread.sleep(200);
			screen = tmux("capture-pane", "-p", "-t", "job");
		}
		return screen;
	}

	/** Starts the program in a terminal of 80 by 24 and waits for its window. */
	private static String start() throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/tmux").exists(), "no tmux");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String cmd = "'" + java + "' -Dveltera.gui.client=com.veltera.gui.client.charva.GuiFactoryImpl -cp '"
				+ System.getProperty("java.class.path") + "' '" + Job.class.getName() + "'; sleep 60";
		tmux("kill-server");
		tmux("new-session", "-d", "-s", "job", "-x", "80", "-y", "24", cmd);
		return waitFor("[  OK  ]");
	}

	/** Backspace takes back a key; Tab goes on to the button, whose Enter ends with its value. */
	@Test
	void backspaceAndTabToTheButton() throws Exception {
		start();
		try {
			tmux("send-keys", "-t", "job", "-l", "adax");
			waitFor("adax");
			tmux("send-keys", "-t", "job", "BSpace", "Tab", "Enter");
			String screen = waitFor("KEY=");
			assertTrue(screen.contains("KEY=100 NAME=[ada                 ]"), screen);
		} finally {
			tmux("kill-server");
		}
	}

	@Test
	void windowDrawnAsTextAndFieldAccepted() throws Exception {
		String screen = start();
		try {
			assertTrue(screen.contains("Job 2") && screen.contains("[  OK  ]"), screen);
			tmux("send-keys", "-t", "job", "-l", "ada");
			screen = waitFor("ada");
			assertTrue(screen.contains("Name:   ada"), screen);
			tmux("send-keys", "-t", "job", "Enter");
			screen = waitFor("KEY=");
			assertTrue(screen.contains("KEY=13 NAME=[ada                 ]"), screen);
		} finally {
			tmux("kill-server");
		}
	}
}
