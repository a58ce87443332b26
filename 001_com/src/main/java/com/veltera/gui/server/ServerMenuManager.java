package com.veltera.gui.server;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.ParamVector;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;

/**
 * The menus of a run unit: their commands (ParamElementMenu) are queued here and sent in one
 * batch to the client's menu manager, which builds the menus and hangs them on the windows.
 */
public class ServerMenuManager {

	private final ParamVector paramCSWindow = new ParamVector();
	private RemoteContainer peer;

	/** The menu manager of the current run unit, made on first use. */
	public static ServerMenuManager getDefault() {
		synchronized (VelteraSystem.getContext()) {
			ServerMenuManager smm = (ServerMenuManager) VelteraSystem.get(ServerMenuManager.class);
			if (smm == null) {
				smm = new ServerMenuManager();
				VelteraSystem.set(ServerMenuManager.class, smm);
			}
			return smm;
		}
	}

	/** The commands waiting to be sent. */
	public ParamVector getParamCSWindow() {
		return paramCSWindow;
	}

	/** Sends the commands queued in pv to the client and empties it. */
	public void sendParams(ParamVector pv) {
		if (pv.isEmpty())
			return;
		ParamVector batch = new ParamVector();
		batch.addAll(pv);
		pv.clear();
		try {
			if (peer == null) {
				GuiFactory gf = ScreenUtility.getGuiFactory();
				if (gf == null)
					return;
				peer = gf.getMenuManager();
			}
			peer.sendParams(batch);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	/** A tray menu is shown: its commands, queued with no window to wait for, go now. */
	public static void showTray(CobolGUIMenu menu) {
		ServerMenuManager smm = getDefault();
		smm.sendParams(smm.getParamCSWindow());
	}
}
