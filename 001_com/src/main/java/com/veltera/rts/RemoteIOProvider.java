/*
 * Hands out RemoteIO instances, creating each kind on first request and reusing it afterwards.
 */
package com.veltera.rts;

import com.veltera.gui.RemoteIO;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.io.RemoteIOImpl;

import java.io.IOException;

public class RemoteIOProvider {
	private RemoteIO serverRemoteIO;
	private RemoteIO clientRemoteIO;
	private final boolean isAs = VelteraSystem.isAS();

	/**
	 * The GUI factory's RemoteIO is used only when cli is set and VelteraSystem.isAS() was true at
	 * construction; every other case shares one RemoteIOImpl.
	 */
	public RemoteIO get(boolean cli) throws IOException {
		RemoteIO remoteIo;

		if (cli && isAs) {
			if (clientRemoteIO == null)
				clientRemoteIO = ScreenUtility.getGuiFactory().getRemoteIO();
			remoteIo = clientRemoteIO;

		} else {
			if (serverRemoteIO == null)
				serverRemoteIO = new RemoteIOImpl();
			remoteIo = serverRemoteIO;
		}
		return remoteIo;
	}

}
