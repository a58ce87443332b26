package com.veltera.testutil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;

/**
 * The X display of a GUI test class (Xvfb, unless one runs there already), and the programs
 * its tests run on it, each in its own JVM.
 */
public final class XDisplay {
	private final String name;
	private final int seconds;
	private final String[] options;
	private Process xvfb;

	/** The display name (":31"), how long a program may run, the JVM options of the programs. */
	public XDisplay(String name, int seconds, String... options) {
		this.name = name;
		this.seconds = seconds;
		this.options = options;
	}

	/**
	 * Starts Xvfb on the display, unless its lock file shows a server there; without a display
	 * the tests are skipped.
	 */
	public void start() throws InterruptedException {
		if (new File("/tmp/.X" + name.substring(1) + "-lock").exists())
			return;
		try {
			xvfb = new ProcessBuilder("Xvfb", name, "-screen", "0", "1024x768x24")
					.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
			Thread.sleep(700);
		} catch (IOException e) {
			xvfb = null;
		}
		Assumptions.assumeTrue(xvfb != null && xvfb.isAlive(), "no Xvfb on " + name);
	}

	/** Stops the Xvfb started, gone with its lock file before the next display starts. */
	public void stop() throws InterruptedException {
		if (xvfb != null) {
			xvfb.destroy();
			xvfb.waitFor();
		}
	}

	/**
	 * Runs java with args (the class and its arguments, JVM options before them) in dir, dir
	 * first on the class path, on this display; its output and errors.
	 */
	public String run(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"));
		cmd.addAll(Arrays.asList(options));
		cmd.addAll(Arrays.asList("-cp", dir + File.pathSeparator + System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("run", ".txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out)
				.directory(dir);
		pb.environment().put("DISPLAY", name);
		Process p = pb.start();
		if (!p.waitFor(seconds, TimeUnit.SECONDS))
			p.destroyForcibly();
		String s = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		out.delete();
		return s;
	}
}
