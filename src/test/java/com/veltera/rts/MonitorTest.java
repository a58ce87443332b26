package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veltera.types.PicX;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * COBOL threads (Monitor) as C$PRELOAD and the print spooler start them: each knows itself as
 * the current one, messages go between threads, and a thread that ended is told apart.
 */
class MonitorTest {

	private static PicX text(int len) {
		return new PicX(new byte[len], 0, len, null, null, "T", false, false);
	}

	@Test
	@Timeout(30)
	void aThreadSendsToItsParentAndEnds() throws InterruptedException {
		final Monitor main = Factory.getCurrentMonitor();
		assertSame(main, Factory.getCurrentMonitor());
		final Monitor[] current = new Monitor[1];
		Monitor child = new Monitor(null, main) {
			public void launch() {
				current[0] = Factory.getCurrentMonitor();
				PicX msg = text(5);
				msg.set("HELLO");
				send(main, msg);
			}
		};
		int id = child.getId();
		assertSame(child, Factory.getMonitorById(id));
		child.start();
		// receive waits once, unlooped: another thread's end may wake it early, so the message
		// is read once the child's thread has ended
		child.getThread().join();
		PicX got = text(8);
		assertEquals(5, main.receive(id, got, -1));
		assertEquals("HELLO   ", got.toString());
		assertSame(child, current[0]);
		// the ended thread's handle is freed: nothing more comes from it
		assertNull(Factory.getMonitorById(id));
		assertEquals("10", assertThrows(ThreadException.class, () -> main.receive(id, got, 0)).getMessage());
		assertEquals("99", assertThrows(ThreadException.class, () -> main.receiveAll(got, null)).getMessage());
	}

	@Test
	@Timeout(30)
	void waitEndWithATimeoutSeesTheSenderEnd() {
		final Monitor main = Factory.getCurrentMonitor();
		Monitor child = new Monitor(null, main) {
			public void launch() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		};
		int id = child.getId();
		child.start();
		// the child ends during the wait without sending: ended, not "no message yet" (99)
		assertEquals(0, main.waitEnd(id, 20000));
	}
}
