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

	/**
	 * ACCEPT of an item with no screen takes a line of the client's console, cut to the item;
	 * CRT STATUS reads 13.
	 */
	@Test
	void acceptTakesALineOfTheConsole() {
		java.io.InputStream in = System.in;
		try {
			System.setIn(new java.io.ByteArrayInputStream("Ada Lovelace\r\n".getBytes()));
			com.veltera.types.PicX name = com.veltera.rts.Factory.getVarAlphanum(
					com.veltera.rts.Factory.getMem(10), 0, 10, false, null, null, null, "NAME",
					false, false);
			com.veltera.types.NumericVar crt = com.veltera.rts.Factory.getVarDisplayAcu(
					com.veltera.rts.Factory.getMem(4), 0, 4, false, null, null, null, "CRT",
					false, 4, 0, false, false, false);
			ScrFactory.getGUIEnviroment().accept(crt, null, null, null, null, name);
			assertEquals("Ada Lovela", name.toString());
			assertEquals(13, crt.toint());
		} finally {
			System.setIn(in);
		}
	}
}
