package com.veltera.gui.client.zk;

import com.veltera.as.ClientInfo;
import com.veltera.gui.GuiFactory;
import com.veltera.interfaces.zk.IZKHandler;
import com.veltera.rts.ErrorBox;
import com.veltera.rts.Factory;
import com.veltera.rts.NewRunUnitException;
import com.veltera.rts.StopRunException;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;

/**
 * Runs one COBOL program for a web page: the program's windows are drawn by the ZK client
 * (GuiFactoryImpl) on the page, its session is a web client's. STOP RUN ends the program, not
 * the servlet container.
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
			ErrorBox.showDirect(e);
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
			ErrorBox.show(e);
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
