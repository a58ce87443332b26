package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.veltera.gui.Events;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraSystem;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * W$MESSAGEBOX asks the client for a box and returns the button pressed. The client here
 * answers as the Swing client does, with event 22; later answers (a remote client) are waited
 * for.
 */
class MessageBoxTest {

	/** text, title, type, icon, default button of the last box asked for */
	private Object[] asked;

	private void client(final int button, final boolean late) {
		GuiFactory gf = (GuiFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GuiFactory.class }, (proxy, m, args) -> {
					if (!m.getName().equals("getMessageBox")) {
						throw new UnsupportedOperationException(m.getName());
					}
					asked = new Object[] { args[3], args[4], args[5], args[6], args[7] };
					final Events ev = (Events) args[0];
					Runnable answer = () -> {
						try {
							ev.fireevent(new RemoteRecordAccept(21, 9, 0));
							ev.fireevent(new RemoteRecordAccept(22, button, 0));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					};
					if (late) {
						new Thread(() -> {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
							}
							answer.run();
						}).start();
					} else {
						answer.run();
					}
					return null;
				});
		VelteraSystem.set(GuiFactory.class, gf);
	}

	@AfterEach
	void noClient() {
		VelteraSystem.set(GuiFactory.class, null);
	}

	private int box(Object... args) throws Exception {
		return Factory.call("W$MESSAGEBOX", null, args).toint();
	}

	@Test
	void showsTheBoxAndReturnsTheButtonPressed() throws Exception {
		client(2, false);
		assertEquals(2, box(Factory.getStrLiteral("Save the changes?"),
				Factory.getStrLiteral("Customers"), Factory.getNumLiteral(3, 4, 0, false)));
		assertArrayEquals(new Object[] { "Save the changes?", "Customers", 4, 1, 0 }, asked);
	}

	@Test
	void styleFlagsAndLateAnswer() throws Exception {
		// 8192 default CANCEL, 256 warning icon, 13: tens digit ignored, type 3+1
		client(3, true);
		assertEquals(3, box(Factory.getStrLiteral("Disk full"), Factory.getStrLiteral("Error"),
				Factory.getNumLiteral(8192 + 256 + 13, 5, 0, false)));
		assertArrayEquals(new Object[] { "Disk full", "Error", 4, 2, 3 }, asked);
		// the tens digit is the default button when no flag gives it; 4096 with 512 errors
		client(1, false);
		box(Factory.getStrLiteral("a"), Factory.getStrLiteral("b"),
				Factory.getNumLiteral(21, 2, 0, false));
		assertArrayEquals(new Object[] { "a", "b", 2, 1, 2 }, asked);
		box(Factory.getStrLiteral("a"), Factory.getStrLiteral("b"),
				Factory.getNumLiteral(4096 + 512, 4, 0, false));
		assertArrayEquals(new Object[] { "a", "b", 1, 3, 2 }, asked);
	}

	@Test
	void noBoxWithoutStyle() throws Exception {
		client(1, false);
		asked = null;
		assertEquals(0, box(Factory.getStrLiteral("text"), Factory.getStrLiteral("title")));
		assertNull(asked);
	}
}
