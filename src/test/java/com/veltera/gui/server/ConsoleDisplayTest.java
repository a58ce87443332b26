package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.veltera.testutil.Capture;

import org.junit.jupiter.api.Test;

/**
 * A DISPLAY with no screen, as compiled programs write it: the items go to the console of the
 * run unit's client, an item that another one follows leaves the line open.
 */
class ConsoleDisplayTest {

	@Test
	void displayGoesToTheClientConsole() throws Exception {
		assertSame(ScrFactory.getGUIEnviroment(), ScrFactory.getGUIEnviroment());
		String out = Capture.out(() -> {
			ScrFactory.getGUIEnviroment().display(null, 0, true, "" + "TOTAL: ", false);
			ScrFactory.getGUIEnviroment().display(null, 0, true, "" + 42);
			ScrFactory.getGUIEnviroment().display(null, 0, true, "");
		});
		assertEquals("TOTAL: 42\n\n", out.replace(System.lineSeparator(), "\n"));
	}
}
