package com.veltera.as.turborun;

import com.veltera.gui.AppFactory;
import com.veltera.gui.GuiFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An AppFactory implementation for the TurboRun support.
 *
 */
public class TRAppFactory implements AppFactory {
	private final SocketInputReader sInpRdr;        
    private final OutputStream sockOut;
    
	public TRAppFactory(SocketInputReader sInpRdr, OutputStream sockOut) {
		this.sInpRdr = sInpRdr;
        this.sockOut = sockOut;
	}

	public void unexport() {
	}

	public void finalize() throws Throwable {
	}

	public GuiFactory newGuiFactory() throws IOException {
		return new TRGuiFactory(sInpRdr, sockOut);
	}

	public void exit(String str) throws IOException {
		TRServer.writeString(sockOut, str, TRServer.EXIT);
	}

	public void killedByServer(int code) throws IOException {
		exit("Session terminated by the Server");
	}

	public boolean getNoexit() throws IOException {
		return false;
	}
	public String[][] getIsconfig() throws IOException {
		return null;
	}
	public void sendMessage(String header, String message, boolean killProcess) throws IOException {
	}

	public String activateLic(byte[] cust, String product, int licekeys) throws IOException {
	    return null;
	}

}
