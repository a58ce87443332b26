package com.veltera.gui.client.zk;

import com.veltera.as.ClientInfo;
import com.veltera.gui.GuiFactory;
import com.veltera.interfaces.zk.IZKHandler;
import com.veltera.rts.Factory;
import com.veltera.rts.NewRunUnitException;
import com.veltera.rts.StopRunException;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Runs one COBOL program for a web page: the program's windows are drawn by the ZK client
 * (GuiFactoryImpl) on the page, its session is a web client's. STOP RUN or an error ends the
 * program, not the servlet container.
 */
public class ZKProgram implements IZKHandler {
	private final String program;
	private GuiFactoryImpl gf;

	public ZKProgram(String program) {
		this.program = program;
	}

	public void loadInitialCSS(Object page) {
		// the program's windows are styled by the components themselves
	}

	public void runProgram() {
		if (program == null)
			return;
		ClientInfo ci = new ClientInfo("127.0.0.1", 0, program, new String[0]);
		ci.setWebClient();
		VelteraSystem.set(ClientInfo.class, ci);
		try {
			gf = new GuiFactoryImpl();
		} catch (IOException e) {
			System.err.println("ZK client: " + e);
			return;
		}
		VelteraSystem.set(GuiFactory.class, gf);
		int exitCode = 0;
		try {
			VelteraCall obj = (VelteraCall) Factory.loadCallClass(Factory.prepareCallName(program))
				.getConstructor().newInstance();
			Object[] argv = Factory.setCommandLineArgs(obj, new String[0]);
			for (;;) {
				VelteraCall call = Factory.activeCallsPush(obj, argv);
				try {
					call.call(argv);
					break;
				} catch (NewRunUnitException e) {
					Factory.activeCallsPop();
					obj = e.call;
					argv = e.argv;
				}
			}
		} catch (StopRunException e) {
			exitCode = e.getExitCode();
		} catch (Throwable e) {
			// the error ends this program, not the servlet container (as in the application
			// server's sessions)
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			try {
				gf.showError(e.toString(), sw.toString(), 0);
			} catch (IOException e1) {
			}
			exitCode = 255;
		}
		Factory.stopRun(exitCode);
	}

	public void cleanUp() {
		if (gf != null) {
			try {
				gf.exitGUI();
			} catch (IOException e) {
			}
		}
	}
}
