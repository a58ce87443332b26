package com.veltera.gui.client.zk;

import com.veltera.interfaces.zk.IZK;
import com.veltera.interfaces.zk.IZKHandler;
import com.veltera.rts.AsKill;

import java.util.Map;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.GenericRichlet;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.impl.PollingServerPush;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.util.DesktopCleanup;
import org.zkoss.zk.ui.util.Initiator;

/**
 * The web start: the page index.zul?program=NAME initializes through this class, which hands
 * the page to a handler running the program (ZKProgram). The program runs on a thread of its
 * own, in a thread group of its own (so with its own runtime environment), and reaches the
 * page by server push: the thread starts with the page's desktop activated.
 */
public class ZKRichlet extends GenericRichlet implements IZK, Initiator {
	private final IZKHandler handler;

	public ZKRichlet() {
		this(null);
	}

	ZKRichlet(IZKHandler handler) {
		this.handler = handler;
	}

	public Object newRichlet(IZKHandler handler) {
		return new ZKRichlet(handler);
	}

	public void doInit(Page page, Map<String, Object> args) throws Exception {
		String program = Executions.getCurrent().getParameter("program");
		((ZKRichlet) newRichlet(new ZKProgram(program))).service(page);
	}

	public void service(Page page) {
		handler.loadInitialCSS(page);
		final Desktop desktop = page.getDesktop();
		// the browser asks for the program's changes every 100 to 500 ms
		((DesktopCtrl) desktop).enableServerPush(new PollingServerPush(100, 500, 2));
		final Thread program = new Thread(new ProgramGroup(desktop.getId()), "ZKProgram-" + desktop.getId()) {
			public void run() {
				try {
					Executions.activate(desktop);
				} catch (InterruptedException e) {
					return;
				}
				try {
					handler.runProgram();
				} finally {
					if (Executions.getCurrent() != null)
						Executions.deactivate(desktop);
				}
			}
		};
		// the page goes away (closed, timed out): the program waiting on it is woken to end
		desktop.addListener(new DesktopCleanup() {
			public void cleanup(Desktop d) throws Exception {
				handler.cleanUp();
				program.interrupt();
			}
		});
		program.start();
	}

	private static class ProgramGroup extends ThreadGroup implements AsKill {
		ProgramGroup(String id) {
			super("ZKProgramGroup-" + id);
		}

		public void kill(int waitInSec) {
			interrupt();
		}
	}
}
