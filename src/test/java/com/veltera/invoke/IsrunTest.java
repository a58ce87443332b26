package com.veltera.invoke;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The runtime's start, run as a user runs it: java com.syvovex.invoke.Isrun PROGRAM.
 */
class IsrunTest {

	private static String[] run(String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-Dveltera.exception.message=1";
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		String[] all = new String[cmd.length + 1];
		System.arraycopy(cmd, 0, all, 0, 4);
		all[4] = "com.syvovex.invoke.Isrun";
		System.arraycopy(args, 0, all, 5, args.length);
		Process p = new ProcessBuilder(all).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] {Integer.toString(p.waitFor()), out};
	}

	@Test
	void returnCodeOfTheProgramIsTheExitStatus() throws Exception {
		assertArrayEquals(new String[] {"0", ""}, run("C$TRIM"));
		// C$GETENV without its two arguments sets RETURN-CODE -1: status 255, no error shown
		assertArrayEquals(new String[] {"255", ""}, run("C$GETENV"));
	}

	@Test
	void unknownProgramGivesTheRuntimeErrorAndFails() throws Exception {
		String[] r = run("NOPROG");
		assertEquals("255", r[0]);
		assertTrue(r[1].startsWith("Program not found: NOPROG"), r[1]);
	}
}
